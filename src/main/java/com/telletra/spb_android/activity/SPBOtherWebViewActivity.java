/*
 * Shows a page in a WebView and records how it was closed in the static mWebviewResultJSON, which
 * outlives the activity instance. onCreate reads the "url" and "title" extras and sets cookies,
 * then setContents wires the clients. An "intmoney:" URL is handed to another app, or to its store
 * listing when that app is missing, and the screen closes at once. Any other URL is loaded with a
 * progress dialog and a JavaScript bridge named "android". The page ends the screen through the
 * bridge: closeWebviewPopup stores its "data" with success "0", while closePopWebView and the back
 * key store success "2".
 */
package com.telletra.spb_android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telletra.spb_android.R;
import com.telletra.spb_android.network.ConfigURL;
import com.telletra.spb_android.utills.WebViewUtils;
import com.telletra.spb_android.webview.SPBWebViewChromClient;
import com.telletra.spb_android.webview.SPBWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class SPBOtherWebViewActivity extends Activity {
	/**
	 * Static result of the last close: {"success":"2"} for a cancel, {"data":...,"success":"0"}
	 * for a page result, or null when the page sent no data or building the JSON failed.
	 */
	public static JSONObject mWebviewResultJSON = null;
	/**
	 * Static, so it keeps the title from the most recent onCreate, even after this instance is
	 * gone.
	 */
	public static String mTitleStr = null;
	private WebView mWebView = null;
	private SPBWebViewClient mWebViewClient = null;
	private SPBWebViewChromClient mWebViewChromClient = null;
    private String mUrlStr = null;
	public ProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_webview);
		
		// Cookies are set before setContents loads any URL, so the first request already carries
		// them.
		mWebView = findViewById(R.id.webview);
		// 쿠키 삽입
		WebViewUtils.getInstance().setCookie(this, mWebView);
		
		Intent mIntent = this.getIntent();
		mUrlStr = mIntent.getStringExtra("url");
		mTitleStr= mIntent.getStringExtra("title");
		
		setContents();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// The back key gives the same result as closeView: success "2" with no data.
		mWebviewResultJSON = null;
		mWebviewResultJSON = new JSONObject();
		try {
			mWebviewResultJSON.put("success", "2");
		} catch (JSONException e) {
			Log.e("Err", "예외 발생");
			mWebviewResultJSON = null;
		}
		finish();
	}
	
	/**************************************************************************
     *
     *  Private Methods. 
     *  
     **************************************************************************/
	/**
     * 초기화 함수
     */
	private void setContents()
	{
		mWebViewClient = new SPBWebViewClient(null, this, mWebView);
		mWebViewChromClient = new SPBWebViewChromClient(this);
		
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebViewChromClient);
		
		// WebView 설정
		WebViewUtils.getInstance().initWebViewSetting(mWebView);
		
		// An "intmoney:" URL is never loaded in the WebView; it is passed to the system as an
		// ACTION_VIEW intent.
		if(mUrlStr != null && mUrlStr.startsWith("intmoney:")){
			if(!isExistApp(this, "com.tmoney.inapp")){
        		Uri uri = Uri.parse("market://details?id=com.tmoney.inapp");
						
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
        	} else {
        		Uri uri = Uri.parse(mUrlStr);
						
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
        	}
			// The screen closes right after handing off, and the return skips the progress dialog,
			// the bridge and the page load.
			finish();
			return;
		}
		
		mDialog = ProgressDialog.show(this, "", "로딩중입니다.", true);
		// Pages reach these methods as window.android.closeWebviewPopup(json) and
		// window.android.closePopWebView().
		mWebView.addJavascriptInterface(new AndroidBridge(), "android");
		// A null or empty URL falls back to main.do under ConfigURL.DEFULT_URL.
		if(mUrlStr == null || mUrlStr.equals("")){
			mWebView.loadUrl(ConfigURL.DEFULT_URL + "main.do");
		} else {
			mWebView.loadUrl(mUrlStr);
		}
	}
	
	/**
	 * Counts only non-system apps: it returns true only when the package name matches and
	 * FLAG_SYSTEM is clear, so a copy of the package installed as a system app counts as missing.
	 */
	private boolean isExistApp(Context mContext, String packageNm){
		List<ApplicationInfo> installedApps = mContext.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	 
	    for (ApplicationInfo app : installedApps) {
	    	if(((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && app.packageName.equals(packageNm)){
	    		return true;
	    	}
	    }
	    
		return false;
	}
	
	/**
	 * Expects JSON such as {"data":"abc"}, which becomes {"data":"abc","success":"0"}. Malformed
	 * JSON or a missing "data" key leaves dataStr null, so the result is set to null before the
	 * activity finishes.
	 */
	private void saveToFinish(String jsonStr){
		String dataStr = null;
		
		try {
			JSONObject mJSON = new JSONObject(jsonStr);
			dataStr = mJSON.getString("data");
		} catch (JSONException e) {
			Log.e("Err", "예외 발생");
		}
		
		mWebviewResultJSON = null;
		mWebviewResultJSON = new JSONObject();
		
		try {
			if(dataStr == null) {
				mWebviewResultJSON = null;
				this.finish();
				return;
			}
			
			mWebviewResultJSON.put("data", dataStr);
			mWebviewResultJSON.put("success", "0");
		} catch (JSONException e) {
			Log.e("Err", "예외 발생");
			mWebviewResultJSON = null;
		}
		
		this.finish();
	}
	
	private void closeView(){
		mWebviewResultJSON = null;
		mWebviewResultJSON = new JSONObject();
		
		try {
			mWebviewResultJSON.put("success", "2");
		} catch (JSONException e) {
			Log.e("Err", "예외 발생");
			mWebviewResultJSON = null;
		}
		
		this.finish();
	}
	
	/**************************************************************************
     *
     *  Inner Classes. 
     *  
     **************************************************************************/
	// Android JavaScript를 이용한 interface 구현
    private class AndroidBridge {
    	/**
    	 * Methods marked JavascriptInterface are called on a WebView background thread, not on the
    	 * UI thread.
    	 */
    	@JavascriptInterface
        public void closeWebviewPopup(final String data) {
    		saveToFinish(data);
        } 
    	
    	@JavascriptInterface
        public void closePopWebView() {
    		closeView();
        } 
    }

}
