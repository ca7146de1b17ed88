/* Stand-in for the Naver login SDK's error codes (com.navercorp.nid.oauth). */
package com.navercorp.nid.oauth;

public enum NidOAuthErrorCode {
    NONE("none"), CLIENT_USER_CANCEL("user_cancel"), NOT_INITIALIZED("not_initialized"), NO_TOKEN("no_token");

    private final String code;

    NidOAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
