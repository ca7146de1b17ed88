/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkObject {
    private final JSONObject json;

    private LinkObject(JSONObject json) {
        this.json = json;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public JSONObject toJSONObject() {
        return json;
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        public Builder setAndroidExecutionParams(String params) throws JSONException {
            json.put("android_execution_params", params);
            return this;
        }

        public Builder setMobileWebUrl(String url) throws JSONException {
            json.put("mobile_web_url", url);
            return this;
        }

        public LinkObject build() {
            return new LinkObject(json);
        }
    }
}
