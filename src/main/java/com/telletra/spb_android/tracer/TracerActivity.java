/*
 * Shows a queue-wait screen that polls a queue server until the server says waiting is over.
 * onCreate hides the layout, resolves queueUrl and starts CallTracerInput. CallTracerInput packs
 * the device's first non-loopback IPv4 address and fixed fields into ContentValues and runs a
 * NetworkTask. The task sends the request off the UI thread, then reads isWait and waitCnt from
 * the reply on the UI thread. On F or an error it sets result code 1028 and finishes; otherwise it
 * shows the layout, displays waitCnt and schedules the next poll a second later, and because back
 * presses are swallowed that result path is the only exit.
 */
package com.telletra.spb_android.tracer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.telletra.spb_android.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class TracerActivity extends Activity {
    /**
     * Root layout, kept invisible until a reply shows that a wait is in progress.
     */
    ConstraintLayout view = null;
    String v_loginId = "";
    /**
     * Request type passed to every poll; it is always HTTPS in this class.
     */
    String is_http = "HTTPS";
    String queueUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracer);

        view = findViewById(R.id.mainLayout);
        // Hidden so that nothing is shown when the first reply ends the wait at once.
        view.setVisibility(View.INVISIBLE);

        getMyIp();
        v_loginId = getMyIp();

        // 대기열 서버 주소: 설정(TRACER_QUEUE_URL), 없으면 문자열 리소스 tracer_queue_url
        queueUrl = getSharedPreferences("tracer", MODE_PRIVATE).getString("TRACER_QUEUE_URL",
                getString(getResources().getIdentifier("tracer_queue_url", "string", getPackageName())));

        // Starts the first poll only; later polls are scheduled from NetworkTask.onPostExecute.
        CallTracerInput(is_http);
    }

    protected String getMyIp() {

        String IpAddress = "127.0.0.1";

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIPAddress = intf.getInetAddresses();enumIPAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIPAddress.nextElement();
                    if (inetAddress.isLoopbackAddress()) {
                        Log.i("IPAddress", intf.getDisplayName() + "(loopback) | " + inetAddress.getHostAddress());
                    } else {
                        Log.i("IPAddress", intf.getDisplayName() + " | " + inetAddress.getHostAddress());
                    }
                    // If the inetAddress is not a loopback address and the ipv4 type is an ip return an address
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        }

        catch(SocketException se) {

        }
        return IpAddress;
    }

    public void CallTracerInput(String  urlType) {

        if (urlType.equals("HTTP")) {
        }

        // Built fresh on every poll, and the address is looked up again each time, so a network
        // change between polls shows up in the next request.
        ContentValues values = new ContentValues();
        values.put("host", "app.service.example");

        // Both ip and loginId carry the device address from getMyIp.
        values.put("ip", getMyIp());
        values.put("loginId", getMyIp() );

        values.put("port", "80");
        values.put("pageUrl", "AndroidSample");
        values.put("userAgent", "Android");
        NetworkTask networkTask;
        // Both branches build the same task. A new NetworkTask is needed per poll because an
        // AsyncTask instance can execute only once.
        switch (urlType) {
            case "HTTPS":
                networkTask = new  NetworkTask (queueUrl, values, urlType);
                networkTask.execute();
                break;
            default:
                networkTask = new   NetworkTask  (queueUrl, values, urlType);
                networkTask.execute();
                break;
        }
    }

    /**
     * Inner class, so onPostExecute can reach the activity's view, finish and findViewById.
     */
    public class  NetworkTask extends AsyncTask<Void, Void, String> {
        private String url;
        private ContentValues values;
        private String urlType;

        public  NetworkTask (String url, ContentValues values, String urlType) {
            this.url = url;
            this.values = values;
            this.urlType = urlType;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread, and the returned string, possibly null, is handed to
            // onPostExecute.
            return new RequestHttpURLConnection().request(url, values);
        }

        /**
         * Returns the text that follows an exact opening Parameter tag, whose id is param and
         * whose type is String, up to the next closing Parameter tag. A null document yields E and
         * a missing tag yields an empty string. For example, a reply whose waitCnt parameter holds
         * 12 gives 12.
         */
        protected String getXmlValue(String docstr, String param) {
            String val;

            if (docstr == null) return "E";

            String tag = "<Parameter id=\"" + param + "\" type=\"String\">";
            int intStartIndex = docstr.indexOf(tag);

            if (intStartIndex > -1) {
                val = docstr.substring(intStartIndex + tag.length(), docstr.length());
                int intEndIndex = val.indexOf("</Parameter>");
                val = val.substring(0, intEndIndex);

            } else {
                val = "";
            }
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Only F or E end the wait; a reply with no isWait tag gives an empty string and is
            // treated as still waiting.
            String isWait = getXmlValue(result, "isWait");
            if (isWait.equals("F") || isWait.equals("E")) {
                //대기정보가 없거나 오류정보일 경우
                Intent intent = new Intent();
                intent.putExtra("result", "some value");
                // The result is set before finish so the caller receives code 1028 together with
                // the result extra.
                setResult(1028, intent);
                finish();
            } else {
                //대기정보가 존재하고 오류가 아닐 경우
                view.setVisibility(View.VISIBLE);

                // waitCnt is shown exactly as returned, with no numeric check, and an absent tag
                // shows an empty string; after this, polling repeats every second until F or E
                // arrives.
                String waitCnt = getXmlValue(result, "waitCnt");
                TextView textView2 = findViewById(R.id.text_title2_2);
                textView2.setText(waitCnt);

                // poll the queue again after a second, without holding the UI thread
                view.postDelayed(() -> CallTracerInput(is_http), 1000);
            }
        }
    }



    /**
     * Not calling super keeps the activity open, so it closes only through finish in
     * onPostExecute.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

}
