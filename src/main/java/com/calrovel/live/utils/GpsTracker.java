/*
 * Takes a single location fix when the tracker is built and then answers latitude, longitude and a
 * city name from it. Nothing is refreshed later, so a new fix needs a new tracker. With no
 * location permission, no location service or no stored fix, the tracker has no location; the
 * getters then return 0 and an empty string.
 */
package com.calrovel.live.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import java.util.List;
import java.util.Locale;

/**
 * 开播定位：创建时取一次系统记下的最近位置（GPS 优先，其次网络定位）；没有定位权限或没有位置时经纬度为 0、地址为空
 */
public class GpsTracker {
    private final Context context;
    /**
     * Stays null when no fix was found; every getter checks for this.
     */
    private Location location;

    public GpsTracker(Context context) {
        this.context = context;
        // Either fine or coarse permission is enough; only when both are missing does the tracker
        // stay empty.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            // GPS is tried first; the network provider is used only when GPS is off or has no
            // stored fix.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (location == null && manager.isProviderEnabled(provider)) {
                    location = manager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 here can mean "no location" as well as a real latitude of 0.
     */
    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * 位置对应的城市（取不到城市时用地址的第一行）；没有位置或无法解析时为空串
     */
    public String getAddress() {
        if (location == null || !Geocoder.isPresent()) {
            return "";
        }
        try {
            // Asks for only one result; Geocoder may do a network lookup on the calling thread,
            // and any failure falls through to the empty string.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // Example: an address with locality null and first line "Main Street 1" yields
                // "Main Street 1".
                String text = address.getLocality() != null ? address.getLocality() : address.getAddressLine(0);
                return text == null ? "" : text;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
