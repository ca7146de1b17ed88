/*
 * Decides for each navigation whether the WebView loads a URL itself, and tidies up once a page
 * finishes. Either activity reference may be null, and each finished page dismisses whichever
 * one's loading dialog is showing.
 */
package com.telletra.spb_android.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telletra.spb_android.R;
import com.telletra.spb_android.activity.MainActivity;
import com.telletra.spb_android.activity.SPBOtherWebViewActivity;

import java.net.URISyntaxException;

/**
 * 앱 웹뷰(MainActivity) 와 팝업 웹뷰(SPBOtherWebViewActivity) 공용 WebViewClient.
 * 로딩 다이얼로그를 닫고, 확인 후 메인으로 이동한 경우 히스토리를 지우며, http(s) 이외의 스킴은 앱으로 넘긴다.
 */
public class SPBWebViewClient extends WebViewClient {
	private final String TAG = SPBWebViewClient.class.getSimpleName();

	private final MainActivity mMain;
	private final SPBOtherWebViewActivity mOther;

	public SPBWebViewClient(MainActivity main, SPBOtherWebViewActivity other, WebView view) {
		mMain = main;
		mOther = other;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load web URLs itself. Any other scheme, such as tel: or
		// intent:, is parsed with URI_INTENT_SCHEME and started as an activity, and returning true
		// stops the WebView from loading it.
		if (url.startsWith("http:") || url.startsWith("https:")) {
			return false;
		}
		try {
			view.getContext().startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
		} catch (URISyntaxException | ActivityNotFoundException e) {
			Log.e(TAG, "no app for " + url);
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// A tag value of "on" is a one-shot request. It is cleared first, so only this finished
		// load erases history, leaving the new page as the only entry.
		if ("on".equals(view.getTag(R.string.str_clearhistory_on))) {
			view.setTag(R.string.str_clearhistory_on, null);
			view.clearHistory();
		}
		if (mOther != null && mOther.mDialog != null && mOther.mDialog.isShowing()) {
			mOther.mDialog.dismiss();
		}
		if (mMain != null && mMain.mDialog != null && mMain.mDialog.isShowing()) {
			mMain.mDialog.dismiss();
		}
	}
}
