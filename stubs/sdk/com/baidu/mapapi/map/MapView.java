// Stand-in for the Baidu map view (com.baidu.mapapi.map.MapView): a plain FrameLayout, no map is
// drawn; it keeps its BaiduMap and its lifecycle state.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap();
    /** "created", "resumed", "paused" or "destroyed" */
    public String state = "created";

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * These only record the state; the SDK's MapView resumes, pauses and releases its renderer
     * here.
     */
    public void onResume() {
        state = "resumed";
    }

    public void onPause() {
        state = "paused";
    }

    public void onDestroy() {
        state = "destroyed";
    }
}
