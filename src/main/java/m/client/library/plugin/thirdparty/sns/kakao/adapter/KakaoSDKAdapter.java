/*
 * Gives the Kakao SDK the application context that CommonLibHandler holds.
 */
package m.client.library.plugin.thirdparty.sns.kakao.adapter;

import android.content.Context;

import com.kakao.auth.KakaoAdapter;

import m.client.android.library.core.common.CommonLibHandler;

/** Hands the Kakao SDK the application's context. */
public class KakaoSDKAdapter extends KakaoAdapter {
    @Override
    public Context getApplicationContext() {
        return CommonLibHandler.getInstance().getApplicationContext();
    }
}
