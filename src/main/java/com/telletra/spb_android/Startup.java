/*
 * Launch activity that reads server settings, checks the Bluetooth and notification permissions
 * and records whether GPS and Bluetooth are on as library variables. It then starts the app
 * through processAppInit. Permission answers come back through onRequestPermissionsResult, which
 * calls authApp or processAppInit again depending on the request code, so initialisation can begin
 * directly from onCreate or after a permission dialog. processAppInit also forwards a push link to
 * MainActivity and opens the daily notice popup. AppIronTask wraps an integrity check: its
 * failures end in alertErrorExit, and its success also starts the library initialisation.
 */
package com.telletra.spb_android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.barun.appiron.android.AppIron;
import com.barun.appiron.android.AppIronException;
import com.barun.appiron.android.AppIronResult;
import com.telletra.spb_android.activity.MainActivity;
import com.telletra.spb_android.activity.SubActivity;

import kr.co.briteren.lib.shbluetooth.bluetooth.util.ShowPopup;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.library.addon.net.NetDefine;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Startup extends Activity {

	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

	/**
	 * Request code for the Bluetooth scan and connect request; its answer calls authApp.
	 */
	final int BLE_SCAN_REQUEST = 1122334455;

	/**
	 * TAG
	 */
	private String CLASS_TAG = "Startup";

	/**
	 * 공통 라이브러리 핸들 생성
	 */
	private CommonLibHandler commLibHandle = CommonLibHandler.getInstance();
	/**
	 * The single error alert; each alert method dismisses the previous one before replacing it.
	 */
	private AlertDialog mAlert = null;

	/**
	 * Request code whose answer only shows a toast and never starts initialisation.
	 */
	final int NOTI_PERMISSION_REQUEST_CODE = 112;
	/**
	 * Request code whose answer, granted or denied, starts initialisation unless the request was
	 * cancelled.
	 */
	public static final int MY_PERMISSION_REQUEST_NOTIFICATION = 1020;
	private static final String TAG = "Startup";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before anything else in onCreate, so later code reading Const.SPB_URL sees the
		// server address.
		Const.SPB_URL = Const.serverAddress();
		// The manifest lookups only log; any missing key throws into the catch, which prints the
		// trace and lets startup continue.
		try {
			JSONObject jsonAppMF = commLibHandle.g_morpheus_appmanifest;

			Log.w("MANIFEST", "json manifest app :: " + commLibHandle.g_morpheus_appmanifest.getJSONObject("manifest")
					.getJSONObject("network").getJSONObject("http").getJSONObject("seoulbike_svr").getString("address")
					.toString());
			JSONObject jsonManifest = jsonAppMF.getJSONObject("manifest");
			Log.w("MANIFEST", "json manifest :: " + jsonManifest);
			JSONObject jsonNetwork = jsonManifest.getJSONObject("network");
			Log.w("MANIFEST", "json manifest network :: " + jsonNetwork);
			JSONObject jsonHttp = jsonNetwork.getJSONObject("http");
			Log.w("MANIFEST", "json manifest http :: " + jsonHttp);
			JSONObject jsonSeoulbike = jsonHttp.getJSONObject("seoulbike_svr");
			Log.w("MANIFEST", "json manifest seoulbike :: " + jsonSeoulbike);
			JSONObject jsonAddress = jsonHttp.getJSONObject("address");
			Log.w("MANIFEST", "json manifest address :: " + jsonAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
		// 권한 체크, 요청
		int res = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
		// On Android 12 and later, a missing scan permission defers startup until the answer
		// reaches onRequestPermissionsResult; on older versions, or when the permission is
		// granted, authApp runs at once.
		if (res == PackageManager.PERMISSION_DENIED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT }, BLE_SCAN_REQUEST);
			} else {
				authApp();
			}
		} else {
			// 인증 기능
			authApp();
		}

		// Written as N first and raised to Y only if the GPS provider is on, so the variable is
		// always set. When authApp started the app directly above, these writes happen after that
		// call has returned.
		CommonLibUtil.setVariable("GPS_ENABLE", "N");
		Log.e("GPS", "GPS ENABLE : false");
		final LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);

		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			CommonLibUtil.setVariable("GPS_ENABLE", "Y");
			Log.e("GPS", "GPS ENABLE : true");
		}

		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		// Same N-then-Y pattern for the enabled state of the default Bluetooth adapter.
		CommonLibUtil.setVariable("BLE_ENABLE", "N");
		Log.e("BLE", "BLE ENABLE : false");
		if(mBtAdapter.isEnabled() == true)
		{
			CommonLibUtil.setVariable("BLE_ENABLE", "Y");
			Log.e("BLE", "BLE ENABLE : true");
		}

		NetDefine.useTimeout = false;

		// 알림 권한
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Asks for the notification permission only when notifications are off and the
			// permission is not granted; the answer arrives under
			// MY_PERMISSION_REQUEST_NOTIFICATION and so leads to processAppInit.
			if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, Startup.MY_PERMISSION_REQUEST_NOTIFICATION);
				}
			}
		}
	} 

	/**
	 * Shows a non-cancelable guide dialog from easy_dialog_noti_guide. Its confirm button is the
	 * only way out: it dismisses the dialog and requests the notification permission if still
	 * missing.
	 */
	private void callNotiPermissionDialog() {
		try {
			// The isFinishing checks here and in the click handler keep a dialog from being shown
			// or acted on for an activity that is closing.
			if (isFinishing())
				return;
			
			final Dialog personDialog = new Dialog(this);
			personDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			personDialog.setContentView(R.layout.easy_dialog_noti_guide);
			if (personDialog.getWindow() != null) {
				// A transparent window background lets the layout's own shape show instead of the
				// default dialog frame.
				ColorDrawable dialog_drawable = new ColorDrawable(Color.TRANSPARENT);
				personDialog.getWindow().setBackgroundDrawable(dialog_drawable);
			}
			personDialog.setCancelable(false);

			Button confirm = personDialog.findViewById(R.id.bunConfirm);
			confirm.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {

							if (v.getId() == R.id.bunConfirm) {

								if (isFinishing())
					                	 return;
								
								if (personDialog != null && personDialog.isShowing()) {
									personDialog.dismiss();

									if (ActivityCompat.checkSelfPermission(Startup.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
										ActivityCompat.requestPermissions(Startup.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, Startup.MY_PERMISSION_REQUEST_NOTIFICATION);
										// 사용자에게 권한 요청
									}
								}
							}
						}
					});

				if (isFinishing())
		                 return;
				
				if (!personDialog.isShowing()) {
					personDialog.show();
				}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast(String toastStr)
	{
		Toast toast = Toast.makeText(this, toastStr, Toast.LENGTH_SHORT);
		toast.show();
	}





	/**
	 * Requests the notification permission on Android 13 and later under
	 * NOTI_PERMISSION_REQUEST_CODE, whose answer only toasts; below 13 nothing happens.
	 */
	public void getNotificationPermission() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// 사용자에게 권한 요청
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTI_PERMISSION_REQUEST_CODE);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume(){
		super.onResume();



	}

	private String APPIRON_AUTHCHECK_URL = "http://auth.example:9093/appiron-inspect/authCheck.call";

	/**
	 * 알림 권한이 있으면 앱 초기화를 시작하고, 없으면 권한을 요청한다
	 */
	public void authApp()
	{

		// On 13 and later, enabled notifications start the app, while notifications that are off
		// and ungranted make startup wait for the permission answer. If notifications are off but
		// the permission is granted, neither branch runs and nothing is started here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, Startup.MY_PERMISSION_REQUEST_NOTIFICATION);
				}
			}
			else {
				processAppInit();
			}
		}
		else {
			processAppInit();
		}
	}



	/**
	 * 앱 초기화(웹 화면 시작) 후, 오늘 보지 않기(POPUP_DAY)를 고르지 않았으면 그 위에 공지 팝업(SubActivity)을 연다
	 */
	private void processAppInit()
	{
		// The library's initialisation runs first; the screens started below open after it.
		commLibHandle.processAppInit(this);
		String url = getIntent().getStringExtra("url");
		if (url != null && !url.isEmpty()) { // a push's link (PushMessageActivity) opens the native web screen, which reads url and push
			startActivity(new Intent(this, MainActivity.class).putExtra("url", url).putExtra("push", "push"));
		}
		// POPUP_DAY holds a yyyyMMdd day. When it equals today's formatted date the notice is
		// skipped; a null or any other day opens SubActivity.
		if (!new SimpleDateFormat("yyyyMMdd").format(new Date()).equals(CommonLibUtil.getUserConfigInfomation("POPUP_DAY", this))) {
			startActivity(new Intent(this, SubActivity.class));
		}
	}

	private AppIron appiron;

	/**
	 * Both exit listeners dismiss the dialog and close this activity, so any button of an error
	 * alert ends the launch screen.
	 */
	private OnClickListener exitPositiveBtnEvent = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			finish();
		}
	};

	/***
	 * 오류발생으로 인한 종료팝업.
	 */
	private OnClickListener exitNegativeBtnEvent = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();			
			finish();
		}
	};

	/***
	 * error alert dialog
	 * 오류발생시 종료 팝업 생성
	 * @param msg
	 */
	private void alertErrorExit(String msg)
	{
		// Dismissing and clearing the previous alert keeps only one alert on screen.
		if (mAlert != null)
		{
			mAlert.dismiss();
			mAlert = null;
		}

		String positive = getResources().getString(R.string.alert_exit);
		// Only the negative slot gets a label and listener here, so the sole button finishes the
		// activity.
		mAlert = ShowPopup.showAlertDialog(this, msg, null, positive, null, exitNegativeBtnEvent);
		mAlert.show();
	}

	/***
	 * error alert dialog
	 * 오류발생시 팝업만 생성
	 * @param msg
	 */
	private void alertError(String msg)
	{


		if (mAlert != null)
		{
			mAlert.dismiss();
			mAlert = null;
		}

		String positive = "확인";
		// Here the positive slot gets the confirm label and exitPositiveBtnEvent, which also
		// finishes the activity.
		mAlert = ShowPopup.showAlertDialog(this, msg, positive, null, exitPositiveBtnEvent, null);
		mAlert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Opens NaverMapActivity without a transition when resultCode is 1028, whatever the
		// request code.
		if (resultCode == 1028){
			Intent intent = new Intent(this, NaverMapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		Log.d("RES", "XYZ request : "+ requestCode );

		for( int i=0; i < grantResults.length; i++)
			Log.d("RES", "XYZ grantResults : "+ grantResults[i]);

		for( int i=0; i < permissions.length; i++)
			Log.d("RES", "XYZ permissions : "+ permissions[i]);

		// Each request code has its own follow-up; the result arrays are empty when the request is
		// cancelled.
		switch (requestCode) {
			case NOTI_PERMISSION_REQUEST_CODE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d("REQ", "noti allow");
					Toast.makeText(Startup.this, "POST_NOTI allow", Toast.LENGTH_SHORT).show();
				} else {
					Log.d("REQ", "noti deny");
					Toast.makeText(Startup.this, "POST_NOTI deny", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case MY_PERMISSION_REQUEST_NOTIFICATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// allowed
					Log.d("REQ", "noti allow");
					processAppInit();
				} else {
					// denied
					Log.d("REQ", "noti deny");
					// A denial still starts the app; only an empty, cancelled result leaves
					// startup waiting.
					if (grantResults.length > 0) processAppInit();
				}
				break;
			}
			case BLE_SCAN_REQUEST: {
				// Any non-empty answer, granted or denied, moves on to authApp, which then handles
				// the notification step.
				if (grantResults.length > 0) {
					authApp();
				}
				break;
			}
		}
	}

	/**
	 * MORPHEUS *APP* 인증 API를 호출하고 결과를 취득하는 함수
	 */
	class AppIronTask extends AsyncTask<Void, Void, AppIronResult>
	{
		/**
		 * Created in onPreExecute and closed in onPostExecute, both of which run on the UI thread.
		 */
		private ProgressDialog mProgressDialog;
		/**
		 * Carries a failure from doInBackground to onPostExecute, because the background thread
		 * cannot show dialogs; when it is set, the result is null.
		 */
		private AppIronException mAppIronException;

		@Override
		protected void onPreExecute()
		{
			mProgressDialog = new ProgressDialog(Startup.this);
			mProgressDialog.setMessage("무결성 검증 중입니다.\n잠시만 기다려 주세요...!");

			Startup.this.runOnUiThread(new Runnable(){
				@Override
				public void run() {

					mProgressDialog.show();
				}
			});
		}

		@Override
		protected AppIronResult doInBackground(Void... params) 
		{
			// AppIron 앱인증 클래스 인스턴스
			AppIron inst = AppIron.getInstance(Startup.this);

			AppIronResult result = null;

			try {
				// 앱아이언 스트림 데이터 요청 URL
				String url = APPIRON_AUTHCHECK_URL;

				// 앱아이언 앱 인증 API (AppIron API Call)
				int timout = 30000;

				// Blocks the background thread for up to the 30000 timeout and, on success,
				// returns the session id and token.
				result = inst.authenticateApp(url, timout);
			} catch (AppIronException aException) {
				// 에러 발생시
				Log.e(TAG, "앱아이언 검증결과 에러 aException.getErrorCode() : " + aException.getErrorCode());
				Log.e(TAG, "앱아이언 검증결과 에러 aException.getErrorMessage() : " + aException.getErrorMessage());

				// 예외 발생시 변수에 저장
				mAppIronException = aException;
			}

			return result;
		}

		@Override
		protected void onPostExecute(AppIronResult result)
		{
			if( mProgressDialog != null )
			{
				mProgressDialog.hide();
				mProgressDialog.dismiss();
			}

			// 예외 발생시
			if (mAppIronException != null) {
				Log.e(TAG, "앱아이언 onPostExecute 예외정보 mAppIronException.getErrorCode() : " + mAppIronException.getErrorCode());
				Log.e(TAG, "앱아이언 onPostExecute 예외정보 mAppIronException.getErrorMessage() : " + mAppIronException.getErrorMessage());
				Log.e(TAG, "앱아이언 onPostExecute 예외정보 mAppIronException.getLocalizedMessage() : " + mAppIronException.getLocalizedMessage());

				// AppIronException 클래스가 가지고 있는 메시지를 출력한다.
				StringBuilder detail = new StringBuilder();

				// Error 코드의 상위 3자리가 110 ~ 119 사이인 경우에는 네트워크 에러
				if (((mAppIronException.getErrorCode() / 100) == 11))
				{
					// Integer division groups codes by hundreds: 1105 / 100 is 11 and shows the
					// network message, while 9001 / 100 is 90 and goes on to the specific checks.
					detail.append("네트워크에 연결할 수 없습니다. 잠시 후 다시 시도해주세요.");

					alertErrorExit("네트워크에 연결할 수 없습니다. 잠시 후 다시 시도해주세요.");
				}
				else
				{
					// 변작여부를 확인하는 등 무결성 검증이 실패하면 MORPHEUS가 동작하지 않도록 한다.

					// 탈옥 또는 변작된 경우에는 다른 메시지를 표시한다.
					if (mAppIronException.getErrorCode() == 9001)
					{
						alertErrorExit("변조된 앱입니다.");
					}
					else if (mAppIronException.getErrorCode() == 9002)
					{
						alertErrorExit("루팅된 장비입니다.");
					}
					else if (mAppIronException.getErrorCode() == 9003)
					{
						alertErrorExit("변조된 앱 입니다(lib).");
					}
					else if (mAppIronException.getErrorCode() == 9004)
					{
						alertErrorExit("블랙앱이 설치된 장비입니다.");
					}
					else
					{
						// Codes without their own message are shown with their number in brackets.
						String s = "["+ mAppIronException.getErrorCode()+"] 무결성 검증 실패";

						alertErrorExit(s);

						detail.append(String.format("\n[%d][%s]", mAppIronException.getErrorCode(), mAppIronException.getErrorMessage()));

						// 결과 확인용 Dialog 구성
						AlertDialog.Builder ad = new AlertDialog.Builder(Startup.this);
						ad.setTitle("[무결성 검증 실패]");
						ad.setMessage(detail.toString());
						ad.setCancelable(false);
						ad.setPositiveButton("close", null);

					}
				}
			}
			else
			{
				// 결과 확인용 Dialog 구성
				AlertDialog.Builder ad = new AlertDialog.Builder(Startup.this);
				// On success the session id and token go into a dialog builder, and
				// commLibHandle.processAppInit runs without the push-link and notice-popup steps
				// of processAppInit.
				ad.setTitle("[무결성 검증 성공]");
				ad.setMessage(String.format("세션아이디 [%s]\n토큰 [%s]", result.getSessionId(), result.getToken()));
				ad.setCancelable(false);
				ad.setPositiveButton("close", null);

				// Morpheus 초기화 시작
				commLibHandle.processAppInit(Startup.this);
			}

		}
	}
}
