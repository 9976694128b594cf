package com.dorronor.mall.activity

import androidx.appcompat.app.AppCompatActivity

/** The shop's yellow page (extra "shopId"). */
class YellowPageActivity : AppCompatActivity()
