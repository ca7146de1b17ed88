/*
 * Runs a camera barcode scan configured by a JSON string from the launching intent and returns the
 * decoded text to the caller as an activity result. onCreate must call setResource before
 * setOrientation, because setResource builds jsonData, which setOrientation and setFlashText read.
 * setResource inflates the layout, labels and wires the cancel, flash and optional top buttons,
 * and turns the comma-separated filterType into a format list. It then creates the CodeScanner,
 * whose decode callback either hands an accepted result to handleDecode or drops it. The camera
 * preview is started in onResume and released in onPause.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.utils.Utils;
import m.client.android.library.core.view.AbstractActivity;
import m.client.library.plugin.qr.view.zxing.CodeScanner;
import m.client.library.plugin.qr.view.zxing.CodeScannerView;
import m.client.library.plugin.qr.view.zxing.DecodeCallback;
import m.client.library.plugin.qr.view.zxing.FlashOnOffClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QRScannActivity extends AbstractActivity implements Animation.AnimationListener {

    /**
     * Raw "orientation" option; assigned only when that key is present in jsonData.
     */
    String mOrientation;
    /**
     * Callback name taken from the intent and copied into every result intent, so the caller can
     * route the answer.
     */
    String cb_func;
    /**
     * "Y"/"N" option text; the flash button's tag is derived from it as "true"/"false".
     */
    String     isFlashOn = "N";

    private FrameLayout menuActionLayout = null;
    private LinearLayout buttonLayout = null;
    /**
     * Passed to setButtonLayout on each menu tap; true picks the slide-down animation.
     */
    private boolean buttonLayoutView = true;
    public Button beforeButton = null;
    public Button actionButton = null;


    private CodeScanner mCodeScanner;
    CodeScannerView mScannerView;
    /**
     * Formats parsed from filterType; a slot is null for any name getFilter does not know.
     */
    BarcodeFormat[] mBarCodeformat;
    JSONObject jsonData;

    public Button mFlash;
    /**
     * Frame aspect defaults, kept when the options have no readable captureScale.
     */
    String strScaleW = "1.0";
    String strScaleH = "1.0";


    /**
     * After the base click handling, flips the "true"/"false" tag on the flash button and relabels
     * it; e.g. tag "false" becomes "true" and the button then shows the off label.
     */
    public class FlashSwitchClickListener extends FlashOnOffClickListener {
        CodeScanner scanner;
        public FlashSwitchClickListener(CodeScanner scanner){
            super(scanner);
        }

        @Override
        public void onClick(View view) {

            super.onClick(view);
            // The tag still holds the state from before this click, so its negation is the new
            // state.
            boolean isFlashOn = !Boolean.parseBoolean((String)mFlash.getTag());
            setFlashText(isFlashOn);
            view.setTag(String.valueOf(isFlashOn));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: setOrientation reads jsonData, which stays null until setResource
        // assigns it.
        setResource();
        setOrientation();

    }

    // 결과를 전달하고 액티비티를 종료
    public void handleDecode(String format, String codeStr) {
        // cb_format is the enum name, e.g. "QR_CODE", so the caller gets both the text and the
        // symbology that produced it.
        Intent codeIntent = new Intent();
        codeIntent.putExtra("cb_func", cb_func);
        codeIntent.putExtra("cb_data", codeStr);
        codeIntent.putExtra("cb_format", format);

        this.setResult(Activity.RESULT_OK, codeIntent);
        this.finish();
    }

    /**
     * Maps the "orientation" option case-insensitively: "land" gives landscape, "port" portrait,
     * and "all", any other value, a missing key or a JSON error give sensor-driven rotation.
     */
    private void setOrientation() {
        String screenOrientation = null;
        try {
            if (jsonData.has("orientation")) {
                screenOrientation = jsonData.getString("orientation");
                mOrientation = screenOrientation;
            }
        } catch (JSONException e) {
            PLog.printTrace(e);
        }

        if (null != screenOrientation) {
            String orientation = screenOrientation.toLowerCase();
            if (orientation.equals("land")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation.equals("port")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation.equals("all")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Builds jsonData from the "jsonData" extra, or an empty object when the extra is missing or
     * empty, then sets up the views and the scanner from it; a malformed extra sends control to
     * the catch at the end, which runs the setup again with defaults.
     */
    void setResource() {
        String strData = getIntent().getStringExtra("jsonData");

        try {
            if (null != strData && strData.length() > 0) {
                jsonData = new JSONObject(Utils.convertStandardJSONString(strData));
            } else {
                jsonData = new JSONObject();
            }

            // Layout and view ids are resolved by resource name through Utils.getDynamicID.
            setContentView(Utils.getDynamicID(this, "layout", "mcore_qr3_layout"));

            mScannerView = findViewById(Utils.getDynamicID(this, "id", "scanner_view"));





            findViewById(Utils.getDynamicID(this,"id","before")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelButton();
                }
            });

            mFlash = findViewById(Utils.getDynamicID(this, "id", "flash"));
            // The tag text "true"/"false" is what FlashSwitchClickListener and setFlashText read
            // back.
            mFlash.setTag( isFlashOn.equals("N")? "false":"true");
            mFlash.setOnClickListener(new FlashSwitchClickListener(mCodeScanner));


            setFlashText(Boolean.parseBoolean((String)mFlash.getTag()));

            // cb_func comes from its own intent extra, not from jsonData.
            cb_func = getIntent().getStringExtra("cb_func");

            Resources myResources = getResources();
            String myPackageName  = this.getPackageName();
            menuActionLayout = this.findViewById(myResources.getIdentifier("menu_action", "id", myPackageName));

            // A layout without a menu_action view gets no fade toggle.
            if (menuActionLayout == null) {

            } else {
                try {
                    // getString throws on a missing key, and the empty catch then leaves the menu
                    // without a click listener; only "ON" or "Y" enable the toggle.
                    String isToggle = jsonData.getString("isFadeToggle");
                    if (isToggle != null && (isToggle.equals("ON") || isToggle.equals("Y"))) {
                        menuActionLayout.setOnClickListener(new View.OnClickListener () {
                            @Override
                            public void onClick(View v) {
                                setButtonLayout(buttonLayoutView);
                            }
                        });
                    }

                } catch (JSONException e) {
                } // end of try

            }

            buttonLayout = this.findViewById(myResources.getIdentifier("button_layout", "id", myPackageName));
            buttonLayout.setVisibility(View.VISIBLE);

            beforeButton = this.findViewById(myResources.getIdentifier("before", "id", myPackageName));


            try {

                // Label priority: a non-empty "cancel" option, then the resource string, then the
                // literal "cancel"; a missing key goes to the catch, which applies the same two
                // fallbacks.
                String cancelText = jsonData.getString("cancel");
                if (null != cancelText && cancelText.length() > 0) {
                    beforeButton.setText(cancelText);
                } else {
                    String buttonText = CommonLibUtil.getResourceString(this, "mp_plugin_qrcode_button_cancel");
                    if (TextUtils.isEmpty(buttonText)) {
                        buttonText = "cancel";
                    }
                    beforeButton.setText(buttonText);
                }

            } catch (JSONException e) {
                String buttonText = CommonLibUtil.getResourceString(this, "mp_plugin_qrcode_button_cancel");
                if (TextUtils.isEmpty(buttonText)) {
                    buttonText = "cancel";
                }

                beforeButton.setText(buttonText);
            }

            // Cancelling here returns RESULT_CANCELED with only cb_func; the scanner is released
            // by onPause as the activity finishes.
            beforeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent codeIntent = new Intent();
                    codeIntent.putExtra("cb_func", cb_func);
                    QRScannActivity.this.setResult(Activity.RESULT_CANCELED, codeIntent);
                    QRScannActivity.this.finish();
                }
            });

            // getIdentifier returns 0 when no such id exists, so layouts without a top bar skip
            // this whole block.
            int button_top_layout_id = myResources.getIdentifier("top_button_layout", "id", myPackageName);
            if (button_top_layout_id > 0) {
                LinearLayout lst_top_btn_layout = this.findViewById(button_top_layout_id);
                if (lst_top_btn_layout != null) {
                    lst_top_btn_layout.setVisibility(View.VISIBLE);
                }

                Button top_before = this.findViewById(myResources.getIdentifier("top_before", "id", myPackageName));
                if (top_before != null) {
                    top_before.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent codeIntent = new Intent();
                            codeIntent.putExtra("cb_func", cb_func);
                            // The "event" extra lets the caller tell the top back button from the
                            // other cancel paths, which send only cb_func.
                            codeIntent.putExtra("event", "top_back");
                            QRScannActivity.this.setResult(Activity.RESULT_CANCELED, codeIntent);
                            QRScannActivity.this.finish();
                        }
                    });
                }
            }




            // Read after the flash tag and label were set above, so it does not change the flash
            // button's initial state.
            isFlashOn = jsonData.optString("isFlashOn", "N") ;
            // Defaults to "NONE", which means no format filter.
            String filterType = Utils.getJsonObjectToString(jsonData, "filterType","NONE") ;






            try {
                Logger.i(jsonData.toString(2));
                // getJSONObject throws when captureScale is absent, and the catch then keeps the
                // "1.0" defaults and also skips the guide line setting; a non-numeric width or
                // height fails the same way in parseFloat.
                strScaleW = Utils.getJsonObjectToString(jsonData.getJSONObject("captureScale"), "width",strScaleW) ;
                strScaleH = Utils.getJsonObjectToString(jsonData.getJSONObject("captureScale"), "height",strScaleH) ;
                mScannerView.setFrameAspectRatioHeight(Float.parseFloat(strScaleH));
                mScannerView.setFrameAspectRatioWidth(Float.parseFloat(strScaleW));

                // Any value other than "N", in any case, turns the guide line on, e.g. "y" or
                // "true".
                boolean useguide = Utils.getJsonObjectToString(jsonData, "useGuideLine","N").equalsIgnoreCase("N")?false:true ;
                mScannerView.setFrameGuideLine(useguide);

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Example: "QRCODE, EAN13" splits and trims to QR_CODE and EAN_13, and an unknown name
            // leaves a null slot; without a comma the whole string is mapped untrimmed, so "
            // QRCODE" gives null.
            if(filterType.contains(",")){
                String[] strTypes = filterType.split(",");
                mBarCodeformat = new BarcodeFormat[strTypes.length];
                for(int i =0;i<mBarCodeformat.length;i++){
                    mBarCodeformat[i] = getFilter(strTypes[i].trim());
                }
            }else{
                mBarCodeformat = new BarcodeFormat[1];
                mBarCodeformat[0] = getFilter(filterType);
            }



            //** QR AND BARCORE SETTING
            mCodeScanner = new CodeScanner(this, mScannerView);
            // Registers the flash listener again now that the scanner exists; the earlier one was
            // built before mCodeScanner was assigned.
            mFlash.setOnClickListener(new FlashSwitchClickListener(mCodeScanner));

            final List<BarcodeFormat> barCodeformat = new ArrayList<>();
            // With "NONE" no formats are passed, so the scanner keeps its own default set and the
            // callback accepts whatever it decodes.
            if(mBarCodeformat != null && !filterType.equals("NONE")){
                barCodeformat.addAll(Arrays.asList(mBarCodeformat));
                mCodeScanner.setFormats(barCodeformat);
            }

            mCodeScanner.setDecodeCallback(new DecodeCallback() {
                @Override
                public void onDecoded(@NonNull final Result result) {
                    // Handling runs on the UI thread, where the result is set and the activity
                    // finished.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Logger.i(result.getText());
                            Logger.i(result.getBarcodeFormat().name());


                            // 결과가 원하는 형식일 때만 전달하고 아니면 무시한다.
                            if(filterType.equals("NONE") || mBarCodeformat == null){
                                handleDecode(result.getBarcodeFormat().name(), result.getText());
                            }
                            else if(barCodeformat.contains(result.getBarcodeFormat())){
                                handleDecode(result.getBarcodeFormat().name(), result.getText());
                            }


                        }
                    });
                }
            });

            // A tap on the scanner view restarts the preview.
            mScannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCodeScanner.startPreview();
                }
            });

            //** END QR AND BARCORE SETTING



        }
        catch(JSONException e) {
            // The only call in the outer try that throws a JSONException outside an inner catch is
            // the parse of a malformed extra. It throws before any view is set up, so the screen is
            // set up again as for a missing extra, with the defaults.
            PLog.printTrace(e);
            // Removing the extra makes the second pass take the empty-object branch, so the parse
            // cannot fail again and recurse.
            isFlashOn = "N";
            mBarCodeformat = null;
            getIntent().removeExtra("jsonData");
            setResource();
        }
    }

    /**
     * Plays "bottom_slide_down" on the bottom button layout when view is true and
     * "bottom_slide_up" otherwise; this activity's animation callbacks are empty, so nothing runs
     * when it ends.
     */
    public void setButtonLayout(boolean view) {
        Resources myResources = getResources();
        String myPackageName  = this.getPackageName();

        if (view) {
            int anim_id = myResources.getIdentifier("bottom_slide_down", "anim", myPackageName);
            Animation slideAnimDown = AnimationUtils.loadAnimation(getApplicationContext(), anim_id);
            slideAnimDown.setAnimationListener(this);
            buttonLayout.startAnimation(slideAnimDown);
        } else {
            int anim_id = myResources.getIdentifier("bottom_slide_up", "anim", myPackageName);
            Animation slideAnimUp = AnimationUtils.loadAnimation(getApplicationContext(), anim_id);
            slideAnimUp.setAnimationListener(this);
            buttonLayout.startAnimation(slideAnimUp);

        }
    }

    /**
     * Option names differ from the enum names for some formats, e.g. "QRCODE" gives QR_CODE and
     * "EAN13" gives EAN_13; "PDF_417" and "PDF417" both give PDF_417, and any other name,
     * including "QR_CODE", returns null.
     */
    BarcodeFormat getFilter(String filterType){
        BarcodeFormat format = null;
        switch(filterType){
            case "QRCODE":
                format = BarcodeFormat.QR_CODE;
                break;
            case "AZTEC":
                format = BarcodeFormat.AZTEC;
                break;
            case "CODABAR":
                format = BarcodeFormat.CODABAR;
                break;
            case "CODE39":
                format = BarcodeFormat.CODE_39;
                break;
            case "CODE93":
                format = BarcodeFormat.CODE_93;
                break;
            case "CODE128":
                format = BarcodeFormat.CODE_128;
                break;
            case "DATA_MATRIX":
                format = BarcodeFormat.DATA_MATRIX;
                break;
            case "EAN8":
                format = BarcodeFormat.EAN_8;
                break;
            case "EAN13":
                format = BarcodeFormat.EAN_13;
                break;
            case "ITF":
                format = BarcodeFormat.ITF;
                break;
            case "MAXICODE":
                format = BarcodeFormat.MAXICODE;
                break;
            case "PDF_417":
                format = BarcodeFormat.PDF_417;
                break;
            case "PDF417":
                format = BarcodeFormat.PDF_417;
                break;
            case "RSS_14":
                format = BarcodeFormat.RSS_14;
                break;
            case "RSS_EXPANDED":
                format = BarcodeFormat.RSS_EXPANDED;
                break;
            case "UPCA":
                format = BarcodeFormat.UPC_A;
                break;
            case "UPCE":
                format = BarcodeFormat.UPC_E;
                break;
            case "UPC_EAN_EXTENSION":
                format = BarcodeFormat.UPC_EAN_EXTENSION;
                break;

        }
        return format;


    }

    /**
     * flashOn true shows the off label: a non-empty "flashOff" option, else the resource string,
     * else "OFF"; false mirrors this with "flashOn" and "ON". jsonData must already be set.
     */
    private void setFlashText(boolean flashOn) {
        if (flashOn) {
            String buttonText = CommonLibUtil.getResourceString(this, "mp_plugin_qrcode_button_off");

            if (TextUtils.isEmpty(buttonText)) {
                buttonText = "OFF";
            }
            mFlash.setText(buttonText);

            if (!TextUtils.isEmpty(jsonData.optString("flashOff"))){
                mFlash.setText(jsonData.optString("flashOff"));
            }


        } else {
            String buttonText = CommonLibUtil.getResourceString(this, "mp_plugin_qrcode_button_on");

            if (TextUtils.isEmpty(buttonText)) {
                buttonText = "ON";
            }
            mFlash.setText(buttonText);

            if (!TextUtils.isEmpty(jsonData.optString("flashOn"))){
                mFlash.setText(jsonData.optString("flashOn"));
            }


        }
    }





    /**
     * AbstractActivity callbacks this screen does not use; each is a no-op.
     */
    @Override
    public void handlingError(String errorType, String cbFunction, String exceptionMessage, String cmd, NetReqOptions options) {

    }

    @Override
    public void onApplicationWillTerminate() {

    }

    @Override
    public void onRestoreActivity(Parameters param) {

    }

    @Override
    public void responseData(int line, String msg, String file, String method, NetReqOptions options) {

    }

    @Override
    public void onFinishedCaptureView( ) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void requestData(String proc, String param, DataHandler dataHandler, NetReqOptions options) {

    }

    /**
     * The null check covers a scanner that was never created; the result carries only cb_func.
     */
    void cancelButton() {
        if(mCodeScanner != null){
            mCodeScanner.releaseResources();
        }

        Intent codeIntent = new Intent();
        codeIntent.putExtra("cb_func", cb_func);
        this.setResult(Activity.RESULT_CANCELED, codeIntent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like cancel, so the result intent still carries cb_func.
        cancelButton();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Relies on onCreate having created mCodeScanner; pairs with the release in onPause so the
        // camera is held only while the screen is in front.
        mCodeScanner.startPreview();
    }

    @Override
    protected void onPause() {

        // Releases the camera before the superclass pause runs.
        mCodeScanner.releaseResources();
        super.onPause();
    }
}
