package com.dorronor.common.utils;

/**
 * The backend's addresses and the request state every call sends (token, location, city, language).
 */
public class Api {
    public static String ROUTE_URL = "";
    public static String BASE_URL = "";
    public static String TOKEN = "";
    public static String CITY_ID = "0";
    public static double LON = 0.0;
    public static double LAT = 0.0;
    public static String address;
    public static String language = "cn";
    public static String protocol;
    public static String privacy_policy;
    public static String privacy_protocol;
    public static String backgroundColor;

    /** root is the server's address ending in "/"; requests go to root + "api". */
    public static void init(String root) {
        ROUTE_URL = root;
        BASE_URL = root + "api";
    }
}
