/*
 * Exposes a current-position lookup to WebView JavaScript. The JavaScript call builds a
 * MyLocationManager from its JSON, starts a lookup and returns a status object at once. When the
 * activity started with ACTY_LOCATION returns, the Intent-based result handler checks the GPS
 * provider. It then either repeats the lookup or calls notUseGpsCallback on the same stored
 * manager, so the JavaScript call must come first.
 */
package m.client.library.plugin.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import m.client.android.library.core.control.PluginInterface;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.AbstractActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WNInterfaceLocation extends PluginInterface {
	
	public static final int ACTY_LOCATION   = WNInterfaceLocation.class.hashCode() + 0xff01;  //위치정보 
	
	String version = "version [ 2.0.0.8 ]";
	String date    = "release_date\t[ 2020.01.22 ]";
	String name    = "name\t[ Plug-In Location ]";
	
	/**
	 * This field is shared by the JavaScript call and the result handler; it is null until the
	 * first call and is replaced on each call.
	 */
	private MyLocationManager locationManager = null;
	
	public WNInterfaceLocation(AbstractActivity activity, WebView view) {		
		super(activity, view);
	}

	@Override
	public void onPluginCreate(Activity activity) {
		Logger.w("==================================\n" + name + "\n" + version + "\n" + date);
	}
	
	@Override
	public void onPluginActivityResult(int requestCode, int resultCode, String data) {
		// The String-data result variant only logs the request code.
		Logger.e(requestCode + "");
	}

 	@Override
	public void onPluginActivityResult(int requestCode, int resultCode, Intent data) {
		super.onPluginActivityResult(requestCode, resultCode, data);
		// The result code is not checked; only the GPS provider state decides what happens next.
		if(requestCode == ACTY_LOCATION) {

			LocationManager locationMgr = (LocationManager)callerObject.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if(isGPSEnabled) {
				locationManager.getCurrentPosition();
			} else {
				locationManager.notUseGpsCallback();
			}
		}
	}

	//위치정보 받아오기
	@JavascriptInterface
	public String wn2PluginLocationGetCurrentPosition(String json) {
		PLog.i("MyLocationManager", "MyLocationManager jsonData:: " + json);
		JSONObject jobj = new JSONObject();
		try {
			locationManager = new MyLocationManager(callerObject, webView, json, this);
			locationManager.getCurrentPosition();

			jobj.put("status", "SUCCESS");
			
		} catch (JSONException e1) {
			try {
				jobj.put("status", "FAIL");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jobj.toString();
	}
}
