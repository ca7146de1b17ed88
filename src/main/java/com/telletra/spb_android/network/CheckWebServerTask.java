/*
 * Checks whether a web server answers by sending one GET to the host URL on a background thread
 * and waiting for the reply. doInBackground starts the request through CommonRetrofit, then polls
 * mFinish every 300 ms until a listener method records a result code and text. onPostExecute then
 * passes mResult and mResultData to the CallBack on the UI thread.
 */
package com.telletra.spb_android.network;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

public class CheckWebServerTask extends AsyncTask<Void, Void, Void> {

    /**
     * Starts at 36866, the same code the failure paths set, so a request that cannot be made still
     * reports this value.
     */
    int mResult = 36866;
    String mResultData = "";
    Context mContext;
    CallBack mCallBack;
    String mHostUrl;
    String mSubUrl = "";
    /**
     * Left null and passed on as is; CommonRetrofitParam turns a null map into an empty query, so
     * the sub URL stays empty.
     */
    HashMap<String, String> mHashMapParam = null;

    boolean mFinish;

    public CheckWebServerTask(Context context, String hostUrl, CallBack callback) {
        mContext = context;
        mHostUrl = hostUrl;
        mCallBack = callback;
        mFinish = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            CommonRetrofitParam mCommonRetrofitParam = new CommonRetrofitParam();
            mCommonRetrofitParam.mHostUrl = mHostUrl;
            mCommonRetrofitParam.mSubUrl = mSubUrl;
            mCommonRetrofitParam.mHashMapParam = mHashMapParam;

            // enqueue returns at once, so this call only starts the request; apart from the catch
            // below, only its listener sets mFinish.
            CommonRetrofit.getInstance().getRequestRetrofit_plain(mContext, mCommonRetrofitParam, false, new CommonRetrofit.OnRetrofitListener() {
                @Override
                public void onSuccess(String result) {
                    mResultData = result;
                    mResult = 36864;
                    mFinish = true;
                }

                @Override
                public void onSuccessErr(String result) {
                    mResultData = result;
                    mResult = 36871;
                    mFinish = true;
                }


                @Override
                public void onFail(String errorMessage) {
                    // The failure paths leave mResultData empty, so the callback receives 36866
                    // with "".
                    mResult = 36866;
                    mFinish = true;
                }

                @Override
                public void onFail() {
                    mResult = 36866;
                    mFinish = true;

                }

            });

        } catch (Exception exception) {
            // The request could not be made (e.g. a malformed host URL): the check fails with the default result.
            mFinish = true;
        }

        // 응답 콜백이 올 때까지 대기
        while (!mFinish) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mFinish) break;
        }

        return null;
    }

    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        mCallBack.onResult(mResult, mResultData);
    }

    public interface CallBack {
        public abstract void onResult(int result, String resultData);
    }

}
