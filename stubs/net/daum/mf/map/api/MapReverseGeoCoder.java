/*
 * Stand-in for the Daum map SDK's MapReverseGeoCoder, whose address service can't be had here. With no address
 * data, it names the point by its coordinates ("lat, lon") and reports that as the found address, on the
 * activity's UI thread as the SDK does.
 */
package net.daum.mf.map.api;

import android.app.Activity;

import java.util.Locale;

public class MapReverseGeoCoder {
    public interface ReverseGeoCodingResultListener {
        void onReverseGeoCoderFoundAddress(MapReverseGeoCoder rGeoCoder, String addressString);

        void onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder rGeoCoder);
    }

    private final MapPoint mapPoint;
    private final ReverseGeoCodingResultListener listener;
    private final Activity activity;

    /**
     * apiKey is ignored, whereas the SDK sends it with its address request.
     */
    public MapReverseGeoCoder(String apiKey, MapPoint mapPoint, ReverseGeoCodingResultListener listener, Activity activity) {
        this.mapPoint = mapPoint;
        this.listener = listener;
        this.activity = activity;
    }

    public void startFindingAddress() {
        activity.runOnUiThread(() -> {
            if (mapPoint == null) {
                listener.onReverseGeoCoderFailedToFindAddress(this);
            } else {
                listener.onReverseGeoCoderFoundAddress(this,
                        String.format(Locale.US, "%.5f, %.5f", mapPoint.latitude, mapPoint.longitude));
            }
        });
    }
}
