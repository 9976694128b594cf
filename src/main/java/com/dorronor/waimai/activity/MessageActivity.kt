package com.dorronor.waimai.activity

import androidx.appcompat.app.AppCompatActivity

/** The user's messages: opened from the mine tab. */
class MessageActivity : AppCompatActivity()
