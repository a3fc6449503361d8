// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core): one place found by PoiSearch, filled
// from an android.location.Address of the host's Geocoder.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * No uid, city or phone fields here, unlike Baidu's PoiInfo.
 */
public class PoiInfo {

    /** Kind of place; the host's geocoder only knows plain points. */
    public enum POITYPE {
        POINT
    }

    public String name;
    public String address;
    public LatLng location;
    public POITYPE type = POITYPE.POINT;

    @Override
    public String toString() {
        return name + " (" + address + ")";
    }
}
