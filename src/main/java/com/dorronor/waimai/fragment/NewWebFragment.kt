/*
 * Hosts a WebView that loads a page URL from the fragment arguments and exposes a native bridge
 * (BasicJSInterface, registered as "JHAPP"), through which the page calls the WebInterface methods
 * here to set titles and menus, share, pay, open native screens, get a location or log in. Every
 * page navigation passes through judgeOverrideUrlLoading. That method sends phone links, app
 * schemes, foreign hosts and native routes elsewhere, and loads every other URL in place. Results
 * come back into the WebView through onActivityResult (payment, login, file chooser), LiveData
 * observers on OrderOperatorViewModel and WebPayViewModel, and the AMap location callback. Views
 * from new_web_view are reached through Kotlin synthetics, so initView and initWebView must run
 * only after the view exists, which onActivityCreated guarantees.
 */
package com.dorronor.waimai.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dorronor.common.listener.BaseListener
import com.dorronor.common.model.ShareTypeBean
import com.dorronor.common.model.WebPaymentJson
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.SaveBitmapTarget
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.getCallPhoneDialog
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
import com.dorronor.common.utils.selectPhoto
import com.dorronor.common.utils.parseResult
import com.dorronor.mall.ToastUtil
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.MallPayActivity
import com.dorronor.mall.activity.MallShopHomeActivity
import com.dorronor.mall.activity.OrderSubmitActivity
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.activity.YellowPageActivity
import com.dorronor.mall.adapter.UniversalItemAdapter
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.mall.dialog.PickCodeDialog
import com.dorronor.mall.dialog.PickCodeInfo
import com.dorronor.mall.model.CutShareInfo
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.mall.model.PintuanDetailInfoBean
import com.dorronor.mall.model.WebMenuJsonBean
import com.dorronor.mall.viewmodel.OrderOperatorViewModel
import com.dorronor.mall.viewmodel.WebPayViewModel
import com.dorronor.mall.web.BasicJSInterface
import com.dorronor.mall.web.CookieUtils
import com.dorronor.mall.web.WebInterface
import com.dorronor.mall.web.pojo.GoodsInfoBean
import com.dorronor.mall.web.pojo.NativeOrderMethodBean
import com.dorronor.mall.web.pojo.PaymentInfoBean
import com.dorronor.mall.web.pojo.RightButtonConfigBean
import com.dorronor.mall.web.pojo.ShopInfoBean
import com.dorronor.mall.web.pojo.WebShareInfoBean
import com.dorronor.mall.widget.CompatPopupWindow
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.activity.ToPayNewActivity
import com.dorronor.waimai.adapter.WebViewMenuAdapter
import com.dorronor.waimai.dialog.ShareDialog
import com.dorronor.waimai.model.ShareItem
import com.dorronor.waimai.utils.ScreenUtils
import com.dorronor.waimai.widget.WebViewMenuTitle
import com.orhanobut.hawk.Hawk
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.zhy.view.flowlayout.FlowLayout
import kotlinx.android.synthetic.main.new_web_view.*

import java.io.File
import java.lang.reflect.InvocationTargetException

/**
 * 新的WebFragment
 */
class NewWebFragment : Fragment(), WebInterface, AMapLocationListener {
    /**
     * Starts true and is never reassigned in this class, so showMenu always opens the menu.
     */
    private var mNeedShowMenu = true //   现在需不需要展示Menu
    /**
     * The page URL that isShowBackIcon compares with originUrl. It is set from originUrl at start
     * and later replaced by the page reported in appNativeGetWebTopMenuInfo.
     */
    private var mCurrentPageUrl = ""
    /**
     * Created in initWebView, so it is null until then, which is why every use goes through ?.
     * calls. Besides being the JS bridge, it is used for back navigation, invoking named native
     * methods and pushing the location to the page.
     */
    private var basicJSInterface: BasicJSInterface? = null
    /**
     * Built only when configRightButton receives more than one button. While it is null,
     * showPopupWindow does nothing.
     */
    private var popupWindow: CompatPopupWindow? = null
    private var universalItemAdapter: UniversalItemAdapter<RightButtonConfigBean>? = null
    /**
     * Both view models are assigned in onActivityCreated before initObserver reads them. Touching
     * either one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var orderOperatorViewModel: OrderOperatorViewModel
    private lateinit var webPayViewModel: WebPayViewModel
    private val TAG = NewWebFragment::class.java.canonicalName
    /**
     * The argument URL after initView makes it absolute and appends LANG. It is reloaded after
     * login, is the reference for hiding the back icon, and supplies one of the two hosts allowed
     * to load in place.
     */
    private var originUrl: String? = null
    /**
     * Records the last URL that judgeOverrideUrlLoading loaded in place.
     */
    private var currentUrl: String? = null
    /**
     * Held from onShowFileChooser until onActivityResult answers it, then cleared so that each
     * chooser request is answered exactly once.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var mRvMenuAdapter: WebViewMenuAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.new_web_view, container, false)
    }


    private var mInflater: LayoutInflater? = null
    /**
     * The view models are fetched first because initObserver subscribes to them, and initView then
     * loads the page. ViewModelProviders.of(this) scopes both to this fragment.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        orderOperatorViewModel = ViewModelProviders.of(this).get(OrderOperatorViewModel::class.java)
        webPayViewModel = ViewModelProviders.of(this).get(WebPayViewModel::class.java)
        mInflater = LayoutInflater.from(context)
        initView()
        initObserver()
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed. The tip,
     * cutShareInfo and pintuanInfo handlers use !!, so a null posted to them throws;
     * paymentResultUrl instead ignores null.
     */
    private fun initObserver() {
        orderOperatorViewModel.tip.observe(viewLifecycleOwner, Observer {
            ToastUtil.show(it!!)
        })
        orderOperatorViewModel.cutShareInfo.observe(viewLifecycleOwner, Observer {
            showCutInfoShareDialog(it!!)
        })
        orderOperatorViewModel.pintuanInfo.observe(viewLifecycleOwner, Observer {
            showPintuanInfoDialog(it!!)
        })
        webPayViewModel.tip.observe(viewLifecycleOwner, Observer {
            ToastUtil.show(it!!)
        })
        // After a code payment, the result page is loaded into this same WebView rather than a new
        // screen.
        webPayViewModel.paymentResultUrl.observe(viewLifecycleOwner, Observer {
            if (null != it) {
                wvWeb.loadUrl(it)
            }
        })
    }

    /**
     * 显示砍价信息的分享
     */
    private fun showCutInfoShareDialog(cutShareInfo: CutShareInfo) {
        // Requires the host context to be an Activity, otherwise the cast throws. The dialog
        // receives a builder lambda rather than a ready view, so the content is inflated against
        // the root the dialog supplies.
        val dialog = ActivityDetailDialog(
            context as Activity,
            getCutInfoContentView(cutShareInfo) ,
            cutShareInfo.share_info
        )
        // The dialog can only be closed through its own controls, not by touching outside it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Pintuan counterpart of showCutInfoShareDialog. Its share data comes from items.share_info
     * instead of a top-level field.
     */
    private fun showPintuanInfoDialog(pintuanDetailInfoBean: PintuanDetailInfoBean) {
        val dialog = ActivityDetailDialog(
            context as Activity,getPintuanInfoContentView(pintuanDetailInfoBean),
            pintuanDetailInfoBean.items.share_info
        )
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }


    /**
     * Returns a factory, not a view: each call of the lambda inflates a fresh layout under the
     * given root without attaching it. It fills in the picture, title and huodong_price, strikes
     * through max_price and hides the shop name.
     */
    private fun getPintuanInfoContentView(pintuanDetailInfoBean: PintuanDetailInfoBean): (root: ViewGroup)->View {
        return {
            val items = pintuanDetailInfoBean.items
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.mall_goods_dtail_share_layout,it,false)
            Utils.LoadStrPicture(requireContext(),items.photo,view.findViewById(com.dida.user.R.id.ivGoodsPic))
            view.findViewById<TextView>(R.id.tv_goods_name).text = items.title
            view.findViewById<TextView>(R.id.tv_shop_name).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_goods_price).text = items.huodong_price.moneyFormat()
            view.findViewById<TextView>(R.id.tv_original_price).run {
                val builder = SpannableStringBuilder()
                builder.append(items.max_price.moneyFormat(), StrikethroughSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = builder
            }
            // A relative share_link is prefixed with Api.ROUTE_URL, dropping one slash when the
            // base ends with "/" and the link starts with "/", so the joined URL never contains
            // "//" at the seam. A null link leaves the QR image empty.
            var share_link  =  items.share_link
            if(null !=share_link){
                if(!share_link.startsWith("http")){
                    var api = Api.ROUTE_URL
                    if(api.endsWith("/") && share_link.startsWith("/")){
                        api = api.substring(0,api.length-1)
                    }
                    share_link = api+share_link
                }
                // Encodes the absolute link into a 400 x 400 pixel QR bitmap with no centre logo.
                val qrBitmap = CodeUtils.createImage(share_link, 400, 400, null)
                view.findViewById<ImageView>(com.dida.user.R.id.ivQrCode).setImageBitmap(qrBitmap)
            }
            val tabText = getString(R.string.mall_拼团活动)
            // Adds one tag TextView (8 sp, white on the tag shape) to the FlowLayout every time
            // the lambda runs.
            view.findViewById<FlowLayout>(com.dida.user.R.id.fl_title).run {
                val tagTextView = TextView(requireContext())
                tagTextView.text = tabText
                tagTextView.setTextColor(Color.WHITE)
                tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8F)
                tagTextView.setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
                this.addView(tagTextView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            // The avatar and nickname are filled in only when userinfo is non-null. Inside run,
            // the code still reads items.userinfo!! rather than the receiver.
            items.userinfo?.run {
                Utils.LoadCirclePicture(requireContext(),items.userinfo!!.face,view.findViewById(R.id.ivCustomerPic))
                view.findViewById<TextView>(R.id.tv_customer_name).text = items.userinfo!!.nickname
            }
            view
        }
    }

    /**
     * Same layout as the pintuan view, but the QR bitmap arrives ready-made in
     * cutShareInfo.qrBitmap, the price field shows fixed text and cutShareInfo.price is struck
     * through.
     */
    private fun getCutInfoContentView(cutShareInfo: CutShareInfo):  (root: ViewGroup)->View{
        return {
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.mall_goods_dtail_share_layout,it,false)
            Utils.LoadStrPicture(requireContext(),cutShareInfo.photo,view.findViewById(com.dida.user.R.id.ivGoodsPic))
            view.findViewById<ImageView>(com.dida.user.R.id.ivQrCode).setImageBitmap(cutShareInfo.qrBitmap)
            view.findViewById<TextView>(R.id.tv_goods_name).text = cutShareInfo.title
            view.findViewById<TextView>(R.id.tv_shop_name).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_goods_price).text = "¥?"
            view.findViewById<TextView>(R.id.tv_original_price).run {
                val builder = SpannableStringBuilder()
                builder.append(cutShareInfo.price.moneyFormat(), StrikethroughSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = builder
            }
            val tabText = getString(R.string.mall_砍价活动)
            view.findViewById<FlowLayout>(com.dida.user.R.id.fl_title).run {
                val tagTextView = TextView(requireContext())
                tagTextView.text = tabText
                tagTextView.setTextColor(Color.WHITE)
                tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8F)
                tagTextView.setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
                this.addView(tagTextView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            cutShareInfo.userinfo?.run {
                Utils.LoadCirclePicture(requireContext(),cutShareInfo.userinfo!!.face,view.findViewById(R.id.ivCustomerPic))
                view.findViewById<TextView>(R.id.tv_customer_name).run {
                    val builder = SpannableStringBuilder()
                    // Formats the nickname and cut_price into the resource string, then colours
                    // the first occurrence of cut_price inside it. Example: if cut_price is "5.00"
                    // and first appears at index 10, the red span covers 10 to 14. A null or
                    // unfound price leaves index at -1 and no colour; a nickname containing the
                    // same characters would take the colour instead.
                    val content = getString(R.string.mall_cut_info_foramt,cutShareInfo.userinfo!!.nickname,cutShareInfo.userinfo!!.cut_price)
                    val colorSpan = ForegroundColorSpan(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.mall_color_F54343
                        )
                    )
                    var  index =  -1
                    if( null !=  cutShareInfo.userinfo!!.cut_price){
                        index =content.indexOf(cutShareInfo.userinfo!!.cut_price!!)
                    }
                    builder.append(content)
                    if(index >= 0){
                        builder.setSpan(colorSpan, index, index + cutShareInfo.userinfo!!.cut_price!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    text = builder
                }
            }
            view
        }
    }

    /**
     * Runs in a fixed order: resolve originUrl, configure the WebView, sync cookies, then load.
     * Settings, the bridge and the clients therefore already apply to the first request.
     */
    private fun initView() {
        ScreenUtils.setImmersive(context, cl_title)
        originUrl = arguments?.getString(PARAM_URL)
        // Resolves a relative argument URL with the same slash-trimming join used for share links.
        // A null or empty URL skips this step.
        if (!TextUtils.isEmpty(originUrl) && !originUrl!!.startsWith("http")) {
            var api = Api.ROUTE_URL
            if (api.endsWith("/") && originUrl!!.startsWith("/")) {
                api = api.substring(0, api.length - 1)
            }
            originUrl = api + originUrl!!
        }

        // Appends the stored language (default "cn") as LANG, using "&" when a query already
        // exists. Example: "a?x=1" becomes "a?x=1&LANG=cn" and "a" becomes "a?LANG=cn". After this
        // line originUrl is never null; a missing argument renders as the text null.
        originUrl = if (originUrl?.contains("?") == true) {
            "$originUrl&LANG=${Hawk.get("languageKey", "cn")}"
        } else {
            "$originUrl?LANG=${Hawk.get("languageKey", "cn")}"
        }
        Log.e(TAG, "initView: $originUrl")
        initWebView()
        //添加cookie
        CookieUtils.synchronizedCookie(originUrl, null)
        // Matches originUrl so that the isShowBackIcon call at the end hides the back icon on the
        // first page.
        mCurrentPageUrl = originUrl.toString()
        wvWeb.loadUrl(originUrl ?: "")

        ivJnClose.setOnClickListener {
            finishActivity()
        }
        ivJnMore.setOnClickListener {
            showMenu(cl_title)
        }
        ivMore.setOnClickListener {
            showPopupWindow()
        }

        // With WebView history, stepping back is delegated to the page through jsGobackBeforePage.
        // Without it, a MainActivity host switches to its home page and any other host activity is
        // finished.
        ivBack.setOnClickListener {

            if (wvWeb.canGoBack()) {
                basicJSInterface?.jsGobackBeforePage(wvWeb)
            } else {
                if (context is MainActivity) {
                    (context as MainActivity).selectHomePage()
                } else {
                    finishActivity()
                }

            }
        }
        isShowBackIcon(mCurrentPageUrl)
    }

    /**
     * 判断是否显示回退按钮
     *
     * @param curUrl 当前页面的url
     */
    private fun isShowBackIcon(curUrl: String?) {
        // Hidden on the origin page and for an empty string, and visible for everything else,
        // including null, because null equals neither originUrl nor "".
        if (originUrl.toString() == curUrl) {
            ivBack.visibility = View.GONE
        } else {
            if ("" == curUrl) {
                ivBack.visibility = View.GONE
            } else {
                ivBack.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Called by the page with its top-menu description. It closes any open menu, sets the title
     * and icon, records data.page for the back-icon check, and copies each item into a ContentBean
     * (icon becomes banner) for v_menuview. Null data only closes the menu.
     */
    override fun appNativeGetWebTopMenuInfo(data: WebMenuJsonBean?) {
        closeMenu()
        if (data != null) {
            v_menuview.setTitle(data.title)
            v_menuview.setIvIcon(data.icon)
            val items: List<WebMenuJsonBean.ItemsBean> = data.items
            mCurrentPageUrl = data.page
            isShowBackIcon(mCurrentPageUrl)
            val list: MutableList<HpCategoryBean.ContentBean> = ArrayList()
            for (itemsBean in items) {
                val contentBean = HpCategoryBean.ContentBean()
                contentBean.banner = itemsBean.icon
                contentBean.title = itemsBean.title
                contentBean.function_name = itemsBean.function_name
                contentBean.params = itemsBean.params
                list.add(contentBean)
            }
            v_menuview.setMenuData(list)
        }
    }


    /**
     * Listeners are reassigned on every show. An item coming from "back" only closes the menu; any
     * other item closes it and asks the bridge to run its function_name with its params.
     */
    private fun showMenu(view: View) {
        if(mNeedShowMenu){
            //添加debug日志
            logd("展示网页定制菜单 == ")
            v_menuview.visibility = View.VISIBLE
            v_menuview.setOnCloseClickListener {
                v_menuview.visibility = View.GONE
            }
            v_menuview.setOnItemClickListener { _, item, from ->
                if ("back" == from) {
                    closeMenu()
                } else {
                    closeMenu()
                    val functionName = item.function_name
                    val params = item.params
                    logd("掉了这个方法 == $functionName")
                    basicJSInterface?.NativeInvokeMethod(functionName, params)
                }
            }
        }
    }

    private fun closeMenu() {
        v_menuview.visibility = View.GONE
    }

    /**
     * Drops the popup below ivMore only when it has been built and is not already showing; a
     * second tap while it is open does nothing here.
     */
    private fun showPopupWindow() {
        if (popupWindow != null && !popupWindow!!.isShowing) {
            popupWindow?.showAsDropDown(ivMore, 0, 0)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // Appends app tokens to the default user agent with no separator; pages read them through
        // navigator.userAgent and request headers.
        val settings = wvWeb.settings
        settings.userAgentString =
            settings.userAgentString + "ijh.mall.android;com.dorronor.android;ijh.waimai.android"
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        // Geolocation data is stored in a private app directory. Together with
        // setGeolocationEnabled and the permission prompt handler below, this lets pages request
        // positions.
        settings.setGeolocationDatabasePath(
            requireContext().applicationContext.getDir("database", Context.MODE_PRIVATE).getPath()
        )
        settings.setGeolocationEnabled(true)
        settings.setJavaScriptEnabled(true)
        settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        settings.setAllowFileAccess(true)
        settings.setDomStorageEnabled(true)
        settings.setAppCachePath(
            requireContext().applicationContext.getDir("cache", Context.MODE_PRIVATE).getPath()
        )
        settings.setAppCacheEnabled(true)
        // HTTPS pages will not load any HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        /**
         * 添加接口，用于网页调用原声方法
         */
        basicJSInterface = BasicJSInterface(this)
        // Registered before the first loadUrl, so the initial page already sees window.JHAPP.
        wvWeb.addJavascriptInterface(basicJSInterface!!, "JHAPP")

        wvWeb.setWebViewClient(object : WebViewClient() {

            // Every navigation is routed to judgeOverrideUrlLoading, which always returns true.
            // The WebView therefore never follows links by itself; in-app pages load through an
            // explicit loadUrl.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val requestUrl = request.url.toString()
                logd("shouldOverrideUrlLoading $requestUrl")
                return judgeOverrideUrlLoading(view, requestUrl)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Network images are blocked while a page loads and unblocked in onPageFinished,
                // so page text comes first. If a page never finishes, its images stay blocked.
                settings.setBlockNetworkImage(true)
                logd("onPageStarted $url")
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                settings.setBlockNetworkImage(false)
                logd("onPageFinished $url")

            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
            }

        })
        wvWeb.setWebChromeClient(object : WebChromeClient() {
            // A title from the page's title tag replaces whatever appNativeSetTitle set. The empty
            // catch discards any exception thrown while the title is set.
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                /**
                 * 网页的名称优先使用网页中title标签中定义的名称，所以在这时候在切回前台的时候，会修改顶部的名称
                 */
                try {
                    view.let {
                        tvTitle.text = title
                        logd("获取到的网页标题 == $title")
                    }
                }catch (ex:Exception){
                }

            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissions.Callback
            ) {
                // Grants geolocation to every requesting origin without retaining the grant
                // (retain is false), so each origin is asked again next time.
                callback.invoke(origin, true, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true commits the fragment to calling onReceiveValue on this callback,
                // which onActivityResult does under REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5.
                this@NewWebFragment.filePathCallback = filePathCallback
                selectPhoto(
                    this@NewWebFragment,
                    REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5,
                    9,
                    60
                )
                return true
            }
        })

        /**
         * 添加长按监听，用于图片的保存
         */
        wvWeb.setOnLongClickListener {
                // Acts only on image hit types. Only extras starting with "http" are downloaded
                // and saved; other image sources are just logged. The listener returns true,
                // consuming every long press so the WebView's own handling never runs.
                val hitTestResult = wvWeb.hitTestResult
                val type = hitTestResult.type //是否是图片类型
                if (WebView.HitTestResult.IMAGE_TYPE == type || WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE == type) {
                    val result = hitTestResult.extra
                    //由于由些网站获取的图片地址可能是base64字符串，所以这时候不应该调用系统图片保存方式，应该采用本地获取图片内容，然后保存
                    if (null != result && result.startsWith("http")) {
                        //保存图片内容
                        saveImage(result)
                    }
                    Log.e(TAG, "result:$result")
                }
                true
            }
    }

    /**
     * 在webview中长按图片后可以保存图片
     */
    private fun saveImage(imageUrl: String){
        // Glide fetches the bitmap asynchronously and hands it to SaveBitmapTarget, which receives
        // the finished image.
        Glide.with(requireContext())
            .asBitmap()
            .load(imageUrl)
            .into(SaveBitmapTarget(requireContext()))
    }

    /**
     * Checks run in order: tel links open a call dialog; listed schemes and foreign hosts go to an
     * ACTION_VIEW intent; JHRoute native links are routed; everything else loads in place. Any
     * exception, for example no app handling the scheme, returns true and drops the navigation.
     */
    private fun judgeOverrideUrlLoading(webview: WebView, url: String): Boolean {
        if (checkCallPhoneUrl(url)) {
            return true
        }
        try {
            // URLs with these prefixes are handed to whichever installed app resolves the intent.
            if (url.startsWith("weixin://")
                || url.startsWith("alipays://")
                || url.startsWith("mailto:")
                || url.startsWith("tel://")
                || url.startsWith("baiduboxapp://")
                || url.startsWith("baiduboxlite://")
                || url.startsWith("dianping://")
                // JHAPP serves only the app's own pages: those of other hosts open outside
                || (url.startsWith("http") && Uri.parse(url).host !in listOf(Uri.parse(originUrl).host, Uri.parse(Api.ROUTE_URL).host))
            ) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                )
                startActivity(intent)
                return true
            }
            if (JHRoute.isNativeLink(url)) {
                JHRoute.route(url)
                return true
            }
        } catch (e: Exception) {
            return true
        }
        // The WebView itself does the in-place load, because returning true from the client means
        // the WebView does not load the URL on its own.
        webview.loadUrl(url)
        currentUrl = url
        return true
    }

    /**
     * 判断url是否可以拨打电话
     */
    private fun checkCallPhoneUrl(url: String) = run {
        // Needs the "tel:" prefix plus at least one more character; substring(4) then strips the
        // prefix. Example: "tel:123456" dials "123456". A bare "tel:" returns false and falls
        // through to the later checks.
        val hasPhone = !TextUtils.isEmpty(url) && url.startsWith("tel:") && url.length > 4
        if (hasPhone) {
            getCallPhoneDialog(requireContext(), url.substring(4)).show()
        }
        hasPhone
    }


    /**
     * The first when runs only on RESULT_OK: a mall payment reloads the page, and a login re-syncs
     * cookies and reloads originUrl. The second when runs for every result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_PAY_FOR_MALL -> {
                    wvWeb.reload()
                }
                REQUEST_CODE_LOGIN -> {
                    CookieUtils.synchronizedCookie(originUrl, "")
                    wvWeb.loadUrl(originUrl ?: "")
                }
            }
        }
        when (requestCode) {
            // Loads BACK_URL from the payment screen whenever the result carries one, whether or
            // not the result was OK.
            REQUEST_CODE_PAY -> if (data != null) {
                val backUrl = data.getStringExtra(ToPayNewActivity.BACK_URL)
                backUrl?.run { wvWeb.loadUrl(this) }
            }
            // Always answers the pending callback: null on cancel or no selection, otherwise one
            // content Uri per path. Without an answer, the WebView would not open another chooser.
            REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5 -> filePathCallback?.run {
                val paths = parseResult(data, resultCode)
                if (null == paths || paths.isEmpty()) {
                    onReceiveValue(null)
                } else {
                    // Each file path is wrapped through FileProvider with a fixed authority, which
                    // must match the provider declared in the manifest.
                    filePathCallback?.onReceiveValue(Array(
                        paths.size){
                        FileProvider.getUriForFile(
                            requireContext(),
                            "com.dida.user.fileprovider",
                            File(paths[it])
                        )
                    })
                }
                filePathCallback = null
            }
        }
    }

    /**
     * No buttons hides both controls; exactly one shows a text button; more than one shows ivMore,
     * which opens a popup list.
     */
    override fun configRightButton(rightButtonConfigBeans: List<RightButtonConfigBean>) {
        if (rightButtonConfigBeans.isEmpty()) {
            tvRightText.visibility = View.GONE
            ivMore.visibility = View.GONE
            return
        }

        val showPopupWindow = rightButtonConfigBeans.size > 1
        tvRightText.visibility = if (showPopupWindow) View.GONE else View.VISIBLE
        ivMore.visibility = if (showPopupWindow) View.VISIBLE else View.GONE


        if (showPopupWindow) {
            initPopupWindow(rightButtonConfigBeans)
        } else {
            val rightButtonConfigBean = rightButtonConfigBeans[0]
            tvRightText.text = rightButtonConfigBean.title
            tvRightText.setOnClickListener {
                // The bridge reports the parameter type of the named method, Gson parses the
                // params JSON into that type, and the method is then invoked reflectively. With no
                // reported type, the method is called with null. Gson parse errors are not caught
                // here.
                val methodParamType =
                    basicJSInterface?.getMethodParamType(rightButtonConfigBean.function_name)
                var param: Any? = null
                if (methodParamType != null) {
                    param =
                        Gson().fromJson<Any>(rightButtonConfigBean.params, methodParamType)
                }
                try {
                    basicJSInterface?.invokeMethod(rightButtonConfigBean.function_name, param)
                } catch (e: NoSuchMethodException) {
                    e.printStackTrace()
                    ToastUtil.debugShow(R.string.调用本地方法出错)
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                    ToastUtil.debugShow(R.string.调用本地方法出错)
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                    ToastUtil.debugShow(R.string.调用本地方法出错)
                }
            }
        }

    }

    /**
     * Builds a new popup on every call, replacing the earlier reference. Item clicks use the same
     * parse-and-invoke path as the single button, then dismiss the popup.
     */
    private fun initPopupWindow(rightButtonConfigBeans: List<RightButtonConfigBean>) {
        val popupView = LayoutInflater.from(context).inflate(R.layout.mall_popup_item_layout, null)
        val rvList = popupView.findViewById<RecyclerView>(R.id.rv_list)
        universalItemAdapter = UniversalItemAdapter(requireContext())
        universalItemAdapter?.setOnItemClickListener(BaseListener { position, item ->
            val methodParamType =
                basicJSInterface?.getMethodParamType(item.function_name)
            var param: Any? = null
            if (methodParamType != null) {
                param =
                    Gson().fromJson<Any>(item.params, methodParamType)
            }
            try {
                basicJSInterface?.invokeMethod(item.function_name, param)
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
                ToastUtil.debugShow(R.string.调用本地方法出错)
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
                ToastUtil.debugShow(R.string.调用本地方法出错)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
                ToastUtil.debugShow(R.string.调用本地方法出错)
            }
            popupWindow?.dismiss()
        })
        rvList.layoutManager = LinearLayoutManager(requireContext())
        rvList.adapter = universalItemAdapter
        universalItemAdapter?.addData(rightButtonConfigBeans)
        popupWindow = CompatPopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow?.isTouchable = true
        // The popup is not focusable and accepts outside touches; setting a background drawable
        // lets those outside touches dismiss it.
        popupWindow?.isOutsideTouchable = true
        popupWindow?.isFocusable = false
        popupWindow?.setBackgroundDrawable(ColorDrawable())
    }

    /**
     * Success shows a toast for every platform except SHARE_MEDIA.WEIXIN and then finishes the
     * host. Error and cancel only show toasts. All toasts are skipped once the fragment is
     * detached from its context.
     */
    private val shareListener: UMShareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA?) {
            //分享开始的回调
        }

        override fun onResult(platform: SHARE_MEDIA?) {
            context?.run {
                if (SHARE_MEDIA.WEIXIN != platform) {
                    Toast.makeText(this, getString(R.string.share_success), Toast.LENGTH_SHORT).show()
                }
            }
            finishActivity()
        }

        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            t?.printStackTrace()
            context?.run {
                Toast.makeText(this, getString(R.string.share_fail), Toast.LENGTH_SHORT).show()
            }
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            context?.run {
                Toast.makeText(this, getString(R.string.取消), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun appNativeShareWithType(shareTypeBean: ShareTypeBean) {
        // Type "pyq" maps to WEIXIN_CIRCLE and "qq" to QQ; any other value, including null, shares
        // to WEIXIN.
        var media = SHARE_MEDIA.WEIXIN
        when (shareTypeBean.type) {
            "pyq" -> media = SHARE_MEDIA.WEIXIN_CIRCLE
            "qq" -> media = SHARE_MEDIA.QQ
        }

        // Uses the page's image URL when it is non-empty, otherwise the launcher icon.
        var im: UMImage = if (!TextUtils.isEmpty(shareTypeBean.imgUrl)) {
            UMImage(context, shareTypeBean.imgUrl)
        } else {
            UMImage(context, R.mipmap.ic_launcher)
        }

        val umWeb = UMWeb(shareTypeBean.link)
        umWeb.title = shareTypeBean.title //标题
        umWeb.setThumb(im) //缩略图
        umWeb.description = shareTypeBean.desc //描述

        ShareAction(context as Activity)
            .withMedia(umWeb)
            .setPlatform(media)
            .setCallback(shareListener).share()
    }

    override fun appNativeShareInfo(webShareInfoBean: WebShareInfoBean) {
        val shareItem = ShareItem()

        // A null or empty imgUrl falls back to the launcher icon. Only a null title falls back to
        // app_name; an empty title is kept.
        if (webShareInfoBean.imgUrl != null && webShareInfoBean.imgUrl!!.isNotEmpty()) {
            shareItem.logo = webShareInfoBean.imgUrl
        } else {
            shareItem.imageResId = R.mipmap.ic_launcher
        }

        if (webShareInfoBean.title != null) {
            shareItem.title = webShareInfoBean.title
        } else {
            shareItem.title = getString(R.string.app_name)
        }
        shareItem.description = webShareInfoBean.desc
        shareItem.url = webShareInfoBean.link


        var dialog = ShareDialog(context as Activity)
        dialog.setItem(shareItem)
        dialog.show()
    }

    /**
     * The result arrives under REQUEST_CODE_PAY, where onActivityResult loads the BACK_URL the
     * payment screen returns.
     */
    override fun appNativePayOrderWithInfo(paymentInfoBean: PaymentInfoBean) {
        val paymentIntent = Intent(context, ToPayNewActivity::class.java)


        paymentIntent.putExtra(ToPayNewActivity.MONEY, paymentInfoBean.amount.toDoubleValue())
        paymentIntent.putExtra(ToPayNewActivity.ORDER_ID, paymentInfoBean.order_id)
        paymentIntent.putExtra(ToPayNewActivity.BACK_URL, paymentInfoBean.rebackurl)
        paymentIntent.putExtra(ToPayNewActivity.FROM, ToPayNewActivity.TO_WEBVIEW)
        startActivityForResult(paymentIntent, REQUEST_CODE_PAY)
    }

    override fun appNativeGoBackToNativePage() {
        finishActivity()
    }

    /**
     * CLEAR_TOP with this action brings an existing MainActivity forward; finishActivity then
     * closes this host unless it is MainActivity itself.
     */
    override fun appNativeGoBackToHomePage() {
        val intent = Intent(requireContext(), MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.action = "com.android.app.home"
        startActivity(intent)
        finishActivity()
    }

    override fun appNativeReloadWebViewCurrentPage() {
        wvWeb.reload()
    }

    override fun appNativeLoadLinkUrl(url: String) {
        wvWeb.loadUrl(url)
    }

    override fun appNativeGetLocation() {
        startLocation()
    }

    override fun appNativePayByCode(webPaymentJson: WebPaymentJson) {
        webPayViewModel.requestPay(webPaymentJson,requireContext())
    }

    override fun onResume() {
        super.onResume()
        // Runs WebPayViewModel.goBack on every resume, including the first one after creation.
        webPayViewModel.goBack()
    }

    /**
     * A null shopInfoBean throws at !!.
     */
    override fun appNativePushToShopYellowPage(shopInfoBean: ShopInfoBean?) {
        val intent = Intent(context, YellowPageActivity::class.java)
        intent.putExtra("shopId", shopInfoBean!!.shop_id)
        startActivity(intent)
    }

    override fun appNativePushToShopHomePage(shopInfoBean: ShopInfoBean?) {
        val intent = Intent(context, MallShopHomeActivity::class.java)
        intent.putExtra("shopId", shopInfoBean!!.shop_id)
        startActivity(intent)
    }

    /**
     * A null shopInfoBean is ignored. CLEAR_TOP brings back an existing ShopActivity rather than
     * stacking a new one.
     */
    override fun appNativePushToShopDetail(shopInfoBean: ShopInfoBean?) {
        if (shopInfoBean != null) {
            val intent = ShopActivity.buildSelectProductIntent(
                context,
                shopInfoBean.shop_id,
                shopInfoBean.product_id
            )
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
    }

    override fun appNativePreviewImages(images: List<String>) {
        // Only the first image of the list is previewed; an empty list does nothing.
        if (images.isNotEmpty()) LookPhotoDialog.newInstance(images[0]).show(childFragmentManager, "preview")
    }

    override fun appNativePushToProductDetail(goodsInfoBean: GoodsInfoBean?) {
        goodsInfoBean?.run {
            context?.run {
                // true_type "0" or "1" opens QiangGouGoodsDetailActivity, "2" opens
                // BargainGoodsDetailsActivity and "3" opens PintuanGoodsDetailsActivity. Any other
                // value, a null bean or a detached fragment does nothing.
                when (goodsInfoBean.true_type) {
                    "0", "1" -> startActivity(
                        QiangGouGoodsDetailActivity.buildIntent(
                            this,
                            goodsInfoBean.product_id
                        )
                    )
                    "2" -> startActivity(
                        BargainGoodsDetailsActivity.buildIntent(
                            this,
                            goodsInfoBean.product_id
                        )
                    )
                    "3" -> startActivity(
                        PintuanGoodsDetailsActivity.buildIntent(
                            this,
                            goodsInfoBean.product_id
                        )
                    )
                }
            }
        }
    }

    /**
     * -------------------------------经纬度信息获取start-------------------------------
     */
    private var mLocationClient: AMapLocationClient? = null
    /**
     * The client is created lazily on first use, and each call starts a new fix.
     */
    private fun startLocation() {
        if (mLocationClient == null) {
            initLocation()
        }
        mLocationClient?.startLocation()
    }

    private fun initLocation() {
        mLocationClient = AMapLocationClient(context)
        val option = AMapLocationClientOption()
        mLocationClient?.setLocationListener(this)
        // High accuracy, isOnceLocationLatest enabled and address lookup disabled. This fragment
        // is the listener, so results arrive in onLocationChanged.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        option.isOnceLocationLatest = true
        option.isNeedAddress = false
        mLocationClient?.setLocationOption(option)
    }

    /**
     * The client's lifetime follows the view; after this, the next startLocation builds a new
     * client.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mLocationClient?.stopLocation()
        mLocationClient?.onDestroy()
        mLocationClient = null
    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        // Stops after the first callback, so each appNativeGetLocation request yields one fix.
        // Error code 0 pushes latitude and longitude as strings to the page; a non-zero code is
        // silently dropped, and only a null location shows a toast.
        mLocationClient?.stopLocation()
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                basicJSInterface?.appSetJSLocation(
                    wvWeb,
                    aMapLocation.latitude.toString() + "",
                    aMapLocation.longitude.toString() + ""
                )
            }
        } else {
            ToastUtil.show(R.string.mall_定位失败)
        }
    }
    /**
     * -------------------------------经纬度信息获取end-------------------------------
     */


    /**
     * 前端调取登陆事件
     */
    override fun appNativeLoginApp() {
        //当这个方法调用的时候，执行登陆事件
        startActivityForResult(Utils.getLoginIntent(context), REQUEST_CODE_LOGIN)
    }

    override fun appNativeSetTitle(title: String?) {
        tvTitle.text = title
    }

    override fun mallOrderOperation(nativeOrderMethodBean: NativeOrderMethodBean) {
        // An empty order_function is ignored, and any unlisted function falls through the when
        // with no effect.
        if (TextUtils.isEmpty(nativeOrderMethodBean.order_function)) {
            return
        }
        val params = nativeOrderMethodBean.params

        when(nativeOrderMethodBean.order_function){
            "pay"->{
                // Adds the two times in seconds and converts the sum to milliseconds. Example:
                // order_create_time 1000 and order_end_time 900 give 1900 s, passed as 1,900,000
                // ms. The result comes back under REQUEST_CODE_PAY_FOR_MALL, which reloads the
                // page.
                val deadlineSeconds = Utils.parseLong(params.order_end_time)+Utils.parseLong(params.order_create_time)
                startActivityForResult(MallPayActivity.buildIntent(requireContext(),params.order_id,Utils.parseDouble(params.order_amount),deadlineSeconds*1000), REQUEST_CODE_PAY_FOR_MALL)
            }
            "show_code"->{
                params?.run {
                    // The number, stock and pick fields are mapped onto PickCodeInfo,
                    // pick_end_time is converted from seconds to milliseconds, and canPick is true
                    // only when order_status equals "8".
                    showPickCodeDialog(
                        PickCodeInfo(
                            shop_title = shop_title,
                            totalCount = number.toIntValue(),
                            goodsTitle = stock_name,
                            pickTime = pick_end_time.toLongValue() * 1000,
                            pickCode = pick_code,
                            canPick = "8" == order_status
                        )
                    )
                }

            }
            "share"->{
                // from "cut" requests the cut share info by log_id; any other value requests
                // pintuan info by order_id. Both dialogs open later from the observers in
                // initObserver.
                if("cut" == params.from){
                    //砍价分享
                    orderOperatorViewModel.getCutShareInfo(requireContext(),params.log_id)
                }else{
                    //拼团分享
                    orderOperatorViewModel.getPintuanInfo(requireContext(),params.order_id)
                }

            }
            "confirm"->{
                params?.run {
                    // Without a token, the login screen opens and the host stays; otherwise the
                    // order screen opens and the host closes.
                    if (Api.TOKEN.isNullOrEmpty()) {
                        startActivity(Utils.getLoginIntent(context))
                    }else{
                        startActivity(OrderSubmitActivity.buildIntent(requireContext(),productId = product_id,stockIds = stock_id,number = number.toIntValue(),isShopCart = solebuy,isMore = Int.MAX_VALUE))
                        finishActivity()
                    }
                }
            }
        }
    }

    private fun finishActivity() {
        // The activity is finished only when the host is not MainActivity, so a fragment embedded
        // in the main screen never closes it.
        if (context !is MainActivity && context is Activity)
            (context as Activity).finish()
    }

    private fun showPickCodeDialog(pickCodeInfo: PickCodeInfo) {
        val pickCodeDialog = PickCodeDialog(requireContext(), pickCodeInfo)
        pickCodeDialog.show()
    }


    /**
     * onActivityResult tells the four request codes apart only by value, so they must stay
     * distinct.
     */
    companion object{
        private const val PARAM_URL = "url"
        private const val REQUEST_CODE_PAY = 20
        private const val REQUEST_CODE_PAY_FOR_MALL = 18
        private const val REQUEST_CODE_LOGIN = 19
        private const val REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5 = 21


        /**
         * Debug logging under a fixed tag; it is also used inside the WebView clients.
         */
        fun logd(msg:String){
            Log.d("jyw",msg)
        }

        @JvmStatic
        fun newInstance(url:String): Fragment {
            val args = Bundle().apply {
                putString(PARAM_URL,url)
            }
            val fragment = NewWebFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
