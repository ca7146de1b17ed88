/*
 * Shows a notice popup whose HTML comes from the server. onCreate stores the instance in a static
 * field, wires the two buttons, then initWebView requests the notice through Retrofit. If the
 * response has no body, no inner body or no notice, or if the request fails, the popup closes.
 * Otherwise the WebView is set up on the UI thread and loads the notice HTML wrapped in a small
 * page. Cancel saves today's date under "POPUP_DAY" before closing; confirm only closes.
 */
package com.telletra.spb_android.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telletra.spb_android.Const;
import com.telletra.spb_android.R;
import com.telletra.spb_android.model.Notice;
import com.telletra.spb_android.model.NoticeResponse;
import com.telletra.spb_android.network.APIClient;
import com.telletra.spb_android.network.RetrofitInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.customview.MPWebView;
import m.client.android.library.core.managers.WNCallBackClient;
import m.client.android.library.core.managers.WNInterfaceManager;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.utils.CommonLibUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubActivity extends m.client.android.library.core.view.MainActivity {

    /**
     * These library callbacks have empty bodies, so restore, capture, data request and response,
     * error and termination events do nothing on this screen.
     */
    @Override
    public void onRestoreActivity(Parameters parameters) {

    }

    @Override
    public void onFinishedCaptureView() {

    }

    @Override
    public void requestData(String name, String data, DataHandler handler, NetReqOptions options) {

    }

    @Override
    public void responseData(int code, String name, String data, String extra, NetReqOptions options) {

    }

    @Override
    public void handlingError(String name, String code, String message, String extra, NetReqOptions options) {

    }

    @Override
    public void onApplicationWillTerminate() {

    }

    /**
     * Adds nothing to WNCallBackClient; it only passes the view, activity, JavaScript interface
     * object and flag to the parent. setWebView installs it.
     */
    class CustomWebViewClient extends WNCallBackClient {

        public CustomWebViewClient(MPWebView view, m.client.android.library.core.view.MainActivity activity, Object interfaceJS, boolean flag) {
            super(view, activity, interfaceJS, flag);
        }
    }

    private Context mContext = null;
    private MPWebView mWebView = null;
    private SslErrorHandler mSslErrorHandler = null;
    private String mPageContents = "";

    private TextView tv_confirm;

    private TextView tv_cancel;

    String html_data = "";

    /**
     * Latest instance, set in onCreate and returned by getActivity; this class never clears it.
     */
    private static SubActivity mSubActivity;

    RetrofitInterface apiInterface;

    String mDay = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);

        mContext = this;
        // Set before the buttons are wired, because the cancel listener passes getActivity() as
        // the context for saving the config.
        mSubActivity = this;

        tv_confirm = findViewById(R.id.tv_confirm);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 현재시간
                long now = System.currentTimeMillis();
                Date date = new Date(now);

                // Gives an eight-digit year-month-day string in the device's default time zone.
                SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
                String strTime = sdfNow.format(date);

                // The date is stored in user config under the key "POPUP_DAY".
                CommonLibUtil.setUserConfigInfomation("POPUP_DAY", strTime, SubActivity.getActivity());

                finish();
            }
        });
        // Confirm closes the popup without recording the date.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initWebView();
    }

    public static SubActivity getActivity() {
        return mSubActivity;
    }

    /**
     * 웹뷰 초기화
     */
    private void initWebView() {
        // The base URL is Const.SPB_URL plus a trailing slash, because Retrofit joins relative
        // endpoint paths onto a base that ends in '/'.
        apiInterface = APIClient.getClient(Const.SPB_URL + "/").create(RetrofitInterface.class);
        Call<NoticeResponse> call = apiInterface.getNoticePopup();
        call.enqueue(new Callback<NoticeResponse>() {
            @Override
            public void onResponse(Call<NoticeResponse> call, Response<NoticeResponse> response) {

                NoticeResponse resource = response.body();
                // A non-2xx response also lands here, since Retrofit leaves body() null for
                // unsuccessful responses, so any missing level closes the popup.
                if (resource == null || resource.getBody() == null || resource.getBody().getNoticePopupInfo() == null) {
                    finish(); // 공지가 없으면 팝업을 닫는다
                    return;
                }

                if (resource != null && resource.getBody() != null) {
                    if (resource.getBody().getNoticePopupInfo() != null) {
                        Notice notice = resource.getBody().getNoticePopupInfo();

                        // WebView의 Settings을 설정하기 위해서는 메인 스레드에서 설정해야한다.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The WebView is looked up only once a notice exists, so mWebView
                                // stays null until then.
                                mWebView = findViewById(R.id.subWebView);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // SDK 26
                                    mWebView.getSettings().setSafeBrowsingEnabled(false);
                                }

                                // setWebView runs before the settings below. It turns display zoom
                                // controls on, but the later setDisplayZoomControls(false) wins,
                                // so no zoom buttons are shown.
                                setWebView(mWebView);
                                mWebView.getSettings().setJavaScriptEnabled(true);    // 자바스크립트 허용

                                mWebView.getSettings().setUseWideViewPort(true);        // wide viewport 적용
                                mWebView.getSettings().setLoadWithOverviewMode(true);   // 컨텐츠가 웹뷰보다 큰 경우 스크린 크기에 맞게 조정

                                mWebView.getSettings().setSupportZoom(true);            // 확대/축소 허용

                                mWebView.getSettings().setBuiltInZoomControls(true);     // 화면 확대/축소 허용
                                mWebView.getSettings().setDisplayZoomControls(false);    // 줌 컨트롤 사용 X

                                mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //레이아웃 조정 방법

                                // Only the plain-text content is logged; the page below is built
                                // from the HTML content.
                                Log.w("getNoticePopup", "content :: " + notice.getNoticeTextContent());

                                //WebView에 컨텐츠를 넣는다.  html파일형식으로 넣음
                                mWebView.loadDataWithBaseURL(null,
                                        "<html><meta charset='utf-8'>" +
                                                "<meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
                                                "<style>" +
                                                "img { width: 100%; }" +
                                                "</style>" +
                                                "<body>" + notice.getNoticeHtmlContent() + "</body></html>",
                                        "text/html; charset=utf-8", "UTF-8", null);

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<NoticeResponse> call, Throwable t) {
                Log.d("MSK", "Retrofit error");
                Log.d("MSK", t.toString());
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 변경된 WebView 생성
     *
     * @param view 초기화할 WebView
     */
    protected MPWebView setWebView(MPWebView view) {
        view.getSettings().setDisplayZoomControls(true);
        // The client is built around getWebView() from the parent activity and its current
        // interface manager's JS object, not around the view argument.
        view.setWebViewClient(new CustomWebViewClient(getWebView(), this, getCurrentWNInterfaceManager().getInterfaceJS(), false));
        view.setWNInterfaceManager(new WNInterfaceManager("Native", this, view, false, false));
        return view;
    }

    /**
     * Reads the file named num from the app's internal files directory, line by line, and adds
     * '\n' after each line. On an IOException, such as a missing file, it returns whatever was
     * read so far, which may be "".
     */
    private String readFileFromInternalStorage(String num) {
        File filesDir = getFilesDir();
        File file = new File(filesDir, num);

        StringBuilder stringBuilder = new StringBuilder();

        try (FileInputStream fis = new FileInputStream(file); BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }


    /**
     * Keeps every navigation in the same WebView by loading the URL itself and returning true. The
     * other overrides only call super.
     */
    private class M30WebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling of an SSL error cancels the load.
            super.onReceivedSslError(view, handler, error);
        }
    }

}
