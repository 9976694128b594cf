package com.dorronor.shequ.activity

import androidx.appcompat.app.AppCompatActivity

/** The user's profile screen: opened from the mine tab. */
class PersonalActivity : AppCompatActivity()
