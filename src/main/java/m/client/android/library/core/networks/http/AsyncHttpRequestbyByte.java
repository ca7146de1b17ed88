package m.client.android.library.core.networks.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Runs one request on an executor thread and reports to the byte handler. With a null handler the
 * request is still sent, and its result is discarded (its body consumed).
 */
public class AsyncHttpRequestbyByte implements Runnable{
	
	private final HttpContext context;
	private final HttpUriRequest request;
	private final HttpClient client;
	private AsyncHttpResponseHandlerbyByte responseHandler;
	
	public AsyncHttpRequestbyByte(HttpClient _client, HttpContext _context, HttpUriRequest _request, AsyncHttpResponseHandlerbyByte _responseHandler) {
        this.client = _client;
        this.context = _context;
        this.request = _request;
        this.responseHandler = _responseHandler;
	}

	@Override
	public void run() {
        try {
            if (responseHandler != null) {
                responseHandler.sendStartMessage();
            }

            final HttpResponse response = client.execute(request, context);

            if (responseHandler != null) {
                // Finish is always sent before the response or error, so handlers see finish first
                // on every handled path.
                responseHandler.sendFinishMessage();
                responseHandler.sendResponseMessage(response);
            } else if (response.getEntity() != null) {
                // nobody reads the body, so it is consumed here to release the pooled connection
                response.getEntity().consumeContent();
            }
        } catch (IOException e) {
            if (responseHandler != null) {
                responseHandler.sendFinishMessage();
                responseHandler.sendErrorMessage(e);
            }
        } catch (IllegalStateException e) {
            if (responseHandler != null) {
                responseHandler.sendFinishMessage();
                responseHandler.sendErrorMessage(e);
            }
        } catch (IllegalArgumentException e) {
            if (responseHandler != null) {
                responseHandler.sendFinishMessage();
                responseHandler.sendErrorMessage(e);
            }
        }
    }
}
