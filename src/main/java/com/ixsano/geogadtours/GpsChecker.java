/*
 * Listens for GPS and network location updates and stores each accepted fix through
 * AppHelper.saveLocation, as latitude and longitude multiplied by IxsanoConstants.MILLION and cast
 * to int, plus altitude and a flag naming the provider. startUpdates must run first: it obtains
 * the LocationManager, registers this listener with each provider the system settings allow, and
 * clears the sent flag; stopUpdates unregisters it. Status callbacks track whether each provider
 * is available, and when GPS drops out the last network fix is replayed through onLocationChanged.
 * isLocationSent lets callers poll whether a fix has been saved since the last startUpdates.
 */
package com.ixsano.geogadtours;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

public class GpsChecker implements LocationListener {
    Context context;
    /**
     * Uptime milliseconds from lastFixTime to the latest location or status callback.
     */
    long timeSinceFix = 0;
    /**
     * SystemClock.uptimeMillis of the last accepted fix or of the last startUpdates call; 0 before
     * either.
     */
    long lastFixTime;
    LocationManager locationManager = null;
    private boolean gpsAvailable;
    private boolean networkAvailable;
    /**
     * Copy of the latest network fix, kept so it can be replayed when GPS becomes unavailable.
     */
    private Location lastNetworkLocation;
    private AppHelper locator = null;
    /**
     * Set once a fix is saved and cleared again by startUpdates.
     */
    private boolean locationSent = false;

    public GpsChecker(Context context) {
        this.context = context;
        locator = new AppHelper();
        lastFixTime = 0;
    }

    private void onNoFix() {
        // Called when no provider can supply a fix
    }

    public void startUpdates() {
        // Cleared first so isLocationSent only reports fixes from this round of updates.
        locationSent = false;
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // Request location updates from each enabled provider
        if (this.isGpsEnabled()) {
            // Each provider is asked for updates with a minimum interval of 1000 ms and a minimum
            // distance of 200 metres; both report to this same listener.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1000, 200, this);
        }
        if (this.isNetworkEnabled()) {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 1000, 200, this);
        }
        // Starting the clock here makes the first timeSinceFix measure the wait from startUpdates
        // to the first fix.
        this.lastFixTime = SystemClock.uptimeMillis();
    }

    public void stopUpdates() {

        // Does nothing before startUpdates, since locationManager is still null then.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    public boolean isGpsEnabled() {
        // Reads the allowed-providers setting; a null setting is treated as empty, so the check
        // yields false.
        String allowed = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (allowed == null)
            allowed = "";

        // A substring test on the setting text, so the provider name only has to appear somewhere
        // in it.
        return allowed.contains(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkEnabled() {
        String allowed = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (allowed == null)
            allowed = "";

        return allowed.contains(LocationManager.NETWORK_PROVIDER);

    }

    public boolean isLocationSent() {
        return this.locationSent;
    }

    /**
     * Records the time of the fix and saves GPS and network locations,
     * scaled by IxsanoConstants.MILLION, through the locator.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored, and so are fixes from any other provider, because process stays
        // false for them.
        if (location != null) {
            long now = SystemClock.uptimeMillis();
            timeSinceFix = now - lastFixTime;
            boolean process = false;
            String provider = location.getProvider();
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                lastFixTime = SystemClock.uptimeMillis();
                process = true;

            } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                if (now - lastFixTime > 5000) {
                }

                process = true;

                // The first network fix is copied into a new Location; later ones overwrite that
                // copy in place with set.
                if (lastNetworkLocation == null) {
                    lastNetworkLocation = new Location(location);
                } else {
                    lastNetworkLocation.set(location);
                }
                lastFixTime = SystemClock.uptimeMillis();
            }

            if (process) {
                // The product is cast to int, which drops the fraction toward zero; negative
                // coordinates stay negative.
                int latitude = (int) (IxsanoConstants.MILLION * location
                        .getLatitude());
                int longitude = (int) (IxsanoConstants.MILLION * location
                        .getLongitude());
                if (LocationManager.GPS_PROVIDER.equals(provider)) {
                    // GPS and network saves differ only in the two flags after altitude: GPS
                    // passes true,false and network passes false,true; the trailing false and null
                    // are the same for both.
                    locator.saveLocation(context, latitude, longitude,
                            (float) location.getAltitude(), true, false, false, null);
                    // This flag is what isLocationSent reports to pollers.
                    locationSent = true;
                } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                    locator.saveLocation(context, latitude, longitude,
                            (float) location.getAltitude(), false, true, false, null);
                    locationSent = true;

                }
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Status callbacks also refresh timeSinceFix, even for providers other than GPS and
        // network.
        long now = SystemClock.uptimeMillis();
        timeSinceFix = now - lastFixTime;

        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            switch (status) {
                // Both outage statuses are handled the same way.
                case LocationProvider.OUT_OF_SERVICE:
                case LocationProvider.TEMPORARILY_UNAVAILABLE: {
                    gpsAvailable = false;
                    // Both availability flags start false and only turn true on an AVAILABLE
                    // status, so the replay needs the network provider to have reported AVAILABLE;
                    // the replayed fix carries the network provider name, so it is saved as a
                    // network fix and sets lastFixTime again.
                    if (lastNetworkLocation != null && networkAvailable) {
                        lastFixTime = SystemClock.uptimeMillis();
                        onLocationChanged(lastNetworkLocation);
                    } else {
                        onNoFix();
                    }
                    break;
                }
                case LocationProvider.AVAILABLE: {
                    gpsAvailable = true;
                    break;
                }
            }
        } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                case LocationProvider.TEMPORARILY_UNAVAILABLE: {
                    networkAvailable = false;
                    // Losing the network only counts as having no fix while GPS is also marked
                    // unavailable.
                    if (!gpsAvailable) {
                        onNoFix();
                    }
                    break;
                }
                case LocationProvider.AVAILABLE: {
                    networkAvailable = true;
                    break;
                }
            }
        }
    }
}
