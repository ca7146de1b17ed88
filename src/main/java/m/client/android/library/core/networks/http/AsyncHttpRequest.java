/*
 * Performs one HTTP request on whatever thread runs it and reports to the handler in a fixed
 * order: start, then finish, then the response or the error. The handler therefore always sees
 * finish before the outcome.
 */
package m.client.android.library.core.networks.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Runs one request on an executor thread and reports to the String handler; a null handler discards the result (its body consumed).
 */
public class AsyncHttpRequest implements Runnable {

    private final HttpClient client;
    private final HttpContext context;
    private final HttpUriRequest request;
    private final AsyncHttpResponseHandler responseHandler;

    public AsyncHttpRequest(HttpClient client, HttpContext context, HttpUriRequest request, AsyncHttpResponseHandler responseHandler) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        try {
            if (responseHandler != null) {
                // Start is sent before execute, so it comes even when the request fails at once.
                responseHandler.sendStartMessage();
            }
            // Only IOException, IllegalStateException and IllegalArgumentException are caught; any
            // other runtime exception leaves run with no message sent.
            HttpResponse response = client.execute(request, context);
            if (responseHandler != null) {
                responseHandler.sendFinishMessage();
                // The response itself, status and body, is handed to the handler to read; this
                // class doesn't inspect it.
                responseHandler.sendResponseMessage(response);
            } else if (response.getEntity() != null) {
                // nobody reads the body, so it is consumed here to release the pooled connection
                response.getEntity().consumeContent();
            }
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            // Without a handler a failure is dropped silently.
            if (responseHandler != null) {
                responseHandler.sendFinishMessage();
                responseHandler.sendErrorMessage(e);
            }
        }
    }
}
