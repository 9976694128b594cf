/*
 * Shows the address passed in through buildIntent and offers two actions: picking a different
 * address in ReceivingAddressActivity, or opening ApplyActivity. A picked address is passed
 * straight back to this screen's caller.
 */
package com.dorronor.common.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dida.user.R
import com.dorronor.waimai.home.activity.ReceivingAddressActivity

import kotlinx.android.synthetic.main.activity_pre_open.*

class PreOpenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_open)
        tvLocation.text = intent.getStringExtra("address")
        tvLocation.setOnClickListener {
            val intent = Intent().apply {
                setClass(this@PreOpenActivity, ReceivingAddressActivity::class.java)
            }
            startActivityForResult(intent, REQUEST_ADDRESS)
        }
        tvSet.setOnClickListener {
            startActivity(
                Intent(this, ApplyActivity::class.java)
            )
        }
    }

    // Every RESULT_OK result, whatever its requestCode, is forwarded with its data intent
    // unchanged and this screen closes. Other result codes keep it open.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    companion object {

        /**
         * Request code passed to startActivityForResult for the address picker.
         */
        private const val REQUEST_ADDRESS = 0x123

        fun buildIntent(context: Context, address: String?): Intent {
            val intent = Intent(context, PreOpenActivity::class.java)
            intent.putExtra("address", address)
            return intent
        }
    }
}
