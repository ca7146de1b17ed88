/*
 * Result sink for login and profile requests: an error or a response.
 */
package com.telletra.spb_android.sns;

public interface ISnsCallback {
    public void onError(Exception e);
    public void onResponse(Object response);
}
