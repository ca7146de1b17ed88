/*
 * Holds one notice as Gson reads it from JSON: each field takes the value of the JSON key named in
 * its annotation, and the accessors read and write the fields with no checks or conversion.
 */
package com.telletra.spb_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notice {

    @SerializedName("noticeSeq")
    @Expose
    private Integer noticeSeq;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("noticeTitle")
    @Expose
    private String noticeTitle;

    @SerializedName("noticeTextContent")
    @Expose
    private String noticeTextContent;

    @SerializedName("noticeHtmlContent")
    @Expose
    private String noticeHtmlContent;

    public Integer getNoticeSeq() {
        return noticeSeq;
    }

    public void setNoticeSeq(Integer noticeSeq) {
        this.noticeSeq = noticeSeq;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeTextContent() {
        return noticeTextContent;
    }

    /**
     * Writes noticeTextContent; callers must use this exact name, since no setter called
     * setNoticeTextContent exists in this class.
     */
    public void setNoticeTextContext(String noticeTextContent) {
        this.noticeTextContent = noticeTextContent;
    }

    public String getNoticeHtmlContent() {
        return noticeHtmlContent;
    }

    public void setNoticeHtmlContent(String noticeHtmlContent) {
        this.noticeHtmlContent = noticeHtmlContent;
    }
}
