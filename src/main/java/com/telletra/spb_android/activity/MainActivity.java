/*
 * Hosts the app's main web view and connects its page to native features. onCreate reads the
 * launch URL and push flag. setContents then configures mWebView, its clients and cookies, and
 * exposes the AndroidBridge object to JavaScript as "android" before loading the page. Bridge
 * calls from the page start QR scans, location fixes, Bluetooth locker commands through
 * BLEManager, social login, file picking and sub web view screens, and each result returns to the
 * page through an mWebView evalJS or invoke method. Shared fields link these steps: mUser holds
 * the login data later served to BLEManager as its parameters, while mScanPage, mOtherWebviewPage,
 * mReturnFnc and the two file callbacks tie a launched screen to the handling of its result.
 */
package com.telletra.spb_android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.telletra.spb_android.R;
import com.telletra.spb_android.model.UserInfo;
import com.telletra.spb_android.sns.ISnsCallback;
import com.telletra.spb_android.sns.SNSType;
import com.telletra.spb_android.sns.SnsManager;
import com.telletra.spb_android.utills.CommonUtil;
import com.telletra.spb_android.utills.NetworkStatus;
import com.telletra.spb_android.utills.PermissionUtil;
import com.telletra.spb_android.utills.SPBPref;
import com.telletra.spb_android.utills.UrlUtils;
import com.telletra.spb_android.utills.WebViewUtils;
import com.telletra.spb_android.view.TutorialPopup;
import com.telletra.spb_android.webview.SHWebView;
import com.telletra.spb_android.webview.SPBWebViewChromClient;
import com.telletra.spb_android.webview.SPBWebViewClient;
import com.google.zxing.client.android.CaptureActivity4;
import com.google.zxing.client.android.integration.IntentIntegrator;
import com.google.zxing.client.android.integration.IntentResult;

import io.imqa.mpm.IMQAMpmAgent;
import io.imqa.mpm.network.webview.WebviewInterface;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.briteren.lib.shbluetooth.bluetooth.BLEManager;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.CMDType;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.ICmdResponse;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.IUIResponseListener;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.LockerCommandDAO;
import kr.co.briteren.lib.shbluetooth.bluetooth.listener.IBluetoothListener;
import kr.co.briteren.lib.shbluetooth.bluetooth.model.BleParam;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.ShowPopup;

import m.client.android.library.core.utils.CommonLibUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements IBluetoothListener  {
	
	private final static String TAG = "MainActivity";
	
	/**
	 * Minimum time in milliseconds between location updates, passed to requestLocationUpdates
	 * together with a minimum distance of 1 metre.
	 */
	private final int LOCATION_UPDATE_TERM = 1000;
    /**
     * Last reported coordinates, static so every instance shares them; gpsOn clears them to empty
     * strings and nativeLocationListener fills them from the first accepted fix.
     */
    public static String g_LatitudeString = "0";
    public static String g_LongitudeString = "0";

	/**
	 * These request codes come back in onRequestPermissionsResult and onActivityResult, so they
	 * must stay distinct from each other, from INPUT_FILE_REQUEST_CODE and from the scan code, or
	 * a result would reach the wrong case.
	 */
	private final int						REQ_CODE_PERMISSION_LOCATION = 10001;           // GPS 권한
	private final int 						REQ_CODE_PERMISSION_CAMERA   = 10002;            // 카메라 권한
	private final int 						REQUEST_ENABLE_BT			 = 10003;            // 블루투스 권한
	private final String[] 					PERMISSION_LIST_LOCATION 	 	 = {Manifest.permission.ACCESS_FINE_LOCATION};	// GPS 권한리스트
	private final String[] 					PERMISSION_LIST_CAMERA 		    = {Manifest.permission.CAMERA};	// 카메라 권한리스트
	
	private static final int REQUSET_CODE_SCAN_BARCODE = IntentIntegrator.REQUEST_CODE;
	private static final int INPUT_FILE_REQUEST_CODE = 2833;
	private SHWebView mWebView=null;
	private SPBWebViewClient mWebViewClient=null;
	private SPBWebViewChromClient mWebViewChromClient=null;

	/**
	 * Pending answers for the page's file input: the Uri[] form comes from onShowFileChooser and
	 * the single-Uri form from openFileChooser; each is answered with a result or null and then
	 * cleared.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Path of the temporary camera file, kept with a "file:" prefix so getResultUri can parse it
	 * when the camera returns no data.
	 */
	private String mCameraPhotoPath;
	private static String TYPE_IMAGE = "image/*";
	private UserInfo mUser;

	/**
	 * Name handed to mWebView.invokeWebviewResult when the sub web view started by
	 * startOtherWebViewActivity closes; read from the "returnFnc" key.
	 */
	private String mReturnFnc="";


	public ProgressDialog mDialog;

	private String mUrlStr=null;

	private String mPush=null;

	/**
	 * Set while the scan activity is open so repeated scanQR calls do not launch it twice; cleared
	 * when its result arrives.
	 */
	public boolean mScanPage=false;
	/**
	 * Set when a sub web view is launched; onResume uses it to report back once and then clears
	 * it.
	 */
	public boolean mOtherWebviewPage=false;

	private AlertDialog mGpsPopup = null;
	private LocationManager m_gpsLocationManagr = null;
	private LocationManager m_networkLocationManagr	= null;

	private BLEManager bleMgr;
	private AlertDialog dlg;

	private AlertDialog mAlert = null;

	private String APPIRON_AUTHCHECK_URL = "http://www.appserver.example:9093/appiron-inspect/authCheck.call";
	private TutorialPopup dialog;

	private SNSType mCurrentSnsType;

	private LinearLayout llSnsLogin;
	/**
	 * Created on the first invokeSnsLogin call and reused afterwards; being static, it is shared
	 * by every instance of this activity.
	 */
	private static Handler mSnsHandler;
	private String mCouponTime;

	// 액티비티가 처음 생성될 때 실행되는 함수
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// SPBPref is initialised before setContents so every later preference read or write finds
		// it ready.
		IMQAMpmAgent.getInstance().startRender(this, "onResume");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SPBPref.getInstance().init(getApplicationContext());

		Intent intent = getIntent();
		mUrlStr = intent.getStringExtra("url");
		mPush = intent.getStringExtra("push");

		// A launch whose "push" extra equals "push", compared without case, skips the network
		// check; any other value, or none, runs it.
		if (!"push".equalsIgnoreCase(mPush)) {
			networkCheck();
		}

		setContents();

	}

	private void checkTutorial() {
		// The flag is saved before the tutorial starts, so it is shown at most once even if the
		// user leaves it early.
		boolean isTutorialRead = SPBPref.getInstance().isTutorialRead();
		if (!isTutorialRead) {
			SPBPref.getInstance().setTutorialRead(true);
			startTutorial();
		}
	}

	private void startTutorial() {
		Intent intent = new Intent(getBaseContext(), TutorialActivity.class);
		startActivity(intent);
	}

	public void showTutorialDialog() {
		// A new popup is built only when none exists or the last one is closed, so repeated calls
		// do not stack two dialogs.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new TutorialPopup(MainActivity.this);
			// dismiss 이벤트 리스너 등록
			dialog.setOnDismissListener(dialogInterface -> {

			});
			dialog.show();
		}

	}

	private void testSnsLogin() {
		AndroidBridge bridge = new AndroidBridge();
		bridge.invokeSnsLogin(SNSType.KAKAO.ordinal());
	}

	private void initSnsContents() {
		// The SNS section is hidden in both branches; only the manager setup depends on
		// isUsingSns, and a NullPointerException during setup is logged instead of stopping the
		// activity.
		llSnsLogin = findViewById(R.id.ll_sns_section);

		if(SnsManager.isUsingSns) {
			llSnsLogin.setVisibility(View.GONE);

			try {
				SnsManager.getInstance(this).initialize(getApplication());
				SnsManager.getInstance(this).initOnActivity(this);
			} catch (NullPointerException ex) {
				Log.e("Err", "예외 발생");
			}
		} else {
			llSnsLogin.setVisibility(View.GONE);
		}

	}



	private void initBleManager() {
		// Created lazily on the first locker command and kept for the activity's lifetime; onPause
		// and onDestroy forward to it only when it exists.
		if(bleMgr==null) {
			bleMgr = new BLEManager(this);
			bleMgr.initialized(this);
		}

	}

	private void initLockerCommandListener() {
		// Locker 명령 실행 리스너
		LockerCommandDAO.getInstance().setResponseListener(new IUIResponseListener() {
			@Override
			public void lockOccurError(String err) {
				Log.e(TAG, "lockOccurError(" + err + ")");
			}

			@Override
			public void showToastForTest(String msg) {
				SHLog.d(TAG, "showToastForTest(" + msg + ")");
			}
		});

		// Locker command responses are handed to bleMgr for parsing, so bleMgr must already exist
		// when a response arrives.
		LockerCommandDAO.getInstance().setCmdResponseListener(new ICmdResponse() {
			@Override
			public void onCmdResponse(CMDType cmdType, JSONObject resJsonData) {
				bleMgr.parseLockerResponse(cmdType, resJsonData);
			}
		});
	}

	private void evalBleScanFinish(boolean isOk, String loginId) {
		mWebView.evalJSBleScanFinish(isOk, loginId);
	}

	private void evalLockerResponse(JSONObject resultObj) {
		mWebView.evalJSLockerResponse(resultObj);
	}

	private void evalRentStatusUpdate(JSONObject resultObj, IBluetoothListener.ILockerStatusListener mLockerRspListener) {
		// onCurrentCommand runs only after the page has evaluated the status update script; a null
		// listener means no follow-up.
		mWebView.evalJSRentStatusUpdate(resultObj, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				if(mLockerRspListener!=null) {
					mLockerRspListener.onCurrentCommand();
				}
			}
		});
	}

	// 권한 거부 팝업
	private void initPermissionAlertDialog() {
		// 팝업창 모달리스만 띄우도록
		if(dlg==null) {
			// Built only once, so later calls keep the existing dialog. The positive button
			// retries starting location updates and the negative button closes the activity.
			dlg = ShowPopup.showAlertDialog(this,
					"권한 설정을 하지 않으시면\n사용이 불가합니다.",
					"설정하기",
					"닫기",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface alrDialog, int whichBtn) {
							requestLocationPermission();
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface alrDialog, int whichBtn) {
							SHLog.d(TAG, "Dialog onClick()");
							MainActivity.this.finish();
						}
					});
		}

	}

	// 액티비티가 포그라운드 상태로 실행될 때 실행
	@Override
	protected void onResume() {
		super.onResume();
		// Runs only after a sub web view opened by startOtherWebViewActivity; the flag is cleared
		// first so the page's return function is invoked once per launch.
		if(mOtherWebviewPage) {
			mOtherWebviewPage=false;
			mWebView.invokeWebviewResult(mReturnFnc);
		}

		mWebView.getSettings().setJavaScriptEnabled(true);
	}

	// 액티비티가 시작되기 전, 비어있는 액티비티가 되었을 때 실행
	@Override
	protected void onStart() {
		super.onStart();
	}

	// 액티비티가 백그라운드 상태로 돌아갈 때 실행
	@Override
	protected void onPause() {
		super.onPause();
		if(bleMgr!=null) bleMgr.onPause();
	}


	@Override
	public void onBackPressed() {
		backEvent();

	}

	private void backEvent() {
		// Bridge calls arrive off the UI thread, so the WebView is touched only inside
		// runOnUiThread. Location updates are stopped first. On a page the chrome client marks as
		// back-press blocked the key does nothing; otherwise the WebView goes back in history or,
		// with no history left, the activity finishes.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gpsOff();
				Log.w(TAG, "mWebView.getOriginalUrl() = "+mWebView.getOriginalUrl());
				if(mWebViewChromClient.isBackPressBlockPage(mWebView.getUrl())) {

				} else {
					if(mWebView.canGoBack()) {

						mWebView.goBack();
					} else {

						finish();
					}
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Location updates are removed before teardown so the listener stops receiving fixes; a
		// NullPointerException from the SNS manager is logged and reported to Crashlytics rather
		// than thrown.
		gpsOff();
		super.onDestroy();
		if(bleMgr!=null) bleMgr.onDestroy();

		try {
			SnsManager.getInstance(this).onDestory();
		} catch(NullPointerException ex) {
			Log.e("Err", "예외 발생");
			Crashlytics.logException(ex);
		}
	}

	/**
	 * 네트워크 상태 체크
	 */
	private void networkCheck() {
		NetworkStatus.getNetworkConnected(MainActivity.this);
	}

	private void createCookie(String url) {
	    // The cookie is set for the exact URL that is about to load, so it is in place for the
	    // first request.
	    String cookieString = "WL_PCID=1234"
	            + "; expires=" + (new Date(2100, 1, 1)).toGMTString();

		CookieManager.getInstance().setCookie(url, cookieString);
	}

	private void setContents() {
		// The WebView and its clients are configured before any load, and the bridge is added
		// before loadUrl so the page sees the "android" object on its first load.
		mWebView = findViewById(R.id.webview);
		mWebView.setActivity(this);
		mWebViewClient = new SPBWebViewClient(this, null, mWebView);
		mWebViewChromClient = new SPBWebViewChromClient(this){
			// Single-Uri entry point with no accept type: it opens the content picker directly,
			// without a camera option.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType(TYPE_IMAGE);
				startActivityForResult(i, INPUT_FILE_REQUEST_CODE);
			}
			
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				// Delegates with an empty capture value, which ends in imageChooser.
				openFileChooser(uploadMsg, acceptType, "");
			}

			@Override
			public boolean onShowFileChooser(
					WebView webView, ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				
				System.out.println("WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");

				// An earlier request still waiting is answered with null, closing it before the
				// new callback replaces it.
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;

				imageChooser();
				// Returning true tells the WebView that this client will answer filePathCallback
				// later, which onActivityResult does.
				return true;
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				Log.d(getClass().getName(), "openFileChooser : "+acceptType+"/"+capture);
				mUploadMessage = uploadMsg;
				imageChooser();
			}

			private void imageChooser() {
				//카메라 intent
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// The camera option is offered only when an app handles ACTION_IMAGE_CAPTURE and
				// the temporary file was created; otherwise captureIntent becomes null and the
				// chooser shows the album picker alone.
				if (captureIntent.resolveActivity(getPackageManager()) != null) {
					// Create the File where the photo should go
					File photoFile = null;
					try {
						photoFile = createImageFile();
						captureIntent.putExtra("PhotoPath", mCameraPhotoPath);
					} catch (IOException ex) {
						// Error occurred while creating the File
						Log.e(getClass().getName(), "Unable to create Image File", ex);
					}

					// Continue only if the File was successfully created
					if (photoFile != null) {
						// Stored with a "file:" prefix so Uri.parse in getResultUri yields a file
						// URI when the camera returns no data string.
						mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
						captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(photoFile));
					} else {
						captureIntent = null;
					}
				}

				//앨범 intent
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType(TYPE_IMAGE);

				//앨범을 선택하지 않고, 카메라를 선택한 경우
				Intent[] intentArray = captureIntent != null ? new Intent[]{captureIntent}
						: new Intent[0];

				//선택창 chooser intent
				Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
				// The album picker is the chooser's main intent and the camera intent, when
				// present, is an extra initial option; either result arrives under
				// INPUT_FILE_REQUEST_CODE.
				chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
				chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

				startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
			}
			
		};


		// The monitoring agent's interface is exposed to the page as "ImqaBridge", alongside the
		// "android" bridge added further down.
		WebviewInterface imqaInterface = new WebviewInterface();
		mWebView.addJavascriptInterface(imqaInterface, "ImqaBridge");


		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebViewChromClient);
		
		String userAgent = mWebView.getSettings().getUserAgentString();
		// The suffix is appended to the default user agent directly, with no separating space.
		mWebView.getSettings().setUserAgentString(userAgent + "eSeoulAppSPB_BRITEREN_APP");

		WebViewUtils.getInstance().initWebViewSetting(mWebView);
		WebViewUtils.getInstance().setCookie(MainActivity.this, mWebView);

		String loadUrl = null;
		String pgUrl = CommonLibUtil.getVariable("PG_URL");
		// The launch URL is used only when it is non-empty, uses http or https, and has the same
		// host as PG_URL. For example, a link on another host or one with a non-web scheme falls
		// back to PG_URL.
		if(mUrlStr!=null && mUrlStr.length()>0 && isAppHostUrl(mUrlStr, pgUrl)) {
			loadUrl = mUrlStr;
		} else {
			loadUrl = pgUrl;
		}
		// The OS type parameter is added before the cookie is created, so the cookie and the load
		// use the same final URL.
		String finalUrl = UrlUtils.checkAndAppendOsTypeParam(loadUrl);
		createCookie(finalUrl);
		mWebView.addJavascriptInterface(new AndroidBridge(), "android");
		initSnsContents();
		// The loading dialog is shown right before the load and closes itself after the default
		// timeout unless the page hides it sooner.
		initAndshowDialog();
		mWebView.loadUrl(finalUrl);

	}

	private boolean isAppHostUrl(String url, String baseUrl) {
		// The host match ignores case, and the port and path are not compared. A null host, as for
		// a mailto: or relative URL, returns false.
		if (url == null || baseUrl == null) return false;
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		String host = target.getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(baseUrl).getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	private void moveToQRScanActivity() {
		SHLog.d(TAG, "moveToQRScanActivity()");
		// The scanner opens only when the camera permission check passes; if it fails, a later
		// grant reaching onRequestPermissionsResult calls this method again.
		if (PermissionUtil.getInstance().check(this, PERMISSION_LIST_CAMERA, REQ_CODE_PERMISSION_CAMERA)) {
			if (!mScanPage) {
				mScanPage = true;
				startActivityForResult(new Intent(this, CaptureActivity4.class), REQUSET_CODE_SCAN_BARCODE);
			}
		}
	}

	// 서브 액티비티에서 setResult 를 사용해 부른 값을 메인액티비티에서 받을 때 호출되는 함수
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		/*
		* - 자전거 반납 QR코드 결과값이 넘어오는 부분  하나로 통일
		* - IN_B_DIRECT_INPUT Flag 처리
		* */
		switch (requestCode) {
			// Only the file-input and Bluetooth-enable cases break out of the switch and reach the
			// file callback handling below; the scan and default cases return.
			case INPUT_FILE_REQUEST_CODE:
				break;
			case REQUEST_ENABLE_BT:
				// A cancelled enable request is reported to the page as a failed scan with no
				// login id; on success BLEManager resumes pairing.
				if (resultCode == Activity.RESULT_CANCELED) {
					// Bluetooth가 활성화 되지 않은 경우
					showToast(R.string.str_please_enable_bluetooth);
					evalBleScanFinish(false, null);
				} else if (resultCode == Activity.RESULT_OK) {
					bleMgr.invokeParingOnEnableResult();

				}
				break;
			case REQUSET_CODE_SCAN_BARCODE:
				// The guard is reset first so a later scanQR can open the scanner again whatever
				// the result. The IN_B_DIRECT_INPUT extra, false by default, picks which page
				// callback gets the contents; a missing intent or unparsed result reports failure.
				mScanPage = false;
				if (intent != null) {
					IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
					if (scanResult != null) {
						boolean isDirectInput = intent.getBooleanExtra("IN_B_DIRECT_INPUT", false);
						Log.d(TAG, "result = " + scanResult.getContents()+ ", isDirect = "+ (isDirectInput?"Y":"N") );
						if(isDirectInput) {
							mWebView.evalJSScanInfoDirectSuccess(scanResult.getContents());
						} else {
							mWebView.evalJSScanInfoSuccess(scanResult.getContents());
						}
						return;
					}
				}
				mWebView.evalJSScanInfoFail();
				return;
			// Any other request code goes to the SNS manager when social login is on and a
			// provider was chosen. Afterwards any pending file callbacks are answered with null
			// and cleared.
			default:
				// 소셜로그인 Callback 동작 미 사용 시 하단 부분 전체 블럭 처리 바람.
				if(SnsManager.isUsingSns && mCurrentSnsType != null) {
					try {
						SnsManager.getInstance(this).onActivityResult(mCurrentSnsType, requestCode, resultCode, intent);
					} catch (NullPointerException ex) {
						Log.e("Err", "예외 발생");
						Crashlytics.logException(ex);
					}
				}
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mFilePathCallback = null;
				mUploadMessage = null;
				super.onActivityResult(requestCode, resultCode, intent);
				return;
		}

		// With no pending Uri[] callback there is nothing to deliver.
		if (null == mFilePathCallback) {
			super.onActivityResult(requestCode, resultCode, intent);
			return;
		}

		// A cancelled picker, or one with no data and no camera path, answers the callback with
		// null; otherwise the single URI is wrapped in a one-element array. The callback is
		// cleared on both paths so onShowFileChooser starts fresh.
		Uri result = resultCode == Activity.RESULT_OK ? getResultUri(intent) : null;
		if (result == null) {
			Log.e(TAG, "occur error !!");
			mFilePathCallback.onReceiveValue(null);
			mFilePathCallback = null;
			return;
		}

		Uri[] uris = new Uri[] {
				result
		};

		mFilePathCallback.onReceiveValue(uris);
		mFilePathCallback = null;
	}

	private boolean gpsOn() {
		// Earlier updates are removed and the coordinates cleared before starting, so a value from
		// an earlier request is not reused. Returns true only when a provider is on and the start
		// was attempted. With providers off it shows the settings popup, created once and reused,
		// and returns false.
		gpsOff();

		g_LatitudeString = "";
		g_LongitudeString = "";

		try {
			if (isGPSOn()) {
				setLocationManager();
				requestLocationPermission();
				return true;

			} else {
				if (mGpsPopup == null) {
					mGpsPopup = ShowPopup.showAlertDialog(
							this, 
							getString(R.string.gps_error_msg), 
							getResources().getString(R.string.alert_ok),
							getResources().getString(R.string.alert_close),
							dialogClick, 
							dialogCancel);
				}
				mGpsPopup.show();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean isGPSOn(){

		// When the network provider is on, the result is true; only when it is off does the GPS
		// provider's state decide. For example, network off and GPS on gives true, while both off
		// gives false.
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		if(locationManager==null) return false;
		// 네트워크 위치가 꺼져 있으면 GPS 상태로 판단
		String provider = LocationManager.NETWORK_PROVIDER;
		if(!locationManager.isProviderEnabled(provider)) {
			provider = LocationManager.GPS_PROVIDER;
		}
		boolean isGPSEnabled = locationManager.isProviderEnabled(provider);
		return isGPSEnabled;
	}

	private void gpsOff() {
		// Either manager may still be null if updates never started; a null one is skipped.
		if (m_networkLocationManagr != null)
			m_networkLocationManagr.removeUpdates(nativeLocationListener);
		if (m_gpsLocationManagr != null)
			m_gpsLocationManagr.removeUpdates(nativeLocationListener);
	}

	private void setLocationManager() {
		// Both fields hold the location service from getSystemService; startLocationUpdate
		// dereferences them, so this must run first.
		if (m_networkLocationManagr == null) {
			m_networkLocationManagr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		}

		if (m_gpsLocationManagr == null) {
			m_gpsLocationManagr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		}
	}

	// GPS 권한 요청
	private boolean requestLocationPermission() {
		// Starting updates without the location permission throws SecurityException; that path
		// asks for the permission and returns false, and a later grant calls this method again
		// from onRequestPermissionsResult.
		try {
			startLocationUpdate();
			return true;
		} catch (SecurityException e) {
			Log.e("Err", "예외 발생");
			if (PermissionUtil.getInstance().check(this, PERMISSION_LIST_LOCATION, REQ_CODE_PERMISSION_LOCATION)) {
				requestPermissions(PERMISSION_LIST_LOCATION, REQ_CODE_PERMISSION_LOCATION);
			}
		}
		return false;
	}

	private void startLocationUpdate() throws SecurityException {
		SHLog.d(TAG, "m_networkLocationManagr.getAllProviders() = "+m_networkLocationManagr.getAllProviders().toString());
		SHLog.d(TAG, "m_gpsLocationManagr.getAllProviders() = "+m_gpsLocationManagr.getAllProviders().toString());

		// Each provider is registered only if the device lists it, with a 1000 ms minimum interval
		// and a 1 metre minimum distance. Both share nativeLocationListener, so whichever reports
		// an accepted fix first ends the request.
		if (m_networkLocationManagr.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
			m_networkLocationManagr.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_TERM, 1, nativeLocationListener);
		}
		if (m_gpsLocationManagr.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
			m_gpsLocationManagr.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, LOCATION_UPDATE_TERM, 1, nativeLocationListener);
		}
	}

	// 권한 요청 결과 콜백 함수
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// PermissionUtil sorts the results into granted and denied lists, and a null granted list
		// ends handling. Success needs every permission in the list, one each here: a location
		// grant restarts updates, a camera grant reopens the scanner, and anything less shows a
		// toast.
		PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionUtil.IPermissionResultListener() {
			@Override
			public void onResult(ArrayList<String> granted, ArrayList<String> denied) {
				if(granted==null) return;
				switch (requestCode) {
					case REQ_CODE_PERMISSION_LOCATION :
						if (granted.size() == PERMISSION_LIST_LOCATION.length) {
							requestLocationPermission();
						} else {
							showToast(R.string.str_permission_please_grant);
						}
						break;

					case REQ_CODE_PERMISSION_CAMERA :
						if (granted.size() == PERMISSION_LIST_CAMERA.length) {
							moveToQRScanActivity();
						} else {
							showToast(R.string.str_permission_please_grant);
						}
						break;

						default:

				}
			}
		});

	}


	private LocationListener nativeLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			SHLog.d(TAG, "onLocationChanged(" + latitude + ", " + longitude + ")");
			// A fix is accepted only when both values are above zero. For example, 37.5 and 127.0
			// is accepted, while 0.0 and 0.0 or any negative coordinate is ignored and updates
			// keep running. Once a fix is accepted, updates stop, so the page gets one result per
			// gpsOn call.
			if (latitude > 0 && longitude > 0) {
				g_LatitudeString= String.valueOf(latitude);
				g_LongitudeString = String.valueOf(longitude);

				SHLog.d(TAG, "\nlatitude : " + g_LatitudeString + "\nlongitude : "
				+ g_LongitudeString );

				gpsOff();
				invokeGPSResult();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

	};

	private void invokeGPSResult() {
		mWebView.evalJSCheckGpsInfo(g_LatitudeString, g_LongitudeString, true);
	}
	
	private void startOtherWebViewActivity(String param) {
		// The flag is set before parsing, so onResume still reports back even if the JSON is
		// invalid. A missing key stops parsing there, leaving the remaining URL or title empty and
		// mReturnFnc at its previous value.
		mOtherWebviewPage=true;
		String targetUrlStr="";
		String titleStr="";
		try {
			JSONObject jsonObj = new JSONObject(param);
			targetUrlStr = jsonObj.getString("targetUrl");
			titleStr = jsonObj.getString("title");
			mReturnFnc = jsonObj.getString("returnFnc");

		} catch (JSONException e) {
			Log.e("Err", "예외 발생");
		}
		Intent intent = new Intent(this, SPBOtherWebViewActivity.class);
		intent.putExtra("url", targetUrlStr);
		intent.putExtra("title", titleStr);
		startActivity(intent);
	}
	
	private void saveLoginData(String param) {
		try {
			// Unlike setUserData, this passes true, saves the parsed user to preferences and
			// reports the login to the page. Invalid JSON is only logged and leaves mUser
			// unchanged.
			mUser = new UserInfo(param, true);
			SPBPref.getInstance().saveUserInfo(mUser);
			mWebView.evalJSSetLoginSuccess(mUser);
		} catch (JSONException e) {
			Log.e("Err", "예외 발생");

		}
	}
	
	private void setUserData(String param) {
		try {
			// Keeps the parsed user in memory only, with nothing saved or sent to the page; this
			// mUser is what getBleParams returns to BLEManager.
			mUser=new UserInfo(param, false);
		} catch (JSONException e) {
			Log.e("Err", "예외 발생");
		}
	}
	
	/**
	 * Both overloads post to the UI thread because they are called from bridge, timer and
	 * Bluetooth callbacks.
	 */
	private void showToast(final int msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * Default loading timeout in seconds, used when a caller passes zero or a negative value.
	 */
	private static final int LOADING_SHOW_DEFAULT_TIME_SEC = 5;
	// 로딩 다이얼로그 보기
	private void initAndshowDialog() {
		if ( mDialog == null ) {
			mDialog = new ProgressDialog(MainActivity.this);
			mDialog.setTitle("");
			mDialog.setMessage("로딩중입니다.");
			mDialog.setIndeterminate( false );
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOwnerActivity(MainActivity.this);
		}

		showLoadingWithTimeout(0);
	}

	/**
	 * Any timeout of zero or less uses the default. For example, showLoading(0) closes after 5000
	 * ms and showLoading(10) after 10000 ms.
	 */
	private void showLoadingWithTimeout(final int secTimeout) {
		showLoadingDlg();
		if(secTimeout > 0) {
			invokeDismissLoadingWithDelay(secTimeout);
		} else {
			invokeDismissLoadingWithDelay(LOADING_SHOW_DEFAULT_TIME_SEC);
		}
	}

	private void invokeDismissLoadingWithDelay(int secs) {
		// Each call starts a new Timer. A dismissal scheduled earlier still fires, so with
		// overlapping calls the dialog closes at the earliest pending deadline.
		Timer timer = new Timer();

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				dismissLoading();
			}
		};
		timer.schedule(timerTask, secs * 1000);
	}
	
	private void dismissLoading() {
		SHLog.d(TAG, "dismissLoading()");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The check and dismiss run on the UI thread, and a dialog that is already hidden
				// is skipped.
				if((mDialog!=null) && mDialog.isShowing()) {
					try {
						mDialog.dismiss();
					} catch (NullPointerException e) {
						Log.e("Err", "예외 발생");
					}
				}
				}
			});
	}

	private void showLoadingDlg() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if((mDialog!=null) && !mDialog.isShowing()) {
					mDialog.show();
					SHLog.d(TAG, "parent View "+mDialog.getOwnerActivity());
				}
			}
		});
	}
	
	private void alertExit() {
		// Only one alert is kept in mAlert, and the previous one is dismissed before being
		// replaced. In this exit prompt the positive button only closes the dialog and the
		// negative one finishes the activity.
		if(mAlert != null) {
			mAlert.dismiss();
			mAlert = null;
		}
		mAlert = ShowPopup.showAlertDialog(
				this, 
				getResources().getString(R.string.exit_msg), 
				getResources().getString(R.string.alert_cancel ),
				getResources().getString(R.string.alert_exit ),
				exitPositiveBtnEvent, 
				exitNegativeBtnEvent);
		mAlert.show();
		
	}
	
	private void alertErrorExit(String msg) {
		if(mAlert != null) {
			mAlert.dismiss();
			mAlert = null;
		}
		// Single exit button: closing this message also finishes the activity.
		mAlert = ShowPopup.showAlertDialog(
				this, 
				msg, 
				null,
				getResources().getString(R.string.alert_exit ),
				null,
				exitNegativeBtnEvent);
		mAlert.show();
		
	}
	
	private void alertError(String msg) {
		if(mAlert != null) {
			mAlert.dismiss();
			mAlert = null;
		}
		// Single confirm button that only closes the dialog.
		mAlert = ShowPopup.showAlertDialog(
				this, 
				msg, 
				"확인",
				null,
				exitPositiveBtnEvent,
				null);
		mAlert.show();
		
	}

	/**
	 * Positive button of the location popup: closes it and opens the system location settings. The
	 * page gets no location until a later gpsStart.
	 */
	private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	};

	private DialogInterface.OnClickListener dialogCancel = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	private DialogInterface.OnClickListener exitPositiveBtnEvent = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	private DialogInterface.OnClickListener exitNegativeBtnEvent = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			MainActivity.this.finish();
		}

	};

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		File imageFile = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);
		return imageFile;
	}

	private Uri getResultUri(Intent data){
		Uri result = null;
		// A camera capture written to EXTRA_OUTPUT usually returns no data string, so the stored
		// camera path is used; an album pick returns its URI in the data string. With neither, the
		// result is null.
		if(data == null || TextUtils.isEmpty(data.getDataString())){
			// there is no file selected, we can use the cameraPhotoPath
			if(mCameraPhotoPath != null){
				result = Uri.parse(mCameraPhotoPath);
			}
		}else{
			result = Uri.parse(data.getDataString());
		}

		return result;
	}

	/**
	 * Exposed to the page as "android". Its annotated methods are called by page scripts on a
	 * WebView background thread, so UI work is posted through runOnUiThread or a Handler. The
	 * unannotated public helpers are not visible to scripts.
	 */
	private class AndroidBridge {

		static final String KEY_NAME = "android";
		private final String TAG = AndroidBridge.class.getSimpleName();

		@JavascriptInterface
		public void popTutorial() { startTutorial(); }

		@JavascriptInterface
		public void appFinish() { finish(); }

		@JavascriptInterface
		public String osType() { return KEY_NAME; }

		@JavascriptInterface
		public void setMessage(String value) {
			SHLog.d(TAG, "setMessage :: " + value);
		}

		// QR 코드 결과 보기 (자전거 반납을 이것으로 처리)
		@JavascriptInterface
		public void scanQR() {
			SHLog.d(TAG, "scanQR");
			moveToQRScanActivity();
		}
		
		@JavascriptInterface
		public void gpsStart() {
			SHLog.d(TAG, "gpsStart");
			gpsOn();
		}
		
		@JavascriptInterface
		public void gpsStop() {
			SHLog.d(TAG, "gpsStop");
			gpsOff();
		}

		@JavascriptInterface
		public void setLogin(String data) {

			SHLog.d(TAG, "setLogin!!   ::  " + data);
			saveLoginData(data);

			// Cookies are flushed to storage after saving the login data so they persist across
			// process restarts.
			CookieManager.getInstance().flush();
		}
		@JavascriptInterface
		public void setUser(String data) {
			SHLog.d(TAG, "setUser!!   ::  " + data);
			setUserData(data);
		}
		@JavascriptInterface
		public void getLogin() {
			Log.d(TAG, "getLogin()");
			mWebView.invokeJSLoginResultInfo();
		}

		@JavascriptInterface
		public void getOS() {
			Log.d(TAG, "getOS");
			mWebView.evalJSOsInfo();
		}
		
		@JavascriptInterface
		public void openWebviewPopup(String param) {
			Log.d(TAG, "openWebviewPopup() :: "+param);
			startOtherWebViewActivity(param);
		}

		@JavascriptInterface
		public void goBack() {
			backEvent();
		}
		@JavascriptInterface
		public void callPhone(String number) {
			Log.d(TAG, "callPhone  ::  " + number);
			// The number is placed after "tel:" as given and opened with ACTION_DIAL, which shows
			// the dialer without placing the call.
			Uri uri = Uri.parse("tel:" + number);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		}

		@JavascriptInterface
		public void showLoading() { showLoading(LOADING_SHOW_DEFAULT_TIME_SEC); }

		@JavascriptInterface
		public void showLoading(int secTimeout) {
			showLoadingWithTimeout(secTimeout);
		}

		@JavascriptInterface
		public void hideLoading() { dismissLoading(); }

		@JavascriptInterface
		public void invokeSnsLogin(int index) {
			// The chosen type is kept in mCurrentSnsType because onActivityResult needs it to
			// route the provider's result. The flow requests an auth key, then the profile, and
			// passes the profile's string form to the page. Errors send null, while a
			// NullPointerException or ClassCastException is only logged and the page gets no
			// answer.
			mCurrentSnsType = SNSType.parse(index);

			if(mSnsHandler == null) {
				mSnsHandler = new Handler();
			}
			mSnsHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						SnsManager.getInstance(MainActivity.this).requestAuthKey(mCurrentSnsType, new ISnsCallback() {
							@Override
							public void onResponse(Object response) {
								try {
									SnsManager.getInstance(MainActivity.this).requestUserProfile(mCurrentSnsType, new ISnsCallback() {
										@Override
										public void onResponse(Object userProfile) {
											if(userProfile != null) {
												String json = String.valueOf(userProfile);
												mWebView.evalJSSnsUserLogin(mCurrentSnsType, json);
											}
										}

										@Override
										public void onError(Exception ex) {
											Log.e("Err", "예외 발생");
											mWebView.evalJSSnsUserLogin(mCurrentSnsType, null);
										}
									});
								} catch (NullPointerException ex) {
									Log.e("Err", "예외 발생");
									Crashlytics.logException(ex);
								} catch (ClassCastException ex) {
									Log.e("Err", "예외 발생");
								}
							}

							@Override
							public void onError(Exception ex) {
								Log.e("Err", "예외 발생");
								mWebView.evalJSSnsUserLogin(mCurrentSnsType, null);
							}
						});
					} catch (NullPointerException ex) {
						Log.e("Err", "예외 발생");
						Crashlytics.logException(ex);
					} catch (ClassCastException ex) {
						Log.e("Err", "예외 발생");
					}
				}
			});
		}

		@JavascriptInterface
		public void queryLog() {
			// The log file is read on a new thread, and the callback, including evalJSDeviceLog,
			// runs on that worker thread.
			logFileToString(new IFileLogToString() {
				@Override
				public void onGetLogString(String s) {
					mWebView.evalJSDeviceLog(s);
				}
			});

		}

		@JavascriptInterface
		public void unLock(String deviceId) {
			unLock(deviceId, "0");
		}

		@JavascriptInterface
		public void unLock(String deviceId, String couponTime) {
			Log.d(TAG, "unLock  ::  " + deviceId + ", "+couponTime);
			// A coupon time of "0", compared without case and also the one-argument overload's
			// default, drops existing connections with loopDisconnect before the unlock. Nothing
			// happens if no user was set through setLogin or setUser.
			boolean needDisconnect = "0".equalsIgnoreCase(couponTime) ;
			invokeCallback(new IValidateSendPolicy() {
				@Override
				public void onValidate(BLEManager.ReqSchema schema) {
					if(mUser!=null) {
						mUser.setCouponTime(couponTime);
						AndroidBridge.this.exeBleManagerWithSchema(needDisconnect, deviceId, schema);
					}

				}
			}, BLEManager.ReqSchema.toAppUnLock);


		}

		@JavascriptInterface
		public void returnCheck(String deviceId) {
			// Sends the toAppReturnCheck request without the disconnect step and without checking
			// mUser.
			Log.d(TAG, "goBikeReturn  ::  " + deviceId);
			invokeCallback(new IValidateSendPolicy() {
				@Override
				public void onValidate(BLEManager.ReqSchema schema) {
					AndroidBridge.this.exeBleManagerWithSchema(deviceId, schema);
				}
			}, BLEManager.ReqSchema.toAppReturnCheck);


		}

		@JavascriptInterface
		public void noReturnDataReset(String deviceId) {
			// Sends the toAppNoReturnDataReset request without the disconnect step and without
			// checking mUser.
			Log.d(TAG, "selfOpen  ::  " + deviceId);
			invokeCallback(new IValidateSendPolicy() {
				@Override
				public void onValidate(BLEManager.ReqSchema schema) {
					AndroidBridge.this.exeBleManagerWithSchema(deviceId, schema);
				}
			}, BLEManager.ReqSchema.toAppNoReturnDataReset);

		}

		/**
		 * Prepares the location managers and requests updates, then gpsOn checks that a provider
		 * is on; only then does the callback run the Bluetooth command. With location off, the
		 * page gets a failed scan with the id "-GPS" and the settings popup is shown.
		 */
		public void invokeCallback(IValidateSendPolicy callback, BLEManager.ReqSchema schema) {
			MainActivity.this.setLocationManager();
			MainActivity.this.requestLocationPermission();
			if(MainActivity.this.gpsOn()) {
				callback.onValidate(schema);
			} else {
				mWebView.evalJSBleScanFinish(false, "-GPS");
			}
		}


		public void exeBleManagerWithSchema(String deviceId, BLEManager.ReqSchema schema) {
			exeBleManagerWithSchema(false, deviceId, schema);
		}

		public void exeBleManagerWithSchema(boolean loopDisconnect, String deviceId, BLEManager.ReqSchema schema) {
			// The manager is created on first use; REQUEST_ENABLE_BT is passed so a Bluetooth
			// enable request reports back through onActivityResult.
			initBleManager();
			if(bleMgr!=null) {
				if(loopDisconnect) {
					bleMgr.loopDisconnect();
				}
				bleMgr.executeBleManager(deviceId, schema, REQUEST_ENABLE_BT);
			}
		}

	}
	
	public class RunFileLogToJson implements Runnable {
		private IFileLogToString mFileToJsonCallback;
		public RunFileLogToJson(IFileLogToString listener) {
			mFileToJsonCallback = listener;
		}

		@Override
		public void run() {
			// Runs off the UI thread; the callback gets whatever string CommonUtil returns, and a
			// null listener just drops it.
			String logStr = CommonUtil.getInstance().logFileToString(MainActivity.this);
			if(mFileToJsonCallback!=null) {
				mFileToJsonCallback.onGetLogString(logStr);
			}
		}
	}

	/**
	 * Callbacks from BLEManager: results go to the page through mWebView, and toasts are posted to
	 * the UI thread.
	 */
	@Override
	public void onLockerResponse(JSONObject resultObj) {
		evalLockerResponse(resultObj);
	}

	@Override
	public void onShowToastUIThread(int resId) {
		showToast(resId);
	}

	@Override
	public void onShowToastUIThread(String msg) {
		showToast(msg);
	}

	@Override
	public void onDismissLoading() {
		dismissLoading();
	}

	@Override
	public BleParam getBleParams() {
		// UserInfo serves as the Bluetooth parameters, so this is null until setLogin or setUser
		// has parsed a user.
		return mUser;
	}

	@Override
	public void onRentStatusUpdate(JSONObject resultObj, ILockerStatusListener mLockerRspListener) {
		evalRentStatusUpdate(resultObj, mLockerRspListener);
	}

	@Override
	public void onBLEScanFinish(boolean isOk, String loginId) {
		evalBleScanFinish(isOk, loginId);
	}

	/**
	 * Receives the log text read by RunFileLogToJson, on its worker thread.
	 */
	public interface IFileLogToString  {
		void onGetLogString(String data);
	}

	/**
	 * Runs the Bluetooth command once invokeCallback has confirmed that location is on.
	 */
	public interface IValidateSendPolicy {
		void onValidate(BLEManager.ReqSchema schema);
	}

	public void logFileToString(IFileLogToString listener) {
		Runnable runFileLogToJson = new RunFileLogToJson(listener);
		// Each call starts its own thread, so overlapping queryLog calls read the log
		// independently.
		Thread thread = new Thread(runFileLogToJson);
		thread.start();
	}


}
