/*
 * Builds a new Retrofit with Gson conversion on every call; Retrofit rejects a baseUrl whose path
 * does not end in '/'.
 */
package com.telletra.spb_android.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** 앱 서버 API 용 Retrofit (응답은 Gson 으로 변환) */
public class APIClient {

    public static Retrofit getClient(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
