/*
 * Shows a map centered on a start point, with one marker per customer read from a JSON array, and
 * slides up a bottom panel with the tapped customer's details. onCreate wires up the map view,
 * loads the customer JSON into the static mCustInfo and centers the map, while markers are only
 * built once the map reports itself initialized. Marker tags double as mCustInfo keys, so
 * onPOIItemSelected, setBottomMenu and moveToPage all find customer data by tag, and tag 9999 is
 * kept for the own-location marker. Each finished map move starts a reverse geocode whose address
 * fills the current-location text, and startAni shows or hides the bottom panel.
 */
package com.telletra.spb_android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.control.Controller;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.AbstractFragmentActivity;

import net.daum.mf.map.api.CalloutBalloonAdapter;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapReverseGeoCoder;
import net.daum.mf.map.api.MapView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CJDaumMapActivity extends AbstractFragmentActivity implements MapView.MapViewEventListener, MapView.POIItemEventListener, MapReverseGeoCoder.ReverseGeoCodingResultListener {

    private final String TAG = "CJDaumMapActivity";
    /**
     * Tag of the last tapped marker, including 9999 for the own-location marker;
     * closeBottomMenuButton reads it to deselect that marker.
     */
    private int mnSelectedPOITag;
    private MapView mMapView;
    private MapPOIItem mMyLocationMarker;
    /**
     * Fallback center, used when either coordinate extra is absent or there is no intent.
     */
    private static final MapPoint MYLOCATION_MARKER_POINT = MapPoint.mapPointWithGeoCoord(37.5638868, 127.0034909);
    /**
     * Raw JSON array text read from the library variable store in onCreate, not from the intent
     * extras.
     */
    String mCustomerInfo;
    /**
     * Start point set in onCreate; both the own-location marker and goBackInitialLocaton use it.
     */
    MapPoint mMyCurrentMapPoint = null;
    /**
     * Bottom detail panel, looked up in onCreate and animated by startAni.
     */
    private RelativeLayout   mRelativeLayout_bottom_menu;

    /**
     * Static; setCustomerInfo clears it, so an earlier launch's customers don't stay. Keys are array
     * positions 0..n-1, and setCustomerMarker relies on them having no gaps.
     */
    private static SparseArray<JSONObject> mCustInfo = new SparseArray<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout must be set before initMapView, because findViewById only finds views in the
        // current content view.
        setContentView(R.layout.cj_daum_mapview);

        initMapView();

        Intent i = getIntent();
        if(i != null) {
            String sLat = i.getStringExtra("my_lat");
            String sLon = i.getStringExtra("my_lon");
            mCustomerInfo = CommonLibUtil.getVariable("testdata");

            PLog.d(TAG, "getParamsString my_lat = " + sLat);
            PLog.d(TAG, "getParamsString my_lon = " + sLon);
            PLog.d(TAG, "getParamsString customerInfo = " + mCustomerInfo);

            // Fills mCustInfo now; the markers are built from it later, in onMapViewInitialized.
            setCustomerInfo(mCustomerInfo);

            mRelativeLayout_bottom_menu = findViewById(R.id.relativeLayout_bottom_menu);

            // Both extras are needed to use the passed position, and each is parsed as a
            // decimal-degree string with Double.parseDouble.
            if(sLat != null && sLon != null) {
                mMyCurrentMapPoint = MapPoint.mapPointWithGeoCoord(Double.parseDouble(sLat), Double.parseDouble(sLon));
            } else {
                mMyCurrentMapPoint = MYLOCATION_MARKER_POINT;
            }

            // Centers at zoom level 7 with no animation; see setCurrentLocation.
            setCurrentLocation(mMyCurrentMapPoint);
        } else {
            setCurrentLocation(MYLOCATION_MARKER_POINT);
        }
    }

    @Override
    public void onMapViewInitialized(MapView mapView) {
        PLog.d(TAG, "======> onMapViewInitialized ");
        // Markers are added only here, once the map view reports it is ready, not directly in
        // onCreate.
        setCustomerMarker();
    }

    @Override
    public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewZoomLevelChanged(MapView mapView, int i) {

    }

    @Override
    public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {
        // A tap on empty map hides the panel; startAni returns at once if the panel is not
        // visible.
        startAni(false);
    }

    @Override
    public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {
        // Each finished move, including the centering done by setCurrentLocation, starts a new
        // reverse geocode of the reported point; the address arrives in
        // onReverseGeoCoderFoundAddress.
        startReverseGeoCoding(mapPoint);
    }

    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem mapPOIItem) {
        int nTag = mapPOIItem.getTag();
        // Stored before the 9999 check, so selecting the own-location marker still records its
        // tag.
        mnSelectedPOITag = nTag;

        // 9999 = 내 위치 마커
        if(nTag == 9999) return;

        // The panel is filled before it slides up, so the animation already shows the selected
        // customer's data.
        setBottomMenu(nTag);
        startAni(true);
    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem) {

    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem, MapPOIItem.CalloutBalloonButtonType calloutBalloonButtonType) {

    }

    @Override
    public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem mapPOIItem, MapPoint mapPoint) {

    }

    @Override
    public void onBackPressed() {
        // Closes the screen with finish() rather than passing the press to the base class.
        finish(); // 현재 액티비티 꺼짐
    }

    @Override
    public void onReverseGeoCoderFoundAddress(MapReverseGeoCoder mapReverseGeoCoder, String addressString) {
        setCurrentLocationName(addressString);
    }

    /**
     * On failure the location text keeps whatever address it showed before.
     */
    @Override
    public void onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder mapReverseGeoCoder) {

    }

    /**
     * Adds the own-location marker at mMyCurrentMapPoint with tag 9999, which onPOIItemSelected
     * ignores; touching it shows no callout balloon.
     */
    private  void  createMyLocationMarker(){
        mMyLocationMarker = new MapPOIItem();
        String name = "MyLocation";
        mMyLocationMarker.setItemName(name);
        mMyLocationMarker.setTag(9999);
        mMyLocationMarker.setMapPoint(mMyCurrentMapPoint);
        mMyLocationMarker.setMarkerType(MapPOIItem.MarkerType.CustomImage);
        mMyLocationMarker.setCustomImageResourceId(R.drawable.location_my);
        mMyLocationMarker.setShowCalloutBalloonOnTouch(false);
        mMyLocationMarker.setCustomImageAutoscale(false);
        // Anchor (0.5, 1.0) is the image's bottom center, so the pin's tip sits on the coordinate.
        mMyLocationMarker.setCustomImageAnchor(0.5f, 1.0f);
        mMapView.addPOIItem(mMyLocationMarker);
    }

    /**
     * Adds one customer marker tagged with nIdx. A missing JSON key, a non-numeric coordinate or
     * type, or a null object logs and returns before addPOIItem, so that customer gets no marker.
     * The other customers are unaffected.
     */
    private void  createCustomerMarker(JSONObject jsonObject, int nIdx) {

        MapPOIItem marker = new MapPOIItem();

        try {
            String item_name = jsonObject.getString("CUST_NM");
            // Both coordinates are read as strings and parsed as decimal degrees.
            MapPoint mapPoint = MapPoint.mapPointWithGeoCoord(Double.parseDouble(jsonObject.getString("LATITUDE")), Double.parseDouble(jsonObject.getString("LONGITUDE")));
            int type         = Integer.parseInt(jsonObject.getString("CUST_TYPE"));
            // true picks the normal pin and false the selected pin; for example CUST_TYPE 6 gives
            // location_pin_02_my and location_pin_02_my_select.
            int iImageResourceId = getDrawableResID(type, true);
            int iSelectecImageResourceId = getDrawableResID(type, false);

            marker.setItemName(item_name);
            marker.setTag(nIdx);
            marker.setMapPoint(mapPoint);
            marker.setMarkerType(MapPOIItem.MarkerType.CustomImage);
            marker.setSelectedMarkerType(MapPOIItem.MarkerType.CustomImage);
            marker.setCustomImageResourceId(iImageResourceId);
            marker.setCustomSelectedImageResourceId(iSelectecImageResourceId);
            marker.setShowAnimationType(MapPOIItem.ShowAnimationType.SpringFromGround);
            marker.setShowDisclosureButtonOnCalloutBalloon(false);
            marker.setCustomImageAutoscale(false);
            marker.setCustomImageAnchor(0.5f, 1.0f);

            mMapView.addPOIItem(marker);

        } catch (JSONException e) {
            Log.e("Err", "예외 발생");
            return;
        } catch (NullPointerException | NumberFormatException e) {
            Log.e("Err", "예외 발생");
            return;
        }
    }

    /**
     * Types pair up on one pin design: 1 and 5, 2 and 6, 3 and 7, 4 and 8. Any other type leaves
     * both ids at 0, and bDefault picks the normal image (true) or the selected one (false).
     */
    private int getDrawableResID(int nType, boolean bDefault){
        int iImageResourceId = 0;
        int iSelectecImageResourceId = 0;
        switch (nType){
            case 1:
            case 5:
                iImageResourceId         =  R.drawable.location_pin_01_my;
                iSelectecImageResourceId =  R.drawable.location_pin_01_my_select;
                break ;
            case 2:
            case 6:
                iImageResourceId         =  R.drawable.location_pin_02_my;
                iSelectecImageResourceId =  R.drawable.location_pin_02_my_select;
                break ;
            case 3:
            case 7:
                iImageResourceId         =  R.drawable.location_pin_01;
                iSelectecImageResourceId =  R.drawable.location_pin_01_select;
                break ;
            case 4:
            case 8:
                iImageResourceId         =  R.drawable.location_pin_02;
                iSelectecImageResourceId =  R.drawable.location_pin_02_select;
                break ;
        }

        if(bDefault) {
            return iImageResourceId;
        } else {
            return iSelectecImageResourceId;
        }
    }

    /**
     * Must run before setCurrentLocation, which uses mMapView; registering this activity for map
     * and POI events is what drives onMapViewInitialized, onPOIItemSelected and
     * onMapViewMoveFinished.
     */
    private void initMapView(){
        mMapView = findViewById(R.id.map_view);
        mMapView.setDaumMapApiKey("YOUR_DAUM_MAP_API_KEY");
        mMapView.setMapViewEventListener(this); // this에 MapViewEventListener 구현.
        mMapView.setPOIItemEventListener(this);
        // The adapter hands back an invisible view, so tapping a marker shows no visible balloon.
        mMapView.setCalloutBalloonAdapter(new CustomCalloutBalloonAdapter());
    }

    /**
     * Rebuilds mCustInfo with keys 0..n-1 from the JSON array text. It returns true only when
     * every element parsed; on a failure after the array parsed, the entries already stored stay
     * and the result is false.
     */
    private boolean setCustomerInfo(String strCustomerInfo){
        PLog.d(TAG,"======> setCustomerInfo ");
        boolean bResult =  false;
        try
        {
            PLog.d(TAG,"======> setCustomerInfo 1");
            // Cleared first, so if the text is not a valid JSON array the map ends up empty
            // instead of holding older customers.
            mCustInfo.clear();
            JSONArray jArray = new JSONArray(strCustomerInfo);
            PLog.d(TAG,"======> setCustomerInfo 2");
            JSONObject jsonObject = new JSONObject();
            PLog.d(TAG,"======> setCustomerInfo 3");

            for(int i=0; i < jArray.length(); i++){
                jsonObject = jArray.getJSONObject(i);
                PLog.d(TAG,"setCustomerInfo("+i+") : " + jsonObject.toString());
                // The array index becomes the key and later the marker tag; with three customers
                // the tags are 0, 1 and 2.
                mCustInfo.put(i, jsonObject);
            }
            bResult = true;
        } catch (JSONException e) {
            Log.e("Err", "예외 발생");
        }

        return bResult;
    }

    /**
     * Adds the own-location marker first, then one marker per customer in index order.
     */
    private void setCustomerMarker(){
        PLog.d(TAG,"======> setCustomerMarker ");
        createMyLocationMarker();

        JSONObject jsonObject = new JSONObject();
        for(int i=0; i < mCustInfo.size(); i++){
            // get(i) for i below size() finds every entry only because setCustomerInfo stores
            // dense keys starting at 0.
            jsonObject = mCustInfo.get(i);
            PLog.d(TAG,"setCustomerMarker : " + jsonObject.toString());
            createCustomerMarker(jsonObject, i);
        }
    }

    private void setCurrentLocation(MapPoint mapPoint){
        // Zoom level 7, moved without animation.
        mMapView.setMapCenterPointAndZoomLevel(mapPoint, 7, false);
    }

    private void setCurrentLocationName(String strLocationName){
        // Called from the reverse-geocode callback; the view is looked up again on each call.
        TextView textView_current_loaction = findViewById(R.id.textview_current_loaction);
        textView_current_loaction.setText(strLocationName);
    }

    private void setBottomMenu(int sCustomerID){
        PLog.d(TAG,"setBottomMenu sCustomerID = " + sCustomerID);

        // The marker tag is the mCustInfo key; a tag with no entry skips the update, leaving the
        // previous customer's details in the panel.
        JSONObject json = mCustInfo.get(sCustomerID);

        if(json != null){
            setContentBottomMenu(json);

            try {
                // CUST_TYPE picks the label color and which button group is shown; if the key is
                // missing, the text fields are already set but the layout keeps its previous
                // state.
                int iType  = Integer.parseInt(json.getString("CUST_TYPE"));
                changeBottomMenuLayout(iType);
            } catch (JSONException e) {
                Log.e("Err", "예외 발생");
            }
        }
    }

    /**
     * Only CUST_NM is required. The other fields use optString, so a missing one shows empty text,
     * and a missing CUST_NM skips the remaining three setText calls.
     */
    private void setContentBottomMenu(JSONObject json){
        TextView txtCustomeName = findViewById(R.id.customer_name);
        TextView txtNewAddr     = findViewById(R.id.road_address);
        TextView txtBeforeAddr  = findViewById(R.id.jibun_address);
        TextView txtTel         = findViewById(R.id.textView_phone);

        try {
            txtCustomeName.setText(json.getString("CUST_NM"));
            txtNewAddr.setText(json.optString("NEW_ADDR"));
            txtBeforeAddr.setText(json.optString("BEFORE_ADDR"));
            txtTel.setText(json.optString("TEL"));

        } catch (JSONException e) {
            Log.e("Err", "예외 발생");
        }
    }

    /**
     * Types 1 and 2 show group_btn, 5 and 6 show group_btn_2, and 3, 4, 7 and 8 show the contact
     * group. Odd types get the blue label; 2 and 4 get label_orange, 6 and 8 label_orange2. Only
     * types 1 (disable) and 2 (enable) touch the sales-status button, and any other type leaves it
     * and the whole layout unchanged.
     */
    private void changeBottomMenuLayout(int nType) {
        PLog.d(TAG, "changeBottomMenuLayout nType = " + nType);
        ImageView mImageViewLabel = findViewById(R.id.imageview_label);
        Button btnSalesStatus = findViewById(R.id.btn_status_sales);
        LinearLayout linearLayout_group_btn         = findViewById(R.id.linearLayout_group_btn);
        LinearLayout linearLayout_group_btn_2         = findViewById(R.id.linearLayout_group_btn_2);
        LinearLayout linearLayout_group_bottom_contact         = findViewById(R.id.linearLayout_group_bottom_contact);
        switch (nType) {
            case 1: //블루
                mImageViewLabel.setBackgroundResource(R.drawable.label_blue);
                setEnableView(btnSalesStatus, false);
                changeVisibleViewGroup(linearLayout_group_btn, linearLayout_group_btn_2, linearLayout_group_bottom_contact);
                break;

            case 2: //오렌지
                mImageViewLabel.setBackgroundResource(R.drawable.label_orange);
                setEnableView(btnSalesStatus, true);
                changeVisibleViewGroup(linearLayout_group_btn, linearLayout_group_btn_2, linearLayout_group_bottom_contact);
                break;

            case 3: //블루
                mImageViewLabel.setBackgroundResource(R.drawable.label_blue);
                changeVisibleViewGroup(linearLayout_group_bottom_contact, linearLayout_group_btn, linearLayout_group_btn_2);
                break;

            case 4: //오렌지
                mImageViewLabel.setBackgroundResource(R.drawable.label_orange);
                changeVisibleViewGroup(linearLayout_group_bottom_contact, linearLayout_group_btn, linearLayout_group_btn_2);
                break;

            case 5: //블루
                mImageViewLabel.setBackgroundResource(R.drawable.label_blue);
                changeVisibleViewGroup(linearLayout_group_btn_2,linearLayout_group_btn,  linearLayout_group_bottom_contact);
                break;

            case 6: //오렌지
                mImageViewLabel.setBackgroundResource(R.drawable.label_orange2);
                changeVisibleViewGroup(linearLayout_group_btn_2,linearLayout_group_btn,  linearLayout_group_bottom_contact);
                break;

            case 7: //블루
                mImageViewLabel.setBackgroundResource(R.drawable.label_blue);
                changeVisibleViewGroup(linearLayout_group_bottom_contact, linearLayout_group_btn, linearLayout_group_btn_2);
                break;

            case 8: //오렌지
                mImageViewLabel.setBackgroundResource(R.drawable.label_orange2);
                changeVisibleViewGroup(linearLayout_group_bottom_contact, linearLayout_group_btn, linearLayout_group_btn_2);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the first group and makes the other two INVISIBLE rather than GONE, so they keep their
     * space in the layout; null arguments are skipped.
     */
    private void changeVisibleViewGroup(ViewGroup  vg, ViewGroup  vg2, ViewGroup  vg3) {

        if(vg != null) {
            vg.setVisibility(View.VISIBLE);
        }

        if(vg2 != null) {
            vg2.setVisibility(View.INVISIBLE);
        }

        if(vg3 != null) {
            vg3.setVisibility(View.INVISIBLE);
        }
    }

    // Enable Setting
    private void setEnableView(View view, boolean bEnable){
        if(view != null) view.setEnabled(bEnable);
    }

    /**
     * Inflated once with the activity's inflater and kept INVISIBLE; the same view is returned for
     * both the normal and the pressed balloon.
     */
    class CustomCalloutBalloonAdapter implements CalloutBalloonAdapter  {

        private final View mCalloutBalloon;

        public CustomCalloutBalloonAdapter() {

            mCalloutBalloon = getLayoutInflater().inflate(R.layout.custom_callout_balloon, null);
            mCalloutBalloon.setVisibility(View.INVISIBLE);
        }

        @Override
        public View getCalloutBalloon(MapPOIItem poiItem) {
            // 마커 클릭시 나오는 말풍선을 말합니다.
            return mCalloutBalloon;
        }

        @Override
        public View getPressedCalloutBalloon(MapPOIItem poiItem) {
            // 말풍선 클릭시 나오는 뷰를 말합니다.
            return mCalloutBalloon;
        }
    }

    /**
     * Looks up CUST_ID by marker index. If there is no entry at nIdx, navigation goes ahead with a
     * null CUST_ID; if the entry has no CUST_ID, it returns without navigating.
     */
    public void moveToPage(String strTagetURL, int nIdx) {
        Parameters newParams = null;
        String cust_id = null;
        JSONObject jsonObject = mCustInfo.get(nIdx);

        if(jsonObject != null){
            try {
                cust_id = jsonObject.getString("CUST_ID");
            } catch (JSONException e) {
                Log.e("Err", "예외 발생");
                return;
            }
        }

        Parameters custParams = new Parameters();

        newParams    = new Parameters();
        custParams.putParam("CUST_ID", cust_id);

        // The customer parameter is packed into one string under PARAMETERS, and the target page
        // is the library's HTML directory plus strTagetURL, opened in portrait.
        newParams.putParam("PARAMETERS"   , custParams.getParamString());
        newParams.putParam("TARGET_URL"   , CommonLibHandler.getInstance().g_strHTMLDirForWeb+strTagetURL);
        newParams.putParam("ORIENT_TYPE", "PORT");

        int nCallID = 61442;
        int nActionType = CommonLibUtil.getActionType("NEW_SCR");

        // The controller opens the target as a new screen with a slide-right transition.
        Controller.getInstance().actionMoveActivity(nCallID, nActionType, this, "SLIDE_RIGHT", newParams);
    }

    public void goBackPage(){
        // Goes back through the library's history with one fixed parameter and a slide-right
        // transition.
        Parameters backBundleParams = new Parameters();
        backBundleParams.putParam("backParam1", "backParamValue1");
        Controller.getInstance().actionHistoryBack(backBundleParams, "SLIDE_RIGHT");
    }

    public void goBackInitialLocaton(View view) {
        // Recenters on the start point from onCreate, not on a fresh device position.
        setCurrentLocation(mMyCurrentMapPoint);
    }

    public void closeTopButton(View view) {
        finish();
    }

    public void closeBottomMenuButton(View view) {
        // Hides the panel and deselects the last tapped marker by its stored tag, so that marker
        // goes back to its normal image.
        startAni(false);

        PLog.d(TAG, "clickBottomMenuButton : " + mnSelectedPOITag );
        MapPOIItem poiItem = mMapView.findPOIItemByTag(mnSelectedPOITag);
        mMapView.deselectPOIItem(poiItem);
    }

    public void calltoCustmer(final View view) {
        // The clicked view must be a TextView; its text is used as the number after "tel:".
        String strMsg = ((TextView)view).getText().toString();

        String url = "tel:" + strMsg;
        PLog.d(TAG, "calltoCustmer : " + url );
        Intent iCall = new Intent(Intent.ACTION_CALL, Uri.parse(url));
        // ACTION_CALL needs CALL_PHONE at runtime; without it the method returns silently and does
        // not ask for the permission.
        if (ActivityCompat.checkSelfPermission(CJDaumMapActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) return;
        startActivity(iCall);
    }

    public void onClickCustomerLookup(View view){
        Toast.makeText(this, "첫번째 버튼 1", Toast.LENGTH_SHORT).show();
    }

    public void onClickSalesStatus(View view){
        Toast.makeText(this, "두번째 버튼 2", Toast.LENGTH_SHORT).show();
    }

    public void onClickRegPerformance(View view){
        Toast.makeText(this, "세번째 버튼3", Toast.LENGTH_SHORT).show();
    }

    public void startReverseGeoCoding(MapPoint mapPoint){

        // This activity receives the result through onReverseGeoCoderFoundAddress or
        // onReverseGeoCoderFailedToFindAddress.
        MapReverseGeoCoder reverseGeoCoder = new MapReverseGeoCoder("YOUR_DAUM_MAP_API_KEY", mapPoint, this, this);
        reverseGeoCoder.startFindingAddress();
    }

    // 하단 메뉴 올림/내림 애니메이션
    public void startAni(final boolean bActive){
        int effect = 0;
        Animation ani = null;

        // The visibility guards make repeated calls harmless: hiding a panel that is not VISIBLE,
        // or showing one that already is, returns without starting another animation.
        if(bActive == false){
            if(mRelativeLayout_bottom_menu.getVisibility() != View.VISIBLE ) return;
            effect = m.client.android.library.core.R.anim.menu_down; // R.java's anim id (0x7f01) can't be built by aapt
        } else {
            if(mRelativeLayout_bottom_menu.getVisibility() == View.VISIBLE ) return;
            effect = m.client.android.library.core.R.anim.menu_up; // R.java's anim id (0x7f01) can't be built by aapt
            // Made visible before the slide-up starts, so the animation is drawn.
            mRelativeLayout_bottom_menu.setVisibility(View.VISIBLE);
        }

       ani  = AnimationUtils.loadAnimation(this, effect);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                if(bActive == false){
                    // GONE is set only when the slide-down ends; setting it earlier would cut the
                    // animation off.
                    mRelativeLayout_bottom_menu.setVisibility(View.GONE);
                }
            }
        });

        mRelativeLayout_bottom_menu.startAnimation(ani);
    }

    //토스트 메시지(Toast message) 사용자 정의(Custom)
    public void showCustomToast(String strMsg) {
        //LayoutInflater 객체생성 및 toast_layout과 연결.
        String captionValue = CommonLibHandler.getInstance().g_strAppName;
        // Builds a custom toast from cj_custom_toast with the app icon, the library's app name and
        // strMsg, shown for the long duration.
        LayoutInflater inflater=getLayoutInflater();
        View layout=inflater.inflate(R.layout.cj_custom_toast,(ViewGroup) findViewById(R.id.toast_layout_root));

        // ImageView 설정
        ImageView image=layout.findViewById(R.id.toast_image);
        image.setImageResource(R.drawable.icon);

        TextView title = layout.findViewById(R.id.toast_app_name);
        title.setText(captionValue);

        TextView text =layout.findViewById(R.id.toast_msg);
        text.setText(strMsg);

        // 화면 상단에서 300dp 아래에 표시
        int bottomMargin = MapApiConst.PixelFromDP(getApplicationContext(), 300);

        Toast toast=new Toast(getApplicationContext());
        // With TOP gravity, the y offset is the pixel distance below the top edge.
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, bottomMargin);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * The base class's network callbacks do nothing here, and none of the shown code sends
     * requests through them.
     */
    @Override
    public void  handlingError(String callID, String errorTemp, String originalUrl
            , String responseBody, NetReqOptions option) {

    }

    @Override
    public void requestData(String urlKey, String targetURL
            , DataHandler dataHandler, NetReqOptions option) {

    }

    @Override
    public void responseData(int requestType, String resultCode
            , final String originalUrl, String responseBody, NetReqOptions option) {

    }

    /**
     * Both class ids are 0, and getParameters below returns null.
     */
    @Override
    public int getNextClassId() {
        return 0;
    }

    @Override
    public int getClassId() {
        return 0;
    }

    @Override
    public void addClassId() {

    }

    @Override
    public Parameters getParameters() {
       return null;
    }
}
