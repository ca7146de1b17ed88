package m.client.android.library.core.networks.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.PLog;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * Builds one DefaultHttpClient per instance. Each request method builds a request, adds headers,
 * the session cookie and a body, then hands it to the shared executor and returns before anything
 * is sent. Results arrive only through the response handler.
 */
public class AsyncHttpClient {
    private final String CLASS_TAG = "NETWORK_PROCESSING";

    /**
     * Static and shared by every instance. The most recent constructor decides which executor
     * later requests from all instances run on.
     */
    private static ExecutorService threadPool;

    /**
     * Total cap across all routes. The per-host cap set below is lower, so one host never gets
     * more than 20 of these.
     */
    private int maxConnections = 300;
    private int socketTimeout = 5000;
    private DefaultHttpClient httpClient = null;
    private HttpContext httpContext = null;

    /**
     * Static, so the last constructed instance sets it for all of them.
     */
    public static boolean m_isSniSetupMode = false;
    private boolean m_isAsync;

    // RequestInterceptor에서 부를..
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String ENCODING_GZIP = "gzip";
    private String inEncoding = "UTF-8";
    private static boolean m_redirectEnabled = true;

    /**
     * AsyncHttpClient 생성자
     *
     * @param userAgent User Agent URL 정보 등..
     * @param timeout    SocketTimeout 및 ConnectionTimeout
     * @param encoding   input encoding setting
     * @param isSniSetupMode
     */
    public AsyncHttpClient(String userAgent, int timeout, String encoding, String targetUrl, boolean isTLSv1_2Upgrade, boolean isSniSetupMode, boolean m_redirectEnabled, boolean isAsync) {

        m_isSniSetupMode = isSniSetupMode;
        this.m_redirectEnabled = m_redirectEnabled;
        m_isAsync = isAsync;

        if (userAgent == null) {
            userAgent = "Morpheus Platform";
        }
        if (encoding != null) {
            inEncoding = encoding;
        }
        // One value in milliseconds serves three limits: the wait for a pooled connection, the
        // connect, and each socket read.
        socketTimeout = timeout;
        PLog.d(CLASS_TAG, "socketTimeout: " + socketTimeout);

        final HttpParams basicParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(basicParams, socketTimeout);
        // At most 20 simultaneous connections to one host and port, even though the total allows
        // 300. A 21st concurrent request waits up to socketTimeout for a free connection.
        ConnPerRouteBean connPerRouteBean = new ConnPerRouteBean(20);
        ConnManagerParams.setMaxConnectionsPerRoute(basicParams, connPerRouteBean);
        ConnManagerParams.setMaxTotalConnections(basicParams, maxConnections);
        HttpConnectionParams.setConnectionTimeout(basicParams, socketTimeout);
        HttpConnectionParams.setSoTimeout(basicParams, socketTimeout);
        // Disables Nagle's algorithm so small requests go out without waiting to be coalesced.
        HttpConnectionParams.setTcpNoDelay(basicParams, true);
        // Enable HTTP Protocol
        HttpProtocolParams.setVersion(basicParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUserAgent(basicParams, userAgent);
        // Without Expect: 100-continue, bodies are sent at once instead of waiting for an interim
        // response the server may never send.
        HttpProtocolParams.setUseExpectContinue(basicParams, false);
        // Default charset for entities that do not name their own.
        HttpProtocolParams.setContentCharset(basicParams, inEncoding);
        SchemeRegistry schemeRegistry = new SchemeRegistry();

        // When this global factory is non-null, it wins over the per-URL factory below.
        SocketFactory socketFactory = CommonLibUtil.getSocketFactory();

        URL url = null;
        int port = 0;
        try {
            url = new URL(targetUrl);
            port = url.getPort();

            if (port < 0) {
                if (url.getProtocol().equals("http")) {
                    port = 80;
                } else {
                    port = 443;
                }
            }

            SocketFactory urlSocketFactory = CommonLibUtil.getSocketFactory(url, isTLSv1_2Upgrade);

            // With a global factory, only https on 443 is registered. Otherwise only the target
            // URL's own scheme and port are registered, using the per-URL factory. The connection
            // manager rejects requests for a scheme missing from this registry.
            if (socketFactory != null) {
                schemeRegistry.register(new Scheme("https", socketFactory, 443));
            } else {
                schemeRegistry.register(new Scheme(url.getProtocol(), urlSocketFactory, port));
            }
        } catch (SecurityException se) {
            PLog.e("HttpConn", "네트워크 권한 없음", se);
            return;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", CommonLibUtil.getSocketFactory(url, isTLSv1_2Upgrade), 443));
        }

        // The thread-safe manager lets the single httpClient be used from all executor threads at
        // once.
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(basicParams, schemeRegistry);
        // 비동기 모드면 캐시 Thread Pool, 아니면 단일 Thread 실행기 사용
        if (m_isAsync) {
            // In async mode an existing executor of either kind is reused unless disconnect() shut it down.
            if (threadPool == null || threadPool.isShutdown()) {
                threadPool = Executors.newCachedThreadPool();
            }
        } else {
            // Tasks already submitted to the previous executor keep running there. Only later
            // submissions use the new single thread, which runs them one at a time in submission
            // order.
            if (threadPool != null) {
                threadPool = null;
            }

            if (threadPool == null) {
                threadPool = Executors.newSingleThreadExecutor();
            }
        }

        // The synchronized wrapper is needed because this one context, and the cookie store in it,
        // is read and written by concurrent requests.
        httpContext = new SyncBasicHttpContext(new BasicHttpContext());

        httpClient = new DefaultHttpClient(manager, basicParams);

        // This tests the constructor parameter, not the static field. When it is false,
        // DefaultHttpClient's built-in redirect handling applies.
        if (m_redirectEnabled) {
            httpClient.setRedirectHandler(new RedirectHandler() {
                public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                    int responseCode = response.getStatusLine().getStatusCode();
                    PLog.d("HttpClient", "isRedirectRequested responseCode : " + responseCode);
                    // Only 301 and 307 are followed. Other 3xx responses such as 302 or 303 reach
                    // the response handler unchanged.
                    return (responseCode == 307) || (responseCode == 301);
                }

                public URI getLocationURI(HttpResponse response, HttpContext context) {
                    URI uri = null;
                    Log.e("HttpClient", "getLocationURI");
                    // Returns null when there is no Location header. With several Location
                    // headers, the last one wins. One unparsable value aborts with null even if
                    // another was valid.
                    if (isRedirectRequested(response, context)) {
                        //HTTP Response Header 파싱
                        Header[] headers = response.getAllHeaders();
                        for (Header header : headers) {
                            try {
                                if (header.getName().equals("Location")) {
                                    uri = new URI(header.getValue());
                                }
                            } catch (Exception e) {
                                Log.e("HttpClient", "getLocationURI error.");
                                return null;
                            }
                        }
                    }

                    return uri;
                }
            });
        }

        //전송요청 Encoding Setting - gzip 응답 요청
        httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
            public void process(final HttpRequest request, final HttpContext context) {
                // A caller-supplied Accept-Encoding, for example "identity", is kept. Only
                // requests without one ask for gzip.
                if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
                    request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
                }
            }
        });

        //응답 Encoding 처리 - gzip 응답 압축 해제
        httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
            public void process(final HttpResponse response, final HttpContext context) {

                final HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return;
                }
                final Header encoding = entity.getContentEncoding();
                if (encoding != null) {
                    // Content-Encoding can list several codings. Only gzip is matched,
                    // case-insensitively, and other codings pass through still encoded.
                    for (HeaderElement element : encoding.getElements()) {
                        if (element.getName().equalsIgnoreCase(ENCODING_GZIP)) {
                            // Swapping the entity here means the handler always reads decompressed
                            // bytes and never needs to check the header.
                            response.setEntity(new InflatingEntity(response.getEntity()));
                            break;
                        }
                    }
                }
            }
        });

        PLog.v(CLASS_TAG, "// Network connection pool creation is success!!");
    }

    /**
     * 통신 타임아웃 시간 설정
     *
     * @param timeout SocketTimeout 및 ConnectionTimeout
     */
    public void setTimeout(int timeout) {
        final HttpParams httpParams = httpClient.getParams();

        ConnManagerParams.setTimeout(httpParams, socketTimeout);
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        // Every call also allows redirect chains that revisit a URI.
        httpParams.setParameter("http.protocol.allow-circular-redirects", true);
    }

    /**
     * Sets state to be used as the default state for all following requests, to maintain authentication
     *
     * @param cookieStore
     */
    public void setCookieStore(CookieStore cookieStore) {
        // Stored in the shared context, so every later request from this client, on any thread,
        // reads and updates this store.
        this.httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
    }

    /**
     * GET with no extra headers and no query.
     */
    public void get(String url, AsyncHttpResponseHandler responseHandler) {
        get(url, null, null, "", responseHandler);
    }

    /**
     * GET방식 + 일반 데이터(String) 전송
     *
     * @param url             target url
     * @param requestHeader   HTTP GET 요청 header(optional or null)
     * @param queryParams     Query params objects(optional or null)
     * @param queryParamsStr  Query Param String
     * @param responseHandler Object for executing handler methods on response events
     */
    public void get(String url, RequestParams requestHeader, RequestParams queryParams, String queryParamsStr, AsyncHttpResponseHandler responseHandler) {

        String target_url = url;

        if (queryParams == null) {
            queryParams = new RequestParams(queryParamsStr, inEncoding);
        } else if (queryParamsStr != null) {
            queryParams.parseParamString(queryParamsStr);
        }

        if (queryParams != null) {
            String paramString = queryParams.getParamString();
            // "?" is added only for a non-empty parameter string, so the "" passed by the short
            // overload leaves the URL unchanged.
            if (paramString != null && paramString.length() > 0) {
                target_url = url + "?" + paramString;
            }
        }

        // Unlike the other verbs, GET does not attach the session Cookie header.
        final HttpGet httpget = new HttpGet(target_url);

        // requestHeader 설정
        if (requestHeader != null) {
            Enumeration<String> keys = requestHeader.getKeys();
            String key;
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                // addHeader appends, so repeated names produce repeated headers. Values are cast
                // to String, so a non-String value throws ClassCastException before the request is
                // queued.
                httpget.addHeader(key, (String) requestHeader.get(key));
            }
        }

        //SocketFactory + i/o thread
        threadPool.execute(new AsyncHttpRequest(httpClient, httpContext, httpget, responseHandler));
    }

    /**
     * POST 방식 일반 데이터 값 전송
     *
     * @param url             target url
     * @param responseHandler Object for executing handler methods on response events
     */
    public void post(String url, AsyncHttpResponseHandler responseHandler) {
        post(url, null, null, "", responseHandler);
    }

    /**
     * POST 방식 + 일반 데이터(String) 전송
     *
     * @param url              target url
     * @param headerParams     Header Params objects(optional or null)
     * @param bodyParams       Body Params objects(optional or null)
     * @param bodyParamString  Body Param String
     * @param responseHandler  Object for executing handler methods on response events
     */
    public synchronized void post(String url, RequestParams headerParams, RequestParams bodyParams, String bodyParamString, AsyncHttpResponseHandler responseHandler) {

    	Logger.d("target url : " + url);

        final HttpPost httpPost = new HttpPost(url);

        if (headerParams != null) {
            Enumeration<String> keys = headerParams.getKeys();
            String key;
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                httpPost.addHeader(key, (String) headerParams.get(key));
            }
        }

        // 세션 쿠키 헤더 설정
        boolean isUseSession = true;
        // Read fresh on every call. setHeader replaces any Cookie header supplied in headerParams.
        String strSessionKey = CommonLibUtil.getSessionKey(null);
        String strCookieData = CommonLibUtil.getVariable(strSessionKey, isUseSession);
        if (!TextUtils.isEmpty(strCookieData)) {
			httpPost.setHeader("Cookie", strCookieData);
		}

        try {
            // bodyParams wins. bodyParamString is ignored whenever bodyParams is non-null, and a
            // blank or whitespace-only string sends no body.
            if (bodyParams != null) {
                final HttpEntity entity = bodyParams.getEntity();
                if (entity != null) {
                    httpPost.setEntity(entity);
                }
            } else {
                if (bodyParamString != null && !bodyParamString.trim().equals("")) {
                    httpPost.setEntity(new StringEntity(bodyParamString, inEncoding));
                }
            }

        } catch (Exception e) {
            // A failure while building the body is only logged. The request is still queued,
            // without a body.
            PLog.printTrace(e);
        }

        //SocketFactory + i/o thread
        threadPool.execute(new AsyncHttpRequest(httpClient, httpContext, httpPost, responseHandler));

        PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////");
    }

    /**
     * POST + byte array file 전송
     *
     * @param url              target url
     * @param headerParams     Header Params objects(optional or null)
     * @param bodyParams       Body Params objects(optional or null)
     * @param bodyParamBytes   Body Param byte to post data server
     * @param responseHandler  Object for executing handler methods on response events
     */
    public synchronized void post(String url, RequestParams headerParams, RequestParams bodyParams, byte[] bodyParamBytes, AsyncHttpResponseHandlerbyByte responseHandler) {

        Logger.d("post_target url : " + url);

        final HttpPost httpPost = new HttpPost(url);

        if (headerParams != null) {
            Enumeration<String> keys = headerParams.getKeys();
            String key;
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                httpPost.addHeader(key, (String) headerParams.get(key));
            }
        }

        // 세션 쿠키 헤더 설정
        boolean isUseSession = true;
        String strSessionKey = CommonLibUtil.getSessionKey(null);
        String strCookieData = CommonLibUtil.getVariable(strSessionKey, isUseSession);
        if (!TextUtils.isEmpty(strCookieData)) {
        	httpPost.setHeader("Cookie", strCookieData);
		}

        try {
            if (bodyParams != null) {
                final HttpEntity entity = bodyParams.getEntity();
                if (entity != null) {
                	httpPost.setEntity(entity);
                }
            } else {
            	if (bodyParamBytes != null && !bodyParamBytes.equals("")) {
                	httpPost.setEntity(new ByteArrayEntity(bodyParamBytes));
            	}
            }

        } catch (Exception e) {
        	PLog.printTrace(e);
        }

        // Byte variants use the byte handler path, which passes the raw response to the handler.
        threadPool.execute(new AsyncHttpRequestbyByte(httpClient, httpContext, httpPost, responseHandler));

        PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////");
    }

    /**
     * PATCH 방식 일반 데이터 값 전송
     * @param url             target url
     * @param responseHandler Object for executing handler methods on response events
     */
    public void patch(String url, AsyncHttpResponseHandler responseHandler) {
        patch(url, null, null, "", responseHandler);
    }

    /**
     * PATCH 방식 + 일반 데이터(String) 전송
     *
     * @param url              target url.
     * @param headerParams     Header Params objects(optional or null)
     * @param bodyParams       Body Params objects(optional or null)
     * @param bodyParamString  Body Param String
     * @param responseHandler  Object for executing handler methods on response events
     */
    public synchronized void patch(String url, RequestParams headerParams, RequestParams bodyParams, String bodyParamString, AsyncHttpResponseHandler responseHandler) {

        Logger.d("target url : " + url);

        final HttpPatch httpPatch = new HttpPatch(url);

        if (headerParams != null) {
            Enumeration<String> keys = headerParams.getKeys();
            String key;
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                httpPatch.addHeader(key, (String) headerParams.get(key));
                Logger.e(key + ": " + headerParams.get(key));
            }
        }

        // 세션 쿠키 헤더 설정
        boolean isUseSession = true;
        String strSessionKey = CommonLibUtil.getSessionKey(null);
        String strCookieData = CommonLibUtil.getVariable(strSessionKey, isUseSession);
        if (!TextUtils.isEmpty(strCookieData)) {
            httpPatch.setHeader("Cookie", strCookieData);
        }

        try {
            if (bodyParams != null) {
                final HttpEntity entity = bodyParams.getEntity();
                if (entity != null) {
                    httpPatch.setEntity(entity);
                }
            } else {
                if (bodyParamString != null && !bodyParamString.trim().equals("")) {
                    httpPatch.setEntity(new StringEntity(bodyParamString, inEncoding));
                }
            }

            Logger.v("// Request Last String[" + bodyParamString + "]");
        } catch (Exception e) {
            PLog.printTrace(e);
        }

        //SocketFactory + i/o thread
        threadPool.execute(new AsyncHttpRequest(httpClient, httpContext, httpPatch, responseHandler));
    }

    /**
     * PATCH + byte array 전송
     *
     * @param url              target url
     * @param headerParams     Header Params objects(optional or null)
     * @param bodyParams       Body Params objects(optional or null)
     * @param bodyParamBytes   Body Param byte to post data server
     * @param responseHandler  Object for executing handler methods on response events
     */
    public synchronized void patch(String url, RequestParams headerParams, RequestParams bodyParams, byte[] bodyParamBytes, AsyncHttpResponseHandlerbyByte responseHandler) {

        Logger.d("target url : " + url);

        final HttpPatch httpPatch = new HttpPatch(url);

        if (headerParams != null) {
            Enumeration<String> keys = headerParams.getKeys();
            String key;
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                httpPatch.addHeader(key, (String) headerParams.get(key));
                Logger.e(key + ": " + headerParams.get(key));
            }
        }

        // 세션 쿠키 헤더 설정
        boolean isUseSession = true;
        String strSessionKey = CommonLibUtil.getSessionKey(null);
        String strCookieData = CommonLibUtil.getVariable(strSessionKey, isUseSession);
        if (!TextUtils.isEmpty(strCookieData)) {
            httpPatch.setHeader("Cookie", strCookieData);
        }

        try {
            if (bodyParams != null) {
                final HttpEntity entity = bodyParams.getEntity();
                if (entity != null) {
                    httpPatch.setEntity(entity);
                }
            } else {
                if (bodyParamBytes != null && !bodyParamBytes.equals("")) {
                    httpPatch.setEntity(new ByteArrayEntity(bodyParamBytes));
                }
            }

            Logger.v("// Request Last String[" + bodyParamBytes + "]");
        } catch (Exception e) {
            PLog.printTrace(e);
        }

        //SocketFactory + i/o thread
        threadPool.execute(new AsyncHttpRequestbyByte(httpClient, httpContext, httpPatch, responseHandler));
    }

    /**
     * PUT 방식 일반 데이터 값 전송
     * @param url              target url
     * @param responseHandler  Object for executing handler methods on response events
     */
    public void put(String url, AsyncHttpResponseHandler responseHandler) {
        put(url, null, null, "", responseHandler);
    }

    /**
     * PUT 방식 + 일반 데이터(String) 전송
     *
     * @param url              target url
     * @param headerParams     Header Params objects(optional or null)
     * @param bodyParams       Body Params objects(optional or null)
     * @param bodyParamString  Body Param String
     * @param responseHandler  Object for executing handler methods on response events
     */
    public synchronized void put(String url, RequestParams headerParams, RequestParams bodyParams, String bodyParamString, AsyncHttpResponseHandler responseHandler) {

		Logger.d("target url : " + url);

		final HttpPut httpPut = new HttpPut(url);

		if (headerParams != null) {
			Enumeration<String> keys = headerParams.getKeys();
			String key;
			while (keys.hasMoreElements()) {
				key = keys.nextElement();
				httpPut.addHeader(key, (String) headerParams.get(key));
			}
		}
		// 세션 쿠키 헤더 설정
        boolean isUseSession = true;
        String strSessionKey = CommonLibUtil.getSessionKey(null);
        String strCookieData = CommonLibUtil.getVariable(strSessionKey, isUseSession);
        if (!TextUtils.isEmpty(strCookieData)) {
			httpPut.setHeader("Cookie", strCookieData);
		}

		try {
			if (bodyParams != null) {
				final HttpEntity entity = bodyParams.getEntity();
				if (entity != null) {
					httpPut.setEntity(entity);
				}
			} else {
				if (bodyParamString != null && !bodyParamString.trim().equals("")) {
					httpPut.setEntity(new StringEntity(bodyParamString, inEncoding));
				}
			}

            PLog.v(CLASS_TAG, "// Request Last String[" + bodyParamString + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}

		threadPool.execute(new AsyncHttpRequest(httpClient, httpContext, httpPut, responseHandler));

        PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////");
    }

    /**
     * PUT + byte array 전송
     *
     * @param url              target url
     * @param headerParams     Header Params objects(optional or null)
     * @param bodyParams       Body Params objects(optional or null)
     * @param bodyParamBytes   Body Param byte to post data server
     * @param responseHandler  Object for executing handler methods on response events
     */
    public synchronized void put(String url, RequestParams headerParams, RequestParams bodyParams, byte[] bodyParamBytes, AsyncHttpResponseHandlerbyByte responseHandler) {

        Logger.d("target url : " + url);

        final HttpPut httpPut = new HttpPut(url);

        if (headerParams != null) {
            Enumeration<String> keys = headerParams.getKeys();
            String key;
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                httpPut.addHeader(key, (String) headerParams.get(key));
            }
        }

        // 세션 쿠키 헤더 설정
        boolean isUseSession = true;
        String strSessionKey = CommonLibUtil.getSessionKey(null);
        String strCookieData = CommonLibUtil.getVariable(strSessionKey, isUseSession);
        if (!TextUtils.isEmpty(strCookieData)) {
            httpPut.setHeader("Cookie", strCookieData);
        }

        try {
            if (bodyParams != null) {
                final HttpEntity entity = bodyParams.getEntity();
                if (entity != null) {
                    httpPut.setEntity(entity);
                }
            } else {
                if (bodyParamBytes != null && !bodyParamBytes.equals("")) {
                    httpPut.setEntity(new ByteArrayEntity(bodyParamBytes));
                }
            }

            PLog.v(CLASS_TAG, "// Request Last String[" + bodyParamBytes + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }

        threadPool.execute(new AsyncHttpRequestbyByte(httpClient, httpContext, httpPut, responseHandler));

        PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////");
    }

    /**
     * DELETE 방식 일반 데이터 값 전송
     * @param url              target url
     * @param responseHandler  Object for executing handler methods on response events
     */
    public void delete(String url, AsyncHttpResponseHandler responseHandler) {
        delete(url, null, null, "", responseHandler);
    }

    /**
     * DELETE 방식 + 일반 데이터(String) 전송
     *
     * @param url              target url
     * @param headerParams     Header Params objects(optional or null)
     * @param bodyParams       Body Params objects(optional or null)
     * @param bodyParamString  Body Param String
     * @param responseHandler  Object for executing handler methods on response events
     */
    public synchronized void delete(String url, RequestParams headerParams, RequestParams bodyParams, String bodyParamString, AsyncHttpResponseHandler responseHandler) {

		Logger.d("target url : " + url);

		// HttpClient's own HttpDelete cannot carry an entity, so this subclass of HttpPost is used
		// to send a body with DELETE.
		final MyHttpDelete httpDelete = new MyHttpDelete(url);

		if (headerParams != null) {
			Enumeration<String> keys = headerParams.getKeys();
			String key;
			while (keys.hasMoreElements()) {
				key = keys.nextElement();
				httpDelete.addHeader(key, (String) headerParams.get(key));
			}
		}

		// 세션 쿠키 헤더 설정
        boolean isUseSession = true;
        String strSessionKey = CommonLibUtil.getSessionKey(null);
        String strCookieData = CommonLibUtil.getVariable(strSessionKey, isUseSession);
        if (!TextUtils.isEmpty(strCookieData)) {
            httpDelete.setHeader("Cookie", strCookieData);
		}

		try {
			if (bodyParams != null) {
				final HttpEntity entity = bodyParams.getEntity();
				if (entity != null) {
					httpDelete.setEntity(entity);
				}
			} else {
				if (bodyParamString != null
						&& !bodyParamString.trim().equals("")) {
					httpDelete.setEntity(new StringEntity(bodyParamString, inEncoding));
				}
			}
            PLog.v(CLASS_TAG, "// Request Last String[" + bodyParamString + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}

		threadPool.execute(new AsyncHttpRequest(httpClient, httpContext, httpDelete, responseHandler));
        PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////");
    }

	// Body를 실을 수 있는 DELETE 요청
	class MyHttpDelete extends HttpPost {
		public MyHttpDelete(URI uri){
			super(uri);
		}
		
		public MyHttpDelete(String uri){
			super(uri);
		}
		@Override
		public String getMethod(){
			// The request line uses this verb, while entity support comes from HttpPost.
			return "DELETE";
		}
	}

    /**
     * 비동기 Network통신 연결을 종료한다.
     */
    public void disconnect() {
        Logger.e("");
        // The pool is static, so this also interrupts running requests and drops queued ones
        // belonging to other instances. Later execute calls on it are rejected.
        threadPool.shutdownNow();
        httpClient.getConnectionManager().shutdown();
        // After this, any request method on this instance throws NullPointerException.
        httpClient = null;
    }

    public DefaultHttpClient getHttpClient() {
        return this.httpClient;
    }

    public HttpContext getHttpContext() {
        return this.httpContext;
    }

    /**
     * Decompresses lazily. Each getContent() call wraps a fresh GZIPInputStream around the wrapped
     * stream.
     */
    private static class InflatingEntity extends HttpEntityWrapper {

        public InflatingEntity(final HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException {
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            // The header length counts compressed bytes, so the length after inflating is reported
            // as unknown (-1).
            return -1;
        }
    }
}
