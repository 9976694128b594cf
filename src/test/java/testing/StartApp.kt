package testing

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.dorronor.waimai.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (run with `mvn -B test -Dtest=StartApp`): the stub server on loopback, the app launched
 * from its launcher intent as a first-time user with a location fix, the privacy dialog agreed to,
 * then a screenshot of what shows in target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Harness.startServer()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        AMapLocationClient.setDeviceFix(AMapLocation(39.9042, 116.4074, "010", "北京市东城区"))
        val activity = Harness.launchMain()
        Harness.waitUntil { shadowOf(Looper.getMainLooper()).isIdle }
        org.robolectric.shadows.ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvAgree)?.performClick()
        Harness.waitUntil(10000) { activity.findViewById<View>(R.id.pbStartup).visibility == View.GONE }
        Harness.waitUntil { shadowOf(Looper.getMainLooper()).isIdle }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start-screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-screenshot.png")
    }
}
