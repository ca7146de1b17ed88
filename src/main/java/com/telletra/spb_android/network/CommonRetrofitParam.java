/*
 * Holds the host, sub path and query parameters for one request and builds URL strings from them;
 * getSubUrl and getFullUrlParamToString both join the encoded query with "?".
 */
package com.telletra.spb_android.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class CommonRetrofitParam {
    public String mHostUrl = "";
    public String mSubUrl = "";
    public String mParam = "";
    public HashMap<String, String> mHashMapParam = new HashMap<>();

    public String getHashMapParamToString() {
        String param = "";
        try {
            param = makeHashMapToString(mHashMapParam);
        } catch (UnsupportedEncodingException e) {
        }

        return param;
    }

    public String getFullUrlParamToString() {
        return mHostUrl + mSubUrl + "?" + getHashMapParamToString();
    }

    public String getBaseUrl() {
        return mHostUrl;
    }

    public String getSubUrl() {
        // With no parameters the sub path is returned alone, so no bare "?" is sent.
        if (getHashMapParamToString().length() == 0) return mSubUrl;
        else return mSubUrl + "?" + getHashMapParamToString();
    }

    public String getParam() {
        if (mParam.length() == 0) {
            return "";
        } else {
            return mParam;
        }
    }

    public String makeHashMapToString(HashMap<String, String> params) throws
            UnsupportedEncodingException {
        // A null or empty map yields "", which the callers above treat as no query.
        if (params == null || params.size() == 0) {
            return "";
        }
        StringBuilder urlBuilder = new StringBuilder();
        Iterator<String> iterator = params.keySet().iterator();
        String key = null;
        String value = null;
        while (iterator.hasNext()) {
            key = iterator.next();
            value = params.get(key);
            // URL 인코딩 처리
            urlBuilder.append(String.format("%s=%s&",
                    URLEncoder.encode(key, "UTF-8"),
                    URLEncoder.encode(value, "UTF-8")
            ));
        }

        int position = urlBuilder.length();
        if (position > 0) {
            urlBuilder.deleteCharAt(position - 1);
        }
        return urlBuilder.toString();
    }

}
