/*
 * Screen for typing the SMS code. It shares ValidateCodeViewModel with the activity's other
 * screens for the phone number, country code and resend, and uses its own LoginViewModel to log
 * in. It sets the shared model's input-window flag while its view exists, and passes each login
 * success on through markLoginSuccess.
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
import kotlinx.android.synthetic.main.fragment_input_validate_code.*

/** The code the user got by SMS; with the type "validateCodeLogin" it logs in with it. */
class InputValidateCodeFragment : Fragment() {

    private lateinit var codeViewModel: ValidateCodeViewModel
    private lateinit var loginViewModel: LoginViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_input_validate_code, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The activity scope lets this screen read the number the previous screen stored; the
        // login model belongs to this fragment alone.
        codeViewModel = obtainViewModel(requireActivity(), ValidateCodeViewModel::class.java)
        loginViewModel = obtainViewModel(this, LoginViewModel::class.java)
        codeViewModel.isInputCodeWindow = true
        // Read once here, so resend and login both use the number as it was when the screen
        // opened; an unset number becomes an empty string.
        val phone = codeViewModel.phoneNum.value ?: ""
        tvPhone.text = getString(R.string.code_sent_to_format, codeViewModel.internationalCode.value, phone)
        ivBack.setOnClickListener { findNavController(it).navigateUp() }
        tvResend.setOnClickListener { codeViewModel.getValidateCode(phone) }
        tvLogin.setOnClickListener {
            val code = etCode.text.toString()
            if (code.isEmpty()) {
                ToastUtil.show(R.string.please_input_validate_code)
            } else if (arguments?.getString(TYPE) == TYPE_LOGIN) {
                loginViewModel.loginByCode(phone, code, context)
            }
        }
        // A code sent again from here keeps this screen; the flag is cleared so the phone screen
        // does not open this one again when it comes back.
        codeViewModel.sendSmsSuccessFlag.observe(viewLifecycleOwner) {
            // Resetting only when the value is true stops the write from feeding itself: the false
            // it sets reaches this observer and is ignored.
            if (it) codeViewModel.sendSmsSuccessFlag.value = false
        }
        loginViewModel.loginSuccessFlag.observe(viewLifecycleOwner) { codeViewModel.markLoginSuccess() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        codeViewModel.isInputCodeWindow = false
    }

    companion object {
        private const val TYPE = "type"
        private const val TYPE_LOGIN = "validateCodeLogin"

        fun buildArgs(type: String) = Bundle().apply { putString(TYPE, type) }
    }
}
