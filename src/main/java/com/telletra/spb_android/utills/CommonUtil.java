/*
 * Lazily created singleton with two helpers: reading the saved push token from the default shared
 * preferences and capturing this process's logcat output as text.
 */
package com.telletra.spb_android.utills;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommonUtil {
    private static CommonUtil instance;

    public static CommonUtil getInstance() {
        if (instance == null) {
            instance = new CommonUtil();
        }
        return instance;
    }

    /** 저장된 푸시 등록 토큰, 없으면 "" */
    public String getRegistrationId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SPBPref.PROPERTY_REG_ID, "");
    }

    /** 앱 프로세스의 기기 로그(logcat) 를 문자열로 읽는다. 읽을 수 없으면 "" */
    public String logFileToString(Context context) {
        StringBuilder log = new StringBuilder();
        try {
            // -d dumps the current buffer and exits, so readLine reaches the end instead of
            // blocking; --pid limits the output to this app's lines.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "--pid=" + android.os.Process.myPid()});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            // On failure, the lines read so far are still returned.
            Log.e("Err", "예외 발생");
        }
        return log.toString();
    }
}
