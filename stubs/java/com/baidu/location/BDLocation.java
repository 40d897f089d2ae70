// Plain stand-in for Baidu location's BDLocation (stubs/, not rebuilt for real): one fix (61 GPS, 161 network) or a failure (62); no address lookup, so the address fields are null.
package com.baidu.location;

public class BDLocation {
    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;

    BDLocation(int locType, double latitude, double longitude, float radius) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public int getLocType() {
        return locType;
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

    /** Android's fixes are reported as they are, not converted. */
    public String getCoorType() {
        return "wgs84";
    }

    public String getAddrStr() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }
}
