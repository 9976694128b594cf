/*
 * Shows the user's profile page: avatar, name, balances and counters, plus one row and three lists
 * of function entries, and sends taps on them to other screens or web pages. Each time the
 * fragment starts, and on pull-to-refresh, it requests the app function layout from the server.
 * When the user is logged in it also requests the member profile; otherwise it fills placeholder
 * values. The profile response fills the link fields that the click handler later opens, and the
 * function response sets the haveGold flag that decides how the points value is shown. Each tap
 * that needs an account first checks Auth.hasLogin() and otherwise sends the user to the login
 * screen.
 */
package com.dorronor.waimai.mine.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.LanguageUtils
import com.bumptech.glide.Glide
import com.dorronor.common.utils.Auth
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.Utils
import com.dorronor.mall.activity.MyPintuanActivity
import com.dorronor.mall.activity.MyQianggouActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.shequ.activity.PersonalActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MessageActivity
import com.dorronor.waimai.activity.WaimaiBalanceActivity
import com.dorronor.waimai.dialog.UniversalItemDialog
import com.dorronor.waimai.mine.adapter.RvNewMineFunctionAdapter
import com.dorronor.waimai.model.MineFunctionBean
import com.dorronor.waimai.model.MineProfileBean
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_mine_new.*

import java.util.Locale

/**
 * Acts as its own refresh and click listener, so one onRefresh and one onClick serve all wired
 * views; only the language row uses a separate lambda listener.
 */
class NewMineFragment : Fragment(), OnRefreshListener, View.OnClickListener {

    /**
     * Set from the functions response (have_gold equal to "1") and read by loadProfile to decide
     * whether tvIntegral shows points; it stays true until the first functions response arrives,
     * so a profile response that lands earlier is treated as having gold.
     */
    private var haveGold = true
    private var mAllowWithdraw: String? = null
    /**
     * Link fields filled from the last successful profile response and opened by onClick; while
     * one is null the matching tap does nothing.
     */
    private var mRedPacketUrl: String? = null
    private var mCouponsUrl: String? = null
    private var mIntegralUrl: String? = null
    private var mGoldUrl: String? = null

    /**
     * Unlike the other links, this one is set from the functions response, and only when
     * have_signin is "1".
     */
    private var mSignInUrl: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only pull-to-refresh is used; onRefresh reloads the data, and loadFunctions is the call
        // that ends the refresh animation.
        srlMain.setEnableLoadMore(false)
        srlMain.setOnRefreshListener(this)
        // Each of the three lists is filled by loadFunctions from groups 1 to 3 of the custom
        // module data.
        rvFunction1.layoutManager = LinearLayoutManager(context)
        rvFunction2.layoutManager = LinearLayoutManager(context)
        rvFunction3.layoutManager = LinearLayoutManager(context)
        clLogin.setOnClickListener(this)
        ivSettings.setOnClickListener(this)
        llBalance.setOnClickListener(this)
        llRedPacket.setOnClickListener(this)
        llCoupons.setOnClickListener(this)
        tvIntegral.setOnClickListener(this)
        llSignIn.setOnClickListener(this)
        tvGold.setOnClickListener(this)
        flNotification.setOnClickListener(this)
        rlLanguage.setOnClickListener { selectLanguage() }

    }

    private fun selectLanguage() {
        val dialog = UniversalItemDialog<String>(requireContext())
        dialog.setItems(arrayListOf(requireContext().getString(R.string.简体中文), requireContext().getString(R.string.藏语)))
        // Position 0 maps to key "cn" and any other position to "en"; picking the key already
        // stored returns early, so the locale is not applied again.
        dialog.setOnItemSelectListener { position, item ->
            val languageKey = if (position == 0) "cn" else "en"
            if (com.dorronor.common.utils.Api.language == languageKey) {
                return@setOnItemSelectListener
            }
            com.dorronor.common.utils.Api.language = languageKey
            // Saved under the same "languageKey" entry that loadFunctions reads to label the
            // language row, so the label follows the choice on the next functions load.
            Hawk.put("languageKey", com.dorronor.common.utils.Api.language)
            // Position 0 applies Simplified Chinese; other positions apply a locale built from
            // language "bo" and country "CN".
            LanguageUtils.applyLanguage(
                if (position == 0) {
                    Locale.SIMPLIFIED_CHINESE
                } else {
                    Locale("bo", "CN")
                }
            )
        }
        dialog.show()
    }

    /**
     * Runs every time the fragment is started, so coming back from another activity reloads the
     * profile or the placeholders, and the function layout.
     */
    override fun onStart() {
        super.onStart()
        if (Auth.hasLogin()) {
            loadProfile()
        } else {
            loadDefault()
        }
        loadFunctions()
    }

    override fun onClick(v: View) {
        // One empty Intent is shared by the branches that open an app screen; the web branches
        // build their own intents.
        val intent = Intent()
        when (v.id) {
            R.id.clLogin, R.id.ivSettings -> {
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, PersonalActivity::class.java)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }
            R.id.flNotification -> {
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, MessageActivity::class.java)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }
            R.id.llBalance -> {
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, WaimaiBalanceActivity::class.java)
                    intent.putExtra("allow_tixian", mAllowWithdraw)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }
            R.id.llCoupons -> {
                if (Auth.hasLogin()) {
                    // Returns with no action while no profile load has set the coupon link.
                    val couponsUrl = mCouponsUrl ?: return
                    startActivity(
                        WebActivity.buildIntentWithoutFlag(
                            requireContext(),
                            couponsUrl
                        )
                    )
                } else {
                    goLogin()
                }
            }
            R.id.llRedPacket -> {
                if (Auth.hasLogin()) {
                    val redPacketUrl = mRedPacketUrl ?: return
                    startActivity(
                        WebActivity.buildIntentWithoutFlag(
                            requireContext(),
                            redPacketUrl
                        )
                    )
                } else {
                    goLogin()
                }
            }
            R.id.llSignIn -> {
                if (Auth.hasLogin()) {
                    // mSignInUrl comes from loadFunctions; when sign-in is off, llSignIn is
                    // hidden, so it cannot be tapped.
                    val signInUrl = mSignInUrl ?: return
                    startActivity(
                        WebActivity.buildIntentWithoutFlag(
                            requireContext(),
                            signInUrl
                        )
                    )
                } else {
                    goLogin()
                }
            }
            R.id.tvGold -> {
                if (Auth.hasLogin()) {
                    // Checks for both null and empty, while the other link branches only check for
                    // null.
                    if (!TextUtils.isEmpty(mGoldUrl)) {
                        startActivity(
                            WebActivity.buildIntent(
                                requireContext(),
                                mGoldUrl!!
                            )
                        )
                    }
                } else {
                    goLogin()
                }
            }
            R.id.tvIntegral -> {
                if (Auth.hasLogin()) {
                    val integralUrl = mIntegralUrl ?: return
                    startActivity(
                        WebActivity.buildIntentWithoutFlag(
                            requireContext(),
                            integralUrl
                        )
                    )
                } else {
                    goLogin()
                }
            }
        }
    }

    /**
     * Showing or hiding a fragment does not call onStart, so this reloads the profile when the
     * fragment is shown again; a logged-out user keeps whatever is on screen.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && Auth.hasLogin()) {
            loadProfile()
        }
    }

    private fun goLogin() {
        Utils.goLogin(context)
    }

    /**
     * Fills the logged-out state: default avatar, login prompt texts and every counter at "0". It
     * also hides the points label and the new-message dot.
     */
    private fun loadDefault() {
        Glide.with(requireContext())
            .asBitmap()
            .load(R.mipmap.ic_default_avatar)
            .into(ivAvatar)
        tvName!!.text = getString(R.string.str_now_login)
        tvPhone!!.text = getString(R.string.str_login_vip)
        tvBalance!!.text = "0"
        tvRedPacket!!.text = "0"
        tvCoupons!!.text = "0"
        tvIntegral!!.text = "0"
        tvGold!!.text = "0"
        tvJiFen!!.text = "0"
        tvIntegral.visibility = View.GONE
        vNewMessage.visibility = View.GONE
    }

    /**
     * Posts to client/member/info with an empty body; only the success callback is overridden, so
     * a failed request leaves the current values on screen.
     */
    private fun loadProfile() {
        HttpUtils.postUrlWithBaseResponse(
            context,
            "client/member/info",
            "",
            false,
            object : OnRequestSuccess<BaseResponse<MineProfileBean?>>() {
                override fun onSuccess(url: String, data: BaseResponse<MineProfileBean?>) {
                    super.onSuccess(url, data)
                    // Every field is read through data.data!!, so the response must carry a
                    // profile object; the avatar comes from its face URL.
                    Glide.with(context!!)
                        .asBitmap()
                        .load(data.data!!.face)
                        .into(ivAvatar)
                    tvName!!.text = data.data!!.nickname
                    tvPhone!!.text = data.data!!.mobile
                    tvBalance!!.text = data.data!!.money
                    tvRedPacket!!.text = data.data!!.hongbao_count
                    tvCoupons!!.text = data.data!!.coupon_count
                    tvGold!!.text = data.data!!.gold


                    //积分显示
                    if (haveGold) {
                        // tvIntegral is only changed here when haveGold is true: a non-empty jifen
                        // shows it formatted, an empty one hides it. With gold off, loadFunctions
                        // has already hidden it.
                        if (!TextUtils.isEmpty(data.data!!.jifen)) {
                            tvIntegral.visibility = View.VISIBLE
                            tvIntegral.text = getString(R.string.积分format, data.data!!.jifen)
                        } else {
                            tvIntegral.visibility = View.GONE
                        }
                    }

                    // tvJiFen is the points box used when gold is off; it shows "0" for a null or
                    // empty jifen.
                    tvJiFen.text = if (TextUtils.isEmpty(data.data!!.jifen)) "0" else data.data!!.jifen
                    // The listener is replaced on each profile load, so a tap opens the jifen_url
                    // of the latest response and does nothing when that URL is null.
                    llJiFen.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            data.data?.jifen_url?.let {
                                startActivity(WebActivity.buildIntentWithoutFlag(requireContext(), it))
                            }
                        }
                    })

                    // This is the only place mAllowWithdraw is assigned. The balance click reads
                    // it, and passes null until a profile load has succeeded.
                    mAllowWithdraw = data.data!!.allow_tixian!!
                    mRedPacketUrl = data.data!!.hongbao_url
                    mCouponsUrl = data.data!!.coupon_url
                    mIntegralUrl = data.data!!.jifen_url
                    mGoldUrl = data.data!!.gold_link
                    // A null count hides the dot; otherwise the count is parsed as an integer, so
                    // "3" shows the dot and "0" hides it.
                    vNewMessage.visibility = if (data.data!!.msg_new_count != null && Integer.parseInt(data.data!!.msg_new_count) > 0) View.VISIBLE else View.GONE
                }
            })
    }

    /**
     * Posts to client/app/info and lays out the page from the result; both the success and the
     * failure path end the pull-to-refresh.
     */
    private fun loadFunctions() {
        HttpUtils.postUrlWithBaseResponse(
            context,
            "client/app/info",
            "",
            false,
            object : OnRequestSuccess<BaseResponse<MineFunctionBean?>>() {
                override fun onSuccess(url: String, data: BaseResponse<MineFunctionBean?>) {
                    super.onSuccess(url, data)
                    val customModule = data.data!!.customModule
                    if ("1" == data.data!!.have_signin) {
                        llSignIn.visibility = View.VISIBLE
                        mSignInUrl = data.data!!.signin_link
                    } else {
                        llSignIn.visibility = View.GONE
                    }
                    // Stored for loadProfile and also used right below. With gold on, the points
                    // box keeps its space as INVISIBLE, llIntegral shows and the phone line hides;
                    // with gold off the roles swap.
                    haveGold = ("1" == data.data!!.have_gold)
                    if (haveGold) {
                        llJiFen.visibility = View.INVISIBLE
                        llIntegral.visibility = View.VISIBLE
                        tvPhone.visibility = View.GONE
                    } else {
                        llJiFen.visibility = View.VISIBLE
                        llIntegral.visibility = View.INVISIBLE
                        tvIntegral.visibility = View.GONE
                        tvPhone.visibility = View.VISIBLE
                    }
                    // Cleared first so repeated loads from onStart and refresh do not add
                    // duplicate entries.
                    llFunctions.removeAllViews()
                    // customModule must hold at least four groups: group 0 fills this row and
                    // groups 1, 2 and 3 fill the lists.
                    for (function in customModule!![0]) {
                        // Zero width with weight 1 gives each entry an equal share of the row;
                        // with four entries, each gets a quarter.
                        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
                        params.weight = 1f
                        val func = mkFunc(function.photo, function.title)
                        func.setOnClickListener {
                            // Two titles open fixed app screens; any other title passes its link
                            // to JHRoute.
                            when (function.title) {
                                "我的抢购" -> {
                                    startActivity(Intent(context, MyQianggouActivity::class.java))
                                }
                                "我的拼团" -> {
                                    startActivity(Intent(context, MyPintuanActivity::class.java))
                                }
                                else -> {
                                    JHRoute.route(function.link)

                                }
                            }
                        }
                        llFunctions.addView(func, params)
                    }
                    rvFunction1.adapter = RvNewMineFunctionAdapter(context!!, customModule[1])
                    rvFunction2.adapter = RvNewMineFunctionAdapter(context!!, customModule[2])
                    rvFunction3.adapter = RvNewMineFunctionAdapter(context!!, customModule[3])
                    // Reads the key stored by selectLanguage and uses "cn" when nothing is saved;
                    // any other key shows the second label.
                    val languageKey: String = Hawk.get("languageKey", "cn")
                    tvLanguage.text = if (languageKey == "cn") "简体中文" else "\u0f56\u0f7c\u0f51\u0f0b\u0f61\u0f72\u0f42"
                    srlMain.finishRefresh()
                }

                override fun onFailure(e: Exception?) {
                    super.onFailure(e)
                    srlMain.finishRefresh()
                }
            })
    }

    /**
     * Inflated without a parent, so the root's own layout params are not applied; the caller
     * supplies weighted params in addView.
     */
    private fun mkFunc(picUrl: String, label: String): View {
        val view = layoutInflater.inflate(R.layout.layout_functions, null)
        val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
        Glide.with(requireContext())
            .asBitmap()
            .load(picUrl)
            .into(ivIcon)
        val tvLabel = view.findViewById<TextView>(R.id.tvLabel)
        tvLabel.text = label
        return view
    }

    /**
     * Mirrors onStart; the refresh indicator stops when loadFunctions finishes, whether or not the
     * profile request succeeded.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (Auth.hasLogin()) loadProfile()
        loadFunctions()
    }
}
