/*
 * Stand-in for the Naver login SDK's NidOAuthLogin (com.navercorp.nid.oauth): the profile of the signed-in account,
 * or a 401 failure when no account is signed in.
 */
package com.navercorp.nid.oauth;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.profile.NidProfileCallback;
import com.navercorp.nid.profile.data.NidProfileMap;

public class NidOAuthLogin {
    /**
     * Answered at once from the static account, without the SDK's network request.
     */
    public void getProfileMap(NidProfileCallback<NidProfileMap> callback) {
        if (NaverIdLoginSDK.INSTANCE.getAccessToken() == null || NaverIdLoginSDK.account == null) {
            callback.onFailure(401, NidOAuthErrorCode.NO_TOKEN.getCode());
        } else {
            callback.onSuccess(new NidProfileMap(NaverIdLoginSDK.account));
        }
    }
}
