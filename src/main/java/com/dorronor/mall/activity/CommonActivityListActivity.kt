package com.dorronor.mall.activity

import androidx.appcompat.app.AppCompatActivity

/** The list of one kind of mall activity (extra "type": rushToBuy, groupBuy or bargainList). */
class CommonActivityListActivity : AppCompatActivity()
