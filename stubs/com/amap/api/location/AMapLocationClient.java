/*
 * Stand-in for AMap (Gaode) location SDK's AMapLocationClient, a device: startLocation() reports, on the
 * main thread, the fix set with setDeviceFix (tests and the start example set it), or a failure with
 * AMapLocation.ERROR_CODE_FAILURE_LOCATION when none is set. A one-shot client reports once per start;
 * otherwise it keeps reporting every interval until stopped.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final long INTERVAL_MS = 2000;
    private static volatile AMapLocation deviceFix;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    /** Sets the fix the device reports from now on; null makes it report failures. */
    public static void setDeviceFix(AMapLocation fix) {
        deviceFix = fix;
    }

    /** The SDK's privacy-compliance declarations; the stand-in needs none. */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacksAndMessages(null);
        started = true;
        handler.post(this::report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report() {
        if (!started) return;
        AMapLocation fix = deviceFix;
        AMapLocation location = fix != null ? fix
                : new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, 0, 0, "", "");
        if (option.isOnceLocation() || option.isOnceLocationLatest()) started = false;
        else handler.postDelayed(this::report, INTERVAL_MS);
        if (listener != null) listener.onLocationChanged(location);
    }
}
