/*
 * Bridges a WebView's JavaScript to drawing screens and reports the result back to JavaScript.
 * Each of the two JavaScript-exposed methods parses a JSON request and launches a drawing activity
 * for a result. An image-annotation activity is used when the path names an existing file, and a
 * blank pen activity is used when no path is given (Create only). When either activity returns
 * RESULT_OK, onPluginActivityResult reads the callback name, status, save point and saved image
 * path from the caller's parameter string. If the callback name is a plain dotted identifier, it
 * calls that JavaScript function on the UI thread; bad input leads to a toast instead.
 */
package m.client.library.plugin.drawing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;

import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.control.PluginInterface;
import m.client.android.library.core.utils.ClassManager;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.Utils;
import m.client.android.library.core.view.AbstractActivity;

import org.json.JSONObject;

public class WNInterfaceDrawing extends PluginInterface {

	/**
	 * Each request code is this class's hash code plus a fixed offset, so the three codes differ
	 * from one another; onPluginActivityResult matches only the first two.
	 */
	public static final int ACTY_IMAGEMEMO   = WNInterfaceDrawing.class.hashCode() + 0xff02;  //메모사진
	public static final int ACTY_PENSIGNIMAGE   = WNInterfaceDrawing.class.hashCode() + 0xff03;  //펜서명
	public static final int ACTY_SETTINGS   = WNInterfaceDrawing.class.hashCode() + 0xff04;
	
	/**
	 * These three fields are used only to log version details in onPluginCreate.
	 */
	String version = "2.1.1.12";
	String date = "2021.01.06";
	String name = "Plug-In Drawing";
	
	public WNInterfaceDrawing(AbstractActivity activity, WebView view) {
		super(activity, view);
	}

	@Override
	public void onPluginCreate(Activity activity) {
		Logger.versionInfo(name, version, date);
	}
	
	@Override
	public void onPluginActivityResult(int requestCode, int resultCode, final String data) {

		// A cancelled or failed result, or a request code from elsewhere, ends here without any
		// JavaScript call.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == ACTY_PENSIGNIMAGE || requestCode == ACTY_IMAGEMEMO) {					
				
				// The callback details come from the caller's parameter string, not from the data
				// argument; any missing key reads as null.
				String paramsHashMap = callerObject.getParamsHashMap();
				Parameters parameters = new Parameters(paramsHashMap);
				final String cbFunction = (String) parameters.getParam("CBFUNC");				
				final String cbStatus = (String) parameters.getParam("CBSTATUS");				
				final String cbSave = (String) parameters.getParam("CBSAVE");
				final String cbSavePath = (String) parameters.getParam("CBSAVEIMAGEPATH");
				// The name is spliced unquoted into a javascript: URL, so only identifiers are
				// accepted: "app.onDone" passes, but "alert(1)" fails at the parenthesis and
				// nothing is called.
				if(!isCallbackName(cbFunction)) {
					Log.d("WNInterfaceDrawing", "onPluginActivityResult invalid callback name");
					return;
				}
				// WebView.loadUrl must run on the UI thread, while activity results may arrive on
				// another path.
				callerObject.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONObject jobj = new JSONObject();
						// JSONObject.put with a null value removes the key, so a missing save
						// point or path is simply left out of the object.
						try {
							jobj.put("savePoint", cbSave);
							jobj.put("path", cbSavePath);
						} catch (Exception e) {
						}
						// The status becomes a quoted JavaScript string and jobj an object
						// literal, e.g. callback "done", status "OK" gives
						// javascript:done("OK",{"savePoint":"...","path":"..."});
						webView.loadUrl("javascript:" + cbFunction + "(" + JSONObject.quote(cbStatus) + ","
								+ jobj + ");");
					}
				});
			}
		}	
	}

	private static boolean isCallbackName(String name) {
		// The first character of each dot-separated segment must be a letter, underscore or $, and
		// later characters may be word characters or $; null returns false.
		return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
	}
	

	//페인팅
    @JavascriptInterface
    public void wn2PluginDrawingCreate(String json) {
        try {
    		JSONObject jsobj = new JSONObject(json);
    		Logger.i(json);
    		String path = Utils.getJsonObjectToString(jsobj, "path", null);
    		// getString throws when "callback" or "savePoint" is absent, which sends control to
    		// the catch below and its toast.
    		String callback = jsobj.getString("callback"); //callback name		
    		String savePoint = jsobj.getString("savePoint"); //저장 시점		 
    		// Unset options fall back to PNG, NO, PORT and DEFAULT before being forwarded as
    		// extras.
    		String format ="PNG";
    		if(jsobj.has("format")){
    			format = jsobj.getString("format");
    			Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate format:: "+format);
    		}
	     	String privacy ="NO";
	    	if(jsobj.has("privacy")){
	    		privacy = jsobj.getString("privacy");
	    		Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate privacy:: "+privacy);
	    	}
	     	String orientation ="PORT";
	    	if(jsobj.has("orientation")){
	    		orientation = jsobj.getString("orientation");
	    		Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate orientation:: "+orientation);
	    	}
	     	String userInterfaceType ="DEFAULT";
	    	if(jsobj.has("userInterfaceType")){
	    		userInterfaceType = jsobj.getString("userInterfaceType");
	    		Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate userInterfaceType:: "+userInterfaceType);
	    	}
			
			Intent intent;
			// A non-empty path selects the image activity, but only for an existing file;
			// otherwise a toast is shown and nothing is launched.
			if(path!=null && path.length()>0){
				File file = new File(path); 
				if(file.exists()) {
					Parameters params = new Parameters();
					params.putParam("ORIENT_TYPE", orientation);	
					// The target Activity is looked up by name so other plugins can supply their own
					Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate ImageDrawingActivity:: "+format);
					intent = new Intent(callerObject, ClassManager.getClass(callerObject.getApplicationContext(),"ImageDrawingActivity"));
					intent.putExtra("path", path);	
					intent.putExtra("doneCB", callback);	
					intent.putExtra("savePoint", savePoint);	
					intent.putExtra("format", format);
					intent.putExtra("privacy", privacy);
					intent.putExtra("orientation", orientation);
					intent.putExtra("userInterfaceType", userInterfaceType);
					// Orientation is sent twice: once as a plain extra and once as ORIENT_TYPE
					// inside the PARAMS bundle.
					intent.putExtra("PARAMS", params);
					// The result comes back through onPluginActivityResult under ACTY_IMAGEMEMO.
					callerObject.startActivityForResultFromPlugin(getClass().getName(), intent, ACTY_IMAGEMEMO);
				} else {
					Toast.makeText(callerObject, "file path가 잘못 입력되었습니다!!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate PenDrawingActivity:: "+format);
				// With no path, the pen activity gets neither a path nor PARAMS and reports back
				// under ACTY_PENSIGNIMAGE.
				intent = new Intent(callerObject, ClassManager.getClass(callerObject.getApplicationContext(),"PenDrawingActivity"));
				intent.putExtra("doneCB", callback);	
				intent.putExtra("savePoint", savePoint);	
				intent.putExtra("format", format);
				intent.putExtra("privacy", privacy);
				intent.putExtra("orientation", orientation);
				intent.putExtra("userInterfaceType", userInterfaceType);
				callerObject.startActivityForResultFromPlugin(getClass().getName(), intent, ACTY_PENSIGNIMAGE);
			}
  
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(callerObject, "입력값이 옳바르지 않습니다.", Toast.LENGTH_SHORT).show();
		}
	}
    
	//추가적으로 이미지나 캡춰한 이미지를 그리기
    @JavascriptInterface
    public void wn2PluginDrawingOpen(String json) {
        try {
    		JSONObject jsobj = new JSONObject(json);
    		Logger.i(json);
    		String path = Utils.getJsonObjectToString(jsobj, "path", null);
    		String callback = jsobj.getString("callback"); //callback name		
    		String savePoint = jsobj.getString("savePoint"); //저장 시점		 
    		String format ="PNG";
    		if(jsobj.has("format")){
    			format = jsobj.getString("format");
    			Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate format:: "+format);
    		}
    		String privacy ="NO";
	    	if(jsobj.has("privacy")){
	    		privacy = jsobj.getString("privacy");
	    		Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate privacy:: "+privacy);
	    	}
    		// Unlike Create, this method defaults to landscape.
    		String orientation ="LAND";
	    	if(jsobj.has("orientation")){
	    		orientation = jsobj.getString("orientation");
	    		Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate orientation:: "+orientation);
	    	}
    		String userInterfaceType ="DEFAULT";
	    	if(jsobj.has("userInterfaceType")){
	    		userInterfaceType = jsobj.getString("userInterfaceType");
	    		Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate userInterfaceType:: "+userInterfaceType);
	    	}
    		
			// With no else branch, an empty or absent path returns silently, with no toast and no
			// callback.
			if(path!=null && path.length()>0){
				File file = new File(path); 
				if(file.exists()) {
					Parameters params = new Parameters();
					params.putParam("ORIENT_TYPE", orientation);			
					Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate ImageDrawingActivity:: "+format);
					Intent intent = new Intent(callerObject,
							ClassManager.getClass(callerObject.getApplicationContext(),
									"ImageDrawingActivity"));
					intent.putExtra("path", path);	
					intent.putExtra("doneCB", callback);	
					intent.putExtra("savePoint", savePoint);	
					intent.putExtra("format", format);
					intent.putExtra("privacy", privacy);
					intent.putExtra("orientation", orientation);
					intent.putExtra("userInterfaceType", userInterfaceType);
					intent.putExtra("PARAMS", params);
					callerObject.startActivityForResultFromPlugin(getClass().getName(), intent, ACTY_IMAGEMEMO);
				} else {
					Toast.makeText(callerObject, "file path가 잘못 입력되었습니다!!", Toast.LENGTH_SHORT).show();
				}
			} 
  
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(callerObject, "입력값이 옳바르지 않습니다.", Toast.LENGTH_SHORT).show();
		}
	}
}
