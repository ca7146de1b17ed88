/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.util.helper.Utility;

import org.json.JSONObject;

/** Sends a message by handing it to KakaoTalk (a kakaolink:// intent for package com.kakao.talk). */
public class KakaoLinkService {
    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void sendDefault(Context context, FeedTemplate template, ResponseCallback<KakaoLinkResponse> callback) {
        try {
            context.getPackageManager().getPackageInfo("com.kakao.talk", 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onFailure(new ErrorResult(-1, "KakaoTalk is not installed"));
            return;
        }
        try {
            JSONObject templateMsg = template.toJSONObject();
            Uri uri = new Uri.Builder().scheme("kakaolink").authority("send")
                    .appendQueryParameter("appkey", Utility.getMetadata(context, "com.kakao.sdk.AppKey"))
                    .appendQueryParameter("template_json", templateMsg.toString()).build();
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage("com.kakao.talk")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            callback.onSuccess(new KakaoLinkResponse(templateMsg));
        } catch (Exception e) {
            callback.onFailure(new ErrorResult(-2, String.valueOf(e.getMessage())));
        }
    }
}
