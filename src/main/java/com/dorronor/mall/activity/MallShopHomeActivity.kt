package com.dorronor.mall.activity

import androidx.appcompat.app.AppCompatActivity

/** The mall shop's home screen (extra "shopId"). */
class MallShopHomeActivity : AppCompatActivity()
