/*
 * Hosts the phone-number login screen with three ways in: an SMS validation code, WeChat
 * authorization through the Umeng social library, and one-tap carrier login through the
 * JVerification SDK. onActivityCreated obtains the two view models, then initObserver wires
 * LiveData to navigation, then initView wires the clicks and sizes the one-tap dialog. Button taps
 * only start requests on the view models; their outcomes come back through LiveData flags, which
 * this fragment observes and resets. winWidth, measured in initView, feeds both dialog configs
 * built in getDialogPortraitConfig and getDialogLandscapeConfig just before loginAuth opens the
 * SDK dialog.
 */
package com.dorronor.common.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig

import com.dida.user.R
import com.dorronor.common.activity.Login2Activity
import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.ProgressDialogUtil
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.LoginViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.fragment_validate_code_login.*

class ValidateCodeLoginFragment : Fragment() {

    // Shorter side of the display in pixels, whatever the current orientation; stays 0 if initView
    // finds no activity display.
    private var winWidth = 0
    private var haveShowLoginDialog = false

    // Both view models are lateinit and are assigned in onActivityCreated, so initObserver and
    // initView must only run after that assignment.
    private lateinit var codeViewModel: ValidateCodeViewModel
    private lateinit var loginViewModel: LoginViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_validate_code_login, container, false)
    }

    // Needs the synthetic views and both view models, so it runs from onActivityCreated after they
    // exist; also decides once whether the one-tap login button is shown.
    private fun initView() {
        ivBack.setOnClickListener { activity?.finish() }
        ivWechat.setOnClickListener {
            if (!checkPolicy()) {
                return@setOnClickListener
            }
            // ignore repeated clicks within 500 ms
            val lastClickTime = it.tag as? Long ?: -500L
            // The tag holds the time of the last accepted tap; the -500 default makes the first
            // tap pass, since now minus -500 exceeds 500. Rejected taps leave the tag unchanged,
            // so the window counts from the last accepted one.
            if (System.currentTimeMillis() - lastClickTime > 500L) {
                it.tag = System.currentTimeMillis()
                doWeChatLogin()
            }
        }
        tvAccountLogin.setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.action_account_login)
        }

        etPhoneNum.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Runs on every edit; the clear icon uses INVISIBLE rather than GONE so it keeps its
            // space while hidden.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                ivCleanPhoneNum.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                // Only the length is checked, e.g. 10 characters keeps the button disabled and 11
                // or more enables it; content and country code are not validated here.
                tvGetValidateCode.isEnabled = !s.isNullOrEmpty() && s.length >= 11
            }
        })
        ivCleanPhoneNum.setOnClickListener { etPhoneNum.setText(null) }
        // The code is requested only when the policy box is checked; success arrives later through
        // sendSmsSuccessFlag in initObserver.
        tvGetValidateCode.setOnClickListener { if (checkPolicy()) codeViewModel.getValidateCode(etPhoneNum.text.toString()) }


        //协议初始化
        tvProtocol.text = Login2Activity.getProtocolStr(context!!)
        // LinkMovementMethod makes spans in the protocol text clickable, and a transparent
        // highlight hides the tap flash on them.
        tvProtocol.movementMethod = LinkMovementMethod.getInstance()
        tvProtocol.highlightColor = Color.TRANSPARENT


        tvLogin.setOnClickListener {
            if (!checkPolicy()) {
                return@setOnClickListener
            }
            // SDK readiness is checked again at tap time rather than relying on the visibility
            // decided during setup.
            val sdkInited = JVerificationInterface.isInitSuccess()
            val enable = JVerificationInterface.checkVerifyEnable(context)
            if (sdkInited && enable) {
                loginAuth()
            } else {
                ToastUtil.show(R.string.不支持认证)
            }
        }
        // Keeping the smaller of x and y, e.g. 2340 x 1080 in either orientation gives 1080, so
        // both dialog configs start from the same base.
        val defaultDisplay = activity?.windowManager?.defaultDisplay
        val point = Point()
        if (defaultDisplay != null) {
            defaultDisplay.getSize(point)
            if (point.x > point.y) {
                winWidth = point.y
            } else {
                winWidth = point.x
            }
        }

        // The one-tap button is shown only when the SDK is initialized and verification is
        // available on this device; otherwise it is GONE.
        val sdkInited = JVerificationInterface.isInitSuccess()
        val enable = JVerificationInterface.checkVerifyEnable(context)
        if (sdkInited && enable) {
            haveShowLoginDialog = true
            tvLogin.visibility = View.VISIBLE
        } else {
            tvLogin.visibility = View.GONE
        }
    }

    // Both configs are registered before loginAuth so the SDK can style the dialog for either
    // orientation.
    private fun loginAuth() {
        JVerificationInterface.setCustomUIWithConfig(getDialogPortraitConfig(), getDialogLandscapeConfig())

        JVerificationInterface.loginAuth(
            context
        ) { code, content, operator ->
            Log.e(
                "MainActivity",
                "code:$code,operator:$operator"
            )
            // Only result code 6000 passes content on to loginViewModel.loginAuth; every other
            // code is only logged, with no message to the user.
            if (code == 6000) {
                //验证成功
                loginViewModel.loginAuth(content, context)
            } else {
                Log.e(
                    "MainActivity",
                    "code:$code,content:$content,operator:$operator"
                )
            }

        }
    }

    /**
     * 将 px 值转换为 dp 值，保证尺寸大小不变
     */
    private fun px2dip(context: Context, pxValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to nearest for positive input, e.g. 1080 px at
        // density 3.0 gives 360.5 and then 360.
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 基于dialog形式 ，设置授权窗口的参数，具体属性参照JVerifyUIConfig类
     *
     * @return JVerifyUIConfig
     */
    private fun getDialogPortraitConfig(): JVerifyUIConfig {
        // Throws if the fragment is detached, so it may only be called while attached, as
        // loginAuth is from a click.
        val context = context!!
        val screenWidth = px2dip(context, winWidth)

        // Dialog is the screen's short side minus 60 dp wide and 300 tall, e.g. 360 dp gives 300
        // wide, with zero offsets and not pinned to the bottom.
        val width = screenWidth - 60
        val builder = JVerifyUIConfig.Builder()
                .setDialogTheme(width, 300, 0, 0, false)

        // Vertical layout inside the dialog is stacked from one base: number at 104, slogan at
        // 135, login button at 161.
        val offset = 104
        //no 隐藏logo
        builder.setLogoHidden(true)
        builder.setNumFieldOffsetY(offset).setNumberColor(Color.BLACK)
        builder.setSloganOffsetY(offset + 31).setSloganTextColor(0xFFD0D0D9.toInt())
        builder.setLogBtnOffsetY(offset + 57)
        builder.setPrivacyOffsetY(15)
        builder.setCheckedImgPath("cb_chosen").setUncheckedImgPath("cb_unchosen")

        builder.setNumberColor(0xFF222328.toInt())

        // 设置登录按钮图片
        builder.setLogBtnImgPath("bg_login_shape")

        // Portrait starts with the privacy box unchecked and keeps it visible, so the user must
        // tick it in the dialog; the landscape config does the opposite.
        builder.setPrivacyState(false)
        builder.setLogBtnText(context.getString(R.string.一键登录))
        builder.setLogBtnHeight(40)
        builder.setLogBtnWidth(250)
        builder.setAppPrivacyColor(0xFFBBBCC5.toInt(), 0xFF8998FF.toInt())
        builder.setPrivacyText(requireContext().getString(R.string.登录即同意), "", "", requireContext().getString(R.string.登录即同意2))
        builder.setPrivacyCheckboxHidden(false)
        builder.setPrivacyTextCenterGravity(true)
        builder.setPrivacyTextSize(10)

        ///////////////////////自定义布局///////////////////////
        val linearLayout = LinearLayout(context)
        val relativeLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        relativeLayoutParams.setMargins(
                0, dp2px(50, context).toInt(), 0,
                0
        )
        // Header is pinned 50 dp below the dialog top and centered horizontally; forcing LTR keeps
        // icon-then-text order in right-to-left locales.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        relativeLayoutParams.layoutDirection = View.LAYOUT_DIRECTION_LTR
        linearLayout.layoutParams = relativeLayoutParams
        val imageView = ImageView(context)
        imageView.setImageResource(R.mipmap.icon_login_title)

        val textView = TextView(context)
        textView.text = requireContext().getString(R.string.极光认证)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f)
        textView.setTextColor(Color.BLACK)
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

        val textParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        textParams.setMargins(
            0,
            0,
            dp2px(6, context).toInt(), 0
        )

        val linearParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // textParams goes on the icon, not the text, giving a 6 dp gap to the icon's right, before
        // the title.
        linearLayout.addView(imageView, textParams)
        linearLayout.addView(textView, linearParam)
        // Passing false keeps the dialog open when the header is tapped.
        builder.addCustomView(linearLayout, false, null)


        //使用绝对位置 添加自定义关闭按钮
        val closeButton = ImageView(context)
        val closeParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val margin = dp2px(10, context).toInt()
        closeParams.setMargins(0, margin, margin, 0)
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        closeButton.layoutParams = closeParams
        closeButton.setImageResource(R.mipmap.icon_btn_close)
        // Passing true makes a tap on this close icon dismiss the authorization dialog.
        builder.addCustomView(closeButton, true, null)
        ////////////自定义布局/////////////
        return builder.build()
    }

    /**
     * 基于dialog形式 ，设置授权窗口的参数，具体属性参照JVerifyUIConfig类
     *
     * @return JVerifyUIConfig
     */
    private fun getDialogLandscapeConfig(): JVerifyUIConfig {
        val context = context!!
        val screenWidth = px2dip(context, winWidth)

        // Landscape uses a fixed 480 dp width and derives height from the short side, e.g. 360 dp
        // gives 260 tall.
        val width = 480

        val height = screenWidth - 100
        val builder = JVerifyUIConfig.Builder()
                .setDialogTheme(width, height, 0, 0, false)

        val offset = 104
        //no 隐藏logo
        builder.setLogoHidden(true)
        builder.setNumFieldOffsetY(offset).setNumberColor(Color.BLACK)
        builder.setNumberSize(22)
        builder.setSloganOffsetY(offset + 31).setSloganTextColor(0xFFD0D0D9.toInt())
        builder.setLogBtnOffsetY(offset + 57)
        builder.setPrivacyOffsetY(15)
        builder.setCheckedImgPath("cb_chosen").setUncheckedImgPath("cb_unchosen")

        builder.setNumberColor(0xFF222328.toInt())

        // 设置登录按钮图片
        builder.setLogBtnImgPath("bg_login_shape")

        // Privacy is pre-agreed and its checkbox hidden here, unlike portrait; landscape also sets
        // the number text size to 22.
        builder.setPrivacyState(true)
        builder.setLogBtnText(requireContext().getString(R.string.一键登录))
        builder.setLogBtnHeight(40)
        builder.setLogBtnWidth(250)
        builder.setAppPrivacyColor(0xFFBBBCC5.toInt(), 0xFF8998FF.toInt())
        builder.setPrivacyText(requireContext().getString(R.string.登录即同意), "", "", requireContext().getString(R.string.登录即同意2))
        builder.setPrivacyCheckboxHidden(true)
        builder.setPrivacyTextCenterGravity(true)
        builder.setPrivacyTextSize(10)

        ///////////////////////自定义布局///////////////////////
        val linearLayout = LinearLayout(context)
        val relativeLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // Header sits 20 dp from the left and 15 dp from the top, left-aligned rather than
        // centered as in portrait.
        relativeLayoutParams.setMargins(
                dp2px(20, context).toInt(), dp2px(15, context).toInt(), 0,
                0
        )
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        relativeLayoutParams.layoutDirection = View.LAYOUT_DIRECTION_LTR
        linearLayout.layoutParams = relativeLayoutParams
        val imageView = ImageView(context)
        imageView.setImageResource(R.mipmap.icon_login_title)

        val textView = TextView(context)
        textView.text = context.getString(R.string.极光认证)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f)
        textView.setTextColor(Color.BLACK)
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

        val textParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        textParams.setMargins(
            0,
            0,
            dp2px(6, context).toInt(), 0
        )

        val linearParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        linearLayout.addView(imageView, textParams)
        linearLayout.addView(textView, linearParam)
        builder.addCustomView(linearLayout, false, null)


        //使用绝对位置 添加自定义关闭按钮
        val closeButton = ImageView(context)
        val closeParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val margin = dp2px(10, context).toInt()
        closeParams.setMargins(0, margin, margin, 0)
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        closeButton.layoutParams = closeParams
        closeButton.setImageResource(R.mipmap.icon_btn_close)
        builder.addCustomView(closeButton, true, null)
        ////////////自定义布局/////////////
        return builder.build()
    }

    // Guards WeChat login, code requests and one-tap login; when the protocol box is unchecked it
    // shows a short toast and returns false.
    private fun checkPolicy(): Boolean {
        if (!cbProtocol.isChecked) {
            Toast.makeText(context!!, "请先同意《用户政策》和《隐私协议》", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.e("test", "onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("test", "onDestroy")
    }

    /**
     * 微信登录
     */
    private fun doWeChatLogin() {
        // Nothing happens if the fragment has no activity; the listener's callbacks drive the
        // progress dialog and the hand-off to loginViewModel.
        activity?.let {
            loginViewModel.doWeChatAuth(it, object : UMAuthListener {
                // Every terminal callback dismisses the progress dialog opened in onStart; if data
                // is null only the dismissal happens.
                override fun onComplete(p0: SHARE_MEDIA?, p1: Int, data: MutableMap<String, String>?) {
                    ProgressDialogUtil.dismiss(context)
                    // Missing keys leave the matching bean fields null. The bean is stored on
                    // codeViewModel before login, because the WeChat-bind observer only navigates
                    // when it is set.
                    data?.let {
                        val weChatLogin = WeChatLoginBean()
                        weChatLogin.openid = data["openid"]
                        weChatLogin.unionid = data["unionid"]
                        weChatLogin.name = data["name"]
                        weChatLogin.imageUrl = data["profile_image_url"]
                        codeViewModel.weChatAuthInfo = weChatLogin
                        loginViewModel.loginByWeChat(weChatLogin, context)
                    }
                }

                // Cancel and error both end with a toast, and error also prints the stack trace;
                // neither resets the click debounce tag.
                override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                    ProgressDialogUtil.dismiss(context)
                    ToastUtil.show(getString(R.string.授权取消))
                }

                override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                    ProgressDialogUtil.dismiss(context)
                    ToastUtil.show(getString(R.string.授权失败))
                    p2?.printStackTrace()
                }

                // Opens the progress dialog that each of the three terminal callbacks closes.
                override fun onStart(p0: SHARE_MEDIA?) {
                    ProgressDialogUtil.showProgressDialog(context)
                }

            })
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Throws if the fragment is not attached to an activity at this point.
        val activity = activity!!
        // Obtained from the activity, so any fragment that obtains ValidateCodeViewModel from the
        // same activity shares this state, including weChatAuthInfo and the SMS flag.
        codeViewModel = activity.obtainViewModel(ValidateCodeViewModel::class.java)
        // Obtained from the fragment itself, unlike codeViewModel above.
        loginViewModel = obtainViewModel(LoginViewModel::class.java)
        // Observers are registered before the views are wired so results from any request started
        // in initView are observed.
        initObserver()
        initView()
    }

    // All observers use viewLifecycleOwner, so they stop when the view is destroyed and are
    // registered again when it is recreated.
    private fun initObserver() {
        codeViewModel.sendSmsSuccessFlag.observe(viewLifecycleOwner) {
            if (it) {
                if (!codeViewModel.isInputCodeWindow) {
                    view?.let { view ->
                        Navigation.findNavController(view).navigate(R.id.action_input_validate_code, InputValidateCodeFragment.buildArgs("validateCodeLogin"))
                    }
                    // Cleared after navigating because LiveData delivers its last value to a new
                    // observer, so a true value would navigate again once this view is recreated.
                    // It is not cleared when isInputCodeWindow is true.
                    codeViewModel.sendSmsSuccessFlag.value = false
                }
            }
        }

        codeViewModel.internationalCode.observe(viewLifecycleOwner) { internationalCode ->
            tvInternationalCode.text = "+".plus(internationalCode)
        }

        loginViewModel.loginSuccessFlag.observe(viewLifecycleOwner) {
            // Runs on any emitted value, true or false, without checking it.
            codeViewModel.markLoginSuccess()
        }
        //未绑定微信的微信登录状态
        loginViewModel.needWeChatBindFlag.observe(viewLifecycleOwner) { flag ->
            view?.takeIf { flag }?.let {
                // Navigates to binding only when WeChat auth data was stored by doWeChatLogin; the
                // flag is cleared either way so a redelivered true does nothing.
                if (codeViewModel.weChatAuthInfo != null) {
                    Navigation.findNavController(it).navigate(R.id.action_we_chat_bind)
                }
                loginViewModel.needWeChatBindFlag.value = false
            }
        }
    }
}
