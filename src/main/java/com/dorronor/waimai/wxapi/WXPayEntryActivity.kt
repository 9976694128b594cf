package com.dorronor.waimai.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dorronor.common.model.RefreshEvent
import com.dorronor.waimai.MyApplication
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/** WeChat starts this screen with a payment's result; a paid one is posted as RefreshEvent "weixin_pay_success". */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    /** The API calls onResp before it returns; the screen closes either way. */
    private fun handle(intent: Intent) {
        WXAPIFactory.createWXAPI(this, MyApplication.WX_APP_ID).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(RefreshEvent("weixin_pay_success"))
        }
    }
}
