/*
 * Replaces the WebView's JavaScript alert and confirm dialogs with the app's own AlertDialogs,
 * which cannot be cancelled and are built for the given Activity. Every path answers the JsResult,
 * either from a button or immediately when the Activity is gone or the dialog cannot be shown.
 * This matters because returning true leaves the page's script waiting until the result is
 * answered. Confirming while on a host in ARR_BLOCK_HOST also loads the main page.
 */
package com.telletra.spb_android.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telletra.spb_android.R;
import com.telletra.spb_android.network.ConfigURL;

/**
 * JS alert / confirm 을 기본 대화상자 대신 앱의 AlertDialog 로 표시한다.
 */
public class SPBWebViewChromClient extends WebChromeClient {

	private final String TAG = SPBWebViewChromClient.class.getSimpleName();

	private Activity mActivity;
	/**
	 * 제로페이 호스트 : onJsConfirm 확인 시 메인 페이지로 이동
	 */
	private static final String HOST_ZERO_PAY = "pg.kftcvan.or.kr";
	private static final String HOST_ZERO_PAY_TEST = "test.kftcvan.or.kr:18904";
	/**
	 * These are the hosts checked by isBackPressBlockPage, compared case-insensitively against
	 * Uri.getHost().
	 */
	private static String[] ARR_BLOCK_HOST = {HOST_ZERO_PAY, HOST_ZERO_PAY_TEST};

	public SPBWebViewChromClient(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		Log.d(TAG, "view.getUrl().toString() =["+view.getUrl()+"]");
		Log.d(TAG, "view.getOriginUrl().toString() =["+view.getOriginalUrl()+"]");
		try {
		if (isActivityAlive()) {
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setMessage(message);
			b.setTitle(R.string.alert_title);
			b.setIcon(R.drawable.icon);
			// Because the dialog cannot be cancelled, OK is the only way to close it, so the alert
			// is always confirmed.
			b.setCancelable(false);
			b.setPositiveButton("    "
				+ view.getContext().getResources().getString(R.string.alert_ok)
				+ "    ", (dialog, which) -> result.confirm());
			b.create();
			b.show();
		} else result.confirm();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
			// The window token is no longer valid, so the alert is confirmed anyway to release the
			// waiting script.
			result.confirm();
		}
		return true;
	}

	private boolean isActivityAlive() {
		// A null Activity counts as not alive, so no dialog is shown and the script is answered at
		// once.
		return mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed();
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		try {
		if (isActivityAlive()) {
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setMessage(message);
			b.setTitle(R.string.alert_title);
			b.setIcon(R.drawable.icon);
			b.setCancelable(false);

			b.setPositiveButton("    "
				+ view.getContext().getResources().getString(R.string.alert_ok)
				+ "    ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
					// The WebView's URL is checked after confirming. On a listed host the main
					// page is loaded and the view is tagged "on" under
					// R.string.str_clearhistory_on.
					if (isBackPressBlockPage(view.getUrl())) {
						moveToMainUrl(view);
						view.setTag(R.string.str_clearhistory_on, "on");
					}
				}
			});

			b.setNegativeButton("    "
				+ view.getContext().getResources().getString(R.string.alert_close)
				+ "    ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			b.create();
			b.show();
		} else result.cancel();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
			// As when the Activity is gone, the script is answered with cancel, so confirm()
			// returns false in the page.
			result.cancel();
		}
		return true;
	}

	private void moveToMainUrl(WebView view) {
		view.loadUrl(ConfigURL.DEFULT_URL + "main.do");
	}

	/**
	 * 뒤로가기 처리 필요한 주소일 경우 true 리턴
	 * @param urlAdd
	 * @return boolean
	 */
	public boolean isBackPressBlockPage(String urlAdd) {
		Log.w(TAG, "isBackPressBlockPage(" + urlAdd + ")");
		boolean flag = false;
		// For example, a URL whose host is HOST_ZERO_PAY in upper case matches ignoring case and
		// gives true. A URL with no host yields null, which matches nothing, so the result is
		// false.
		Uri uri = Uri.parse(urlAdd);
		Log.w(TAG, "isBackPressBlockPage( uri.getHost() = " + uri.getHost() + ")");
		for (String host : ARR_BLOCK_HOST) {
			if (host.equalsIgnoreCase(uri.getHost())) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}

	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// Every console message is logged at error level with its level and source, whatever that
		// level is, then passed on to the default handling.
		Log.e(TAG,"CONSOLE===\n"+consoleMessage.message()+"\n"+consoleMessage.messageLevel()+"\n"+consoleMessage.sourceId());
		return super.onConsoleMessage(consoleMessage);
	}
}
