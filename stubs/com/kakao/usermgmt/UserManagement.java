/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.usermgmt;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.Map;

/** The user requests, answered from the session's account. */
public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    /** The session's user, or null after telling the callback that the session is closed. */
    private static MeV2Response user(ApiResponseCallback<?> callback) {
        // Every request here is answered at once, on the caller's thread, from the session's
        // account, whereas the SDK makes a network request and calls back later.
        MeV2Response user = Session.getCurrentSession().getUser();
        if (user == null) {
            callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
        }
        return user;
    }

    public void me(MeV2ResponseCallback callback) {
        MeV2Response user = user(callback);
        if (user == null) {
            return;
        }
        if (!user.signedUp) {
            callback.onNotSignedUp();
            return;
        }
        new UserProfile(user.getId(), user.properties).saveUserToCache();
        callback.onSuccess(user);
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onSuccess(0L);
    }

    public void requestSignup(ApiResponseCallback<Long> callback, Map<String, String> properties) {
        MeV2Response user = user(callback);
        if (user != null) {
            user.signedUp = true;
            user.properties.putAll(properties);
            callback.onSuccess(user.getId());
        }
    }

    public void requestUnlink(UnLinkResponseCallback callback) {
        MeV2Response user = user(callback);
        if (user != null) {
            user.signedUp = false;
            Session.getCurrentSession().close();
            callback.onSuccess(user.getId());
        }
    }

    public void requestUpdateProfile(ApiResponseCallback<Long> callback, Map<String, String> properties) {
        MeV2Response user = user(callback);
        if (user == null) {
            return;
        }
        if (!user.signedUp) {
            callback.onNotSignedUp();
            return;
        }
        user.properties.putAll(properties);
        callback.onSuccess(user.getId());
    }
}
