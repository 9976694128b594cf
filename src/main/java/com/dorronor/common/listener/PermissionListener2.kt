package com.dorronor.common.listener

/** The outcome of a runtime permission request (PermissionUtil.requestLocationPermissions). */
abstract class PermissionListener2 {
    abstract fun onGranted()

    abstract fun onDenied()

    /** Denied with "don't ask again": the system dialog will not show any more. */
    abstract fun onDeniedWithNeverAsk()
}
