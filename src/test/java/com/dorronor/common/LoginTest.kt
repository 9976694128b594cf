/*
 * Robolectric tests that drive the login screens against a stub server. Each test opens
 * Login2Activity with the intent the app uses, waits for the navigation host's current fragment,
 * types into and clicks its views, and then checks toasts, the activity result, Auth state and the
 * server store. Waits go through Harness.waitUntil because requests and navigation complete after
 * the click returns. SMS codes and captchas are read back from server.store, never guessed, so the
 * tests follow whatever the server issued.
 */
package com.dorronor.common

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dida.user.R
import com.dorronor.common.activity.Login2Activity
import com.dorronor.common.activity.ModifyPasswordActivity
import com.dorronor.common.dialog.ImageCodeDialog
import com.dorronor.common.fragment.AccountLoginFragment
import com.dorronor.common.fragment.InputValidateCodeFragment
import com.dorronor.common.fragment.RetrieveOrForgetPasswordFragment
import com.dorronor.common.fragment.ValidateCodeLoginFragment
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Auth
import com.dorronor.common.utils.Utils
import com.dorronor.mall.activity.WebActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testing.Harness

/** The login screens opened the way the app's callers open them (Utils.getLoginIntent). */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Set in setUp for each test; its store holds the SMS codes, captcha and users that the tests
     * read and change.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Harness.startServer()
        // Api.TOKEN is reset before each test, and again before the second WeChat login, so a
        // login from earlier does not carry over into the Auth.hasLogin checks.
        Api.TOKEN = ""
    }

    private fun openLogin(): Login2Activity {
        // setup() takes the activity through create, start and resume, so its fragments exist when
        // the waits begin.
        val intent = Utils.getLoginIntent(RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(Login2Activity::class.java, intent).setup().get()
    }

    /**
     * The current login screen is the primary navigation fragment of the host fragment's child
     * manager; the !! fails the test if the host is missing.
     */
    private fun Login2Activity.screen(): Fragment? =
        supportFragmentManager.findFragmentById(R.id.login_host_fragment)!!.childFragmentManager.primaryNavigationFragment

    /**
     * Waits until the current screen is of type F and has a view, then returns that view for the
     * typing and clicking helpers.
     */
    private inline fun <reified F : Fragment> Login2Activity.waitFor(): View {
        Harness.waitUntil { screen() is F && screen()!!.view != null }
        return screen()!!.requireView()
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        Harness.waitUntil { true }
    }

    /**
     * Only the latest toast is read, so each check must run before another toast replaces it.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    private fun waitToast(text: String) = Harness.waitUntil { toast() == text }

    private fun Activity.assertLoggedIn() {
        // A successful login is the activity finishing with RESULT_OK, the success toast and
        // Auth.hasLogin all holding together.
        Harness.waitUntil { isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        assertEquals("登录成功", toast())
        assertTrue(Auth.hasLogin())
    }

    /** Answers the image-code dialog with the server's captcha: an empty answer is refused first. */
    private fun answerImageCode() {
        Harness.waitUntil { ShadowDialog.getShownDialogs().any { it is ImageCodeDialog && it.isShowing } }
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<ImageCodeDialog>().last()
        // Waiting for the captcha image means the server has issued the captcha that is read
        // below.
        Harness.waitUntil { dialog.findViewById<ImageView>(R.id.ivImage).drawable != null }
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        // Confirming with an empty field must show the prompt toast and leave the dialog open.
        assertEquals("请输入验证码", toast())
        assertTrue(dialog.isShowing)
        // The captcha is typed in lowercase, so the test expects the answer to be accepted
        // whatever its case.
        dialog.findViewById<EditText>(R.id.etCode).setText(server.store.captchaCode.lowercase())
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun smsLoginWithImageCodeOnResend() {
        val phone = "13700000011"
        val activity = openLogin()
        val view = activity.waitFor<ValidateCodeLoginFragment>()
        assertEquals("+86", view.findViewById<TextView>(R.id.tvInternationalCode).text.toString())
        // With a ten-digit number the send button stays disabled; the eleven-digit number below is
        // the full one.
        view.type(R.id.etPhoneNum, "1370000001")
        assertFalse(view.findViewById<View>(R.id.tvGetValidateCode).isEnabled)
        view.type(R.id.etPhoneNum, phone)
        // Without the protocol checkbox the send is refused with a toast, and the store has no
        // code for the phone.
        view.click(R.id.tvGetValidateCode)
        assertEquals("请先同意《用户政策》和《隐私协议》", toast())
        assertEquals(null, server.store.smsCodes[phone])

        view.findViewById<CheckBox>(R.id.cbProtocol).isChecked = true
        view.click(R.id.tvGetValidateCode)
        val input = activity.waitFor<InputValidateCodeFragment>()
        // The first code is kept so the wait below can tell when the resend has produced a new
        // one.
        val first = server.store.smsCodes[phone]!!
        // The second code to the same phone needs the image code.
        input.click(R.id.tvResend)
        answerImageCode()
        // A changed stored code shows the resend reached the server; the screen must still be the
        // code entry.
        Harness.waitUntil { server.store.smsCodes[phone] != first }
        assertTrue(activity.screen() is InputValidateCodeFragment)

        input.type(R.id.etCode, server.store.smsCodes[phone]!!)
        input.click(R.id.tvLogin)
        activity.assertLoggedIn()
        // Logging in with the latest code leaves a server user whose mobile is this phone.
        assertEquals(phone, server.store.userByPhone(phone)!!.get("mobile").asString)
    }

    @Test
    fun wrongCodesAreRefused() {
        val phone = "13700000012"
        val activity = openLogin()
        val view = activity.waitFor<ValidateCodeLoginFragment>()
        view.findViewById<CheckBox>(R.id.cbProtocol).isChecked = true
        view.type(R.id.etPhoneNum, phone)
        view.click(R.id.tvGetValidateCode)
        val input = activity.waitFor<InputValidateCodeFragment>()
        // Picks a code that differs from the stored one: 000000, or 111111 if 000000 happens to be
        // the real code.
        input.type(R.id.etCode, "000000".takeIf { it != server.store.smsCodes[phone] } ?: "111111")
        input.click(R.id.tvLogin)
        waitToast("验证码错误")

        input.click(R.id.tvResend)
        // The resend asks for the image code again; here the test waits for the server's captcha
        // rather than for the image.
        Harness.waitUntil { ShadowDialog.getShownDialogs().any { it is ImageCodeDialog } }
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<ImageCodeDialog>().last()
        Harness.waitUntil { server.store.captchaCode != null }
        // "##" is taken as a wrong answer: the image-code error toast must appear, the activity
        // must stay open and nobody is logged in.
        dialog.findViewById<EditText>(R.id.etCode).setText("##")
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        waitToast("图形验证码错误")
        assertFalse(activity.isFinishing)
        assertFalse(Auth.hasLogin())
    }

    @Test
    fun passwordLogin() {
        val activity = openLogin()
        activity.waitFor<ValidateCodeLoginFragment>().click(R.id.tvAccountLogin)
        val view = activity.waitFor<AccountLoginFragment>()
        val login = view.findViewById<View>(R.id.tvLogin)
        // A three-character password keeps login disabled even with a full phone number; six
        // characters enable it.
        view.type(R.id.etPasswordWord, "123")
        view.type(R.id.etPhoneNum, "13800000000")
        assertFalse(login.isEnabled)
        view.type(R.id.etPasswordWord, "654321")
        assertTrue(login.isEnabled)

        val password = view.findViewById<EditText>(R.id.etPasswordWord)
        // The eye icon switches the field between shown and masked text, and a second click masks
        // it again.
        view.click(R.id.ivShowPassword)
        assertTrue(password.transformationMethod is HideReturnsTransformationMethod)
        view.click(R.id.ivShowPassword)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)

        view.findViewById<CheckBox>(R.id.cbProtocol).isChecked = true
        view.click(R.id.tvLogin)
        // 654321 is refused with the wrong-credentials toast and the screen stays open; the test
        // expects 123456 to be accepted for this phone.
        waitToast("手机号或密码错误")
        assertFalse(activity.isFinishing)

        view.type(R.id.etPasswordWord, "123456")
        view.click(R.id.tvLogin)
        activity.assertLoggedIn()
    }

    @Test
    fun forgotThenModifyPassword() {
        val phone = "13900000000"
        val activity = openLogin()
        activity.waitFor<ValidateCodeLoginFragment>().click(R.id.tvAccountLogin)
        activity.waitFor<AccountLoginFragment>().click(R.id.tvForgetPassword)
        val forgot = activity.waitFor<RetrieveOrForgetPasswordFragment>()
        forgot.type(R.id.etPhoneNum, phone)
        // The reset screen sends a code without any protocol checkbox being ticked.
        forgot.click(R.id.tvGetCode)
        Harness.waitUntil { server.store.smsCodes[phone] != null }
        forgot.type(R.id.etCode, server.store.smsCodes[phone]!!)
        forgot.type(R.id.etPassword, "newpass1")
        forgot.click(R.id.tvSubmit)
        val account = activity.waitFor<AccountLoginFragment>()
        // Submitting goes back to the account screen with the saved toast, and the new password
        // then logs in.
        assertEquals("密码已保存", toast())

        account.findViewById<CheckBox>(R.id.cbProtocol).isChecked = true
        account.type(R.id.etPhoneNum, phone)
        account.type(R.id.etPasswordWord, "newpass1")
        account.click(R.id.tvLogin)
        activity.assertLoggedIn()

        // Modify: the code goes to the stored user's phone; this second send asks for the image code.
        Harness.login(phone)
        // ModifyPasswordActivity opens with the logged-in user's phone already filled in.
        val modify = Robolectric.buildActivity(ModifyPasswordActivity::class.java).setup().get()
        val view = modify.findViewById<View>(R.id.fm_container)
        assertEquals(phone, view.findViewById<EditText>(R.id.etPhoneNum).text.toString())
        view.click(R.id.tvGetCode)
        // This is the second code sent to the phone in this test, and the image code has to be
        // answered before it is sent.
        answerImageCode()
        Harness.waitUntil { server.store.smsCodes[phone] != null }
        view.type(R.id.etCode, server.store.smsCodes[phone]!!)
        view.type(R.id.etPassword, "newpass2")
        view.click(R.id.tvSubmit)
        Harness.waitUntil { modify.isFinishing }
        // The store keeps the password as submitted, so the new value is compared directly.
        assertEquals("newpass2", server.store.userByPhone(phone)!!.get("password").asString)
    }

    @Test
    fun weChatLoginBindsFirstThenLogsIn() {
        // Every stored user's wx_unionid is overwritten so that none matches the WeChat identity,
        // and the first WeChat tap has to lead to binding.
        server.store.list("users").forEach { (it as JsonObject).addProperty("wx_unionid", "") }
        val phone = "13700000014"
        val activity = openLogin()
        val view = activity.waitFor<ValidateCodeLoginFragment>()
        view.click(R.id.ivWechat)
        assertEquals("请先同意《用户政策》和《隐私协议》", toast())
        view.findViewById<CheckBox>(R.id.cbProtocol).isChecked = true
        view.click(R.id.ivWechat)
        val bind = activity.waitFor<RetrieveOrForgetPasswordFragment>()
        // Binding uses the password-reset screen with its password field hidden.
        assertEquals(View.GONE, bind.findViewById<View>(R.id.etPassword).visibility)
        bind.type(R.id.etPhoneNum, phone)
        bind.click(R.id.tvGetCode)
        Harness.waitUntil { server.store.smsCodes[phone] != null }
        bind.type(R.id.etCode, server.store.smsCodes[phone]!!)
        bind.click(R.id.tvSubmit)
        activity.assertLoggedIn()
        // Binding writes a unionid onto this phone's user, which is what lets the next WeChat tap
        // log in.
        assertNotEquals("", server.store.userByPhone(phone)!!.get("wx_unionid").asString)

        // The bound identity logs in at once the next time.
        Api.TOKEN = ""
        val again = openLogin()
        val next = again.waitFor<ValidateCodeLoginFragment>()
        next.findViewById<CheckBox>(R.id.cbProtocol).isChecked = true
        next.click(R.id.ivWechat)
        // With the token cleared, a second WeChat tap logs in straight away, with no bind screen.
        again.assertLoggedIn()
    }

    @Test
    fun oneKeyLoginUnavailable() {
        val view = openLogin().waitFor<ValidateCodeLoginFragment>()
        val oneKey = view.findViewById<View>(R.id.tvLogin)
        // The one-key login button is hidden, yet a click is still handled and answered with the
        // unsupported-environment toast.
        assertEquals(View.GONE, oneKey.visibility)
        view.findViewById<CheckBox>(R.id.cbProtocol).isChecked = true
        oneKey.performClick()
        assertEquals("当前环境不支持一键登录", toast())
    }

    @Test
    fun protocolLinks() {
        val activity = openLogin()
        val view = activity.waitFor<ValidateCodeLoginFragment>()
        val tvProtocol = view.findViewById<TextView>(R.id.tvProtocol)
        val spans = (tvProtocol.text as Spanned).getSpans(0, tvProtocol.text.length, ClickableSpan::class.java)
        // Two clickable spans: index 0 opens Api.protocol and index 1 opens Api.privacy_policy.
        assertEquals(2, spans.size)
        // The links are set once the protocol request answers, so the spans can be tapped only
        // after this wait.
        Harness.waitUntil { Api.protocol != null && Api.privacy_policy != null }
        val loaded = Api.privacy_policy
        Api.privacy_policy = null
        spans[1].onClick(tvProtocol)
        // With privacy_policy cleared, tapping its span gives the no-link toast.
        assertEquals("未获取到链接，请稍后尝试", toast())

        Api.privacy_policy = loaded
        for ((span, url) in listOf(spans[0] to Api.protocol, spans[1] to loaded)) {
            span.onClick(tvProtocol)
            val started: Intent = shadowOf(activity).nextStartedActivity
            assertEquals(WebActivity::class.java.name, started.component!!.className)
            // Each span must start WebActivity with its URL as the value of some extra; the
            // extra's key is not checked.
            assertTrue(started.extras!!.keySet().any { started.extras!!.get(it) == url })
        }
    }
}
