package com.dorronor.waimai.activity

import androidx.appcompat.app.AppCompatActivity

/** The shopping cart screen. */
class ShopCartActivity : AppCompatActivity()
