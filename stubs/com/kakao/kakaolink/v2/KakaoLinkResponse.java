/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.kakaolink.v2;

import org.json.JSONObject;

public class KakaoLinkResponse {
    private final JSONObject templateMsg;

    public KakaoLinkResponse(JSONObject templateMsg) {
        this.templateMsg = templateMsg;
    }

    public JSONObject getTemplateMsg() {
        return templateMsg;
    }
}
