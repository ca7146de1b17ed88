/*
 * Stand-in for the Daum map SDK's MapPOIItem: a marker with a name, a tag, a point and its images. The stand-in
 * MapView draws it with its custom image (the selected one while it is selected).
 */
package net.daum.mf.map.api;

public class MapPOIItem {
    /**
     * MarkerType here has only CustomImage, but the Daum map SDK's MarkerType also has pin markers
     * such as BluePin and RedPin. The stub's ShowAnimationType and CalloutBalloonButtonType also
     * have fewer values than the SDK's.
     */
    public enum MarkerType { CustomImage }

    public enum ShowAnimationType { SpringFromGround }

    public enum CalloutBalloonButtonType {}

    String itemName;
    int tag;
    MapPoint mapPoint;
    MarkerType markerType;
    MarkerType selectedMarkerType;
    int customImageResourceId;
    int customSelectedImageResourceId;
    ShowAnimationType showAnimationType;
    boolean showDisclosureButtonOnCalloutBalloon = true;
    boolean showCalloutBalloonOnTouch = true;
    boolean customImageAutoscale = true;
    float anchorX = 0.5f;
    float anchorY = 1.0f;

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }

    public void setSelectedMarkerType(MarkerType selectedMarkerType) {
        this.selectedMarkerType = selectedMarkerType;
    }

    public void setCustomImageResourceId(int resourceId) {
        this.customImageResourceId = resourceId;
    }

    public void setCustomSelectedImageResourceId(int resourceId) {
        this.customSelectedImageResourceId = resourceId;
    }

    public void setShowAnimationType(ShowAnimationType showAnimationType) {
        this.showAnimationType = showAnimationType;
    }

    public void setShowDisclosureButtonOnCalloutBalloon(boolean show) {
        this.showDisclosureButtonOnCalloutBalloon = show;
    }

    public void setShowCalloutBalloonOnTouch(boolean show) {
        this.showCalloutBalloonOnTouch = show;
    }

    public void setCustomImageAutoscale(boolean autoscale) {
        this.customImageAutoscale = autoscale;
    }

    public void setCustomImageAnchor(float x, float y) {
        this.anchorX = x;
        this.anchorY = y;
    }
}
