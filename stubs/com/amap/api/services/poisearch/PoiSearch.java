/*
 * Stand-in for AMap (Gaode) search SDK's PoiSearch: searches the small place list it ships (PLACES) by
 * keyword, category ("a|b|c") and city code, within the bound's radius when one is set, nearest first, and
 * reports the result on the main thread with code 1000 (AMap's success code), or a null result with the
 * code set by setFailure (e.g. 1804, no network).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    public static final int CODE_SUCCESS = 1000;

    /** title, address, category, city code, latitude, longitude */
    private static final Object[][] PLACES = {
            {"王府井大街1号", "北京市东城区王府井大街1号", "门牌信息", "010", 39.9050, 116.4110},
            {"东方广场", "北京市东城区东长安街1号", "商务住宅", "010", 39.9080, 116.4130},
            {"北京市第二中学", "北京市东城区内务部街15号", "学校", "010", 39.9190, 116.4230},
            {"金融街购物中心", "北京市西城区金城坊街2号", "购物服务", "010", 39.9170, 116.3590},
            {"南京东路100号", "上海市黄浦区南京东路100号", "门牌信息", "021", 31.2400, 121.4850},
            {"上海中心大厦", "上海市浦东新区陆家嘴环路501号", "商务住宅", "021", 31.2335, 121.5055},
            {"复旦大学", "上海市杨浦区邯郸路220号", "学校", "021", 31.2989, 121.5035},
            {"北京中路1号", "拉萨市城关区北京中路1号", "门牌信息", "0891", 29.6555, 91.1320},
            {"西藏大学", "拉萨市城关区江苏路36号", "学校", "0891", 29.6440, 91.1710},
    };

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String query;
        final String ctgr;
        final String city;

        public Query(String query, String ctgr, String city) {
            this.query = query == null ? "" : query;
            this.ctgr = ctgr == null ? "" : ctgr;
            this.city = city == null ? "" : city;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private static int failure;

    /** Makes searches fail with this error code from now on; 0 makes them succeed again. */
    public static void setFailure(int code) {
        failure = code;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        // The search runs at once on the caller's thread, where AMap queries its web service in
        // the background; only the callback is posted to the main thread.
        PoiResult result = failure == 0 ? new PoiResult(search()) : null;
        int code = failure == 0 ? CODE_SUCCESS : failure;
        handler.post(() -> {
            if (listener != null) listener.onPoiSearched(result, code);
        });
    }

    private ArrayList<PoiItem> search() {
        List<String> categories = query.ctgr.isEmpty() ? null : Arrays.asList(query.ctgr.split("\\|"));
        ArrayList<PoiItem> found = new ArrayList<>();
        for (Object[] p : PLACES) {
            PoiItem item = new PoiItem((String) p[0], (String) p[1], (String) p[2], (String) p[3],
                    new LatLonPoint((Double) p[4], (Double) p[5]));
            if (!item.getTitle().contains(query.query) && !item.getSnippet().contains(query.query)) continue;
            if (categories != null && !categories.contains(item.getTypeDes())) continue;
            // Only an exact city code match passes here, whereas AMap also accepts a city name or
            // adcode and, unless setCityLimit(true), may return places outside that city.
            if (!query.city.isEmpty() && !query.city.equals(item.getCityCode())) continue;
            if (bound != null) {
                int d = distance(bound.center, item.getLatLonPoint());
                if (d > bound.radius) continue;
                item.setDistance(d);
            }
            found.add(item);
        }
        found.sort(Comparator.comparingInt(PoiItem::getDistance));
        return found;
    }

    private static int distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }
}
