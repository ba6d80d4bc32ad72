// Stand-in for the Baidu map marker image (com.baidu.mapapi.map.BitmapDescriptor).
package com.baidu.mapapi.map;

/** The drawable resource a marker is drawn with. */
public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
