/*
 * Adds appOsType=android to a URL that lacks it, joining with ? or & depending on whether a query
 * already exists.
 */
package com.telletra.spb_android.utills;

public class UrlUtils {

    public static String checkAndAppendOsTypeParam(String url) {
        return isContainsOSParams(url) ? appendOsTypeParam(url) : url;
    }

    /**
     * For example, a?b=1 becomes a?b=1&appOsType=android, and a becomes a?appOsType=android.
     */
    public static String appendOsTypeParam(String url){
        String params = null;
        if(url.contains("?")){
            params = "&";
        }else {
            params = "?";
        }
        params += "appOsType=android";
        return url + params;
    }

    /**
     * Returns true when the URL does not yet contain the parameter.
     */
    public static boolean isContainsOSParams(String url) {
        return !url.contains("appOsType=android");
    }

}
