// Stand-in for the Baidu place search (com.baidu.mapapi.search.poi.PoiSearch): searches the small
// data file places.json beside this class (named places with addresses and coordinates).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.mustafaferhan.debuglog.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Places within the radius of the location whose name contains the keyword (an empty keyword
     * matches all), nearest first. The result is posted to the listener set at delivery time.
     */
    public boolean searchNearby(final PoiNearbySearchOption option) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<PoiInfo> found = search(option);
                if (listener != null) {
                    listener.onGetPoiResult(new PoiResult(found.isEmpty() ? null : found));
                }
            }
        });
        // Always true, even when places.json is missing or unreadable; that failure only shows as
        // a null list.
        return true;
    }

    private static List<PoiInfo> search(final PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        try {
            JSONArray places = new JSONArray(readPlaces());
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                PoiInfo info = new PoiInfo();
                info.name = place.getString("name");
                info.address = place.getString("address");
                info.location = new LatLng(place.getDouble("lat"), place.getDouble("lng"));
                boolean nameMatches = option.keyword == null || info.name.contains(option.keyword);
                if (nameMatches && DistanceUtil.getDistance(option.location, info.location) <= option.radius) {
                    found.add(info);
                }
            }
        } catch (Exception e) {
            // A missing or malformed file or field is only logged and stops the scan. Places
            // already matched are kept, and the listener still gets a result rather than an error
            // code, as the SDK would give.
            DebugLog.e("places.json: " + e);
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(DistanceUtil.getDistance(option.location, a.location),
                        DistanceUtil.getDistance(option.location, b.location));
            }
        });
        return found;
    }

    private static String readPlaces() throws Exception {
        InputStream in = PoiSearch.class.getResourceAsStream("places.json");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
