/*
 * Drives the home screen: it gets a location fix or a user-picked address, requests the module
 * list from "client/index/index", and rebuilds the page by turning each module entry into a view
 * or a screen setting such as the search header, background, barrage or floating buttons. Control
 * starts in onViewCreated, which goes through the privacy consent dialog, or straight to initData
 * once consent is no longer needed, before location permission and the location client run.
 * onLocationChanged and onActivityResult both write coordinates into Api and call requestModule.
 * After a load, a city id change starts the red-packet request, and closing its dialog leads to
 * the activity popup. Barrage items flow through an unlimited channel that one coroutine drains
 * every 10 seconds, refilled by a one-minute timer, while updateListListeners keeps refresh
 * callbacks for the shop lists of the last load.
 */
package com.dorronor.waimai.home.fragment

import android.Manifest
import android.animation.AnimatorInflater
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.activity.PreOpenActivity
import com.dorronor.common.dialog.PrivacyProtocolDialog
import com.dorronor.common.listener.PermissionListener2
import com.dorronor.common.model.ActivityDataInfo
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.HongbaoData
import com.dorronor.common.model.HpLifeRecommendBean
import com.dorronor.common.model.HpNewsRecommend
import com.dorronor.common.model.LifeComponent
import com.dorronor.common.model.NewsComponent
import com.dorronor.common.model.PrivacyProtocolInfoBean
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.DownUtils
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.getStatusBarHeight
import com.dorronor.common.utils.initThirdLibrary
import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.activity.MallSearchActivity
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.HpActivityBean
import com.dorronor.mall.model.HpBackgroundBean
import com.dorronor.mall.model.HpBannerBean
import com.dorronor.mall.model.HpBargainBean
import com.dorronor.mall.model.HpBarrageBean
import com.dorronor.mall.model.HpBarrageItemBean
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.mall.model.HpGoodsBean
import com.dorronor.mall.model.HpGroupBuyBean
import com.dorronor.mall.model.HpHeaderBean
import com.dorronor.mall.model.HpKeywordBean
import com.dorronor.mall.model.HpRecommendBean
import com.dorronor.mall.model.HpRecommendProduct
import com.dorronor.mall.model.HpRecommendShop
import com.dorronor.mall.model.HpRushBuyBean
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.model.ShopListBean
import com.dorronor.mall.utils.HpJsonParser
import com.dorronor.mall.utils.HpModuleParser
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.NewSearchActivity
import com.dorronor.waimai.activity.ShopCartActivity
import com.dorronor.waimai.dialog.HuoDongDialog
import com.dorronor.waimai.dialog.RedPacketDialog
import com.dorronor.waimai.fragment.WaiMai_HomeFragment
import com.dorronor.waimai.home.activity.ReceivingAddressActivity
import com.dorronor.waimai.listener.AppBarStateChangeListener
import com.dorronor.waimai.litepal.ShopCarOperator
import com.dorronor.waimai.model.HomeGonggaoBean
import com.dorronor.waimai.model.HomeHongbaoBean
import com.dorronor.waimai.model.HomeShopItems
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.MyDisCountGoodsBean
import com.dorronor.waimai.utils.PermissionUtil
import com.dorronor.waimai.utils.ScreenUtils
import com.dorronor.waimai.widget.PermissionNotifyDialog
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_new_home.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.io.File

/**
 * Implements the location, POI search and scroll callbacks itself, and delegates CoroutineScope to
 * MainScope, so launch runs on the main thread and the cancel() in onDestroy ends every coroutine
 * this fragment started.
 */
class NewHomeFragment : Fragment(), AMapLocationListener, PoiSearch.OnPoiSearchListener,
        NestedScrollView.OnScrollChangeListener, CoroutineScope by MainScope() {
    /**
     * Set by the long_so, long_so_two and have_weather headers; a click on it opens the search
     * screen chosen by the header's so value.
     */
    private var rlSearchBox: RelativeLayout? = null
    private val TAG = NewHomeFragment::class.java.canonicalName
    private val REQUEST_UNKNOWN_SOURCE_CODE = 18// 未知应用安装来源的请求码
    /**
     * Address returned by the address screen; configSearchBar puts it into the header when the new
     * address field is empty, in place of a POI lookup.
     */
    private var selectAddress: String? = null
    private var tvAddress: TextView? = null
    private var rlAddress: RelativeLayout? = null
    /**
     * Set when a red-packet request was skipped because privacy consent is pending; requestModule
     * then makes the request even if the city id has not changed.
     */
    private var shouldRequestRedPackage = false
    /**
     * Kept while the install-permission settings screen is open, so onActivityResult can install
     * it when the user returns.
     */
    private var apkFile: File? = null
    /**
     * Started by configBarrage and restarted from its own onFinish, so barrage items are fetched
     * once a minute until onDestroy cancels it.
     */
    private val mBarrageTimer = RequestBarrageTimer()
    /**
     * City passed to the POI query; replaced by the location fix, or by the picked address's
     * cityCode, which becomes an empty string when that extra is missing.
     */
    private var mCityCode = "0"
    /**
     * Mirrored into Api.LON and Api.LAT; initModule treats both Api values at 0.0 as having no
     * position yet.
     */
    private var mLng: Double = 0.0
    private var mLat: Double = 0.0
    /**
     * Only the short_so header sets this; onScrollChange resizes the bar only while it is
     * non-null.
     */
    private var rlSearchBar: RelativeLayout? = null
    /**
     * 112 dp converted to pixels and used as the lower bound on the search bar width while
     * scrolling; at density 3.0 this is 336 px.
     */
    private var mMinSearchBarWidth: Float = 0f
    /**
     * 44 dp in pixels once a header is configured, passed to the product, news and shop modules
     * along with the status bar height.
     */
    private var mToolbarHeight: Int = 0
    /**
     * The app-bar offset listener of the current header, removed when the header is replaced.
     */
    private var headerOffsetListener: AppBarLayout.OnOffsetChangedListener? = null

    /**
     * Capacity is UNLIMITED, so send() never suspends. A producer can append a whole list at once
     * while the consumer shows only one item every 10 seconds. Items not yet shown stay queued
     * until the next batch replaces them.
     */
    var barrageChannel = Channel<HpBarrageItemBean.ItemsBean>(Channel.UNLIMITED)

    /**
     * Cleared at the start of each initModule, so the callbacks only reach adapters of the views
     * currently in llModule.
     */
    private val updateListListeners = ArrayList<UpdateListListener>()

    /**
     * City id at the last red-packet request; it starts as null, so the first load with a non-zero
     * city id makes one request.
     */
    private var preCityId: String? = null

    /**
     * Set by the loginSuccess event and used once by onResume or onHiddenChanged, whichever runs
     * first while the fragment is shown.
     */
    private var loginFlag = false// 是否当前界面发生了登陆

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the whole fragment lifetime and paired with the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancelling the MainScope stops the barrage producer and consumer coroutines; the timer
        // stops the periodic barrage requests.
        cancel()
        mBarrageTimer.cancel()
        // The client exists only after goLocation has run, so the isInitialized check covers
        // fragments that never reached location.
        if (::mGpsLocation.isInitialized) mGpsLocation.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_new_home, container, false)
    }

    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        if (event.message == WaiMai_HomeFragment.REFRESH_SHOPITEM) {
            if (fb_shop_car.visibility == View.VISIBLE) {
                updateCommodityCount()
            }
        } else if ("loginSuccess" == event.message) {
            loginFlag = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pushes the app bar content down by the status bar height so the header does not sit
        // under the status bar.
        appBarLayout.setPadding(lyRoot.left, ScreenUtils.getStatusBarSize(requireActivity()), lyRoot.right, lyRoot.bottom)

        mMinSearchBarWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                112f, resources.displayMetrics)

        // Only pull-to-refresh is used, and each pull reloads the whole module list.
        srlMain.setEnableLoadMore(false)
        nsvMain.addOnScrollChangeListener(this@NewHomeFragment)
        srlMain.setOnRefreshListener {
            requestModule()
        }

        tv_locate.setOnClickListener {
            goReceivingAddress()
        }

        tv_reload.setOnClickListener {
            // Restarts the existing client for another one-shot fix; it needs mGpsLocation to have
            // been created by goLocation, since an uninitialized lateinit access throws.
            mGpsLocation.stopLocation()
            mGpsLocation.startLocation()
        }
        // The consumer coroutine starts before any item exists and suspends on the empty channel
        // until configBarrage or getBarrage queue items.
        startShowBarrage()
        checkUpdate()
        // The Hawk flag defaults to true, so the consent request runs until a false value is
        // stored; requestRedPackage reads the same flag.
        val showPrivacyProtocol = Hawk.get("showPrivacyProtocol", true)
        if (showPrivacyProtocol) {
            requestPrivacyProtocol()
        } else {
            initData()
        }
    }

    /**
     * Hands the downloaded APK to the installer. On API 26 and up without install permission, it
     * opens the unknown-sources settings and keeps the file so onActivityResult can install it
     * after the user returns.
     */
    private fun checkUpdate() {
        val context = context
        if (context != null) {
            DownUtils.getAppver(context, false) { apkFile ->
                if (Build.VERSION.SDK_INT >= 26) {
                    if (context.packageManager.canRequestPackageInstalls()) {//安装权限
                        DownUtils.installApk(context, apkFile)
                    } else {
                        Toast.makeText(context, getString(R.string.请设置允许安装未知来源软件), Toast.LENGTH_SHORT)
                                .show()
                        val intentInstall = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        startActivityForResult(intentInstall, REQUEST_UNKNOWN_SOURCE_CODE)
                        this@NewHomeFragment.apkFile = apkFile
                    }
                } else {
                    DownUtils.installApk(context, apkFile)
                }
            }
        }
    }

    private fun onLocationPermissionDenied() {
        val appName = getString(R.string.app_name)
        // The dialog cannot be cancelled, so its only way out is manual location, which opens the
        // address screen with location_by_self set to true.
        val dialog = AlertDialog.Builder(requireContext())
                .setTitle(R.string.定位权限)
                .setMessage(getString(R.string.permission_tip,
                        appName))
                .setPositiveButton(R.string.手动定位) { dialog, which ->
                    goReceivingAddress(true)
                    dialog.dismiss()
                }
                .setCancelable(false)
                .create()
        // The dialog button exists only once the dialog is shown, so its colour is set from the
        // show listener.
        dialog.setOnShowListener {
            val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            if (button != null) {
                button.setTextColor(Color.parseColor("#14AAE4"))
            }
        }
        dialog.show()
    }

    private fun goReceivingAddress(locationBySelf: Boolean = false) {
        // The result comes back to onActivityResult under REQUEST_ADDRESS with the address,
        // cityCode, lng and lat extras.
        val intent = Intent(context, ReceivingAddressActivity::class.java)
        intent.putExtra("location_by_self", locationBySelf)
        startActivityForResult(intent, REQUEST_ADDRESS)
    }

    override fun onLocationChanged(location: AMapLocation) {
        val errorCode = location.errorCode
        // Error code 0 means a fix: the position goes into the fragment fields and the shared Api
        // values before the modules reload. On failure the retry bar is shown and MainActivity
        // still gets initialSuccessful, which initModule would otherwise call.
        if (errorCode == 0) {
            location_failed.visibility = View.GONE
            mCityCode = location.cityCode
            mLng = location.longitude
            Api.address = location.address
            Api.LON = mLng
            mLat = location.latitude
            Api.LAT = mLat
            Log.e(TAG, "onLocationChanged ")

            requestModule()
        } else {
            location_failed.visibility = View.VISIBLE
            val activity = activity
            if (activity is MainActivity) {
                activity.initialSuccessful()
            }
        }
    }

    private fun requestPrivacyProtocol() {
        // On failure the dialog is shown with the default text. On success it is shown only when
        // the response carries data, so a reply without data shows no dialog and initData is not
        // reached on that path.
        HttpUtils.postUrlWithBaseResponse(context, "magic/privacy_policy", "", false,
                object : OnRequestSuccess<BaseResponse<PrivacyProtocolInfoBean>>() {
                    override fun onSuccess(url: String?,
                                           data: BaseResponse<PrivacyProtocolInfoBean>?) {
                        super.onSuccess(url, data)
                        data?.data?.let {
                            showPrivacyProtocolDialog(it.intro, it.link)
                        }
                    }

                    override fun onFailure(e: Exception?) {
                        super.onFailure(e)
                        e?.printStackTrace()
                        showPrivacyProtocolDialog()
                    }
                })
    }

    /**
     * The defaults let the failure path use the bundled text with no link. The lambda passed to
     * the dialog initializes third-party libraries and then starts the location flow through
     * initData.
     */
    private fun showPrivacyProtocolDialog(
            content: String? = getString(R.string.default_privacy_protocol_content),
            link: String? = null) {
        val dialog = PrivacyProtocolDialog(requireContext(), content, link) {
            context?.let { initThirdLibrary(it) }
            initData()
        }
        dialog.show()
    }

    private lateinit var mGpsLocation: AMapLocationClient
    private lateinit var mGpsLocationOps: AMapLocationClientOption
    /**
     * Sets the privacy flags before any client is built. A previous client is destroyed first, and
     * the option asks for a single high-accuracy fix delivered to onLocationChanged.
     */
    private fun initLocation() {
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
        if (::mGpsLocation.isInitialized) mGpsLocation.onDestroy()
        mGpsLocation = AMapLocationClient(context)
        mGpsLocationOps = AMapLocationClientOption()
        mGpsLocationOps.isOnceLocation = true
        mGpsLocationOps.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mGpsLocation.setLocationOption(mGpsLocationOps)
        mGpsLocation.setLocationListener(this)
    }

    /**
     * The request runs on the io scheduler and results arrive on the main thread. finishRefresh is
     * called on both paths so the pull-to-refresh spinner always stops; an answer that comes after
     * the view is gone is dropped.
     */
    private fun requestModule() {
        Log.e(TAG, "requestModule: ")
        // Each call rebuilds the whole page; there is no partial update for a single module.
        HttpUtils.postWithObserver("client/index/index", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response ->
                    if (view == null) return@Consumer
                    try {
                        // Parse or view errors are caught and printed, so the retry bar is still
                        // hidden and finishRefresh below still runs.
                        initModule(response)
                        // The red-packet request is made only when the city id changes to a
                        // non-zero value, or when one was held back while consent was pending.
                        // Other refreshes within the same city do not show the dialog again.
                        if ((preCityId != Api.CITY_ID || shouldRequestRedPackage) && toIntValue(Api.CITY_ID) != 0) {
                            // Recorded before the request, so another load in the same city does
                            // not start a second one.
                            preCityId = Api.CITY_ID
                            requestRedPackage()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Hidden after any successful response, even one whose modules failed to
                    // build.
                    location_failed.visibility = View.GONE
                    srlMain.finishRefresh()
                }, Consumer { throwable ->
                    if (view == null) return@Consumer
                    srlMain.finishRefresh()
                    Log.e(TAG, throwable.message.toString())
                })
    }

    /**
     * Rebuilds llModule from scratch in server order. Each module either adds a view built by
     * HpModuleParser or configures a part of the screen outside llModule. The views, shop
     * listeners and cart button are reset first, so a module missing from the response leaves no
     * view behind. The method ends by reporting success to MainActivity.
     */
    private fun initModule(json: String) {
        Log.e(TAG, "initModule: ")
        // Before the old views are removed, a nested refresh layout among them gets
        // stop-nested-scroll calls for both touch and non-touch scrolls, ending any nested scroll
        // tied to a child about to go away.
        val refreshLayout = llModule.findViewById<SmartRefreshLayout>(com.dida.user.R.id.srlMain)
        if (refreshLayout != null) {
            nsvMain.onStopNestedScroll(refreshLayout, ViewCompat.TYPE_TOUCH)
            nsvMain.onStopNestedScroll(refreshLayout, ViewCompat.TYPE_NON_TOUCH)
        }
        llModule.removeAllViews()
        updateListListeners.clear()
        val gson = Gson()
        // list holds the ordered module entries; listMap holds extra data keyed by name (product,
        // barrage, waimai, mall) that some modules combine with their element JSON.
        val list = HpJsonParser.parse(json)
        // Used only by the customer-service button wired in the shop module.
        val phone = HpJsonParser.parsePhone(json)
        val listMap = HpJsonParser.parseListItem(json)
        // City id 0 while a position is known opens PreOpenActivity with the current address under
        // REQUEST_ADDRESS, so its result is handled like an address pick.
        if (toIntValue(Api.CITY_ID) == 0 && Api.LON != 0.0 && Api.LAT != 0.0) {
            startActivityForResult(PreOpenActivity.buildIntent(requireContext(), Api.address), REQUEST_ADDRESS)
        }
        // Hidden up front; only a shop module whose from value is not "all" shows it again during
        // this load.
        fb_shop_car.visibility = View.GONE
        // Entries whose module name matches no branch are skipped without error.
        list.forEach {
            when (it.module) {
                "header" -> {
                    val headerBean = gson.fromJson(it.element, HpHeaderBean::class.java)
                    // configSearchBar sets mToolbarHeight to 44 dp. Modules parsed before the header
                    // in the same response receive the previous value, which is 0 on the first
                    // load.
                    configSearchBar(headerBean, mLng, mLat, mCityCode)
                }

                "banner" -> {
                    val bannerBean = gson.fromJson(it.element, HpBannerBean::class.java)
                    llModule.addView(HpModuleParser.parseBanner(llModule, bannerBean))
                }

                "activity" -> {
                    val activityBean = gson.fromJson(it.element, HpActivityBean::class.java)
                    llModule.addView(HpModuleParser.parseActivity(llModule, activityBean))
                }

                "cate" -> {
                    val cateBean = gson.fromJson(it.element, HpCategoryBean::class.java)
                    llModule.addView(HpModuleParser.parseCategory(llModule, cateBean))
                }

                "pintuan" -> {
                    val groupBuyBean = gson.fromJson(it.element, HpGroupBuyBean::class.java)
                    llModule.addView(HpModuleParser.parseGroupBuy(llModule, groupBuyBean))
                }

                "qiang" -> {
                    val rushBuyBean = gson.fromJson(it.element, HpRushBuyBean::class.java)
                    llModule.addView(HpModuleParser.parseRushBuy(llModule, rushBuyBean))
                }

                "keyword" -> {
                    val hotSearchKeyBean = gson.fromJson(it.element, HpKeywordBean::class.java)
                    llModule.addView(HpModuleParser.parseHotSearchKey(llModule, hotSearchKeyBean))
                }

                "product" -> {
                    // List data for the product module comes from listMap and is null when the
                    // response has none.
                    val goods = listMap["product"]
                            ?.let { data ->
                                gson.fromJson<GoodsBean>(data, GoodsBean::class.java)
                            }
                    val goodsBean = gson.fromJson(it.element, HpGoodsBean::class.java)

                    llModule.addView(HpModuleParser.parseGoods(llModule, goodsBean, mToolbarHeight,
                            getStatusBarHeight(requireActivity()), goods))
                }

                "news" -> {
                    val component = gson.fromJson(it.element, NewsComponent::class.java)

                    llModule.addView(HpModuleParser.parseNewsComponent(llModule, component,
                            mToolbarHeight, getStatusBarHeight(requireActivity())))
                }

                "tuijian" -> {
                    val recommendBean = gson.fromJson(it.element, HpRecommendBean::class.java)
                    llModule.addView(HpModuleParser.parseRecommend(llModule, recommendBean))
                }

                "lifetuijian" -> {
                    val lifeRecommendBean = gson.fromJson(it.element, HpLifeRecommendBean::class.java)
                    llModule.addView(HpModuleParser.parseLifeRecommend(llModule, lifeRecommendBean))
                }

                "barrage" -> { // 弹幕
                    val hpBarrageBean = gson.fromJson(it.element, HpBarrageBean::class.java)
                    // The TypeToken keeps the generic item type, which a plain class literal would
                    // lose to erasure.
                    val baseItems = listMap["barrage"]?.let { data ->
                        val typeToken = object : TypeToken<BaseItems<HpBarrageItemBean.ItemsBean>>() {}
                        gson.fromJson<BaseItems<HpBarrageItemBean.ItemsBean>>(data, typeToken.type)
                    }

                    // Queues the initial items, replacing any still waiting, and starts the
                    // one-minute refresh timer.
                    configBarrage(hpBarrageBean, baseItems?.items)
                }

                "background" -> {
                    val hpBackgroundBean = gson.fromJson(it.element, HpBackgroundBean::class.java)
                    configBackground(hpBackgroundBean)
                }

                "cut" -> {
                    val hpBargainBean = gson.fromJson(it.element, HpBargainBean::class.java)
                    llModule.addView(HpModuleParser.parseBargain(llModule, hpBargainBean))
                }
                "shop" -> {
                    val waimai = listMap["waimai"]?.let { data ->
                        gson.fromJson(data, HomeShopItems::class.java)
                    }
                    val mall = listMap["mall"]?.let { data ->
                        gson.fromJson(data, ShopListBean::class.java)
                    }
                    // The customer-service button appears with any shop module and dials the phone
                    // number from the response, or shows a toast when the number is empty.
                    rl_kefu.visibility = View.VISIBLE
                    rl_kefu.setOnClickListener {
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtil.show(getString(R.string.客服号码暂未设置))
                        } else {
                            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
                        }
                    }
                    val hpShopBean = gson.fromJson(it.element, HpShopBean::class.java)
                    // A from value of "all" hides the cart button; any other value shows it and
                    // refreshes its badge.
                    if ("all" != hpShopBean.from) {
                        fb_shop_car.visibility = View.VISIBLE
                        updateCommodityCount()
                        fb_shop_car.setOnClickListener {
                            startActivity(Intent(context, ShopCartActivity::class.java))
                        }
                    } else {
                        fb_shop_car.visibility = View.GONE
                    }
                    val shopView = HpModuleParser.parseShop(llModule, hpShopBean, mToolbarHeight,
                            getStatusBarHeight(requireActivity()), waimai, mall)
                    // The listener lets onResume and onHiddenChanged redraw the shop list without
                    // a new request; safe calls cover a layout with no rvShops or no adapter.
                    val rvShops = shopView.findViewById<RecyclerView>(R.id.rvShops)
                    updateListListeners.add(object : UpdateListListener {
                        override fun onUpdateList() {
                            rvShops?.adapter?.notifyDataSetChanged()
                        }
                    })
                    llModule.addView(shopView)
                }
                "waimai_product" -> {
                    val recommendProduct = gson.fromJson(it.element, HpRecommendProduct::class.java)
                    llModule.addView(HpModuleParser.parseRecommendProduct(llModule, recommendProduct))
                }
                "waimai_shop" -> {
                    val shop = gson.fromJson(it.element, HpRecommendShop::class.java)
                    val recommendShopView = HpModuleParser.parseRecommendShop(llModule, shop)
                    // Only a RecyclerView that already has an adapter gets a refresh listener; any
                    // other view is added without one.
                    val recommendShopList = recommendShopView as? RecyclerView
                    val listListener = recommendShopList?.adapter?.let { adapter ->
                        object : UpdateListListener {
                            override fun onUpdateList() {
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                    listListener?.let {
                        updateListListeners.add(it)
                    }

                    llModule.addView(recommendShopView)
                }
                "waimai_discount" -> {
                    val disCountGoodsBean = gson.fromJson(it.element, MyDisCountGoodsBean::class.java)

                    llModule.addView(HpModuleParser.parseDisCountGoods(llModule, disCountGoodsBean))
                }
                "gonggao" -> {
                    val notice = gson.fromJson(it.element, HomeGonggaoBean::class.java)

                    llModule.addView(HpModuleParser.parserGonggao(llModule, notice))
                }
                "fixbox" -> {
                    val fixBox = gson.fromJson(it.element, HomeHongbaoBean::class.java)
                    // Open value "1" shows the floating red-packet button, using the first content
                    // entry for both the image and the link, so content needs at least one element
                    // in that case.
                    if ("1" == fixBox.open) {
                        fb_hongbao.visibility = View.VISIBLE
                        val content = fixBox.content
                        Utils.LoadUrlImage(context, content[0].banner, iv_home_hongbao)
                        iv_home_hongbao.setOnClickListener {
                            JHRoute.route(content[0].advlink)
                        }
                    } else {
                        fb_hongbao.visibility = View.GONE
                    }
                }
                "newstuijian" -> {
                    val hpNewsRecommend = gson.fromJson(it.element, HpNewsRecommend::class.java)
                    llModule.addView(HpModuleParser.parseNewsRecommend(llModule, hpNewsRecommend))
                }
                "lifelist" -> {
                    val lifeComponent = gson.fromJson(it.element, LifeComponent::class.java)

                    llModule.addView(HpModuleParser.parseLifeComponent(llModule, lifeComponent, nsvMain))
                }
            }
        }
        // Called after every module parse, matching the failure path of onLocationChanged.
        val activity = activity
        if (activity is MainActivity) {
            activity.initialSuccessful()
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws the current shop lists so changes made on other screens show without reloading
        // modules.
        updateListListeners.forEach {
            it.onUpdateList()
        }
        // A login made on a screen opened over this one is handled on return, when shown.
        if (loginFlag && !isHidden) {
            onLoginStateChange(true)
            loginFlag = false
        }
        // Syncs the header address with Api.address only when it is non-empty and differs from the
        // shown text.
        if (Api.address != null && Api.address.length > 0) {
            val tvAddressText = tvAddress?.text?.toString()
            if (Api.address != tvAddressText) {
                tvAddress?.text = Api.address
            }
        }
    }

    /**
     * Mirrors onResume for hide and show switching between fragments, which does not call
     * onResume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.e(TAG, "hidden:$hidden")
        if (!hidden) {
            updateListListeners.forEach {
                it.onUpdateList()
            }

            if (loginFlag) {
                onLoginStateChange(true)
                loginFlag = false
            }
        }
    }

    private fun onLoginStateChange(login: Boolean) {
        // Only a login does work here: the red-packet request and, through it, the activity popup.
        if (login) {
            requestRedPackage()
        }
    }

    /**
     * 红包
     */
    private fun requestRedPackage() {
        // While privacy consent is pending, the request is only marked as wanted and no network
        // call is made; the next module load makes it.
        val showPrivacyProtocol = Hawk.get("showPrivacyProtocol", true)
        if (showPrivacyProtocol) { // 如果同意弹起来的时候 才弹起隐私保护再弹起红包
            shouldRequestRedPackage = true
            return
        }
        // Cleared before the call, so later module loads stop forcing a request for the same city.
        shouldRequestRedPackage = false
        HttpUtils.postUrlWithBaseResponse(context, "client/waimai/index/getTjHongbao", "", false,
                object : OnRequestSuccess<BaseResponse<HongbaoData>>() {
                    override fun onSuccess(url: String?, data: BaseResponse<HongbaoData>?) {
                        super.onSuccess(url, data)
                        // Any successful reply ends in requestActivityInfo: at once when there is
                        // no red packet, or when the red packet dialog is dismissed. A failure
                        // ends the chain without the popup.
                        val hasRedPacket = data?.data
                                ?.getHongBao()
                                ?.items
                                ?.isNotEmpty() ?: false
                        if (hasRedPacket && context != null) {
                            RedPacketDialog(context!!, data?.data?.getHongBao())
                                    .apply {
                                        show()
                                        setOnDismissListener {
                                            // 红包关闭或领取之后,有无红包都要请求活动信息
                                            requestActivityInfo()
                                        }
                                    }

                        } else {
                            requestActivityInfo()
                        }
                    }

                    override fun onFailure(e: Exception?) {
                        super.onFailure(e)
                        e?.printStackTrace()
                    }
                })
    }

    /**
     * 首页活动信息
     */
    private fun requestActivityInfo() {
        HttpUtils.postUrlWithBaseResponse(context, "client/waimai/popup/getPopupHuodong", "", false,
                object : OnRequestSuccess<BaseResponse<ActivityDataInfo>>() {
                    override fun onSuccess(url: String?, data: BaseResponse<ActivityDataInfo>?) {
                        super.onSuccess(url, data)
                        // The popup dialog is shown only when the reply has items and the fragment
                        // still has a context.
                        val hasActivity = data?.data
                                ?.getHuodong()
                                ?.items
                                ?.isNotEmpty() ?: false
                        if (hasActivity && context != null) {
                            HuoDongDialog(context!!, data?.data?.getHuodong()).show()
                        }
                    }

                    override fun onFailure(e: Exception?) {
                        super.onFailure(e)
                        e?.printStackTrace()
                    }
                })
    }

    /**
     * The colour string has no leading '#', so one is added before parsing, and the raw value goes
     * into Api.backgroundColor. The image is loaded as a bitmap and ivBackground is sized to
     * screen width times the image's height/width ratio; a 750x400 image on a 1080 px wide screen
     * gives 1080 * 0.5333 = 576 px.
     */
    private fun configBackground(hpBackgroundBean: HpBackgroundBean) {
        if (!TextUtils.isEmpty(hpBackgroundBean.background_color)) {
            lyRoot.setBackgroundColor(Color.parseColor("#${hpBackgroundBean.background_color}"))
            Api.backgroundColor = hpBackgroundBean.background_color

        }
        if (!TextUtils.isEmpty(hpBackgroundBean.background)) {
            Glide.with(this)
                    .asBitmap()
                    .load(hpBackgroundBean.background)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap,
                                                     transition: Transition<in Bitmap>?) {
                            val drawable = BitmapDrawable(resources, resource)
                            val scale = drawable.intrinsicHeight * 1.0f / drawable.intrinsicWidth
                            val layoutParams = ivBackground.layoutParams
                            layoutParams.height = (resources.displayMetrics.widthPixels * scale).toInt()
                            ivBackground.layoutParams = layoutParams
                            ivBackground.setImageDrawable(drawable)
                        }
                    })
        }
    }

    /**
     * Replaces the header inside toolBarLayout with the layout named by searchBean.defaultX, wires
     * its search and address clicks, and fills in the address. Removing the previous offset
     * listener first keeps listeners from stacking across reloads. An unknown defaultX leaves the
     * toolbar empty, while the address and click code still run on whatever views the fields held
     * before.
     */
    private fun configSearchBar(searchBean: HpHeaderBean, lng: Double, lat: Double, cityCode: String) {
        mToolbarHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f,
                resources.displayMetrics).toInt()
        toolBarLayout.minimumHeight = mToolbarHeight
        toolBarLayout.removeAllViews()
        appBarLayout.removeOnOffsetChangedListener(headerOffsetListener)
        val view = when (searchBean.defaultX) {
            "short_so" -> {
                Log.e("view", "so_short")
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.search_box_2, toolBarLayout, false)
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    view.setBackgroundColor(Color.parseColor("#${searchBean.background_color}"))
                }
                val tvSearch = view.findViewById<TextView>(R.id.tv_search)
                val ivLocation = view.findViewById<ImageView>(R.id.iv_location)
                val ivArrowDown = view.findViewById<ImageView>(R.id.iv_arrow_down)
                tvAddress = view.findViewById(R.id.tv_address)
                rlSearchBar = view.findViewById(R.id.rl_search_bar)
                tvAddress?.setTextColor(Color.parseColor("#${searchBean.color}"))

                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.arrowd)
                        .into(ivArrowDown)
                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.location)
                        .into(ivLocation)
                tvSearch.text = searchBean.so_title
                view
            }
            "long_so_two" -> {
                Log.e("view", "so_long")
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.search_box_1_2, toolBarLayout, false)
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    appBarLayout.background = ColorDrawable(Color.parseColor("#${searchBean.background_color}"))
                }
                val tvSearch = view.findViewById<TextView>(R.id.tv_search)
                val ivLocation = view.findViewById<ImageView>(R.id.iv_location)
                val ivArrowDown = view.findViewById<ImageView>(R.id.iv_arrow_down)
                val fl_background = view.findViewById<FrameLayout>(R.id.fl_background)
                rlAddress = view.findViewById(R.id.rl_address)
                tvAddress = view.findViewById(R.id.tv_address)
                rlSearchBox = view.findViewById(R.id.rl_search_box)
                tvAddress?.setTextColor(Color.parseColor("#${searchBean.color}"))

                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.arrowd)
                        .into(ivArrowDown)
                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.location)
                        .into(ivLocation)
                tvSearch?.text = searchBean.so_title?.toString()
                appBarLayout.addOnOffsetChangedListener(
                        AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                            // 随折叠进度淡出搜索栏背景
                            if (view.height > 0) {
                                // The height check above avoids dividing by zero before layout; on
                                // a 132 px tall view an offset of -66 gives scale 0.5 and alpha
                                // 0.5.
                                val scale = Math.abs(verticalOffset) * 1.0f / view.height
                                fl_background?.alpha = 1 - scale
                            }
                        }.also { headerOffsetListener = it })
                view
            }
            "long_so" -> {
                Log.e("view", "so_long")
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.search_box_1, toolBarLayout, false)
                val tvSearch = view.findViewById<TextView>(R.id.tv_search)
                val ivLocation = view.findViewById<ImageView>(R.id.iv_location)
                val ivArrowDown = view.findViewById<ImageView>(R.id.iv_arrow_down)
                rlAddress = view.findViewById(R.id.rl_address)
                tvAddress = view.findViewById(R.id.tv_address)
                rlSearchBox = view.findViewById(R.id.rl_search_box)
                tvAddress?.setTextColor(Color.parseColor("#${searchBean.color}"))
                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.arrowd)
                        .into(ivArrowDown)
                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.location)
                        .into(ivLocation)
                tvSearch.text = searchBean.so_title
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    appBarLayout.background = ColorDrawable(Color.parseColor("#${searchBean.background_color}"))
                }

                view
            }
            "have_weather" -> {
                Log.e("view", "have_weather")
                val weather = searchBean.weather
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.search_box_3, toolBarLayout, false)
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    view.setBackgroundColor(Color.parseColor("#${searchBean.background_color}"))
                }
                val tvSearch = view.findViewById<TextView>(R.id.tv_search)
                val ivLocation = view.findViewById<ImageView>(R.id.iv_location)
                val ivArrowDown = view.findViewById<ImageView>(R.id.iv_arrow_down)

                rlAddress = view.findViewById(R.id.rl_address)
                tvAddress = view.findViewById(R.id.tv_address)
                rlSearchBox = view.findViewById(R.id.rl_search_box)
                tvSearch.text = searchBean.so_title
                tvAddress?.setTextColor(Color.parseColor("#${searchBean.color}"))
                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.arrowd)
                        .into(ivArrowDown)
                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.location)
                        .into(ivLocation)
                val ivWeather = view.findViewById<ImageView>(R.id.iv_weather)
                Glide.with(requireContext())
                        .asBitmap()
                        .load(weather.icon)
                        .into(ivWeather)
                val tvDegree = view.findViewById<TextView>(R.id.tv_degree)
                tvDegree.text = weather.temperature
                tvDegree.setTextColor(Color.parseColor("#${searchBean.color}"))
                val tvWeather = view.findViewById<TextView>(R.id.tv_weather)
                tvWeather.text = weather.title
                tvWeather.setTextColor(Color.parseColor("#${searchBean.color}"))
                val tvAirQuality = view.findViewById<TextView>(R.id.tv_air_quality)
                tvAirQuality.text = weather.indicator
                tvAirQuality.setTextColor(Color.parseColor("#${searchBean.color}"))
                appBarLayout.addOnOffsetChangedListener(
                        object : AppBarStateChangeListener() {
                            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                                // The address row is fully visible only in the expanded state and
                                // hidden in every other state.
                                if (state === State.EXPANDED) {
                                    //展开状态
                                    rlAddress?.alpha = 1f
                                } else {
                                    //收缩状态
                                    rlAddress?.alpha = 0f
                                }
                            }
                        }.also { headerOffsetListener = it })
                view
            }
            else -> null
        }

        // Applied again to whichever view was built, through Utils.parseColor; for the long_so
        // branches this also colours the header view itself, not just appBarLayout.
        if (!TextUtils.isEmpty(searchBean.background_color)) {
            view?.setBackgroundColor(Utils.parseColor(searchBean.background_color))
        }

        view?.let {
            toolBarLayout.addView(it)
        }

        // Address order: a picked address fills an empty address field, a missing location
        // permission shows the manual-location text, and otherwise a POI search around lng and lat
        // sets it.
        if (!TextUtils.isEmpty(selectAddress) && TextUtils.isEmpty(tvAddress?.text?.toString())) {
            tvAddress?.text = selectAddress
            Api.address = selectAddress
        } else if (PermissionUtil.lacksPermissions(activity, locationPermissions)) {
            tvAddress?.text = getString(R.string.手动定位)
        } else {
            searchPoi(lng, lat, cityCode)
        }

        tvAddress?.setOnClickListener {
            goReceivingAddress()
        }

        // The search target depends on so: "waimai" opens NewSearchActivity, "mall" and "life"
        // open MallSearchActivity, and any other value does nothing.
        rlSearchBox?.setOnClickListener {
            when(searchBean.so){
                "waimai" ->{
                    val intent = Intent()
                    intent.setClass(requireContext(), NewSearchActivity::class.java)
                    startActivity(intent)
                }
                "mall","life" ->{
                    startActivity(MallSearchActivity.buildIntent(requireContext()))
                }
            }
        }

        // Same dispatch as the search box, for the short_so bar.
        rlSearchBar?.setOnClickListener {
            when(searchBean.so){
                "waimai" ->{
                    val intent = Intent()
                    intent.setClass(requireContext(), NewSearchActivity::class.java)
                    startActivity(intent)
                }
                "mall","life" ->{
                    startActivity(MallSearchActivity.buildIntent(requireContext()))
                }
            }
        }
    }

    /**
     * Searches the listed POI types with an empty keyword inside a 3000 m circle around the point;
     * LatLonPoint takes latitude first. The answer arrives in onPoiSearched.
     */
    private fun searchPoi(lng: Double, lat: Double, cityCode: String) {
        val query = PoiSearch.Query("", "学校|商务住宅|门牌信息", cityCode)
        val poiSearch = PoiSearch(context, query)
        poiSearch.setBound(PoiSearch.SearchBound(LatLonPoint(lat, lng), 3000))
        poiSearch.setOnPoiSearchListener(this@NewHomeFragment)
        poiSearch.searchPOIAsyn()
    }

    /**
     * Shows the first POI title, or the locating text when the search fails (a code other than
     * 1000, with no result) or finds none. Api.address then mirrors whatever the field displays.
     */
    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        tvAddress?.text = if (rCode != 1000 || result?.pois.isNullOrEmpty()) {
            getString(R.string.正在定位)
        } else {
            result?.pois?.firstOrNull()?.title
        }
        Api.address = tvAddress?.text.toString()
    }

    override fun onPoiItemSearched(poiItem: PoiItem, code: Int) {

    }

    /**
     * Moves the background up with the content and, for short_so, sets the bar width to the
     * current width times scrollY over toolbar height, bounded below by mMinSearchBarWidth. At
     * scrollY 0 the scale is 0, so the bar takes the minimum width; with a 132 px toolbar and
     * scrollY 66, a 600 px bar becomes 300 px.
     */
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int,
                                oldScrollX: Int, oldScrollY: Int) {
        ivBackground.translationY = -scrollY.toFloat()
        if (rlSearchBar != null) {
            val scale = scrollY * 1.0f / toolBarLayout.height
            val layoutParams = rlSearchBar?.layoutParams
            val newWidth = Math.max(scale * (rlSearchBar?.width ?: 0), mMinSearchBarWidth)
            layoutParams?.width = newWidth.toInt()
            rlSearchBar?.requestLayout()
        }
        // Runs on every scroll event past 200 px, so the slide-in animation restarts each time.
        if (scrollY > 200) {
            slideInShopCar()
        }
    }

    /**
     * Slides in from a start offset equal to the distance from the cart's center to the right
     * screen edge, fading from half to full opacity over 300 ms; fillAfter keeps the end state.
     * The same AnimationSet drives both the cart and the customer-service button.
     */
    private fun slideInShopCar() {
        val alphaAnimation = AlphaAnimation(0.5f, 1f)
        alphaAnimation.duration = 300
        val centerX = fb_shop_car.right - fb_shop_car.width / 2
        val distance = ScreenUtils.getScreenSize(context).widthPixels - centerX
        val translateAnimation = TranslateAnimation(distance.toFloat(), 0f, 0f, 0f)
        translateAnimation.duration = 300


        val animationSet = AnimationSet(true)
        animationSet.fillAfter = true
        animationSet.addAnimation(alphaAnimation)
        animationSet.addAnimation(translateAnimation)
        fb_shop_car.startAnimation(animationSet)
        rl_kefu.startAnimation(animationSet)
    }

    /**
     * A show_face of "1" shows the avatar. Items from the module load are queued, and then the
     * barrage timer is started.
     */
    private fun configBarrage(barrageBean: HpBarrageBean, items: List<HpBarrageItemBean.ItemsBean>?) {
        ivLogo.visibility = if ("1" == barrageBean.show_face) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (items != null) {
            appendBarrageToChannel(items)
        }
        mBarrageTimer.start()
    }

    /**
     * Parses the JSON in the map step on the io thread and queues items on the main thread. An
     * error is only logged, and the timer keeps polling because onFinish restarts it before
     * fetching.
     */
    private fun getBarrage() {
        HttpUtils.postWithObserver("client/index/getBarrage", "")
                .map { json ->
                    Gson().fromJson<BaseResponse<HpBarrageItemBean>>(json,
                            object : TypeToken<BaseResponse<HpBarrageItemBean>>() {}.type)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response ->
                    val items = response.data.items
                    if (items != null) {
                        appendBarrageToChannel(items)
                    }
                }, Consumer {
                    Log.e("error", it.message.toString())
                })
    }

    private fun appendBarrageToChannel(items: List<HpBarrageItemBean.ItemsBean>) {
        // Runs on the main thread through MainScope. Because the channel is unlimited, this
        // coroutine finishes as soon as every item is queued and does not wait for the items to be
        // displayed. A new batch replaces the items still waiting, so no backlog of old orders grows.
        while (barrageChannel.tryReceive().isSuccess) {}
        launch {
            items.forEach {
                barrageChannel.send(it)
            }
        }
    }

    /**
     * The only consumer: it shows one item and then waits 10 seconds, and ends when the scope is
     * cancelled in onDestroy.
     */
    private fun startShowBarrage() {
        launch {
            for (bean in barrageChannel) {
                showBarrage(bean)
                delay(10000)
            }
        }
    }

    /**
     * Makes the barrage row visible, sets the avatar and text, then starts the show animation now
     * and the hide animation after a 4000 ms delay.
     */
    private fun showBarrage(item: HpBarrageItemBean.ItemsBean) {
        if (lyBarrage.visibility != View.VISIBLE) {
            lyBarrage.visibility = View.VISIBLE
        }
        lyBarrage.clearAnimation()
        Glide.with(requireContext())
                .asBitmap()
                .load(item.photo)
                .into(ivLogo)
        tvBarrage.text = "${item.title} ${item.format_time}下了单›"
        val showAnim = AnimatorInflater.loadAnimator(context, R.animator.anim_obj_barrage_show).apply {
            setTarget(lyBarrage)
        }
        showAnim.start()
        val hideAnim = AnimatorInflater.loadAnimator(context, R.animator.anim_obj_barrage_hide).apply {
            startDelay = 4000
            setTarget(lyBarrage)
        }
        hideAnim.start()
    }

    /**
     * A 60 second countdown whose 1 second tick does nothing; onFinish starts it again before
     * fetching, which makes it a repeating one-minute poll.
     */
    inner class RequestBarrageTimer : CountDownTimer(60 * 1000, 1 * 1000) {
        override fun onFinish() {
            mBarrageTimer.start()
            getBarrage()
        }

        override fun onTick(millisUntilFinished: Long) {

        }
    }

    /**
     * Counts cart items off the main thread. A positive count shows the badge with that number,
     * while zero or an error hides it.
     */
    private fun updateCommodityCount() {
        ShopCarOperator.getInstance()
                .shopcarCommodityCount
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it > 0) {
                        tv_commodity_count.visibility = View.VISIBLE
                        tv_commodity_count.text = it.toString()
                    } else {
                        tv_commodity_count.visibility = View.GONE
                    }
                }, {
                    tv_commodity_count.text = "0"
                    tv_commodity_count.visibility = View.GONE
                    it.printStackTrace()
                })

    }

    /**
     * Public entry for other screens to reload the module list.
     */
    fun refreshData() {
        Log.d("dev", "home页面开始刷新数据了...")
        requestModule()
    }

    /**
     * REQUEST_ADDRESS results, from the address screen or PreOpenActivity, replace the address and
     * position and reload the modules; missing lng or lat become 0.0. A return from the
     * unknown-sources screen installs the kept APK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                val address = data?.getStringExtra("address")
                val cityCode = data?.getStringExtra("cityCode")
                try {
                    selectAddress = address
                    tvAddress?.text = address
                    Api.address = selectAddress
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mLng = data?.getDoubleExtra("lng", 0.0) ?: 0.0
                Api.LON = mLng
                mLat = data?.getDoubleExtra("lat", 0.0) ?: 0.0
                Api.LAT = mLat
                // A missing cityCode becomes an empty string, not the initial "0".
                mCityCode = cityCode ?: ""
                requestModule()
            }
        } else if (requestCode == REQUEST_UNKNOWN_SOURCE_CODE && apkFile != null && context != null) {
            DownUtils.installApk(context!!, apkFile)
        }
    }

    /**
     * Only fine location is checked and requested.
     */
    private var locationPermissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * showDialog 假如用户之前拒绝了定位权限，没有出现系统弹框，是否弹出自定义权限弹框
     */
    private fun startLocation(showDialog: Boolean) {
        // With the permission the fix starts at once; without it, and with showDialog false,
        // nothing happens.
        if (PermissionUtil.lacksPermissions(activity, locationPermissions)) {
            if (showDialog) {
                val permissionNotifyDialog = PermissionNotifyDialog(context!!)
                permissionNotifyDialog.setTitleText(getString(R.string.location_permission_title))
                permissionNotifyDialog.setDescribeText(getString(R.string.location_permission_describe))
                permissionNotifyDialog.setPositiveText(getString(R.string.去授权))
                permissionNotifyDialog.setNegativeText(getString(R.string.手动定位))
                permissionNotifyDialog.setShowCloseIcon(false)
                permissionNotifyDialog.setPermissionNotifyCallback(object : PermissionNotifyDialog.PermissionNotifyCallback() {
                    override fun goHandSetLocation() {
                        goReceivingAddress(true)
                    }

                    override fun goGetPermissions() {
                        requestLocationPermissions()
                    }
                })
                permissionNotifyDialog.show()
            }
        } else {
            goLocation()
        }
    }

    /**
     * A grant starts location, and both denial paths show the manual-location dialog.
     */
    private fun requestLocationPermissions() {
        PermissionUtil.requestLocationPermissions(activity, locationPermissions, object : PermissionListener2() {
            override fun onGranted() {
                goLocation()
            }

            override fun onDenied() {
                onLocationPermissionDenied()
            }

            override fun onDeniedWithNeverAsk() {
                onLocationPermissionDenied()
            }
        })
    }

    /**
     * A new client replaces the previous one on every call before the one-shot fix is requested.
     */
    private fun goLocation() {
        // Each call destroys and rebuilds the client, so only one client listens at a time.
        initLocation()
        mGpsLocation.startLocation()
    }

    /**
     * Runs after consent, or straight from onViewCreated when consent is no longer needed, and
     * always lets the permission dialog appear.
     */
    private fun initData() {
        startLocation(true)
    }

    companion object {
        /**
         * Shared by the address screen and PreOpenActivity launches, so both results take the same
         * path in onActivityResult.
         */
        private const val REQUEST_ADDRESS = 0x123
    }
}
