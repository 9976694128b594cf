package tmpshot

import android.graphics.Bitmap
import android.graphics.Canvas
import com.dorronor.common.activity.Login2Activity
import com.dorronor.common.utils.Utils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testing.Harness
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginShotTmpTest {
    @Test
    fun shot() {
        Harness.startServer()
        val a = Robolectric.buildActivity(Login2Activity::class.java, Utils.getLoginIntent(RuntimeEnvironment.getApplication())).setup().get()
        Harness.waitUntil { true }
        val v = a.window.decorView
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        FileOutputStream("/tmp/login_shot.png").use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val d = com.dorronor.common.dialog.ImageCodeDialog(a); d.show()
        Harness.waitUntil { d.findViewById<android.widget.ImageView>(com.dida.user.R.id.ivImage).drawable != null }
        val dv = d.window!!.decorView
        val b2 = Bitmap.createBitmap(dv.width, dv.height, Bitmap.Config.ARGB_8888)
        dv.draw(Canvas(b2))
        FileOutputStream("/tmp/login_dialog.png").use { b2.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
