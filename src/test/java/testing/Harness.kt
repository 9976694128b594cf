package testing

import android.os.Looper
import androidx.core.content.FileProvider
import com.dorronor.common.model.Data
import com.dorronor.common.utils.Api
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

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
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        return server()
    }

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
