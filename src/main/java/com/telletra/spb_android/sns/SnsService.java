/*
 * Sets the contract each provider implements. SnsManager calls initialize and then initOnActivity
 * before the request methods, and results return through the ISnsCallback given.
 */
package com.telletra.spb_android.sns;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public abstract class SnsService {

    public abstract void initialize(Application applicationContext);
    public abstract void initOnActivity(Activity activity);
    public abstract void requestUserProfile(ISnsCallback callback);
    public abstract void requestAuthKey(ISnsCallback callback);
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    public abstract void onDestroy();

}
