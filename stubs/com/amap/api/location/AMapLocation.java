/*
 * Stand-in for AMap (Gaode) location SDK's AMapLocation: one location fix as the device reports it, or a
 * failure with an error code (0 means a valid fix).
 */
package com.amap.api.location;

public class AMapLocation {
    /** Reported when the device has no fix. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 6;

    private final int errorCode;
    private final double latitude;
    private final double longitude;
    private final String cityCode;
    private final String address;

    /** A valid fix. */
    public AMapLocation(double latitude, double longitude, String cityCode, String address) {
        this(0, latitude, longitude, cityCode, address);
    }

    AMapLocation(int errorCode, double latitude, double longitude, String cityCode, String address) {
        this.errorCode = errorCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.cityCode = cityCode;
        this.address = address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddress() {
        return address;
    }
}
