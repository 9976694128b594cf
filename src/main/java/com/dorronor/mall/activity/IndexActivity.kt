package com.dorronor.mall.activity

import androidx.appcompat.app.AppCompatActivity

/** The mall's recommended goods screen. */
class IndexActivity : AppCompatActivity()
