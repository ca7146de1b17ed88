/*
 * Sends a plain GET through Retrofit and reports the raw response text to an OnRetrofitListener.
 * getInstance hands out one shared, lazily created object. Each getRequestRetrofit_plain call
 * builds its own OkHttp client with 5-second connect, read and write timeouts, resolves the
 * param's sub URL against its base URL, and queues the request, returning before any reply.
 */
package com.telletra.spb_android.network;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class CommonRetrofit {
    private final int TIMEOOUT_SECONDS = 5;
    private final int KEYBANK_TIMEOOUT_SECONDS = 60;

    private static CommonRetrofit instance;

    public static CommonRetrofit getInstance() {
        if (instance == null) instance = new CommonRetrofit();
        return instance;
    }

    public void getRequestRetrofit_plain(Context context, final CommonRetrofitParam param, final boolean useToken, final OnRetrofitListener onRetorfitListener) {
        String BASE_URL = param.getBaseUrl();
        String SUB_URL = param.getSubUrl();

        OkHttpClient.Builder httpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(TIMEOOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOOUT_SECONDS, TimeUnit.SECONDS);

        // Retrofit.Builder.baseUrl throws IllegalArgumentException unless the URL ends in "/", so
        // the host in the param must keep its trailing slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient.build())
                .build();

        RetrofitInterface_Plain retrofitInterface_POST_parse = retrofit.create(RetrofitInterface_Plain.class);
        // @Url takes the sub URL, query included, and resolves it against the base URL; an empty
        // sub URL requests the base itself.
        Call<ResponseBody> call = retrofitInterface_POST_parse.getSubUrl(SUB_URL);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit leaves body() null for non-2xx responses, so HTTP errors go to
                    // onFail() rather than onSuccess.
                    if (response.body() != null) {
                        String result = response.body().string();
                        onRetorfitListener.onSuccess(result);
                    } else {
                        onRetorfitListener.onFail();
                    }
                } catch (IOException exception) {
                    // A failed read of the body is reported as a success with an empty string.
                    if (onRetorfitListener != null) onRetorfitListener.onSuccess("");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Connection errors and timeouts arrive here and are reported with no message.
                if (onRetorfitListener != null) onRetorfitListener.onFail();
            }
        });
    }

    private interface RetrofitInterface_Plain {
        @GET
        Call<ResponseBody> getSubUrl(@Url String subUrl);
    }

    public interface OnRetrofitListener {
        public void onSuccess(String result);

        public void onSuccessErr(String result);

        public void onFail(String errormessage);

        public void onFail();
    }
}
