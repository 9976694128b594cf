/*
 * Requests the protocol links as soon as the view model is constructed and publishes the answer
 * through LiveData, so observers of content get it once it arrives.
 */
package com.dorronor.waimai.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess

/** Loads the protocol links once; `content` holds the server's answer. */
class MyProtocolViewModel : ViewModel() {
    val content = MutableLiveData<BaseResponse<ProtocolBean>>()

    init {
        // Each new instance sends this request again; nothing here caches the answer across view
        // models.
        HttpUtils.postUrlWithBaseResponse(null, "client/passport/protocol", "", false,
            object : OnRequestSuccess<BaseResponse<ProtocolBean>>() {
                override fun onSuccess(url: String?, data: BaseResponse<ProtocolBean>?) {
                    // LiveData.setValue must run on the main thread, so this relies on the success
                    // callback being delivered there; a null data is stored as is.
                    content.value = data
                }
            })
    }
}
