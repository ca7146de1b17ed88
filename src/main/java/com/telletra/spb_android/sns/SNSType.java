/*
 * Lists the login providers with fixed integer codes. parse maps a code back to its constant and
 * returns null for an unknown code, such as parse(5).
 */
package com.telletra.spb_android.sns;

public enum SNSType{
    KAKAO(0),
    FACEBOOK(1),
    NAVER(2);

    private final int code;

    SNSType(int code) {
        this.code = code;
    }

    public static SNSType parse(int code) {
        for (SNSType e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        new IllegalArgumentException("SNS Type is wrong!!");
        return null;
    }

}
