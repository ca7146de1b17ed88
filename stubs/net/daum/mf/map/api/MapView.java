/*
 * Stand-in for the Daum map SDK's MapView (libDaumMapAndroid, not served by any registry), a map renderer that
 * can't be had here. It keeps the markers, the centre and zoom level and the listeners, draws each marker's image
 * at its place on a plain background, and calls back as the SDK does: onMapViewInitialized once it is attached,
 * onMapViewCenterPointMoved/onMapViewMoveFinished when the centre moves (set, or dragged by the user),
 * onPOIItemSelected when a marker is tapped, onMapViewSingleTapped when the map elsewhere is.
 * The projection is flat: 0.25 * 2^zoomLevel metres a pixel around the centre.
 */
package net.daum.mf.map.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    public interface MapViewEventListener {
        void onMapViewInitialized(MapView mapView);

        void onMapViewCenterPointMoved(MapView mapView, MapPoint mapCenterPoint);

        void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel);

        void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewLongPressed(MapView mapView, MapPoint mapPoint);

        void onMapViewDragStarted(MapView mapView, MapPoint mapPoint);

        void onMapViewDragEnded(MapView mapView, MapPoint mapPoint);

        void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint);
    }

    public interface POIItemEventListener {
        void onPOIItemSelected(MapView mapView, MapPOIItem poiItem);

        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem);

        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem, MapPOIItem.CalloutBalloonButtonType buttonType);

        void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint newMapPoint);
    }

    private static final double METRES_A_DEGREE = 111320;

    private final List<MapPOIItem> poiItems = new ArrayList<>();
    private MapViewEventListener mapViewEventListener;
    private POIItemEventListener poiItemEventListener;
    private CalloutBalloonAdapter calloutBalloonAdapter;
    private MapPoint center = MapPoint.mapPointWithGeoCoord(37.5665, 126.978);
    private int zoomLevel = 4;
    private boolean initialized;
    private MapPOIItem selected;
    private View balloon;
    private float downX, downY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The key is ignored, whereas the SDK needs it to authorize use of the map.
     */
    public void setDaumMapApiKey(String apiKey) {
    }

    public void setMapViewEventListener(MapViewEventListener listener) {
        mapViewEventListener = listener;
    }

    public void setPOIItemEventListener(POIItemEventListener listener) {
        poiItemEventListener = listener;
    }

    public void setCalloutBalloonAdapter(CalloutBalloonAdapter adapter) {
        calloutBalloonAdapter = adapter;
    }

    public void addPOIItem(MapPOIItem poiItem) {
        poiItems.add(poiItem);
        invalidate();
    }

    public MapPOIItem findPOIItemByTag(int tag) {
        for (MapPOIItem item : poiItems) {
            if (item.tag == tag) {
                return item;
            }
        }
        return null;
    }

    public void deselectPOIItem(MapPOIItem poiItem) {
        if (poiItem != null && poiItem == selected) {
            selected = null;
            balloon = null;
            invalidate();
        }
    }

    /**
     * animated is ignored, so the centre and level change at once, whereas the SDK can animate the
     * move.
     */
    public void setMapCenterPointAndZoomLevel(MapPoint mapPoint, int zoomLevel, boolean animated) {
        boolean zoomed = this.zoomLevel != zoomLevel;
        this.center = mapPoint;
        this.zoomLevel = zoomLevel;
        invalidate();
        if (initialized && mapViewEventListener != null) {
            if (zoomed) {
                mapViewEventListener.onMapViewZoomLevelChanged(this, zoomLevel);
            }
            moved();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(() -> {
            if (!initialized && mapViewEventListener != null) {
                initialized = true;
                mapViewEventListener.onMapViewInitialized(this);
                moved();
            }
        });
    }

    private void moved() {
        mapViewEventListener.onMapViewCenterPointMoved(this, center);
        mapViewEventListener.onMapViewMoveFinished(this, center);
    }

    private double metresAPixel() {
        return 0.25 * Math.pow(2, zoomLevel);
    }

    private float[] toScreen(MapPoint point) {
        double scale = metresAPixel();
        double x = (point.longitude - center.longitude) * METRES_A_DEGREE * Math.cos(Math.toRadians(center.latitude)) / scale;
        double y = (center.latitude - point.latitude) * METRES_A_DEGREE / scale;
        return new float[] {(float) (getWidth() / 2.0 + x), (float) (getHeight() / 2.0 + y)};
    }

    private MapPoint toMap(float x, float y) {
        double scale = metresAPixel();
        double lat = center.latitude - (y - getHeight() / 2.0) * scale / METRES_A_DEGREE;
        double lon = center.longitude
                + (x - getWidth() / 2.0) * scale / (METRES_A_DEGREE * Math.cos(Math.toRadians(center.latitude)));
        return MapPoint.mapPointWithGeoCoord(lat, lon);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE0));
        for (MapPOIItem item : poiItems) {
            int imageId = item == selected && item.customSelectedImageResourceId != 0
                    ? item.customSelectedImageResourceId : item.customImageResourceId;
            Drawable image = imageId == 0 ? null : getContext().getDrawable(imageId);
            if (image == null || item.mapPoint == null) {
                continue;
            }
            float[] at = toScreen(item.mapPoint);
            int w = image.getIntrinsicWidth(), h = image.getIntrinsicHeight();
            int left = (int) (at[0] - w * item.anchorX), top = (int) (at[1] - h * item.anchorY);
            image.setBounds(left, top, left + w, top + h);
            image.draw(canvas);
            if (item == selected && balloon != null && balloon.getVisibility() == VISIBLE) {
                balloon.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                balloon.layout(0, 0, balloon.getMeasuredWidth(), balloon.getMeasuredHeight());
                canvas.save();
                canvas.translate(at[0] - balloon.getMeasuredWidth() / 2f, top - balloon.getMeasuredHeight());
                balloon.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Double taps, long presses and balloon touches are never reported, and the pressed balloon is
     * never asked for, whereas the SDK reports all of these.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float slop = 10 * getResources().getDisplayMetrics().density;
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = true;
                    notifyDrag(true, toMap(downX, downY));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    MapPoint at = toMap(event.getX(), event.getY());
                    // The centre moves only on release, by the whole drag's offset, whereas the
                    // SDK pans the map while the finger moves.
                    center = toMap(getWidth() / 2f - (event.getX() - downX), getHeight() / 2f - (event.getY() - downY));
                    invalidate();
                    notifyDrag(false, at);
                } else {
                    tapped(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifyDrag(boolean started, MapPoint at) {
        if (mapViewEventListener == null) {
            return;
        }
        if (started) {
            mapViewEventListener.onMapViewDragStarted(this, at);
        } else {
            mapViewEventListener.onMapViewDragEnded(this, at);
            moved();
        }
    }

    private void tapped(float x, float y) {
        float reach = 24 * getResources().getDisplayMetrics().density;
        MapPOIItem hit = null;
        double best = reach;
        for (MapPOIItem item : poiItems) {
            if (item.mapPoint != null) {
                float[] at = toScreen(item.mapPoint);
                double distance = Math.hypot(at[0] - x, at[1] - y);
                if (distance <= best) {
                    best = distance;
                    hit = item;
                }
            }
        }
        if (hit != null) {
            selected = hit;
            // With no adapter, or with balloons off for the item, no balloon is shown, whereas the
            // SDK then draws its own default balloon.
            balloon = hit.showCalloutBalloonOnTouch && calloutBalloonAdapter != null
                    ? calloutBalloonAdapter.getCalloutBalloon(hit) : null;
            invalidate();
            if (poiItemEventListener != null) {
                poiItemEventListener.onPOIItemSelected(this, hit);
            }
        } else if (mapViewEventListener != null) {
            mapViewEventListener.onMapViewSingleTapped(this, toMap(x, y));
        }
    }
}
