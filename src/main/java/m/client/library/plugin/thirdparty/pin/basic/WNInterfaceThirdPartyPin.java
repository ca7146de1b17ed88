/*
 * Exposes PIN register, authenticate, read and remove operations to a web page and answers each
 * through a named callback. wn2Register and wn2Auth store their callback in mCallBackHashMap under
 * KEY_REGISTER or KEY_AUTH. Each then starts PinActivity with command and length extras and
 * returns PROCESSING. onPluginActivityResult later picks the stored callback by result code and
 * sends it the PinActivity outcome. wn2Get and wn2Remove act at once on the stored "pin" entry
 * through CommonLibUtil, both sending and returning their reply. wn2Auth does not open PinActivity
 * when nothing is stored under "pin".
 */
package m.client.library.plugin.thirdparty.pin.basic;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import m.client.android.library.core.control.PluginInterface;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.view.AbstractActivity;
import m.client.library.plugin.thirdparty.pin.activity.PinActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WNInterfaceThirdPartyPin extends PluginInterface {
    // Codes derived from the class hash so they don't clash with other plugins
    public static int REQUEST_REGISTER = WNInterfaceThirdPartyPin.class.hashCode();
    /**
     * One above REQUEST_REGISTER; onPluginActivityResult relies on this difference to tell
     * register replies from auth replies.
     */
    public static int REQUEST_AUTH = WNInterfaceThirdPartyPin.class.hashCode() + 1;
    public static int REQUEST_RESET = WNInterfaceThirdPartyPin.class.hashCode() + 2;
    /**
     * These strings only build the banner logged in onPluginCreate.
     */
    String version = "version  \t\t[ 1.0.0.0 ]";
    String date = "release_date \t[ 2017.12.11 ]";
    String name = "name\t\t\t[ Plug-In 3rd party Pin Basic ]";

    public WNInterfaceThirdPartyPin(AbstractActivity activity, WebView view) {
        super(activity, view);
    }

    @Override
    public void onPluginCreate(Activity activity) {
        Logger.w("==================================\n" + name + "\n" + version + "\n" + date);
    }

    /**
     * A reply is built only for the register and auth codes with a non-null intent, and it is
     * delivered only for those codes, so any other result code sends nothing.
     */
    @Override
    public void onPluginActivityResult(int requestCode, int resultCode, Intent intent) {
        JSONObject response = new JSONObject();
        JSONObject resultData = new JSONObject();
        try {
            // The pin activity reports back with the request code as the result code
            if ((resultCode == REQUEST_REGISTER || resultCode == REQUEST_AUTH) && intent != null) {
                // The pin extra is read first but is copied into the reply only when KEY_RESULT is
                // SUCCESS.
                String pin = intent.getStringExtra("pin");
                if (intent.getStringExtra("KEY_RESULT").equals("SUCCESS")) {
                    resultData.put("status", "SUCCESS");
                    resultData.put("pin", pin);
                } else {
                    // The nested status is ERROR for any KEY_RESULT other than exactly SUCCESS,
                    // while message still carries the raw KEY_RESULT.
                    resultData.put("status", "ERROR");
                }
                resultData.put("message", intent.getStringExtra("KEY_RESULT"));
                // Outer SUCCESS only means PinActivity answered, e.g.
                // {"status":"SUCCESS","result":"{\"status\":\"SUCCESS\",\"pin\":\"1234\",\"message\":\"SUCCESS\"}"},
                // with result held as a string.
                response.put("status", "SUCCESS");
                response.put("result", resultData.toString());
            }
        } catch (Exception e) {
            try {
                response.put("status", "FAIL");
                response.put("message", "other error");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        // A register or auth code with a null intent still sends an empty JSON object, because
        // this delivery checks only the code.
        if (resultCode == REQUEST_REGISTER) {
            onResultToWeb(mCallBackHashMap.get("KEY_REGISTER"), response.toString());
        } else if (resultCode == REQUEST_AUTH) {
            onResultToWeb(mCallBackHashMap.get("KEY_AUTH"), response.toString());
        }
    }

    /**
     * Expects params like {"callback":"cb","length":"6"} and returns PROCESSING; the entered PIN
     * arrives later through onPluginActivityResult on the KEY_REGISTER callback.
     */
    public String wn2Register(String params) {
        JSONObject response = new JSONObject();
        try {
            // PROCESSING is set before parsing, so a parse failure overwrites it in the catch and
            // returns FAIL.
            response.put("status", "PROCESSING");
            JSONObject paramJson = new JSONObject(params);
            String callback = paramJson.optString("callback");
            String length = paramJson.optString("length");
            mCallBackHashMap.put("KEY_REGISTER", callback);
            // length is forwarded as an unchecked string; an absent or empty value becomes "4",
            // and "6" stays "6".
            String pinLength = TextUtils.isEmpty(length) ? "4" : length;
            Intent intent = new Intent(callerObject, PinActivity.class);
            intent.putExtra("command", "KEY_REGISTER");
            intent.putExtra("length", pinLength);
            callerObject.startActivityForResultFromPluginInterface(this, intent, REQUEST_REGISTER);
        } catch (Exception e) {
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
     * Reports COMPLETED both through the callback and as the return value; on failure only the
     * FAIL reply is returned and no callback is made.
     */
    public String wn2Remove(String params) {
        JSONObject response = new JSONObject();
        JSONObject successResponse = new JSONObject();
        JSONObject resultData = new JSONObject();
        try {
            response.put("status", "PROCESSING");
            // The callback is parsed before the removal, so malformed params leave the stored PIN
            // in place.
            String callback = new JSONObject(params).optString("callback");
            CommonLibUtil.removeVariableToStorage("pin", callerObject, true);
            resultData.put("status", "SUCCESS");
            resultData.put("message", "COMPLETED");
            successResponse.put("status", "SUCCESS");
            successResponse.put("result", resultData.toString());
            // The same JSON is sent to the callback and returned, so a caller using both sees the
            // result twice.
            onResultToWeb(callback, successResponse.toString());
            return successResponse.toString();
        } catch (Exception e) {
            try {
                response.put("status", "FAIL");
                response.put("message", "other error");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            return response.toString();
        }
    }

    /**
     * Reads the stored "pin" entry and, like wn2Remove, sends the same reply to the callback and
     * returns it.
     */
    public String wn2Get(String params) {
        JSONObject response = new JSONObject();
        JSONObject successResponse = new JSONObject();
        JSONObject resultData = new JSONObject();
        try {
            response.put("status", "PROCESSING");
            String callback = new JSONObject(params).optString("callback");
            // This read uses getVariableFromStorageEncValue, whereas wn2Auth checks for a saved
            // PIN with getVariableFromStorage(…, true).
            String savedPin = CommonLibUtil.getVariableFromStorageEncValue("pin", callerObject);
            resultData.put("status", "SUCCESS");
            resultData.put("pin", savedPin);
            successResponse.put("status", "SUCCESS");
            successResponse.put("result", resultData.toString());
            onResultToWeb(callback, successResponse.toString());
            return successResponse.toString();
        } catch (Exception e) {
            try {
                response.put("status", "FAIL");
                response.put("message", "other error");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            return response.toString();
        }
    }

    /**
     * Returns PROCESSING once PinActivity is started; its outcome later goes to the callback
     * stored under KEY_AUTH.
     */
    public String wn2Auth(String params) {
        JSONObject response = new JSONObject();
        JSONObject errorResponse = new JSONObject();
        JSONObject resultData = new JSONObject();
        try {
            response.put("status", "PROCESSING");
            JSONObject paramJson = new JSONObject(params);
            String callback = paramJson.optString("callback");
            String length = paramJson.optString("length");
            mCallBackHashMap.put("KEY_AUTH", callback);
            // Defaults to a four-digit PIN, the same as wn2Register.
            if (TextUtils.isEmpty(length)) {
                length = "4";
            }
            // With no saved PIN the answer comes at once, with outer status SUCCESS and nested
            // ERROR "not found saved pin", and PinActivity is never started.
            if (TextUtils.isEmpty(CommonLibUtil.getVariableFromStorage("pin", callerObject, true))) {
                resultData.put("status", "ERROR");
                resultData.put("message", "not found saved pin");
                errorResponse.put("status", "SUCCESS");
                errorResponse.put("result", resultData.toString());
                onResultToWeb(callback, errorResponse.toString());
                return errorResponse.toString();
            }
            Intent intent = new Intent(callerObject, PinActivity.class);
            intent.putExtra("command", "KEY_AUTH");
            intent.putExtra("length", length);
            callerObject.startActivityForResultFromPluginInterface(this, intent, REQUEST_AUTH);
        } catch (Exception e) {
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
