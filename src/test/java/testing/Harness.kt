package testing

import android.Manifest
import android.content.Intent
import android.os.Looper
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import androidx.core.content.FileProvider
import com.dorronor.common.model.Data
import com.dorronor.common.utils.Api
import com.google.gson.Gson
import com.dorronor.waimai.activity.MainActivity
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.ServerSocket
import java.net.Socket

/** Test helpers: the stub server, a logged-in user, and waiting for async results on the main looper. */
object Harness {
    private var server: StubServer? = null

    /**
     * Starts the stub server once per JVM and points Api at it (again for each test's application);
     * the location and city a previous test left in Api are cleared, and so are FileProvider's
     * cached roots (a static cache that would keep the files dir of an earlier test's application).
     */
    @JvmStatic
    fun startServer(): StubServer {
        Api.init(server().url())
        Api.LON = 0.0
        Api.LAT = 0.0
        Api.CITY_ID = "0"
        Api.address = null
        AMapLocationClient.setDeviceFix(null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        return server()
    }

    /** A user who has agreed to the privacy terms, on a phone that allows location and has a fix in Beijing. */
    @JvmStatic
    fun startInBeijing(): StubServer {
        val s = startServer()
        Hawk.put("showPrivacyProtocol", false)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        AMapLocationClient.setDeviceFix(AMapLocation(39.9042, 116.4074, "010", "北京市东城区"))
        return s
    }

    /** Launches MainActivity from the app's launcher intent, as the phone's launcher does. */
    @JvmStatic
    fun launcherIntent(): Intent = RuntimeEnvironment.getApplication().let { it.packageManager.getLaunchIntentForPackage(it.packageName)!! }

    @JvmStatic
    fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup().get()

    private fun server(): StubServer = server ?: StubServer.start().also { server = it }

    /** Logs the user with this phone in through the server's store, as the login flow would. */
    @JvmStatic
    @JvmOverloads
    fun login(phone: String = "13800000000"): String {
        val s = server ?: startServer()
        val user = s.store.userByPhone(phone) ?: error("no user $phone")
        val token = s.store.login(user)
        Api.TOKEN = token
        Hawk.put("token", token)
        Hawk.put("user", Gson().fromJson(user, Data::class.java))
        return token
    }

    /** A load-more that fails on the network; returns once its footer has ended. */
    @JvmStatic
    fun failLoadMore(refresh: SmartRefreshLayout) {
        val base = Api.BASE_URL
        Api.BASE_URL = "http://127.0.0.1:9/api" // nothing listens there
        refresh.autoLoadMore()
        waitUntil { !refresh.isLoading }
        Api.BASE_URL = base
    }

    /** Starts a load-more whose request waits at a port that answers nothing, until the socket returned closes. */
    @JvmStatic
    fun pendingLoadMore(refresh: SmartRefreshLayout): Socket {
        val hold = ServerSocket(0).apply { soTimeout = 5000 }
        val base = Api.BASE_URL
        Api.BASE_URL = "http://127.0.0.1:${hold.localPort}/api"
        refresh.autoLoadMore()
        return hold.accept().also { hold.close(); Api.BASE_URL = base }
    }

    /** Runs the main looper's due tasks until cond holds, or fails after timeoutMs. */
    @JvmStatic
    @JvmOverloads
    fun waitUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("condition not met within $timeoutMs ms")
            Thread.sleep(10)
        }
    }
}
