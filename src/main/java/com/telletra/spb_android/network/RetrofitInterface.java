/*
 * Declares two body-less Retrofit POST calls that return NoticeResponse; their paths start with
 * "/", so they resolve from the base URL's host root.
 */
package com.telletra.spb_android.network;

import com.telletra.spb_android.model.NoticeResponse;

import retrofit2.Call;
import retrofit2.http.POST;

public interface RetrofitInterface {
    //공지사항 리스트
    @POST("/api/station/selectNoticeListAjax/")
    Call<NoticeResponse> getNoticeList();

    //공지사항 팝업
    @POST("/api/station/selectNoticePopup/")
    Call<NoticeResponse> getNoticePopup();

}
