/*
 * Drives screen navigation through one shared instance. A forward move writes its options into the
 * parameters and starts the web activity named by CommonLibHandler for a result, with the
 * parameters in the intent. A back move stores the back parameters on CommonLibHandler first and
 * then finishes the top screen that ActivityHistoryManager reports.
 */
package m.client.android.library.core.control;

import android.app.Activity;
import android.content.Intent;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.PLog;

/** Page moves between screens and history back. */
public class Controller {
    private static final Controller instance = new Controller();

    public static Controller getInstance() {
        return instance;
    }

    /**
     * Opens params' TARGET_URL in a new web screen (the activity that the app manifest names), started for
     * result with request code callId so that the caller gets the back parameters when it returns.
     */
    public void actionMoveActivity(int callId, int actionType, Activity caller, String aniType, Parameters params) {
        CommonLibHandler handler = CommonLibHandler.getInstance();
        // The caller's params object is changed in place, so params must not be null; ACTION_TYPE
        // and ANI_TYPE overwrite any earlier values.
        params.putParam("ACTION_TYPE", String.valueOf(actionType));
        params.putParam("ANI_TYPE", aniType);
        try {
            Intent intent = new Intent(caller, Class.forName(handler.g_strStartActivity));
            intent.putExtra("PARAMS", params);
            // Raised only after the class has been found, so a missing class leaves the flag as it
            // was.
            handler.willMoveOtherActivity = true;
            // By Android's rules, a callId below zero starts the screen without delivering a
            // result back.
            caller.startActivityForResult(intent, callId);
        } catch (ClassNotFoundException e) {
            PLog.e("Controller", "web activity not found: " + handler.g_strStartActivity);
        }
    }

    /** Closes the top screen and hands backParams to the one below it (onRestorePage). */
    public void actionHistoryBack(Parameters backParams, String aniType) {
        Activity top = ActivityHistoryManager.getInstance().getTopActivity();
        // Stored before finish so the value is already set when the screen below comes back. A
        // null backParams becomes "", the same as an empty Parameters.
        CommonLibHandler.getInstance().setBackParameter(backParams == null ? "" : backParams.getParamString());
        if (top != null) {
            top.finish();
            // The animation is applied after finish, on the closing screen. With an empty history
            // the back parameter is still stored, but nothing closes.
            CommonLibUtil.activityAnimation(aniType, top);
        }
    }
}
