/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.usermgmt;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.kakao.auth.AuthType;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;

import java.util.Arrays;
import java.util.List;

/** The login button: a tap opens the session with the first of the sign-in ways the app allows. */
public class LoginButton extends FrameLayout {
    public LoginButton(Context context) {
        super(context);
        setOnClickListener(v -> onClickLoginButton(getAuthTypes()));
    }

    private List<AuthType> getAuthTypes() {
        return Arrays.asList(KakaoSDK.getAdapter().getAuthTypes());
    }

    private void onClickLoginButton(List<AuthType> authTypes) {
        // Always uses the first allowed type, whereas the SDK's button lets the user choose when
        // several are allowed.
        Session.getCurrentSession().open(authTypes.get(0), (Activity) getContext());
    }
}
