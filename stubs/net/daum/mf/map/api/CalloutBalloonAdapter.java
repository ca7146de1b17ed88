/*
 * Stand-in for the Daum map SDK's CalloutBalloonAdapter: the app's views for the balloon over a touched marker.
 */
package net.daum.mf.map.api;

import android.view.View;

public interface CalloutBalloonAdapter {
    View getCalloutBalloon(MapPOIItem poiItem);

    View getPressedCalloutBalloon(MapPOIItem poiItem);
}
