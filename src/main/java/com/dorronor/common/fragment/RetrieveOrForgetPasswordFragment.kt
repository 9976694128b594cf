/*
 * Handles three flows chosen by the type argument. The type sets the title, whether the phone can
 * be edited, whether the password field shows, where back goes, and which call submit makes. The
 * screen reads the phone and WeChat data from the activity-wide ValidateCodeViewModel, sends
 * requests through its own LoginViewModel, and watches that model's flags for the outcome.
 */
package com.dorronor.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation.findNavController
import com.dida.user.R
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.LoginViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import kotlinx.android.synthetic.main.fragment_retrieve_password.*

/**
 * Phone and SMS code, then by type: "forgetPassword" and "modifyPassword" save a new password;
 * "weChatBind" (the login graph's WeChat bind step) binds the WeChat identity to the phone.
 */
class RetrieveOrForgetPasswordFragment : Fragment() {

    private lateinit var codeViewModel: ValidateCodeViewModel
    private lateinit var loginViewModel: LoginViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_retrieve_password, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        codeViewModel = obtainViewModel(requireActivity(), ValidateCodeViewModel::class.java)
        loginViewModel = obtainViewModel(this, LoginViewModel::class.java)
        val type = arguments?.getString(TYPE)
        // A missing or unknown type is treated as forgetPassword here and in submit, which then
        // posts to client/passport/forgot.
        tvTitle.setText(when (type) {
            TYPE_MODIFY -> R.string.modify_password
            TYPE_WECHAT_BIND -> R.string.bind_phone
            else -> R.string.forget_password
        })
        if (type == TYPE_MODIFY) {
            // The code goes to the phone of the stored user.
            etPhoneNum.setText(codeViewModel.phoneNum.value)
            // Locked, so the code can only be requested for that number.
            etPhoneNum.isEnabled = false
        }
        // The bind flow takes no password, and submit checks binding before the password rule.
        etPassword.visibility = if (type == TYPE_WECHAT_BIND) View.GONE else View.VISIBLE
        ivBack.setOnClickListener {
            // In modify mode the screen closes its activity instead of stepping back in the
            // navigation graph.
            if (type == TYPE_MODIFY) activity?.finish() else findNavController(it).navigateUp()
        }
        tvGetCode.setOnClickListener {
            val phone = etPhoneNum.text.toString()
            // Only the length is checked, so any text of 11 or more characters is sent.
            if (phone.length < 11) ToastUtil.show(R.string.please_input_phone) else codeViewModel.getValidateCode(phone)
        }
        tvSubmit.setOnClickListener {
            val phone = etPhoneNum.text.toString()
            val code = etCode.text.toString()
            val password = etPassword.text.toString()
            val weChat = codeViewModel.weChatAuthInfo
            // Order matters: phone, then code, then the bind branch, and only after that the
            // password rule, so binding never needs a password. Example: with type modifyPassword
            // and a valid phone and code, the password "abc" gives the password_rule toast, while
            // "abc123" posts to client/member/passwd.
            when {
                phone.length < 11 -> ToastUtil.show(R.string.please_input_phone)
                code.isEmpty() -> ToastUtil.show(R.string.please_input_validate_code)
                // With no stored WeChat data, the bind tap does nothing and shows no message.
                type == TYPE_WECHAT_BIND -> if (weChat != null) loginViewModel.bindWeChat(phone, code, weChat, context)
                password.length < 6 -> ToastUtil.show(R.string.password_rule)
                type == TYPE_MODIFY -> loginViewModel.savePassword("client/member/passwd", phone, code, password, context)
                else -> loginViewModel.savePassword("client/passport/forgot", phone, code, password, context)
            }
        }
        // This screen stays where it is after a code is sent; the flag is cleared so the phone
        // screen does not open the code screen when it comes back.
        codeViewModel.sendSmsSuccessFlag.observe(viewLifecycleOwner) {
            if (it) codeViewModel.sendSmsSuccessFlag.value = false
        }
        loginViewModel.loginSuccessFlag.observe(viewLifecycleOwner) { codeViewModel.markLoginSuccess() }
        loginViewModel.passwordSavedFlag.observe(viewLifecycleOwner) {
            ToastUtil.show(R.string.password_saved)
            // Leaves the same way as the back button, after the toast.
            if (type == TYPE_MODIFY) activity?.finish() else findNavController(view!!).navigateUp()
        }
    }

    companion object {
        private const val TYPE = "type"
        private const val TYPE_MODIFY = "modifyPassword"
        private const val TYPE_WECHAT_BIND = "weChatBind"

        fun buildArgs(type: String) = Bundle().apply { putString(TYPE, type) }
    }
}
