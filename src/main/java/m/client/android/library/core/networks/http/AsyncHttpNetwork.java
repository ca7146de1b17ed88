/*
 * The network managers extending it are driven per packet in order: connect(packetSeq) resolves
 * the server from the packet's options and builds the client, requestAndReceiveData posts and
 * routes the outcome to the subclass callbacks, and netDisconnect drops the client. address,
 * _agent, _encoding and the client are shared fields, so one instance serves one connection at a
 * time.
 */
package m.client.android.library.core.networks.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.LibDefinitions;
import m.client.android.library.core.model.NetReqOptions;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Base of the network managers that the manifest names for a server. connect() reads the server's address, encoding
 * and timeout from its network info; requestAndReceiveData() posts a request through AsyncHttpClient and hands the
 * answer to getResponseData(), or a failure to handlingError() with the HTTP status or 9996/9997/9998.
 */
public abstract class AsyncHttpNetwork {

    /** The encoding of requests and answers. */
    protected String _encoding = "UTF-8";
    /** The name of the server this manager talks to, reported with errors. */
    protected String _agent = "";

    /**
     * The server address from the last connect, used when requestAndReceiveData gets an empty url.
     */
    private String address = "";
    private AsyncHttpClient asyncHttpClient;

    public AsyncHttpNetwork() {
    }

    public abstract void requestData(String trCode, DataHandler data, String otherInfos, Object caller, NetReqOptions options);

    public abstract JSONObject setRequestHttpHeader(String trCode, NetReqOptions options, int packetSeq);

    public abstract JSONObject setRequestHeader(String userData, int packetSeq, NetReqOptions options);

    public abstract String setRequestData(JSONObject reqHeader, DataHandler data, NetReqOptions options, int packetSeq);

    public abstract void getResponseData(Header[] headers, String responseString, int packetSeq);

    public abstract void handlingError(int errCode, String errMsg, int packetSeq);

    public abstract void disconnect();

    /** Prepares a client for the server of the packet's request; false (after reporting 9996) when it has no address. */
    public boolean connect(int packetSeq) {
        NetReqOptions options = HttpPacketManager.getInstance().getNetworkOptions(packetSeq);
        HashMap<String, Object> netInfo = options == null ? null
                : CommonLibHandler.getInstance().getSelectedNetInfo(options.targetServerName);
        // Missing or empty netInfo values fall back: ADDRESS to "", ENCODING to the current
        // encoding, TIMEOUT to "30000".
        address = value(netInfo, "ADDRESS", "");
        // A non-empty retargetUrl takes the place of the server address for this client.
        String target = options != null && !TextUtils.isEmpty(options.retargetUrl) ? options.retargetUrl : address;
        // Null options also end here, since they leave the target empty, so options is non-null
        // below.
        if (TextUtils.isEmpty(target)) {
            handlingError(9996, LibDefinitions.messages.ERROR_MSG_CANT_FIND_NETWORK, packetSeq);
            return false;
        }
        _agent = options.targetServerName;
        _encoding = value(netInfo, "ENCODING", _encoding);
        // With TIMEOUT "" the fallback gives 30000. A value that isn't a whole number makes
        // parseInt throw NumberFormatException out of connect.
        int timeout = Integer.parseInt(value(netInfo, "TIMEOUT", "30000"));
        asyncHttpClient = new AsyncHttpClient(null, timeout, _encoding, target, false, false, true, true);
        // True only when the client really holds an HttpClient.
        return asyncHttpClient.getHttpClient() != null;
    }

    public DefaultHttpClient getHttpClient() {
        return asyncHttpClient == null ? null : asyncHttpClient.getHttpClient();
    }

    /**
     * Posts body to url, or to the server's address when url is empty, with the given HTTP headers. When those don't
     * carry the trCode (user_com_code), it goes in the path: url + "/" + trCode.
     */
    public void requestAndReceiveData(String url, JSONObject httpHeader, RequestParams params, String body,
                                      NetReqOptions options, final int packetSeq) {
        // connect must have returned true first, because asyncHttpClient is null before that and
        // after netDisconnect. An empty url falls back to the stored address, not to retargetUrl.
        String target = TextUtils.isEmpty(url) ? address : url;
        if (httpHeader != null && !httpHeader.has("user_com_code") && options != null && !TextUtils.isEmpty(options.trCode)) {
            target = target.replaceAll("/+$", "") + "/" + options.trCode;
        }
        RequestParams headers = new RequestParams(_encoding);
        if (httpHeader != null) {
            for (Iterator<String> keys = httpHeader.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every header value is sent as text; optString turns numbers and booleans into
                // their string form.
                headers.put(key, httpHeader.optString(key));
            }
        }
        asyncHttpClient.post(target, headers, params, body, new AsyncHttpResponseHandler(_encoding) {
            @Override
            public void onSuccess(int statusCode, Header[] responseHeaders, String content) {
                getResponseData(responseHeaders, content, packetSeq);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // An HTTP status error reports its reason phrase; any other error reports its
                // message, or the text "null" when it has none.
                String message = error instanceof HttpResponseException
                        ? ((HttpResponseException) error).getReasonPhrase() : String.valueOf(error.getMessage());
                handlingError(statusCode, message, packetSeq);
            }
        });
    }

    public void netDisconnect() {
        // Safe to call repeatedly; the client field is always cleared, so a new connect is needed
        // before the next request.
        if (asyncHttpClient != null && asyncHttpClient.getHttpClient() != null) {
            asyncHttpClient.disconnect();
        }
        asyncHttpClient = null;
    }

    private static String value(HashMap<String, Object> netInfo, String key, String fallback) {
        Object value = netInfo == null ? null : netInfo.get(key);
        // toString lets numbers stored in netInfo, such as a TIMEOUT of 30000, work as text; null
        // and "" both give the fallback.
        return value == null || value.toString().isEmpty() ? fallback : value.toString();
    }
}
