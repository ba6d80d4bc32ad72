// Stand-in for the Baidu map status change (com.baidu.mapapi.map.MapStatusUpdate).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A new centre and/or a new zoom level. */
public class MapStatusUpdate {
    LatLng target;
    Float zoom;

    void applyTo(BaiduMap map) {
        if (target != null) {
            map.target = target;
        }
        if (zoom != null) {
            map.zoom = zoom;
        }
    }
}
