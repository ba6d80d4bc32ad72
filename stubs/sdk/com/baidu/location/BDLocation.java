// Stand-in for the Baidu location fix (com.baidu.location.BDLocation).
package com.baidu.location;

/**
 * A fix: coordinates and accuracy radius in metres. The stand-in device knows no address, so the
 * address parts are empty.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;

    BDLocation(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getStreet() {
        return "";
    }

    public String getStreetNumber() {
        return "";
    }
}
