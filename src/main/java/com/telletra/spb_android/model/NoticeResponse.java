/*
 * Gson fills body and its noticePopupInfo from the matching JSON keys, and either getter returns
 * null when that key is missing from the response.
 */
package com.telletra.spb_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** 공지사항 API 응답: body 의 noticePopupInfo 가 팝업 공지 */
public class NoticeResponse {

    @SerializedName("body")
    @Expose
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {

        @SerializedName("noticePopupInfo")
        @Expose
        private Notice noticePopupInfo;

        public Notice getNoticePopupInfo() {
            return noticePopupInfo;
        }
    }
}
