// Stand-in for the Baidu location SDK (com.baidu.location): one answer of LocationClient, filled from the
// host's android.location.LocationManager (position, fix type) and android.location.Geocoder (address
// parts; left empty when the geocoder gives nothing).
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

/**
 * No city field or getCity() here, unlike Baidu's BDLocation; the locality only goes into addrStr.
 */
public class BDLocation {

    /** Fix types as the Baidu SDK numbers them: below 162 means "has a fix". */
    static final int GPS_FIX = 61;
    static final int NO_FIX = 62;
    static final int NETWORK_FIX = 161;

    double latitude;
    double longitude;
    int locType = NO_FIX;
    String addrStr = "";
    String country = "";
    String province = "";
    String district = "";
    String street = "";
    String streetNumber = "";
    String floor = "";
    List<String> poiList = new ArrayList<String>();

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    /** Indoor floor; the host knows none, so it stays empty. */
    public String getFloor() {
        return floor;
    }

    /** Names of the places the geocoder gave for the position. */
    public List<String> getPoiList() {
        return poiList;
    }
}
