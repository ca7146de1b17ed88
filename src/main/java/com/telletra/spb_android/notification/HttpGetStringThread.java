/*
 * Adds no behaviour of its own: the constructor passes the handler and url unchanged to
 * GetStringHttpThread.
 */
package com.telletra.spb_android.notification;

import android.os.Handler;

import m.client.push.library.notification.GetStringHttpThread;

/** The app's name for the push library's EXT fetch: GETs the url and sends Message{what=0, obj=body or null}. */
public class HttpGetStringThread extends GetStringHttpThread {
    public HttpGetStringThread(Handler handler, String url) {
        super(handler, url);
    }
}
