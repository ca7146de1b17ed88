/*
 * Singleton store for app settings kept in the default SharedPreferences: notice data, a saved
 * URL, login fields and a tutorial-read flag. init must be called with a Context before any getter
 * or setter, because every access builds the preferences from that Context. Writes go through
 * apply, so they reach memory at once and disk in the background. Missing strings read as an empty
 * string and missing booleans as false.
 */
package com.telletra.spb_android.utills;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telletra.spb_android.model.UserInfo;

public class SPBPref {
    private Context mCtx;
    private final String IS_TUTORIAL_READ = "IS_TUTORIAL_READ";

    static final String PROPERTY_REG_ID = "registration_id";
    static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String SAVE_NOTICE = "save_notice";
    static final String SAVE_ID = "save_id";
    static final String SAVE_PW = "save_pw";
    static final String SAVE_AUTO = "save_auto";
    static final String SAVE_SNS_TYPE = "save_sns_type";

    public static final String SAVE_SHORTCUT = "save_shortcut";

    private static final String SAVE_URL = "save_url";

    private static SPBPref instance;

    private SPBPref() {
    }

    public static SPBPref getInstance() {
        if (instance == null) {
            instance = new SPBPref();
        }
        return instance;
    }

    /**
     * Overwrites any earlier Context, so the singleton keeps whichever Context was passed last.
     */
    public void init(Context context){
        mCtx = context;
    }

    private SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mCtx);
    }

    private void putStringData(String aData, String aValue) {
        SharedPreferences pref = getDefaultSharedPreferences();
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(aData, aValue);
        edit.apply();
    }

    private String getStringData(String aData) {
        SharedPreferences pref = getDefaultSharedPreferences();
        return pref.getString(aData, "");
    }

    private void putBoolean(String key, boolean aValue) {
        SharedPreferences pref = getDefaultSharedPreferences();
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, aValue);
        edit.apply();
    }

    private boolean getBoolean(String key) {
        SharedPreferences pref = getDefaultSharedPreferences();
        return pref.getBoolean(key, false);
    }

    public void resetNoticeData() {
        // Stores an empty string rather than removing the key, which getNoticeData reads the same
        // way as a missing key.
        putStringData(SAVE_NOTICE, "");
    }

    public String getNoticeData() {
        return getStringData(SAVE_NOTICE);
    }

    public void saveNoticeData(String aData) {
        putStringData(SAVE_NOTICE, aData);
    }

    public String getUrl() {
        return getStringData(SAVE_URL);
    }

    public void saveUrl(String url) {
        putStringData(SAVE_URL, url);
    }

    /**
     * Writes the four fields as separate apply calls, in the order id, password, auto and SNS
     * type.
     */
    public void saveUserInfo(UserInfo userInfo) {
        saveUserInfo(userInfo.getUserId(), userInfo.getUserPw(), userInfo.getAuto(), userInfo.getSnsType());
    }

    private void saveUserInfo(String id, String pw, String auto, String snsType) {
        putStringData(SAVE_ID, id);
        putStringData(SAVE_PW, pw);
        putStringData(SAVE_AUTO, auto);
        putStringData(SAVE_SNS_TYPE, snsType);
    }

    public String getUserId() {
        return getStringData(SAVE_ID);
    }

    public String getUserPwd() {
        return getStringData(SAVE_PW);
    }

    public String getUserAuto() {
        return getStringData(SAVE_AUTO);
    }

    private String getSnsType(){
        return getStringData(SAVE_SNS_TYPE);
    }

    public UserInfo loadUserInfo() {
        // Reads through getInstance rather than this, which is the same object whenever this came
        // from getInstance.
        String id = SPBPref.getInstance().getUserId();
        String pw = SPBPref.getInstance().getUserPwd();
        String auto = SPBPref.getInstance().getUserAuto();
        String snsType = SPBPref.getInstance().getSnsType();
        return new UserInfo(id, pw, auto, snsType);
    }

    public boolean isTutorialRead() {
        // The flag key is IS_TUTORIAL_READ followed by getTutorialId, which gives
        // IS_TUTORIAL_READ0.
        return getBoolean(IS_TUTORIAL_READ + getTutorialId());
    }

    public void setTutorialRead(boolean aValue) {
        putBoolean(IS_TUTORIAL_READ + getTutorialId(), aValue);
    }

    private int getTutorialId() {
        // Always parses the constant 0, so every tutorial read and write shares one key.
        String current = "0";
        return Integer.parseInt(current);
    }

}
