/*
 * Checks runtime permissions and, when any is missing, asks for them through a fragment with no
 * view that reports one of three outcomes to a PermissionListener2 and then removes itself.
 * requestLocationPermissions calls lacksPermissions first and answers onGranted at once when
 * nothing is missing. Otherwise RequestFragment receives the permissions and listener as fields
 * before it is committed, and its onCreate starts the system request.
 */
package com.dorronor.waimai.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorronor.common.listener.PermissionListener2

object PermissionUtil {
    private const val TAG = "PermissionUtil"

    /**
     * A null activity counts as lacking permissions; an empty array lacks none, because any on an
     * empty array is false.
     */
    fun lacksPermissions(activity: Activity?, permissions: Array<String>): Boolean =
        activity == null || permissions.any {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }

    /** Asks the system for the permissions through a headless fragment and reports the outcome. */
    fun requestLocationPermissions(activity: Activity?, permissions: Array<String>, listener: PermissionListener2) {
        // A null activity or one that is not a FragmentActivity returns here without calling the
        // listener at all.
        val fragmentManager = (activity as? FragmentActivity)?.supportFragmentManager ?: return
        if (!lacksPermissions(activity, permissions)) {
            listener.onGranted()
            return
        }
        val fragment = RequestFragment()
        fragment.permissions = permissions
        fragment.listener = listener
        // commitNow runs the transaction synchronously, so the fields set above are already in
        // place when onCreate starts the request.
        fragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
    }

    class RequestFragment : Fragment() {
        var permissions: Array<String> = emptyArray()
        var listener: PermissionListener2? = null

        @Suppress("DEPRECATION")
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            requestPermissions(permissions, 1)
        }

        @Suppress("DEPRECATION")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // The fragment removes itself before reporting; with no listener set, the result is
            // dropped.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            val l = listener ?: return
            when {
                grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED } -> l.onGranted()
                // After a denial, any permission for which no rationale should be shown is
                // reported as never-ask-again rather than a plain denial.
                permissions.any { !shouldShowRequestPermissionRationale(it) } -> l.onDeniedWithNeverAsk()
                else -> l.onDenied()
            }
        }
    }
}
