/* Stand-in for AMap location SDK's AMapLocationListener: receives the fixes an AMapLocationClient reports. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
