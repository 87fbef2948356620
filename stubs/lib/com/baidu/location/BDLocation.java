// Stand-in for the Baidu location SDK fix (com.baidu.location), not served by any registry: called members only.
package com.baidu.location;

public class BDLocation {
    double latitude;
    double longitude;
    String city = "";
    String district = "";
    String street = "";

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
