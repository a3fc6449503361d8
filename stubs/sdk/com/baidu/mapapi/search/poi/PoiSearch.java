// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi): PoiSearch hands a nearby search on to the
// host's android.location.Geocoder (getFromLocation around the option's point, at most pageCapacity
// addresses, those with a position farther than the radius dropped), maps each address to a PoiInfo
// (name, address, location) and answers the listener's onGetPoiResult on the main thread. The geocoder
// has no keyword search and no pages, so keyword and pageNum are not applied. Needs
// SDKInitializer.initialize(context) first, as the map SDK does.
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {

    private static final String TAG = "PoiSearch";

    /** Addresses come in Chinese, as the Baidu service gives them. */
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
        geocoder = new Geocoder(SDKInitializer.getContext(), Locale.SIMPLIFIED_CHINESE);
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (destroyed || option.location == null) {
            return false;
        }
        final LatLng center = option.location;
        final int radius = option.radius;
        final int capacity = option.pageCapacity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PoiResult result = new PoiResult(search(center, radius, capacity));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && listener != null) {
                            listener.onGetPoiResult(result);
                        }
                    }
                });
            }
        }, TAG).start();
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private List<PoiInfo> search(LatLng center, int radius, int capacity) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        if (!Geocoder.isPresent()) {
            return found;
        }
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(center.latitude, center.longitude, capacity);
        } catch (IOException e) {
            Log.w(TAG, "geocoder: " + e);
            return found;
        }
        if (addresses == null) {
            return found;
        }
        float[] distance = new float[1];
        for (Address address : addresses) {
            LatLng location = center;
            if (address.hasLatitude() && address.hasLongitude()) {
                // Positions stay in the geocoder's own coordinates, while the map SDK gives its
                // places in Baidu's BD09 coordinates.
                location = new LatLng(address.getLatitude(), address.getLongitude());
                Location.distanceBetween(center.latitude, center.longitude, location.latitude,
                        location.longitude, distance);
                if (radius > 0 && distance[0] > radius) {
                    continue;
                }
            }
            PoiInfo poi = new PoiInfo();
            poi.address = addressText(address);
            poi.name = nameOf(address, poi.address);
            poi.location = location;
            found.add(poi);
        }
        return found;
    }

    private static String addressText(Address address) {
        if (address.getMaxAddressLineIndex() >= 0 && !TextUtils.isEmpty(address.getAddressLine(0))) {
            return address.getAddressLine(0);
        }
        StringBuilder text = new StringBuilder();
        String[] parts = { address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getSubThoroughfare() };
        for (String part : parts) {
            if (part != null) {
                text.append(part);
            }
        }
        return text.toString();
    }

    private static String nameOf(Address address, String addressText) {
        if (!TextUtils.isEmpty(address.getFeatureName())) {
            return address.getFeatureName();
        }
        if (!TextUtils.isEmpty(address.getThoroughfare())) {
            return address.getThoroughfare();
        }
        return addressText;
    }
}
