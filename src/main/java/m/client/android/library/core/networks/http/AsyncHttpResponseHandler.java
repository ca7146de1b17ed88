/*
 * Posts each stage of a request from the request thread to the main looper, so handleMessage runs
 * the matching callback on the UI thread in the order the stages were posted. The request thread
 * calls sendStartMessage, then sendResponseMessage or sendErrorMessage, then sendFinishMessage.
 * The body is read into a String before it is posted, so the callbacks never touch the network
 * stream. Subclasses override onStart, onFinish, onSuccess and onFailure, and the base versions do
 * nothing.
 */
package m.client.android.library.core.networks.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.net.SocketTimeoutException;

import m.client.android.library.core.common.LibDefinitions;
import m.client.android.library.core.utils.PLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

/**
 * Receives a request's result as text on the main thread: onSuccess for a 2xx answer (and the 301/302/307 that
 * reach it), onFailure with the HTTP status for any other, or with 9996 (connect timeout), 9998 (read timeout)
 * and 9997 (any other transfer error) when no answer came.
 */
public class AsyncHttpResponseHandler extends Handler {

    /**
     * Message codes that tell handleMessage which callback to run; they only need to differ from
     * one another.
     */
    private static final int RESPONSE_MESSAGE = 0;
    private static final int ERROR_MESSAGE = 1;
    private static final int START_MESSAGE = 2;
    private static final int FINISH_MESSAGE = 3;

    /**
     * Charset used to decode the body; the second constructor replaces it only when a non-null
     * name is given.
     */
    private String encodingType = "UTF-8";

    public AsyncHttpResponseHandler() {
        // Binding to the main looper makes every callback run on the UI thread, whichever thread
        // builds the handler.
        super(Looper.getMainLooper());
    }

    public AsyncHttpResponseHandler(String encoding) {
        this();
        if (encoding != null) {
            encodingType = encoding;
        }
    }

    public void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE));
    }

    public void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH_MESSAGE));
    }

    /** Reads the body on the calling (request) thread, then hands status, headers and text to the main thread. */
    public void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        String body = null;
        try {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // EntityUtils.toString uses encodingType only when the response declares no
                // charset of its own.
                body = EntityUtils.toString(entity, encodingType);
            }
        } catch (IOException e) {
            // A failed body read is reported as an error instead, so onFailure gets 9998 for a
            // read timeout and 9997 otherwise, and no response message is sent.
            sendErrorMessage(e);
            return;
        }
        // handleMessage reads this array by position as status, headers and body; body stays null
        // when the response had no entity.
        sendMessage(obtainMessage(RESPONSE_MESSAGE, new Object[] {status, response.getAllHeaders(), body}));
    }

    public void sendErrorMessage(Throwable e) {
        PLog.i("", "ErrorMessage:" + e);
        sendMessage(obtainMessage(ERROR_MESSAGE, e));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case FINISH_MESSAGE:
            onFinish();
            break;
        case START_MESSAGE:
            onStart();
            break;
        case RESPONSE_MESSAGE:
            Object[] result = (Object[]) msg.obj;
            StatusLine status = (StatusLine) result[0];
            int code = status.getStatusCode();
            // Worked cases: 200 and 302 go to onSuccess, while 304 and 404 go to onFailure with
            // the reason phrase. Every code below 300 counts as success, and headers are passed
            // only on success.
            if (code >= 300 && code != 301 && code != 302 && code != 307) {
                onFailure(code, new HttpResponseException(code, status.getReasonPhrase()), (String) result[2]);
            } else {
                onSuccess(code, (Header[]) result[1], (String) result[2]);
            }
            break;
        case ERROR_MESSAGE:
            Throwable e = (Throwable) msg.obj;
            // In all three error branches the failure content is null, since no body was read.
            if (e instanceof ConnectTimeoutException) {
                onFailure(9996, new HttpResponseException(9996, LibDefinitions.messages.ERROR_MSG_CANT_FIND_NETWORK), null);
            } else if (e instanceof SocketTimeoutException) {
                onFailure(9998, new HttpResponseException(9998, LibDefinitions.messages.ERROR_MSG_WAITING_TIMEOUT), null);
            } else {
                onFailure(9997, new HttpResponseException(9997, LibDefinitions.messages.ERROR_MSG_TRANSFERING_NETWORK), null);
            }
            break;
        }
    }

    /**
     * Hooks for subclasses, each called on the main thread.
     */
    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(int statusCode, Header[] headers, String content) {
    }

    public void onFailure(int statusCode, Throwable error, String content) {
    }
}
