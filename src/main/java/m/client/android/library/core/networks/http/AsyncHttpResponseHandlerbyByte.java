/*
 * Receives HTTP outcomes from worker code as main-looper messages and turns them into overridable
 * callbacks. Callers post sendStartMessage, sendResponseMessage or sendErrorMessage, and
 * sendFinishMessage; handleMessage runs on the main thread and dispatches by message type.
 * Responses are then sorted by status code and handed to an AsyncTask, so onSuccess and the
 * status-based onFailure calls run on a background thread. Transport errors instead reach
 * onFailure on the main thread, with a fixed code.
 */
package m.client.android.library.core.networks.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.net.SocketTimeoutException;

import m.client.android.library.core.common.LibDefinitions;
import m.client.android.library.core.utils.PLog;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

/**
 * Response 를 전달받을 Handler
 */
public abstract class AsyncHttpResponseHandlerbyByte extends Handler {

	/**
	 * Message what codes; handleMessage ignores any other value.
	 */
	private static final int RESPONSE_MESSAGE = 0;
	private static final int ERROR_MESSAGE = 1;
	private static final int START_MESSAGE = 2;
	private static final int FINISH_MESSAGE = 3;

	private String encodingType;

	public AsyncHttpResponseHandlerbyByte() {
		// Binding to the main looper makes handleMessage run on the UI thread whichever thread
		// posts the message.
		super(Looper.getMainLooper());
	}

	public AsyncHttpResponseHandlerbyByte(String encoding) {
		this();
		encodingType = encoding;
	}

	public void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE));
	}

	public void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE));
	}

	public void sendResponseMessage(HttpResponse response) {
		sendMessage(obtainMessage(RESPONSE_MESSAGE, response));
	}

	public void sendErrorMessage(Throwable e) {
		// Logs only the cause, which prints as null for exceptions created without one.
		PLog.i("", "ErrorMessage:" + e.getCause());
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
			handleResponseMessage((HttpResponse) msg.obj);
			break;
		case ERROR_MESSAGE:
			handleErrorMessage((Throwable) msg.obj);
			break;
		}
	}

	public abstract void onFailure(HttpResponse httpResponse);

	public void onSuccess(Header[] headers, byte[] responseBody) {
	}

	public void onStart() {
	}

	public void onFinish() {
	}

	protected void handleResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();

		// Copies the status code into the response and also into a status_code header, so
		// onSuccess sees it among getAllHeaders.
		response.setStatusCode(status.getStatusCode());
		response.addHeader("status_code", "" + status.getStatusCode());

		// Redirect codes 301, 302 and 307 go to onSuccess just like codes below 300. Any other
		// code of 300 or more, for example 404, goes to the failure task, which runs on
		// AsyncTask's default executor rather than the thread pool.
		if (status.getStatusCode() == 302 || status.getStatusCode() == 307 || status.getStatusCode() == 301) {
			new ProcessResponseBodyTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response, null, null);
		} else if (status.getStatusCode() >= 300) {
			new ProcessResponseFailBodyTask().execute(response, null, null);
		} else {
			new ProcessResponseBodyTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response, null, null);
		}
	}

	/**
	 * Maps transport exceptions to fixed codes: ConnectTimeoutException to 9996,
	 * SocketTimeoutException to 9998, and anything else to 9997. Each is wrapped in an
	 * HttpResponseException carrying a library message.
	 */
	protected void handleErrorMessage(Throwable e) {
		e.printStackTrace();
		if (e instanceof ConnectTimeoutException) {
			onFailure(9996, new HttpResponseException(9996, LibDefinitions.messages.ERROR_MSG_CANT_FIND_NETWORK));
		} else if (e instanceof SocketTimeoutException) {
			onFailure(9998, new HttpResponseException(9998, LibDefinitions.messages.ERROR_MSG_WAITING_TIMEOUT));
		} else {
			onFailure(9997, new HttpResponseException(9997, LibDefinitions.messages.ERROR_MSG_TRANSFERING_NETWORK));
		}
	}

	/**
	 * Returns null for a null response and an empty array when there is no entity; otherwise it
	 * reads the whole entity into memory, which consumes its stream.
	 */
	protected byte[] getResponseBody(HttpResponse response) throws IOException {
		if (response == null) {
			return null;
		}
		// a response without a body (204, 205) has no entity
		return response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
	}

	private class ProcessResponseFailBodyTask extends AsyncTask<HttpResponse, Void, Void> {
		@Override
		protected Void doInBackground(HttpResponse... params) {
			// Only the first response is used. The status-code onFailure runs before the
			// raw-response onFailure, so a subclass overriding both gets two failure callbacks for
			// one response.
			if (params == null) {
				return null;
			}

			StatusLine status = params[0].getStatusLine();
			onFailure(status.getStatusCode(), new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
			onFailure(params[0]);
			// An IOException while consuming is ignored, since both failure callbacks have already
			// run.
			try {
				// releases the pooled connection unless onFailure read the body to its end
				if (params[0].getEntity() != null) {
					params[0].getEntity().consumeContent();
				}
			} catch (IOException e) {
			}

			return null;
		}
	}

	private class ProcessResponseBodyTask extends AsyncTask<HttpResponse, Void, Void> {
		@Override
		protected Void doInBackground(HttpResponse... params) {
			try {
				// Runs on a worker thread. A read error on the body is reported as onFailure with
				// code 9997, the same code used for generic transport errors, and onSuccess is
				// then not called.
				Header[] headers = params[0].getAllHeaders();
				onSuccess(headers, getResponseBody(params[0]));
			} catch (IOException ex) {
				onFailure(9997, ex);
			}

			return null;
		}
	}

	/**
	 * Default no-op that subclasses override to receive HTTP status or fixed error codes. The
	 * three-argument overload below is never called from this class.
	 */
	public void onFailure(int statusCode, Throwable error) {
	}

	public void onFailure(int statusCode, Throwable error, String content) {
	}
}
