/*
 * Requests position updates from every enabled location provider and stops all of them once the
 * first fix arrives from any one. start and startMine each register one listener per provider and
 * add it to one shared list. A listener's first onLocationChanged calls stop or stopMine, which
 * unregister every listener in that list. Only listeners created by start pass the fix on to the
 * ReportLocationCallback, and only if one was given to the constructor.
 */
package com.dranerel.ericssongeotagging.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dranerel.ericssongeotagging.callback.ReportLocationCallback;

import java.util.ArrayList;
import java.util.List;

public class LocationTools {
    /**
     * Fetched from the context in the constructor; start fetches it again if it is null.
     */
    private LocationManager __locationManager;
    /**
     * Both start methods add to this list, so either stop method unregisters listeners from both.
     */
    private List<LocationListener> __locationListeners;

    public LocationTools(Context context, ReportLocationCallback rpCallback) {
        this.__locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        this.__rpCallback = rpCallback;
        this.__locationListeners = new ArrayList<LocationListener>();
    }

    /**
     * Built this way, no callback is set, so fixes received through start are not reported
     * anywhere.
     */
    public LocationTools(Context context) {
        this.__locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.__locationListeners = new ArrayList<LocationListener>();
    }


    /**
     * Null when the one-argument constructor was used; onLocationChanged checks it before
     * reporting.
     */
    private ReportLocationCallback __rpCallback;
    public void start(final Context context) {
        if (__locationManager == null)
            __locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Only enabled providers are returned; if none are enabled, no listener is registered and
        // no fix arrives.
        List<String> providers = __locationManager.getProviders(true);
        for(String provider : providers) {
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Removing every listener first means the earliest fix from any provider ends
                    // updates from all providers.
                    stop(context);
                    LocationInfo li = new LocationInfo();
                    li.latitude = location.getLatitude();
                    li.longitude = location.getLongitude();
                    li.provider = location.getProvider();

                    // Arguments go longitude first, then latitude. Built without a callback, nothing is reported.
                    if (__rpCallback != null)
                        __rpCallback.reportLocation(location.getLongitude(), location.getLatitude(), location.getProvider());
                }


                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
            // A minimum time and distance of zero ask for updates as often as the provider
            // delivers them; the listener's own stop call ends them after the first.
            __locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            __locationListeners.add(locationListener);
        }
    }

    public void stop(Context context) {
        for(LocationListener ll : __locationListeners)
            __locationManager.removeUpdates(ll);
    }

    /**
     * Registers listeners the same way as start but never calls the callback, and it does not
     * fetch the manager again if it is null.
     */
    public void startMine(final Context context) {
        List<String> providers = __locationManager.getProviders(true);
        for(String provider : providers) {
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    stopMine(context);
                    LocationInfo li = new LocationInfo();
                    li.latitude = location.getLatitude();
                    li.longitude = location.getLongitude();
                    li.provider = location.getProvider();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
            __locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            __locationListeners.add(locationListener);
        }
    }

    /**
     * Loops over the same shared list as stop.
     */
    public void stopMine(Context context) {
        for(LocationListener ll : __locationListeners)
            __locationManager.removeUpdates(ll);
    }
}
