/*
 * Bridges a web-page call to a pattern-lock screen and sends the outcome as JSON to a stored
 * callback. wn2PatternLock stores the callback name in mCallBackHashMap under KEY_PATTERN_LOCK. It
 * then opens the set-pattern screen for a reset request or when PatternLockUtils.hasPattern is
 * false, and the confirm screen otherwise. The screen's answer arrives later in
 * onPluginActivityResult, which builds a reply chosen by the result code. That reply is delivered
 * through onResultToWeb with the same stored callback, so a second wn2PatternLock call before the
 * first answers replaces the callback.
 */
package m.client.library.plugin.thirdparty.pattern.basic;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import m.client.android.library.core.control.PluginInterface;
import m.client.android.library.core.utils.AESUtil;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.view.AbstractActivity;
import m.client.library.plugin.thirdparty.pattern.basic.activity.ConfirmPatternLayoutActivity;
import m.client.library.plugin.thirdparty.pattern.basic.activity.SetPatternLayoutActivity;
import m.client.library.plugin.thirdparty.pattern.basic.util.PatternLockUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WNInterfaceThirdPartyPattern extends PluginInterface {
    // Codes derived from the class hash so they don't clash with other plugins
    public static int REQUEST_CONFIRM_PATTERN = WNInterfaceThirdPartyPattern.class.hashCode();
    /**
     * Always one more than REQUEST_CONFIRM_PATTERN, wrapping on int overflow, so the two codes
     * never coincide and onPluginActivityResult can tell the two screens apart.
     */
    public static int REQUEST_SET_PATTERN = WNInterfaceThirdPartyPattern.class.hashCode() + 1;
    /**
     * These three strings only build the banner logged in onPluginCreate.
     */
    String version = "version  \t\t[ 1.0.0.0 ]";
    String date = "release_date \t[ 2018.01.11 ]";
    String name = "name\t\t\t[ Plug-In 3rd party pattern Basic ]";

    public WNInterfaceThirdPartyPattern(AbstractActivity activity, WebView view) {
        super(activity, view);
    }

    @Override
    public void onPluginCreate(Activity activity) {
        Logger.w("==================================\n" + name + "\n" + version + "\n" + date);
    }

    @Override
    public void onPluginActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onPluginActivityResult(requestCode, resultCode, intent);
        // With no intent the method returns before any reply, so the web side hears nothing for
        // that request.
        if (intent == null) {
            Logger.e("intent == null");
            return;
        }
        JSONObject response = new JSONObject();
        JSONObject resultData = new JSONObject();
        // A new AESUtil is built for every result, but it is only used on the success paths to
        // encrypt KEY_CODE.
        AESUtil aesUtil = new AESUtil(callerObject);
        try {
            // The pattern activities report back with the request code as the result code
            if (resultCode == REQUEST_CONFIRM_PATTERN) {
                // Any KEY_RESULT other than exactly SUCCESS maps to FAIL, and the raw value is
                // still copied into message below.
                if (intent.getStringExtra("KEY_RESULT").equals("SUCCESS")) {
                    resultData.put("result", "SUCCESS");
                    // KEY_CODE goes into the reply only after passing through aesUtil.encrypt.
                    resultData.put("KEY_CODE", aesUtil.encrypt(intent.getStringExtra("KEY_CODE")));
                } else {
                    resultData.put("result", "FAIL");
                }
                resultData.put("message", intent.getStringExtra("KEY_RESULT"));
                // Outer status SUCCESS only means the screen answered; whether the pattern matched
                // is in the nested result, stored as a JSON string, e.g.
                // {"status":"SUCCESS","result":"{\"result\":\"FAIL\",\"message\":\"...\"}"}.
                response.put("status", "SUCCESS");
                response.put("result", resultData.toString());
            } else if (resultCode == REQUEST_SET_PATTERN) {
                Logger.e(intent.getStringExtra("KEY_RESULT"));
                if (intent.getStringExtra("KEY_RESULT").equals("SUCCESS")) {
                    resultData.put("result", "SUCCESS");
                    resultData.put("KEY_CODE", aesUtil.encrypt(intent.getStringExtra("KEY_CODE")));
                    resultData.put("result", "SUCCESS");
                } else {
                    resultData.put("result", "FAIL");
                }
                resultData.put("message", intent.getStringExtra("KEY_RESULT"));
                response.put("status", "SUCCESS");
                response.put("result", resultData.toString());
            }
        } catch (Exception e) {
            // Any exception from reading the extras or encrypting replaces the reply with status
            // FAIL and message "other error".
            try {
                response.put("status", "FAIL");
                response.put("message", "other error");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        // Runs for every non-null intent; when the result code matches neither request, the
        // callback receives an empty JSON object.
        onResultToWeb(mCallBackHashMap.get("KEY_PATTERN_LOCK"), response.toString());
    }

    /**
     * Returns PROCESSING at once, and the real outcome comes later through onPluginActivityResult;
     * params look like {"callback":"cb","type":"reset"}.
     */
    public String wn2PatternLock(String params) {
        Logger.i(params);
        JSONObject response = new JSONObject();
        try {
            JSONObject paramJson = new JSONObject(params);
            String callback = paramJson.optString("callback");
            String type = paramJson.optString("type");
            mCallBackHashMap.put("KEY_PATTERN_LOCK", callback);
            response.put("status", "PROCESSING");
            // type is compared in lower case, so "Reset" or "RESET" also forces the set screen,
            // and a missing or other type falls through to the stored-pattern check.
            if (!TextUtils.isEmpty(type) && type.toLowerCase().equals("reset")) {
                Intent intent = new Intent(callerObject, SetPatternLayoutActivity.class);
                callerObject.startActivityForResultFromPluginInterface(this, intent, REQUEST_SET_PATTERN);
            } else if (PatternLockUtils.hasPattern(callerObject)) {
                Intent intent = new Intent(callerObject, ConfirmPatternLayoutActivity.class);
                callerObject.startActivityForResultFromPluginInterface(this, intent, REQUEST_CONFIRM_PATTERN);
            } else {
                // No stored pattern yet, so the user must set one before anything can be
                // confirmed.
                Intent intent = new Intent(callerObject, SetPatternLayoutActivity.class);
                callerObject.startActivityForResultFromPluginInterface(this, intent, REQUEST_SET_PATTERN);
            }
        } catch (Exception e) {
            // If params is not valid JSON, no screen starts and the caller gets status FAIL
            // instead of PROCESSING.
            try {
                response.put("status", "FAIL");
                response.put("message", "other error");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return response.toString();
    }

    /**
     * Left empty: results for this plugin are handled only by the Intent overload above.
     */
    @Override
    public void onPluginActivityResult(int requestCode, int resultCode, String data) {}
}
