package com.dorronor.waimai.activity

import androidx.appcompat.app.AppCompatActivity

/** The user's balance (opened with the extra "allow_tixian"): opened from the mine tab. */
class WaimaiBalanceActivity : AppCompatActivity()
