/*
 * Gets one location fix for a web page and returns it as JSON to the page callback through the
 * plugin's onResultToWeb. getCurrentPosition takes one of three paths: a failure for missing
 * permission, a detour to the location settings when GPS is off, or listening on GPS and, if
 * enabled, the network provider. The first onLocationChanged stops all updates and reports the
 * fix; the other listener callbacks do nothing.
 */
package m.client.library.plugin.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import m.client.android.library.core.view.AbstractActivity;

/**
 * One position for the page ({callback}): the first fix of the GPS (and network) provider goes to
 * callback({status:"SUCCESS", latitude, longitude, accuracy}). GPS off opens the location settings first
 * (WNInterfaceLocation.ACTY_LOCATION); still off there, or no location permission, gives {status:"FAIL", message}.
 */
public class MyLocationManager implements LocationListener {
    private final AbstractActivity activity;
    private final String callback;
    private final WNInterfaceLocation plugin;
    private final LocationManager locationManager;

    public MyLocationManager(AbstractActivity activity, WebView webView, String json, WNInterfaceLocation plugin) throws JSONException {
        this.activity = activity;
        // The callback name is required: getString throws JSONException when it is missing, so
        // construction fails.
        this.callback = new JSONObject(json).getString("callback");
        this.plugin = plugin;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void getCurrentPosition() {
        // Only fine location is checked; without it the page gets a FAIL at once.
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail("no location permission");
        } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // No location is requested on this path; the settings screen's result comes back to
            // the plugin under ACTY_LOCATION.
            activity.startActivityForResultFromPluginInterface(plugin,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), WNInterfaceLocation.ACTY_LOCATION);
        } else {
            // Zero time and distance ask for updates as fast as they come, and the callbacks run
            // on the main looper whichever thread calls this.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this, Looper.getMainLooper());
            }
        }
    }

    public void notUseGpsCallback() {
        // Gives the FAIL for the case where GPS is still off after the settings screen.
        fail("GPS is off");
    }

    private void fail(String message) {
        try {
            plugin.onResultToWeb(callback, new JSONObject().put("status", "FAIL").put("message", message).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removing this listener stops updates from both providers, so the first fix, from either
        // one, ends the listening.
        locationManager.removeUpdates(this);
        try {
            plugin.onResultToWeb(callback, new JSONObject().put("status", "SUCCESS").put("latitude", location.getLatitude())
                    .put("longitude", location.getLongitude()).put("accuracy", location.getAccuracy()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
}
