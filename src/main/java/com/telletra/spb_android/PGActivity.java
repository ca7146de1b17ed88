/*
 * Hosts the payment page in the base class's WebView and routes navigations that leave the web:
 * intent: URIs, store links, and URLs whose scheme belongs to a PaymentType. onCreate configures
 * the WebView and fills a scheme-to-PaymentType map. It then loads the page from the PG_URL
 * variable, so checkPaymentUrl and invokePaymentScheme always find the map filled. A payment URL
 * is opened in whatever app claims its scheme. When no app claims it, the store page for that
 * PaymentType's package is opened instead. A back press asks for confirmation before finishing.
 */
package com.telletra.spb_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telletra.spb_android.utills.PaymentType;
import com.telletra.spb_android.webview.SPBWebViewChromClient;
import com.telletra.spb_android.webview.SPBWebViewClient;

import java.net.URISyntaxException;
import java.util.HashMap;

import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.MainActivity;

public class PGActivity extends MainActivity {

	/**
	 * Set to the newest instance at the start of onCreate; nothing in this class clears it.
	 */
	public static Activity _pgActivity;
	/**
	 * Keys are each PaymentType's getScheme() value and are looked up as a URL's scheme plus
	 * SUFFIX_SHCEME. If two types share a scheme, the one later in values() order overwrites the
	 * earlier.
	 */
	private HashMap<String, PaymentType> mMapPaymentScheme;

	/**
	 * Uri.getScheme() returns the scheme without this suffix, so lookups only match map keys that
	 * end with it.
	 */
	private final String SUFFIX_SHCEME = "://";

	private SPBWebViewClient       mWebViewClient = null;
	private SPBWebViewChromClient  mWebViewChromClient = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		_pgActivity = this;

		// Wide viewport with overview mode fits the page's layout width to the screen. JavaScript,
		// DOM storage and script-opened windows are enabled, and the cache, disk files included,
		// is dropped before the first load.
		getCurrentWebView().getSettings().setUseWideViewPort(true);
		getCurrentWebView().getSettings().setLoadWithOverviewMode(true);
		getCurrentWebView().getSettings().setJavaScriptEnabled(true);
		getCurrentWebView().getSettings().setDomStorageEnabled(true);
		getCurrentWebView().clearCache(true);
		getCurrentWebView().getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// The inner client handles intent: and store links only; it has no payment-scheme branch.
		getCurrentWebView().setWebViewClient(new myWebClient());

		// client 등록
		mWebViewChromClient = new SPBWebViewChromClient(this);
		getCurrentWebView().setWebChromeClient(mWebViewChromClient);

		// 결제 스키마 초기화
		mMapPaymentScheme = new HashMap<String, PaymentType>();
		// The map must be filled before any navigation reaches checkPaymentUrl, which reads it
		// without a null check.
		for (PaymentType type : PaymentType.values()) {
			mMapPaymentScheme.put(type.getScheme(), type);
		}

		super.onCreate(savedInstanceState);
		
		// Full screen
		getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The page is loaded only after super.onCreate has run, with the value taken from the
		// library's variable store.
		String pgUrl = CommonLibUtil.getVariable("PG_URL");
		getCurrentWebView().loadUrl(pgUrl);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		PLog.w("URL", "shouldOverrideUrlLoading url : " + url);

		// Every intent: case returns true, even when parsing or launching fails, so the WebView
		// never tries to load the scheme itself.
		if (url.startsWith("intent:")) {
			Intent intent = null;

			try {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				if (intent != null) {
					// Clearing component and selector means the URI cannot name one specific
					// component, and the browsable category limits matching to activities that
					// accept links from a browser.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					startActivity(intent);
				}
			}
			catch (URISyntaxException ex) {
				Log.e("Err", "\uc608\uc678 \ubc1c\uc0dd");
			} catch (ActivityNotFoundException e) {
				//정상적으로 설치되지 않았을 때 처리하는 부분입니다.
				//해당 package가 없으면 package를 설치하는 markeet으로 이동시킨다.
				String packageName = intent.getPackage();
				// 마켓 패키지가 있으면 마켓으로 이동
				if (packageName != null && !packageName.equals("")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + packageName)));
				}
			}
			return true;
		}
		else if (url.startsWith("https://play.google.com/store/apps/details?id=") ||
				 url.startsWith("market://details?id=")) {

			Uri uri = Uri.parse(url);
			String packageName = uri.getQueryParameter("id");
			if ((packageName != null) && !packageName.equals(""))
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + packageName)));
			}

			return true;
		}
		// Anything that is not intent:, not a store link and not a payment scheme falls through to
		// false, and the WebView loads it normally.
		try {
			// 결제 URL인지 체크한다.
			if (checkPaymentUrl(url)) {
				// 결제 수행
				invokePaymentScheme(view.getContext(), url);
				return true;
			}
		} catch (NullPointerException e) {
			Log.e("Err", "\uc608\uc678 \ubc1c\uc0dd");
		}
		return false;
	}
	
	/**
	 * Repeats the activity's intent: and store-link handling for navigations the WebView reports
	 * to this client; every other URL returns false.
	 */
	public class myWebClient extends WebViewClient {
	    @Override
	    public void onPageStarted( WebView view, String url, Bitmap favicon ) {
	        // URL에서 assets 경로의 res/ 부분을 숨긴다
	        url = url.replace("android_asset/res/", "");
	        // Only the argument passed to super is rewritten; the address the WebView actually
	        // loads is unchanged.
	        super.onPageStarted(view, url, favicon);
	    }
	    
	    @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 PLog.w("URL", "shouldOverrideUrlLoading url : " + url);

			if (url.startsWith("intent:")) {
				Intent intent = null;

				try {
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } }
				catch (URISyntaxException ex) {
					Log.e("Err", "\uc608\uc678 \ubc1c\uc0dd");
				} catch (ActivityNotFoundException e) {
					//정상적으로 설치되지 않았을 때 처리하는 부분입니다.
					//해당 package가 없으면 package를 설치하는 markeet으로 이동시킨다.
                    String packageName = intent.getPackage();
                    // 마켓 패키지가 있으면 마켓으로 이동
                    if (packageName != null && !packageName.equals("")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + packageName)));
				}
			    }
                return true;
		    }
			else if (url.startsWith("https://play.google.com/store/apps/details?id=") ||
					 url.startsWith("market://details?id=")) {

			    Uri uri = Uri.parse(url);
			    String packageName = uri.getQueryParameter("id");
			    if ((packageName != null) && !packageName.equals(""))
			    {
			        startActivity(new Intent(Intent.ACTION_VIEW, Uri
			                .parse("market://details?id=" + packageName)));
			    }

			    return true;
			}
        return false;
	}
	    
	    
	}
	
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		
		PLog.d("onPageStarted", "Page Started -> " + url);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		PLog.d("onPageFinished", "Page Finished -> " + url);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
			AlertDialog.Builder builder =	new AlertDialog.Builder(this);
			builder.setTitle("\uc54c\ub9bc")
					.setMessage("\uacb0\uc81c\ub97c \ucde8\uc18c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
			// The positive button finishes the activity. The negative listener is empty, so the
			// dialog just closes and the payment page stays.
			builder.setPositiveButton("\ub124",	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).setNegativeButton("\uacc4\uc18d", 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						
				}
			});			
			builder.show();

		
	
	}
	
	public void toast(String msg, String length) {
		// Calling equals on the literal keeps a null length from throwing. "S", null and any
		// unrecognised value all give a short toast; only "L" gives a long one.
		if ("S".equals(length)) {
    		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    	}
    	else if ("L".equals(length)) {
    		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    	}
    	else {
    		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    	}
	}

	/**
	 * PaymentUrl 여부 확인
	 */
	private boolean checkPaymentUrl(String url) throws NullPointerException {
		PLog.w("PaymentUrl", "checkPaymentUrl(" + url + ")");

		Uri requestUrl = Uri.parse(url);

		return mMapPaymentScheme.containsKey(requestUrl.getScheme() + SUFFIX_SHCEME);
	}
	
	/**
	 * 마켓 실행 스키마 처리
	 */
	private boolean invokeMarketScheme(Context context, String url) {
		
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		
		if (context != null) {
			context.startActivity(intent);
		}
		
		return true;
	}
	
	/**
	 * 결제 실행 스키마 처리
	 */
	private boolean invokePaymentScheme(Context context, String url) {
		// Called only after checkPaymentUrl matched, so the map lookup in the fallback finds a
		// type. The false it returns is ignored, because shouldOverrideUrlLoading returns true
		// itself.
		Uri requestUrl = Uri.parse(url);

		// 은행 어플로 이동
		if (!startActivityWithUri(context, requestUrl)) {
			// 실행할 Activity가 없다면 플레이스토어로 이동한다.
			moveToPlayStore(context, mMapPaymentScheme.get(requestUrl.getScheme() + SUFFIX_SHCEME).getPackageName());
		}

		return false;
	}
	
	/**
	 * Uri를 사용하여 Activity 실행
	 */
	private boolean startActivityWithUri(Context context, Uri uri) {
		boolean returnValue = false;

		// resolveActivity returns null when no installed activity handles the URI, so the method
		// returns false instead of throwing ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		// NEW_TASK allows the launch from a Context that is not an Activity, such as the one taken
		// from the WebView.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// check Activity exist
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
			returnValue = true;
		}

		return returnValue;
	}

	/**
	 * PlayStore로 이동 
	 */
	private void moveToPlayStore(Context context, String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

}
