package com.dorronor.waimai.activity

import androidx.appcompat.app.AppCompatActivity

/** The search screen (extra "keyword", optional). */
class NewSearchActivity : AppCompatActivity()
