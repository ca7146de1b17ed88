/*
 * Shows a voucher picker, an optional consent step, a QR camera preview and a five-field number
 * entry, and returns whichever code is obtained to the calling activity. onCreate wires every
 * view. The "familyList" extra decides whether the camera appears at once or only after a voucher
 * is chosen. The camera opens only once the preview surface exists, and a CaptureActivityHandler2
 * is then created to drive decoding and send results back through handleDecode. Scanned codes and
 * typed numbers both set Const.qr_code and finish through getIntentQRResult. Typed results carry
 * IN_B_DIRECT_INPUT set to true.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.telletra.spb_android.Const;
import com.telletra.spb_android.R;
import com.telletra.spb_android.activity.ScanInputActivity;
import com.telletra.spb_android.utills.StringUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import m.client.android.library.core.utils.CommonLibUtil;

/**
 * 자전거 번호 입력 및 QR 스캔 화면
 */
public class CaptureActivity4 extends Activity implements SurfaceHolder.Callback {

	private static final String TAG = CaptureActivity4.class.getSimpleName();
	ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Created in initCamera only after the camera driver opens. It is quit and cleared in onPause,
	 * so it is null whenever no camera is running.
	 */
	private CaptureActivityHandler2 handler;

	/**
	 * Tells onResume whether the preview surface still exists and the camera can be opened at
	 * once, or whether it must wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private EditText etInput; // 장치번호 입력 폼
	private TextView inputBtnOk; // 장치번호 입력 확인 버튼
	private ViewfinderView viewfinderView;
	private TextView statusView;
	private View resultView;
	private Context mContext;


	/**
	 * Extra key under which the ScanInputActivity result intent carries the typed number, read in
	 * onActivityResult.
	 */
	public static final String IN_S_INPUT = "IN_S_INPUT";
	/**
	 * Boolean extra set to true on results that came from typed input rather than a camera decode.
	 */
	public static final String IN_B_DIRECT_INPUT = "IN_B_DIRECT_INPUT";
	/**
	 * Five single-character boxes chained by CustomTextWatcher; their texts are joined into the
	 * five-digit number.
	 */
	private EditText etInput1, etInput2, etInput3, etInput4, etInput5;

	SurfaceView surfaceView;
	/**
	 * One voucher entry received in the "familyList" extra. The order of writeToParcel must match
	 * the Parcel constructor (userName, ticketType, userBirth, voucherSeq), or fields are read
	 * into the wrong members.
	 */
	public static class FamilyInfo implements Parcelable {
		private String userName;
		private String ticketType;

		private int voucherSeq;
		private String userBirth;


		// 생성자
		public FamilyInfo(String userName, String ticketType, String userBirth, int voucherSeq) {
			this.userName = userName;
			this.ticketType = ticketType;
			this.userBirth = userBirth;
			this.voucherSeq = voucherSeq;
		}
		/**
		 * Reads fields in exactly the order writeToParcel writes them; changing one without the
		 * other corrupts every entry.
		 */
		protected FamilyInfo(Parcel in) {
			userName = in.readString();
			ticketType = in.readString();
			userBirth = in.readString();
			voucherSeq = in.readInt();

		}

		public static final Creator<FamilyInfo> CREATOR = new Creator<FamilyInfo>() {
			@Override
			public FamilyInfo createFromParcel(Parcel in) {
				return new FamilyInfo(in);
			}

			@Override
			public FamilyInfo[] newArray(int size) {
				return new FamilyInfo[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(userName);
			dest.writeString(ticketType);
			dest.writeString(userBirth);
			dest.writeInt(voucherSeq);
		}

		// Getter for userName
		public String getUserName() {
			return userName;
		}

		// Getter for ticketType
		public String getTicketType() {
			return ticketType;


		}
		/**
		 * Expected as yyyyMMdd by the rent and confirm handlers, e.g. "20100315", which is shown
		 * as "(2010.03.15)".
		 */
		public String getBirth() {
			return userBirth;
		}
		// Getter for voucherSeq
		public int getVoucherSeq() {
			return voucherSeq;
		}

	}
	/**
	 * Never null once onCreate has run: it holds the intent's list or an empty one. Empty means
	 * there is no voucher step.
	 */
	private ArrayList<FamilyInfo> mVouList	= new ArrayList<>();

	private Button mBackButton		= null;
	private Button btn_Close	= null;
	private Button btn_fm_rent;

	private TextView tv_voucher;
	private CheckBox cbFirConfirm;
	private CheckBox cbSecConfirm;



	private TextView tv_permission_userInfo;
	private TextView btn_Confirm;
	private TextView btn_Cancel;
	private ImageButton mFlashButton = null;

	private InactivityTimer inactivityTimer;
	private boolean copyToClipboard;
	private Source source;
	private Result lastResult;
	private static final Set<ResultMetadataType> DISPLAYABLE_METADATA_TYPES = new HashSet<ResultMetadataType>(5);
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;

	private View.OnClickListener backBtnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private View.OnClickListener flashBtnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// No camera is open before the preview surface exists or when opening it failed.
			if (CameraManager.get().camera == null) {
				return;
			}
			// Parameters are read fresh on each click, so the toggle follows the camera's actual
			// mode, not the icon.
			Camera.Parameters p = CameraManager.get().camera.getParameters();
			Log.d("p.getFlashMode()", "p.getFlashMode() :: " + p.getFlashMode());
			// Only TORCH and OFF are toggled. Any other flash mode, or none (no flash), leaves the
			// camera and the icon unchanged.
			if(Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode())){
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				CameraManager.get().camera.setParameters(p);
				mFlashButton.setImageResource(R.drawable.flash_off);
			}else if(Camera.Parameters.FLASH_MODE_OFF.equals(p.getFlashMode())){
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				CameraManager.get().camera.setParameters(p);
				mFlashButton.setImageResource(R.drawable.flash_on);
			}

		}
	};
	static {
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ISSUE_NUMBER);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.SUGGESTED_PRICE);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ERROR_CORRECTION_LEVEL);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.POSSIBLE_COUNTRY);
	}

	/**
	 * NATIVE_APP_INTENT sends decoded results back to the caller. NONE keeps them only in
	 * lastResult, so the back key can restart the preview.
	 */
	private enum Source {
		NATIVE_APP_INTENT, NONE
	}
	/**
	 * Request code for ScanInputActivity; onActivityResult acts only on results carrying it.
	 */
	public static final int REQ_CODE = 20000;
	private Button  mBtnMoveInput;

	private View.OnClickListener oclMoveToInput = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "oclMoveToInput Clicked !!");

			Intent i = new Intent(CaptureActivity4.this, ScanInputActivity.class);
			startActivityForResult(i, REQ_CODE);
		}
	};

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Keeps the display awake while the user aims the camera or types.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.scan_activity4);
		// 최상위 RelativeLayout 참조
		RelativeLayout rl_main_root = findViewById(R.id.rl_main_root);
		ViewCompat.setOnApplyWindowInsetsListener(rl_main_root, new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
				Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
				final int bottomInset = navigationBars.bottom;
				Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
				final int topInset = statusBars.top;
				if (topInset == 0){
					return insets;
				}else{
					v.setPadding(0, topInset, 0, bottomInset);
					return insets;
				}

			}
		});

		mContext = this;
		// Must run before any CameraManager.get() call, which happens in the flash listener,
		// initCamera and onPause.
		CameraManager.init(this.getApplication());

		viewfinderView = findViewById(R.id.viewfinder_view);

		// Pads the root by the status bar height on top and the navigation bar height at the
		// bottom, so panels are not drawn under the system bars.
		ViewCompat.setOnApplyWindowInsetsListener(rl_main_root, new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
				Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
				final int bottomInset = navigationBars.bottom;
				Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
				final int topInset = statusBars.top;
				v.setPadding(0, topInset, 0, bottomInset);
				return insets;

			}
		});
		ViewPager2 viewPager = findViewById(R.id.viewPager);
		WormDotsIndicator dotsIndicator = findViewById(R.id.dotsIndicator);
		int dotColor = ContextCompat.getColor(this, R.color.main_color);

		dotsIndicator.setDotIndicatorColor(dotColor);

		int strokeDotColor = ContextCompat.getColor(this, R.color.gray);

		dotsIndicator.setStrokeDotsIndicatorColor(strokeDotColor);

		// Without a "familyList" (the plain scan of exWNCallQR and scanQR) there is no voucher to
		// pick: the list stays empty and the camera shows at once.
		mVouList = getIntent().getParcelableArrayListExtra("familyList");
		if (mVouList != null) {
			for (int i = 0; i < mVouList.size(); i++) {
				FamilyInfo info = mVouList.get(i);
				Log.d(TAG, "Index " + i + " -> UserType: " + info.getUserName() + ", TicketType: " + info.getTicketType());
			}
		} else {
			mVouList = new ArrayList<>();
		}


		// One page per voucher, in list order. The pager's current index is used directly as the
		// index into mVouList by the rent and confirm handlers.
		viewPager.setAdapter(new  ViewPagerAdapter(mVouList));
		dotsIndicator.setViewPager2(viewPager);

		// 장치번호 입력 관련
		etInput1 = this.findViewById(R.id.et_input1);
		etInput2 = this.findViewById(R.id.et_input2);
		etInput3 = this.findViewById(R.id.et_input3);
		etInput4 = this.findViewById(R.id.et_input4);
		etInput5 = this.findViewById(R.id.et_input5);

		// 이벤트 설정
		etInput1.addTextChangedListener(new CustomTextWatcher(etInput1, etInput2, null));
		etInput2.addTextChangedListener(new CustomTextWatcher(etInput2, etInput3, etInput1));
		etInput3.addTextChangedListener(new CustomTextWatcher(etInput3, etInput4, etInput2));
		etInput4.addTextChangedListener(new CustomTextWatcher(etInput4, etInput5, etInput3));
		etInput5.addTextChangedListener(new CustomTextWatcher(etInput5, null, etInput4));

		mBackButton	= findViewById(R.id.topbar_back_button);
		mBackButton.setOnClickListener(this.backBtnClick);
		btn_Close		= findViewById(R.id.btn_fm_close);
		btn_Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout	rl_camera			= findViewById(R.id.rl_camera);
		LinearLayout	ll_rent			= findViewById(R.id.ll_rent);
		LinearLayout	ll_permission			= findViewById(R.id.ll_permission);
		// With vouchers present, the panels keep their layout visibility until the rent button is
		// pressed.
		if (mVouList.isEmpty()) {
			rl_camera.setVisibility(View.VISIBLE);
			ll_rent.setVisibility(View.INVISIBLE);
		}
		btn_fm_rent =  findViewById(R.id.btn_fm_rent);
		btn_Confirm =  findViewById(R.id.btn_Confirm);
		btn_Cancel =  findViewById(R.id.btn_Cancel);
		// Stays disabled until both consent boxes are checked, as enforced by checkCheckboxState.
		btn_Confirm.setEnabled(false);
		tv_voucher =  findViewById(R.id.tv_voucher);

		cbFirConfirm = findViewById(R.id.cb_fir_confirm);
		cbSecConfirm = findViewById(R.id.cb_sec_confirm);

		// 체크박스 상태 변화 감지
		cbFirConfirm.setOnCheckedChangeListener((buttonView, isChecked) -> checkCheckboxState());
		cbSecConfirm.setOnCheckedChangeListener((buttonView, isChecked) -> checkCheckboxState());

		tv_permission_userInfo =  findViewById(R.id.tv_userInfo);

		btn_fm_rent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				int currentItem = viewPager.getCurrentItem(); // 현재 아이템의 위치를 가져옵니다.


				// Shows the bare name first; the non-"본인" branch may overwrite it with name plus
				// birth date.
				tv_permission_userInfo.setText(mVouList.get(currentItem).getUserName());
				// "본인"이면 동의 화면 없이 바로 카메라 화면을 표시

				if (mVouList.get(currentItem).getUserName().equals("본인")) {
					surfaceView.setVisibility(View.VISIBLE);
					ll_permission.setVisibility(View.INVISIBLE);
					rl_camera.setVisibility(View.VISIBLE);
					ll_rent.setVisibility(View.INVISIBLE);
					tv_voucher.setText(mVouList.get(currentItem).getUserName());
					// Stores the chosen voucher and rentType "RCC_001" through CommonLibUtil. Only
					// this branch sets rentType.
					CommonLibUtil.setVariable("familyVoucherSeq",String.valueOf(mVouList.get(currentItem).getVoucherSeq()));
					CommonLibUtil.setVariable("rentType","RCC_001");
				} else {
					// "본인"이 아닐 경우 동의 화면을 표시
					try {
						// 기존 날짜 포맷
						SimpleDateFormat backendFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

						// 변환할 날짜 포맷
						SimpleDateFormat displayFormat = new SimpleDateFormat("(yyyy.MM.dd)", Locale.getDefault());

						// 문자열을 Date 객체로 파싱
						Date date = backendFormat.parse(mVouList.get(currentItem).getBirth());

						// 변환된 문자열로 표시
						String formattedDate = displayFormat.format(date);

						tv_permission_userInfo.setText(mVouList.get(currentItem).getUserName()+ formattedDate);
					} catch (Exception e) {
						e.getMessage();
					}
					// Without a readable birth date the consent screen shows the name alone.
					ll_permission.setVisibility(View.VISIBLE);
					rl_camera.setVisibility(View.INVISIBLE);
					ll_rent.setVisibility(View.INVISIBLE);
				}
			}
		});
		btn_Confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1차, 2차 동의 체크박스 확인
				if (cbFirConfirm.isChecked() && cbSecConfirm.isChecked()) {
					surfaceView.setVisibility(View.VISIBLE);
					ll_permission.setVisibility(View.INVISIBLE);
					rl_camera.setVisibility(View.VISIBLE);
					ll_rent.setVisibility(View.INVISIBLE);
					int currentItem = viewPager.getCurrentItem(); // 현재 아이템의 위치를 가져옵니다.
					// Set before the birth date is read, which only feeds the text below.
					CommonLibUtil.setVariable("partyVoucherSeq",String.valueOf(mVouList.get(currentItem).getVoucherSeq()));
					// Both variables receive the same sequence number. Unlike the "본인" path,
					// rentType is not set here.
					CommonLibUtil.setVariable("familyVoucherSeq",String.valueOf(mVouList.get(currentItem).getVoucherSeq()));
					try {
						// 기존 날짜 포맷
						SimpleDateFormat backendFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

						// 변환할 날짜 포맷
						SimpleDateFormat displayFormat = new SimpleDateFormat("(yyyy.MM.dd)", Locale.getDefault());

						Date date = backendFormat.parse(mVouList.get(currentItem).getBirth());

						// 변환된 문자열로 표시
						String formattedDate = displayFormat.format(date);


						// Produces "name(yyyy.MM.dd) | ticketType". If the birth date cannot be
						// parsed, tv_voucher keeps its previous text while the camera is still
						// shown.
						tv_voucher.setText(mVouList.get(currentItem).getUserName() + formattedDate + " | "+mVouList.get(currentItem).getTicketType() );
					} catch (Exception e) {
						e.getMessage();
					}


				} else {
					// 동의하지 않았을 때 메시지 표시
					Toast.makeText(mContext, "동의 후 대여가 가능합니다.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Returns to the voucher pager and leaves the consent checkboxes as they were, so Confirm
		// may already be enabled on the next visit.
		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_permission.setVisibility(View.INVISIBLE);
				rl_camera.setVisibility(View.INVISIBLE);
				ll_rent.setVisibility(View.VISIBLE);
			}
		});
		mFlashButton = findViewById(R.id.ib_flash);
		mFlashButton.setOnClickListener(this.flashBtnClick);
		mBtnMoveInput = findViewById(R.id.btn_move_to_input);
		mBtnMoveInput.setOnClickListener(oclMoveToInput);

		// 장치번호 정보
		etInput = this.findViewById(R.id.et_input_device);

		inputBtnOk = this.findViewById(R.id.inputBtnOk);

		inputBtnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Joins the five boxes in order. The total must be exactly 5 characters and
				// numeric: "12345" passes, while "1234" or "12a45" shows the error toast.
				StringBuffer finalInput = new StringBuffer();

				finalInput.append(etInput1.getText().toString());
				finalInput.append(etInput2.getText().toString());
				finalInput.append(etInput3.getText().toString());
				finalInput.append(etInput4.getText().toString());
				finalInput.append(etInput5.getText().toString());

				String finalInputStr = finalInput.toString();

				// Valid Check
				if (finalInputStr.length() == 5 && StringUtils.isNumeric(finalInputStr))
				{
					// Same shared field the camera path fills in invokeQRScanResult.
					Const.qr_code = finalInputStr;

					invokeConfirmWithResult(finalInputStr);

					Toast.makeText(CaptureActivity4.this, finalInputStr, Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(getBaseContext(), R.string.str_please_current_input_device_number, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The camera is not opened here. onResume or surfaceCreated does that once a surface
		// exists.
		handler = null;
		lastResult = null;
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}
	private void checkCheckboxState() {
		// 두 버튼이 모두 체크되었는지 확인하여 btnConfirm의 활성화 상태 변경
		boolean shouldEnable = cbFirConfirm.isChecked() && cbSecConfirm.isChecked();
		btn_Confirm.setEnabled(shouldEnable);
	}


	/**
	 * 장치번호를 입력 시 수동으로 결과를 전달한다.
	 *
	 * @param result
	 */
	private void invokeConfirmWithResult(String result)
	{
		// Builds the same result shape as a scan, with QR_CODE as the format and no raw bytes,
		// then marks it as typed input and closes with RESULT_OK.
		Intent intent = getIntentQRResult(result, BarcodeFormat.QR_CODE.toString(), null);

		intent.putExtra(IN_B_DIRECT_INPUT, true);

		setResult(Activity.RESULT_OK, intent);

		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Hides the viewfinder overlay and forgets any previous decode before the camera restarts.
		resetStatusView();

		// The click listeners use this field, so it is assigned here before any of them can run.
		// It starts hidden until a voucher is chosen, unless there is none to choose.
		surfaceView =  findViewById(R.id.preview_view);
		// Hidden while a voucher must still be chosen; the rent or confirm handler makes it
		// visible.
		surfaceView.setVisibility(mVouList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
		// Sizes the preview to a 200 dp square; at density 2.0 that is 400 by 400 pixels.
		float density = getResources().getDisplayMetrics().density;
		int widthInPixels = (int)(200 * density);
		ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
		layoutParams.width = widthInPixels;
		layoutParams.height = widthInPixels;
		surfaceView.setLayoutParams(layoutParams);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		Intent intent = getIntent();

		// The SCAN action gives NATIVE_APP_INTENT with formats parsed from the intent. Any other
		// action gives NONE. With no action at all, NATIVE_APP_INTENT is used.
		String action = intent == null ? null : intent.getAction();
		if (intent != null && action != null) {
			if (action.equals("com.google.zxing.client.android.SCAN")) {
				// Scan the formats the intent requested, and return the result to the calling activity.
				source = Source.NATIVE_APP_INTENT;
				decodeFormats = DecodeFormatManager.parseDecodeFormats(intent);

			} else {
				source = Source.NONE;
				decodeFormats = null;

			}
			characterSet = intent.getStringExtra("CHARACTER_SET");

		} else {
			source = Source.NATIVE_APP_INTENT;
			if (intent != null) {
				decodeFormats = DecodeFormatManager.parseDecodeFormats(intent);
				characterSet = intent.getStringExtra("CHARACTER_SET");
			}

		}

		PreferenceManager.getDefaultSharedPreferences(this);

		inactivityTimer.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The decode handler is quit before the camera driver closes. Clearing the field lets
		// initCamera build a fresh handler on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();

		CameraManager.get().closeDriver();


	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For NATIVE_APP_INTENT, back cancels and returns RESULT_CANCELED. For NONE with a shown
		// result, back only clears it and restarts the preview. Otherwise the default back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (source == Source.NATIVE_APP_INTENT) {
				setResult(RESULT_CANCELED);
				finish();
				return true;
			} else if ((source == Source.NONE) && lastResult != null) {
				resetStatusView();
				if (handler != null) {
					handler.sendEmptyMessage(R.id.restart_preview);
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Handle these events so they don't launch the Camera app
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a second camera open if the callback fires again while the surface is
		// already known.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this, the next onResume installs the callback and waits instead of opening the
		// camera on a dead surface.
		hasSurface = false;
	}


	/**
	 * Records the decode and resets the inactivity timer. A null bitmap goes to
	 * handleDecodeInternally, which does nothing. With a bitmap, only the NATIVE_APP_INTENT source
	 * returns the result; for NONE the result is just kept in lastResult.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		lastResult = rawResult;
		if (barcode == null) {
			// This is from history -- no saved barcode
			handleDecodeInternally(rawResult, null);
		} else {
			switch (source) {
				case NATIVE_APP_INTENT:
					handleDecodeExternally(rawResult, barcode);
					break;
				default:
					break;
			}

		}

	}

	private void handleDecodeInternally(Result rawResult, Bitmap barcode) {

	}

	/**
	 * Ask the other thread to draw the bitmap with the result points highlighted instead of the live scanning display.
	 *
	 * @param barcode
	 *            An image of the result.
	 */
	private void handleDecodeExternally(Result rawResult, Bitmap barcode) {
		// Replaces the live scanning display with the captured image before the result is sent.
		viewfinderView.drawResultBitmap(barcode);
		ResultHandlerFactory.makeResultHandler(this, rawResult);

		if (source == Source.NATIVE_APP_INTENT) {
			invokeQRScanResult(rawResult);
		} else {
			return;
		}

	}

    /*
    QR 코드 스캔 결과를 담은 Intent를 만든다.
     */

	private Intent getIntentQRResult(String sContent, String sFormat, byte[] byteRawBytes)
	{
		// Result intent reuses the caller's action and always carries SCAN_RESULT and
		// SCAN_RESULT_FORMAT. Raw bytes are added only when present and non-empty.
		Intent intent = new Intent(getIntent().getAction());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		intent.putExtra("SCAN_RESULT", sContent);
		intent.putExtra("SCAN_RESULT_FORMAT", sFormat);

		if (byteRawBytes != null && byteRawBytes.length > 0)
		{
			intent.putExtra("SCAN_RESULT_BYTES", byteRawBytes);
		}
		return intent;
	}

	private void invokeQRScanResult(final Result rawResult)
	{

		Log.w(TAG, "CaptureActivity4 call invokeQRScanResult()");

		String sContent = rawResult.toString();
		Log.w(TAG, "contents : " + sContent);

		// Shared field, also set by the typed-number path.
		Const.qr_code = sContent;

		String sFormat = rawResult.getBarcodeFormat().toString();
		Log.w(TAG, "format : " + sFormat);

		// send result to parent activity
		Intent intent = getIntentQRResult(sContent, sFormat, rawResult.getRawBytes());

		setQRScanResult(intent);
	}

	private void setQRScanResult(Intent intent)
	{
		Log.w(TAG, "CaptureActivity4 call setQRScanResult()");

		// The intent rides in message.obj under return_scan_result and is delivered after
		// INTENT_RESULT_DURATION, 1500 ms.
		Message message = Message.obtain(handler, R.id.return_scan_result);
		message.obj = intent;
		handler.sendMessageDelayed(message, INTENT_RESULT_DURATION);
	}

	private static final long INTENT_RESULT_DURATION = 1500L;


	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// Both IOException and RuntimeException lead to the camera-blocked dialog, and no
			// decode handler is created.
			CameraManager.get().openDriver(surfaceHolder);

		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			// If opening fails, no handler is created: the message points to the number input.
			displayFrameworkBugMessageAndExit();
			return;
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializating camera", e);
			displayFrameworkBugMessageAndExit();
			return;
		}
		// An existing handler is reused. A new one decodes DecodeFormatManager.QR_CODE_FORMATS
		// with the intent's characterSet; decodeFormats from onResume is not passed.
		if (handler == null) {

			handler = new CaptureActivityHandler2(this, DecodeFormatManager.QR_CODE_FORMATS, characterSet);

		}

	}

	/**
	 * The activity stays open so the number boxes can still be used. The positive button only
	 * shows a toast, while cancelling the dialog is handed to FinishListener.
	 */
	private void displayFrameworkBugMessageAndExit() {
		// camera error
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("카메라가 차단되어있습니다. 자전거 번호입력란을 이용해주세요.");
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), "자전거 번호를 입력해주세요", Toast.LENGTH_SHORT).show();
			}
		});
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	private void resetStatusView() {
		viewfinderView.setVisibility(View.GONE);
		lastResult = null;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Acts only on RESULT_OK for REQ_CODE with a non-null intent. The number from IN_S_INPUT
		// is forwarded as a QR result with the typed-input flag. A cancelled entry leaves this
		// screen open.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == REQ_CODE) {
				if (intent != null) {
					// 직접 입력한 번호를 QR 결과로 호출한 화면에 전달한다.
					Intent i = getIntentQRResult(intent.getStringExtra(IN_S_INPUT), BarcodeFormat.QR_CODE.toString(), null);

					i.putExtra(IN_B_DIRECT_INPUT, true);

					setResult(Activity.RESULT_OK, i);

					finish();
				}
			}
		}
	}


	// 장치번호 입력 폼에서 텍스트 입력시 다음 폼으로 포커스 이동하는 처리로직(전체 컨트롤을 하기위해 재정의함)
	private class CustomTextWatcher implements TextWatcher {
		/**
		 * The box this watcher is attached to, and its neighbours in the chain; either neighbour
		 * may be null at the ends.
		 */
		private EditText currentEditText;
		private EditText nextEditText;
		private EditText previousEditText;

		public CustomTextWatcher(EditText currentEditText, EditText nextEditText, EditText previousEditText) {
			this.currentEditText = currentEditText;
			this.nextEditText = nextEditText;
			this.previousEditText = previousEditText;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			// 변경 전
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			// 변경 중
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// 변경 후
			if (editable.length() == 1) { // 1글자 입력시
				currentEditText.setBackgroundResource(R.drawable.bg_bottom_line_sky); // 밑줄 색을 변경

				if (nextEditText != null) { // 다음 폼이 있는경우
					// 다음 폼으로 포커스 이동
					nextEditText.requestFocus();
				} else { // 다음 폼이 없는 경우
					// inputBtnOk is revealed only here, when the last box gets its character.
					// Clearing boxes later does not hide it again.
					inputBtnOk.setVisibility(View.VISIBLE);
					// 버튼 표시 처리
					hideKeyboard(); // 키보드 내림
				}
			} else if (editable.length() == 0) { // 글자가 지워졌을때
				currentEditText.setBackgroundResource(R.drawable.bg_bottom_line_white); // 밑줄 색을 변경

				if (previousEditText != null) { // 이전 폼이 있는 경우
					// 이전 폼으로 포커스 이동
					previousEditText.requestFocus();
					// Putting the cursor at the end lets the next delete remove the previous box's
					// character, which in turn moves focus back again.
					previousEditText.setSelection(previousEditText.getText().length()); // 커서를 이전 폼의 맨 뒤로 이동
				}
			}
		}

		// 키보드 내림
		private void hideKeyboard() {
			// Uses the box's own window token, so the keyboard closes for the window holding these
			// fields.
			InputMethodManager imm = (InputMethodManager) currentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(currentEditText.getWindowToken(), 0);
			}
		}
	}
}
