/*
 * Hosts the login flow in a navigation host fragment and reacts to a shared ValidateCodeViewModel.
 * It opens an image-code dialog when the model asks for one and closes with RESULT_OK once login
 * succeeds. It also observes MyProtocolViewModel and copies the agreement and privacy links into
 * static Api fields, which the clickable spans built by getProtocolStr read at tap time. Other
 * screens open it through goLogin.
 */
package com.dorronor.common.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController

import com.dida.user.R
import com.dorronor.common.dialog.ImageCodeDialog
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.mall.ToastUtil
import com.dorronor.mall.activity.WebActivity
import com.dorronor.waimai.model.MyProtocolViewModel

class Login2Activity : AppCompatActivity() {

    private lateinit var codeViewModel: ValidateCodeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login2)
        codeViewModel = obtainViewModel(this, ValidateCodeViewModel::class.java)
        codeViewModel.showImageCodeFlag.observe(this) {
            if (it) {
                showImageCodeDialog()
            }
        }
        // The emitted value is not inspected, so any emission on loginSuccessFlag sets RESULT_OK,
        // shows a toast and finishes.
        codeViewModel.loginSuccessFlag.observe(this) {
            setResult(Activity.RESULT_OK)
            Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show()
            finish()
        }
        ViewModelProviders.of(this).get(MyProtocolViewModel::class.java)
            .content.observe(this) {
                // An exception on any of these reads stops the remaining assignments and is
                // swallowed, so some Api fields may keep their earlier values.
                try {
                    Api.privacy_protocol = it.data.privacy_protocol
                    Api.privacy_policy = it.data.privacy_policy
                    Api.protocol = it.data.protocol

                } catch (e: Exception) {

                }

            }
    }

    private fun showImageCodeDialog() {
        val dialog = ImageCodeDialog(this)
        // The confirm callback receives the entered image code and requests the validation code
        // for the phone number held in the view model. With no phone number stored, confirming
        // does nothing.
        dialog.onConfirmClickListener = {
            val phoneNum = codeViewModel.phoneNum.value
            if (phoneNum != null) {
                codeViewModel.getValidateCode(phoneNum, it)
            }
        }
        dialog.show()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation is delegated to the NavController of login_host_fragment, so the up arrow
        // pops destinations inside the login graph.
        return findNavController(R.id.login_host_fragment).navigateUp()
    }

    companion object {

        /**
         * 进行跳转，Activity跳转带动画，其他Context则新建任务栈
         */
        @JvmStatic
        fun goLogin(context: Context?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, Login2Activity::class.java)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            // Only an Activity context gets the login_in/empty_out transition.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } else {
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.login_in, R.anim.empty_out)
            }
        }

        /**
         * Returns protocol_1 followed by two clickable segments: protocol_2 links to Api.protocol
         * and protocol_3 links to Api.privacy_policy, and each is drawn in themColor without
         * underline. The links are read on click, not when the text is built, so values that
         * arrive later are still used. A null link shows a toast instead of opening WebActivity.
         */
        fun getProtocolStr(context: Context): CharSequence {
            val builder = SpannableStringBuilder(context.getString(R.string.protocol_1))
            builder.append(context.getString(R.string.protocol_2), object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (Api.protocol == null) {
                        ToastUtil.show(context.getString(R.string.未获取到链接请稍后尝试))
                    } else {
                        context.startActivity(
                            WebActivity.buildIntentWithoutFlag(
                                context,
                                Api.protocol
                            )
                        )
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(context, R.color.themColor)
                    ds.isUnderlineText = false
                }
            }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(context.getString(R.string.protocol_3), object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (Api.privacy_policy == null) {
                        ToastUtil.show(context.getString(R.string.未获取到链接请稍后尝试))
                    } else {
                        context.startActivity(
                            WebActivity.buildIntentWithoutFlag(
                                context,
                                Api.privacy_policy
                            )
                        )
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(context, R.color.themColor)
                    ds.isUnderlineText = false
                }
            }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return builder
        }
    }
}
