/*
 * Runs the phone-and-password login screen, with WeChat authorization as a second way in.
 * onActivityCreated must get both view models before initObserver and initView run, since both use
 * them. The code view model is scoped to the activity, so the international code, the WeChat auth
 * info and the login-success mark it holds are shared beyond this screen. The login view model
 * belongs to this fragment and reports results back through the LiveData that initObserver
 * watches.
 */
package com.dorronor.common.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation.findNavController

import com.dida.user.R
import com.dorronor.common.activity.Login2Activity
import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.ProgressDialogUtil
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.LoginViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.fragment_account_login.*

class AccountLoginFragment:Fragment() {
	
	private lateinit var codeViewModel: ValidateCodeViewModel
	private lateinit var loginViewModel: LoginViewModel

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_account_login, container, false)
	}

	override  fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// Scoped to the activity rather than this fragment, so the WeChat auth info stored here
		// outlives navigation to the bind screen.
		codeViewModel = obtainViewModel(activity!!, ValidateCodeViewModel::class.java)
		loginViewModel = obtainViewModel(this, LoginViewModel::class.java)
		initObserver()
		initView()
	}

	private fun checkPolicy(): Boolean {
		val check = cbProtocol.isChecked
		if (!check) {
			Toast.makeText(context!!, "请先同意《用户政策》和《隐私协议》", Toast.LENGTH_SHORT).show()
		}
		return check
	}

	private fun initView() {
		ivBack.setOnClickListener {
			activity?.finish()
		}
		tvValidateCodeLogin.setOnClickListener {
			// Returns to the previous destination in the navigation graph.
			findNavController(it).navigateUp()
		}
		etPhoneNum.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(p0: Editable?) {

			}
			override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

			}
			override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
				val phoneNum = etPhoneNum.text
				// Elvis binds tighter than >=, so null counts as length 0. For example, an
				// 11-digit phone with a 5-character password stays disabled, and a 6th character
				// enables the button. Both watchers apply the same rule, so typing in either field
				// updates the button.
				tvLogin.isEnabled = phoneNum?.length ?: 0 >= 11 && etPasswordWord.text?.length ?: 0 >= 6
				ivCleanPhoneNum.visibility = if(phoneNum?.length ?: 0 > 0) View.VISIBLE else View.INVISIBLE
			}
		})
		etPasswordWord.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(p0: Editable?) {

			}

			override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

			}

			override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
				val phoneNum = etPhoneNum.text
				val pwStr = etPasswordWord.text
				tvLogin.isEnabled = phoneNum?.length ?: 0 >= 11 && !TextUtils.isEmpty(pwStr) && pwStr?.length ?: 0 >= 6
				ivCleanPassword.visibility = if(etPasswordWord.text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
			}
		})
		ivCleanPhoneNum.setOnClickListener {
			etPhoneNum.setText(null)
		}
		ivCleanPassword.setOnClickListener {
			etPasswordWord.setText(null)
		}

		tvLogin.setOnClickListener {
			// Both login paths stop here with a toast until the policy checkbox is ticked.
			if (!checkPolicy()) {
				return@setOnClickListener
			}
			val phone = etPhoneNum.text.toString()
			val password = etPasswordWord.text.toString()
			loginViewModel.loginByAccount(phone, password, context)
		}
		ivShowPassword.setOnClickListener {
			// The tag holds the current "shown" state, and a fresh view with no tag counts as
			// hidden, so the first tap reveals the password.
			val oldIsShow = it.tag as? Boolean ?: false
			it.tag = !oldIsShow
			if (!oldIsShow) {
				etPasswordWord.transformationMethod = HideReturnsTransformationMethod.getInstance()
				(it as ImageView).setImageResource(R.mipmap.icon_eyes_hidden)
			} else {
				(it as ImageView).setImageResource(R.mipmap.icon_eyes_show)
				etPasswordWord.transformationMethod = PasswordTransformationMethod.getInstance()
			}
			//光标位置
			etPasswordWord.text?.apply {
				// Moves the cursor to the end of the password after the transformation method
				// changes.
				etPasswordWord.setSelection(etPasswordWord.text.length)
			}
		}
		ivWechat.setOnClickListener {
			if (!checkPolicy()) {
				return@setOnClickListener
			}
			//上一次的点击时间
			val preClickTime = it.tag as? Long ?: -500L
			if (System.currentTimeMillis() - preClickTime > 500L) {
				//防止同时点击
				it.tag = System.currentTimeMillis()
				doWeChatLogin()
			}
		}
		tvForgetPassword.setOnClickListener {
			// Opens the shared retrieve-password screen in its "forgetPassword" mode.
			findNavController(it).navigate(R.id.action_forget_password, RetrieveOrForgetPasswordFragment.buildArgs("forgetPassword"))
		}
		//协议
		tvProtocol.text = Login2Activity.getProtocolStr(context!!)
		tvProtocol.movementMethod = LinkMovementMethod.getInstance()
		// A highlight colour of 0 is transparent, so tapping a protocol link leaves no coloured
		// box.
		tvProtocol.highlightColor = 0
	}

	private fun doWeChatLogin() {
		activity?.let {
			//友盟微信授权
			loginViewModel.doWeChatAuth(it, object : UMAuthListener {
				// A null data map only dismisses the dialog. Otherwise the auth info is saved to
				// the shared view model before login, because the bind navigation depends on it.
				override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
					ProgressDialogUtil.dismiss(context)
					data?.apply {
						val weChatLoginBean = WeChatLoginBean()
						weChatLoginBean.openid = this["openid"]
						weChatLoginBean.unionid = this["unionid"]
						weChatLoginBean.name = this["name"]
						weChatLoginBean.imageUrl = this["profile_image_url"]
						codeViewModel.weChatAuthInfo = weChatLoginBean
						loginViewModel.loginByWeChat(weChatLoginBean, context)
					}
				}

				override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
					ProgressDialogUtil.dismiss(context)
					ToastUtil.show(getString(R.string.授权取消))
				}

				override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
					ProgressDialogUtil.dismiss(context)
					ToastUtil.show(getString(R.string.授权失败))
					t?.printStackTrace()
				}

				// Each of the three closing callbacks dismisses the dialog shown here.
				override fun onStart(platform: SHARE_MEDIA?) {
					ProgressDialogUtil.showProgressDialog(context)
				}

			})
		}
	}

	private fun initObserver() {
		codeViewModel.internationalCode.observe(viewLifecycleOwner) {
			tvInternationalCode.text = "+$it"
		}
		loginViewModel.loginSuccessFlag.observe(viewLifecycleOwner) {
			//登录成功
			codeViewModel.markLoginSuccess()
		}
		// Navigation happens only when auth info exists. The flag is reset to false so a
		// redelivered true value cannot navigate again, and false values do nothing.
		loginViewModel.needWeChatBindFlag.observe(viewLifecycleOwner) {
			view?.apply {
				val needBindWeChat = it
				if (needBindWeChat) {
					if (codeViewModel.weChatAuthInfo != null) {
						findNavController(this).navigate(R.id.action_we_chat_bind2)
					}
					loginViewModel.needWeChatBindFlag.value = false
				}
			}

		}
	}
}
