/*
 * Shows an incoming push as an alert dialog over the lock screen and hands it to
 * PushMessageActivity when the user taps view. init reads the push extras on both onCreate and
 * onNewIntent, replacing any dialog already showing. getMessageFromExtUrl sets mMessage, which
 * both the dialog text and the forwarded EXT extra read. When EXT contains "http", its text is
 * fetched on a background thread, and the handler later rewrites mMessage and the visible dialog.
 */
package com.telletra.spb_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.telletra.spb_android.notification.HttpGetStringThread;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowPushPopup extends Activity {

	/**
	 * Kept so that a later push arriving through onNewIntent can dismiss the current dialog, and
	 * so the fetch handler can update its text.
	 */
	private AlertDialog myAlertDialog = null;

	private Window window; 

	private MediaPlayer mAudia = null;

	/**
	 * Dialog text and forwarded EXT value; it starts as the raw EXT string and may be replaced
	 * once the fetch completes.
	 */
	private String mMessage;

	boolean isPlay = false;

	@Override
	protected void onNewIntent(Intent intent) {
		System.out.println("ShowPushPopup onNewIntent()");
		// setIntent must come before init because init reads getIntent(); without it, the first
		// push's extras would be shown again.
		setIntent(intent);

		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		init();
	}

	private void init() {
		if(myAlertDialog != null && myAlertDialog.isShowing()){
			myAlertDialog.dismiss();
		}

		window = getWindow();
		// These flags let the dialog appear over the keyguard and wake the screen for a push that
		// arrives while the device is locked.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);  

		Intent intent = getIntent();

		final String title       = intent.getStringExtra("TITLE");
		String message     = intent.getStringExtra("MESSAGE");
		String extMessage     = intent.getStringExtra("EXT");
		final String jsonData	= intent.getStringExtra("JSON");
		final String psid 		= intent.getStringExtra("PSID");
		final String pushType  = intent.getStringExtra("PUSH_TYPE");
		// Runs before the builder, so mMessage already holds the raw EXT text when setMessage
		// reads it.
		getMessageFromExtUrl(extMessage, jsonData);

		AlertDialog.Builder builder = new AlertDialog.Builder(ShowPushPopup.this);
		builder.setPositiveButton("보기", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ShowPushPopup.this, PushMessageActivity.class);

				// NO_HISTORY keeps the pass-through PushMessageActivity off the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				intent.putExtra("JSON", jsonData);
				intent.putExtra("PSID", psid);

				// The field is read at click time, so PushMessageActivity splits on '|' whatever
				// message is current, fetched and substituted or raw.
				intent.putExtra("EXT", mMessage);
				intent.putExtra("TITLE", title);
				intent.putExtra("PUSH_TYPE", pushType);

				startActivity(intent);

				finish();
			}
		});

		builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				try {
					if("UPNS".equals(pushType))
					{
					} 
				} catch (NullPointerException e) { 
					Log.e("Err", "예외 발생");
				} 

				finish();
			}
		});
		builder.setTitle(title);
		builder.setMessage(mMessage);

		myAlertDialog = builder.create();
		myAlertDialog.show();
	}

	/**
	 * Sets this window's brightness override; screenBrightness takes values from 0 to 1, and a
	 * negative value means the system default.
	 */
	public void setBright(float light){
		Window window= getWindow(); 
		WindowManager.LayoutParams lp=window.getAttributes(); 
		lp.screenBrightness=light; 
		window.setAttributes(lp); 
	}

	public void play(){
		try{
			// Plays the default notification sound once; prepare runs synchronously and looping is
			// off.
			mAudia = new MediaPlayer();

			Uri soundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			mAudia.setDataSource(soundUri.toString());
			mAudia.prepare();

			mAudia.setLooping(false);

		}catch(IOException e){
			Log.e("Err", "예외 발생");
		}catch(SecurityException se){
			Log.e("Err", "예외 발생");
		}catch(IllegalArgumentException ie){
			Log.e("Err", "예외 발생");
		}catch(IllegalStateException is){
			Log.e("Err", "예외 발생");
		}

		mAudia.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 확장 메시지가 URL이면 그 내용을 받아 %VARn% 자리를 JSON의 VAR 값으로 바꿔 메시지로 쓴다
	 */
	public void getMessageFromExtUrl(String extMessage, final String jsonStr) {
		// The raw value is stored first so the dialog has text at once; when it holds no link it
		// stays the message.
		mMessage = extMessage;

		if(extMessage.contains("http")){

			// The no-argument Handler binds to the calling thread's Looper, here the main thread,
			// so handleMessage can touch the dialog; it runs only after init has assigned
			// myAlertDialog.
			Handler handler= new Handler(){
				public void handleMessage(Message msg){ 
					switch(msg.what){
					case 0:
						// Only what 0 is handled, with obj taken as the downloaded text; a null
						// obj leaves the raw EXT message in place.
						String refreshedData = (String) msg.obj; 

						System.out.println("getMessageFromExtUrl:: "+refreshedData);

						if(refreshedData != null){
							String regex = "https";
							String replaceString = "http";
							// Every "https" in the text becomes "http", and every backslash
							// becomes a forward slash.
							refreshedData = refreshedData.replaceAll(regex, replaceString);
							refreshedData = refreshedData.replaceAll("\\\\", "/");

							try {
								JSONObject jsonObj= new JSONObject(jsonStr);

								if(jsonObj.has("TYPE")){
									if(jsonObj.getString("TYPE").equals("R")){
										String var = jsonObj.getString("VAR");
										System.out.println("getMessageFromExtUrl:: var: "+var);
										Map<String, String> map = new HashMap<String, String>();

										if(var !=  null){
											String vars[] = var.split("\\|");

											for(int i=0; i<vars.length; i++){
												// Keys are 1-based and include both percent signs,
												// so VAR "A|7" maps %VAR1% to A and %VAR2% to 7, and
												// %VAR1% never matches inside %VAR10%.
												map.put("%VAR"+(i+1)+"%", vars[i]);
												Log.d("test", "%VAR"+(i+1)+"% "+vars[i]);
											}

											Set<String> keySet = map.keySet();
											Iterator<String> it = keySet.iterator();

											while(it.hasNext()){
												String key = it.next();
												refreshedData = refreshedData.replaceAll(key, map.get(key));
												Log.d("test", "message: "+refreshedData);
											}
										}
									}
								}

								// Reached for any TYPE, but a JSON error, including a missing VAR
								// when TYPE is R, skips this update and keeps the raw message.
								mMessage = refreshedData;
								myAlertDialog.setMessage(mMessage);
							} catch (JSONException e) {
								Log.e("Err", "예외 발생");
							}   
						}


						break;
					}
				}
			}; 

			new HttpGetStringThread(handler, extMessage).start();
		}

	}

}
