/*
 * Sets up process-wide state before any screen opens. Hawk must be built before the Hawk.get calls
 * below read back the saved token and language. Api takes its server address from resources.
 */
package com.dorronor.waimai

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.dorronor.common.utils.Api
import com.orhanobut.hawk.Hawk

class MyApplication : Application() {
    companion object {
        const val WX_APP_ID = "wx0000000000000000"
    }

    override fun onCreate() {
        super.onCreate()
        Hawk.init(this).build()
        Utils.init(this)
        Api.init(getString(R.string.server_url))
        // The login and the language picked in an earlier run.
        Api.TOKEN = Hawk.get("token", "")
        Api.language = Hawk.get("languageKey", "cn")
    }
}
