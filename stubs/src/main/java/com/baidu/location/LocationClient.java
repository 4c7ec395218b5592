/* Stand-in for the Baidu map and location SDK (a map renderer and GPS device, not served): only the members the app calls. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes fixes from Android's GPS provider and hands each listener a BDLocation of type 61; when
 * the provider goes off the listeners get type 62.
 */
public class LocationClient implements LocationListener {
    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void start() {
        if (started) return;
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, this,
                    Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            deliver(new BDLocation(BDLocation.TypeCriteriaException, null));
        }
    }

    public void stop() {
        locationManager.removeUpdates(this);
        started = false;
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        deliver(new BDLocation(BDLocation.TypeGpsLocation, location));
    }

    @Override
    public void onProviderDisabled(String provider) {
        deliver(new BDLocation(BDLocation.TypeCriteriaException, null));
    }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }
}
