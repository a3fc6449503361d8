// Stand-in for the Baidu location SDK (com.baidu.location): LocationClient hands on to the host. start()
// reads android.location.LocationManager's last known location (GPS, then network, then passive
// provider; loc type 61 for a GPS fix, 161 for any other, 62 when none is known), looks the address up
// with android.location.Geocoder when the option asks for it, and answers every registered
// BDLocationListener once on the main thread. stop() drops an answer that has not been delivered yet.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocationClient {

    private static final String TAG = "LocationClient";
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER };

    private final Context context;
    /** Addresses come in Chinese, as the Baidu service gives them. */
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    /** Counts stop() calls; an answer started before the latest stop() is not delivered. */
    private int stops;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.geocoder = new Geocoder(this.context, Locale.SIMPLIFIED_CHINESE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Each start() answers once, even with a scan span set, where the Baidu client keeps answering
     * every scanSpan milliseconds until stop().
     */
    public void start() {
        started = true;
        final int stopsAtStart = stops;
        final boolean needAddress = option.isNeedAddress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate(needAddress);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started || stops != stopsAtStart) {
                            return;
                        }
                        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                            listener.onReceiveLocation(location);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    public void stop() {
        started = false;
        stops++;
    }

    /**
     * Only a fix the device already holds is read and no update is requested, so a device that has
     * not located recently gives 62, where the Baidu client would try for a fresh fix.
     */
    private BDLocation locate(boolean needAddress) {
        BDLocation result = new BDLocation();
        Location last = lastKnownLocation();
        if (last == null) {
            result.locType = BDLocation.NO_FIX;
            return result;
        }
        result.latitude = last.getLatitude();
        result.longitude = last.getLongitude();
        result.locType = LocationManager.GPS_PROVIDER.equals(last.getProvider()) ? BDLocation.GPS_FIX
                : BDLocation.NETWORK_FIX;
        if (needAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = geocoder.getFromLocation(result.latitude, result.longitude, 5);
                if (addresses != null && !addresses.isEmpty()) {
                    fillAddress(result, addresses);
                }
            } catch (IOException e) {
                Log.w(TAG, "geocoder: " + e);
            }
        }
        return result;
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission: " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    private static void fillAddress(BDLocation result, List<Address> addresses) {
        Address address = addresses.get(0);
        result.country = text(address.getCountryName());
        result.province = text(address.getAdminArea());
        String city = text(address.getLocality());
        result.district = text(address.getSubLocality());
        result.street = text(address.getThoroughfare());
        result.streetNumber = text(address.getSubThoroughfare());
        String parts = result.country + result.province + city + result.district + result.street
                + result.streetNumber;
        if (parts.length() > 0) {
            result.addrStr = parts;
        } else if (address.getMaxAddressLineIndex() >= 0) {
            result.addrStr = text(address.getAddressLine(0));
        }
        for (Address a : addresses) {
            if (!TextUtils.isEmpty(a.getFeatureName())) {
                result.poiList.add(a.getFeatureName());
            }
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
