// Stand-in for the Baidu map (com.baidu.mapapi.map.BaiduMap): keeps the map status and overlays.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public boolean myLocationEnabled;
    /** Map centre, null until set. */
    public LatLng target;
    public float zoom = 12;
    public final List<OverlayOptions> overlays = new ArrayList<>();

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMapStatus(MapStatusUpdate update) {
        update.applyTo(this);
    }

    /** No animation without a renderer: the status is set at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        update.applyTo(this);
    }

    /**
     * Only records the options and returns nothing, where the SDK draws them and returns the
     * Overlay.
     */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }
}
