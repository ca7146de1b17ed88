/*
 * Serves as the single entry point that owns one SnsService per provider and forwards calls to it.
 * Callers run initialize with the Application, then initOnActivity with the current activity,
 * before requestAuthKey or requestUserProfile, because the services rely on state set in those
 * steps. The map holds only KAKAO and NAVER, so a request for FACEBOOK, or for null, finds no
 * service and returns without ever calling the callback.
 */
package com.telletra.spb_android.sns;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class SnsManager {

    private static SnsManager instance;
    public static boolean isUsingSns = true;

    /**
     * The instance is created on the first call and reused afterwards, and the context given on
     * later calls is ignored.
     */
    public static SnsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SnsManager(context);
        }
        return instance;
    }

    private HashMap<SNSType, SnsService> mService;

    private SnsManager(Context context) {
        mService = new HashMap<SNSType, SnsService>();
        mService.put(SNSType.KAKAO, new SHKakao());
        mService.put(SNSType.NAVER, new SHNaver());

    }


    /**
     * The call goes to every registered service, and HashMap iteration means the services are not
     * initialized in any fixed order.
     */
    public void initialize(Application applicationContext) {
        Collection<SnsService> services = mService.values();
        Iterator<SnsService> iter = services.iterator();
        while (iter.hasNext()) {
            iter.next().initialize(applicationContext);
        }
    }


    public void initOnActivity(Activity activity) {
        Collection<SnsService> services = mService.values();
        Iterator<SnsService> iter = services.iterator();
        while (iter.hasNext()) {
            iter.next().initOnActivity(activity);
        }
    }


    public void requestAuthKey(SNSType snsType, ISnsCallback callback) throws NullPointerException, ClassCastException {

        SnsService service = mService.get(snsType);
        if (service != null) {
            service.requestAuthKey(callback);
        }
    }



    public void requestUserProfile(SNSType snsType, ISnsCallback callback) throws NullPointerException, ClassCastException {

        SnsService service = mService.get(snsType);
        if (service != null) {
            service.requestUserProfile(callback);
        }
    }



    public void onActivityResult(SNSType snsType, int requestCode, int resultCode, Intent data) {
        SnsService service = mService.get(snsType);
        if (service != null) {
            service.onActivityResult(requestCode, resultCode, data);
        }
    }



    /**
     * Forwards onDestroy to every registered service.
     */
    public void onDestory() {
        Collection<SnsService> services = mService.values();

        Iterator<SnsService> iter = services.iterator();
        while (iter.hasNext()) {
            iter.next().onDestroy();
        }
    }

}
