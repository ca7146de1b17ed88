/*
 * Bridges a web page's JavaScript to the Kakao SDK for login, logout, sign-up, unlink, profile
 * read and update, token lookup, app signing hashes, and link sharing. wn2Auth and wn2Link are the
 * entry points: each returns a JSON string at once, with status PROCESSING or FAIL, while the real
 * outcome comes later through onResultToWeb. Every reply from a wn2Auth command goes to the
 * callback name stored in mAuthCallBack. The outer status of those replies is SUCCESS, and their
 * result field holds a stringified inner object that says SUCCESS or FAIL. Login runs as a chain:
 * wn2Login opens a session, the activity result is passed to the Session,
 * SessionCallback.onSessionOpened calls wn2GetInfo, and the profile it reads becomes the login
 * reply.
 */
package m.client.library.plugin.thirdparty.sns.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthService;
import com.kakao.auth.AuthType;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.network.response.AccessTokenInfoResponse;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.Utility;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import m.client.android.library.core.control.PluginInterface;
import m.client.android.library.core.managers.PluginManager;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.Utils;
import m.client.android.library.core.view.AbstractActivity;
import m.client.library.plugin.thirdparty.sns.kakao.adapter.KakaoSDKAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 카카오톡 플러그인이 지원하는 명령어는 아래와 같습니다.
 * [ login / logout / signup / unlink / getinfo / setinfo / gettoken / getapphash ] <br>
 * ** signup : 앱 연결(회원가입) 요청 <br>
 * ** unlink : 앱 연결 해제 <br>
 * ** gettoken : accessToken 정보 조회 <br>
 * ** getapphash : 앱 서명 해시 키 조회 <br>
 * ** setinfo : 사용자 추가 정보 업데이트 <br>
 * <p>
 * <Usage inflow>
 * 0. ==> wn2Auth 호출 시 KakaoSDK 초기화 후 명령어 처리
 * 1. wn2Login 내에 카카오톡 로그인 수행후, 세션이 열리면 wn2GetInfo 호출해서 유저 정보 가져옴
 * 2. wn2Logout 수행, 로그아웃 요청
 */

public class WNInterfaceThirdPartyKakao extends PluginInterface {

    /**
     * These three strings are joined with line breaks into the banner that onPluginCreate logs,
     * and nothing else reads them.
     */
    String version = "version  \t\t[ 2.1.0.6 ]";
    String date = "release_date \t[ 2020.02.24 ]";
    String name = "name\t\t\t[ Plug-In 3rd party Kakao ]";

    /**
     * Static, so it is shared by every plugin instance. wn2Login uses it to remove the previous
     * login's callback from the Session before it registers a new one.
     */
    private static SessionCallback mKakaocallback;

    // Kakao login oauth
    private MeV2Response mUserProfile;
    /**
     * Set again by every wn2Auth call. Async SDK callbacks read it when they fire, not when their
     * request was made, so a wn2Auth call made before an earlier request finishes changes where
     * that earlier reply is sent.
     */
    String mAuthCallBack;


    /**
     * Package name that appInstalled looks up with the PackageManager. A NameNotFoundException
     * there means the package is absent.
     */
    final static String PACKAGE_NAME_OF_KAKAO = "com.kakao.talk";
    /**
     * Manifest metadata key that wn2Link reads through Utility.getMetadata to confirm an app key
     * is configured before it builds a link.
     */
    final static String APP_KEY_PROPERTY_KAKAO = "com.kakao.sdk.AppKey";

    public WNInterfaceThirdPartyKakao(AbstractActivity pActivity, WebView pWebView) {
        super(pActivity, pWebView);

    }

    @Override
    public void onPluginCreate(Activity pActivity) {
        // Logs the name, version and date banner once, when the plugin is created.
        Logger.w("==================================\n" + name + "\n" + version + "\n" + date);
    }


    @Override
    public void onPluginActivityResult(int requestCode, int resultCode, String intentExtra) {
        // Receives the activity result as a JSON string and rebuilds an Intent from it, so the
        // Session sees the same extras it would get from a real Intent.
        Intent data = new Intent();
        // json -> intent
        Logger.e(intentExtra);
        try {
            // Each top-level key becomes a String extra. getString turns non-string values into
            // text, so {"code":1} becomes the extra code="1".
            JSONObject intentJson = new JSONObject(intentExtra);
            Iterator<?> intentKeys = intentJson.keys();


            while (intentKeys.hasNext()) {
                String key = (String) intentKeys.next();
                String value = intentJson.getString(key);
                if (value != null)
                    data.putExtra(key, value);
            }
        } catch (JSONException e) {
            // If the JSON is malformed, the Session still gets the Intent below, with only the
            // extras copied before the error (none if the parse itself failed).
            e.printStackTrace();
        }

        //Kakao
        com.kakao.auth.Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 카카오톡 login 결과
     */
    @Override
    public void onPluginActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result directly, so a Kakao login launched from this activity can finish
        // and fire the registered SessionCallback.
        com.kakao.auth.Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Parses {"command", "param", "callback"} and dispatches the command. The synchronous return
     * is PROCESSING for a known command, FAIL with "unknown command [x]" for an unknown one, and
     * FAIL "other error" when jsonData is not valid JSON. Only known commands later send a reply
     * to the callback.
     */
    public String wn2Auth(String jsonData) {
        //Js에 반환할 Json Data
        JSONObject returnJson = new JSONObject();

        JSONObject commandOption = null;
        String command = "";

        try {
            // Runs the SDK init on every call. Any exception it throws is ignored, and dispatch
            // continues either way.
            KakaoSDK.init(new KakaoSDKAdapter());
        } catch (Exception e) {

        }

        try {
            // Set first, so it stays the return value whenever a command is recognised, even
            // though that command's result arrives later.
            returnJson.put("status", "PROCESSING");
            JSONObject param = new JSONObject(jsonData);


            command = param.optString("command");
            // A missing or non-object "param" becomes an empty object, so signup and setinfo can
            // always iterate its keys.
            commandOption = param.optJSONObject("param");
            if (commandOption == null) {
                commandOption = new JSONObject();
            }
            // Stored before dispatch because every command's async callback reads this field to
            // address its reply.
            mAuthCallBack = param.optString("callback");


            // 명령어를 확인하여 처리
            if (command.equalsIgnoreCase("login")) {
                // Matching ignores case, so "LOGIN" works. A missing command becomes "" and falls
                // through to "unknown command []".
                wn2Login();
            } else if (command.equalsIgnoreCase("logout")) {
                wn2Logout();
            } else if (command.equalsIgnoreCase("signup")) {
                wn2AppLink(commandOption);
            } else if (command.equalsIgnoreCase("unlink")) {
                wn2UnLink();
            } else if (command.equalsIgnoreCase("getinfo")) {
                wn2GetInfo();
            } else if (command.equalsIgnoreCase("setinfo")) {
                wn2SetInfo(commandOption);
            } else if (command.equalsIgnoreCase("gettoken")) {
                wn2GetToken();
            } else if (command.equalsIgnoreCase("getapphash")) {
                wn2GetAppHash();
            } else {
                // Unknown commands are answered only through this return value; onResultToWeb is
                // never called for them.
                try {
                    returnJson.put("status", "FAIL");
                    returnJson.put("message", "unknown command [" + command + "]");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e1) {
            // Reached when jsonData fails to parse. Nothing is dispatched and no callback is
            // stored from this call.
            e1.printStackTrace();
            try {
                returnJson.put("status", "FAIL");
                returnJson.put("message", "other error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // For example, {"command":"logout","callback":"cb"} returns {"status":"PROCESSING"}, and
        // cb later receives the logout result.
        return returnJson.toString();
    }


    /**
     * 카카오톡 로그인
     */
    private void wn2Login() {


        // Registers this instance with the plugin manager before the login flow starts. wn2GetInfo
        // does the same.
        PluginManager.getInstance().setClass(WNInterfaceThirdPartyKakao.this);

        // 카카오톡 로그인 콜백 (an earlier login's, from any page, is removed so each login answers once)
        com.kakao.auth.Session.getCurrentSession().removeCallback(mKakaocallback);
        mKakaocallback = new SessionCallback();
        com.kakao.auth.Session.getCurrentSession().addCallback(mKakaocallback);

        //로그인 이미지 버튼 컨트롤
        new KakaoLoginControl(callerObject).call();

    }

    /**
     * Requests the current user's profile. All three outcomes reply through mAuthCallBack with
     * outer status SUCCESS and the outcome in the inner object. This method is called directly for
     * "getinfo" and by SessionCallback after a login opens a session.
     */
    protected void wn2GetInfo() {

        PluginManager.getInstance().setClass(WNInterfaceThirdPartyKakao.this);

        // Created per call and captured by the anonymous callback, so each request builds its own
        // reply.
        final JSONObject returnJson = new JSONObject();
        final JSONObject resultJson = new JSONObject();

        // 사용자 정보 요청
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                // One specific error code gets a fixed Korean message. Every other code sends the
                // ErrorResult's text.
                int result = errorResult.getErrorCode();

                try {
                    resultJson.put("result", "FAIL");
                    if (result == -777) {
                        resultJson.put("message", "카카오톡 서버의 네트워크가 불안정합니다. 잠시 후 다시 시도해주세요.");
                    } else {
                        Log.d("TAG", "오류로 카카오로그인 실패 ");
                        resultJson.put("message", errorResult.toString());
                    }
                    // The outer status stays SUCCESS even on failure. Callers must read the inner
                    // result to learn the outcome.
                    returnJson.put("status", "SUCCESS");
                    returnJson.put("result", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // onResultToWeb 전송
                onResultToWeb(mAuthCallBack, returnJson.toString());
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.d("TAG", "오류로 카카오로그인 실패 ");
                try {
                    resultJson.put("result", "FAIL");
                    resultJson.put("message", errorResult.toString());
                    returnJson.put("status", "SUCCESS");
                    returnJson.put("result", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onResultToWeb(mAuthCallBack, returnJson.toString());
            }

            @Override
            public void onSuccess(MeV2Response userProfile) {
                Logger.d("user id : " + userProfile.getId());
                // Keeps the last fetched profile on the instance. Each successful getinfo or login
                // replaces it.
                mUserProfile = userProfile;

                JSONObject infoJson = new JSONObject();
                Logger.i(mUserProfile.toString());
                try {
                    // The inner result carries a stringified object with profileUrl, userId,
                    // userName and the profile's full text under profileObj.
                    infoJson.put("profileUrl", mUserProfile.getProfileImagePath());
                    infoJson.put("userId", mUserProfile.getId());
                    infoJson.put("userName", mUserProfile.getNickname());
                    infoJson.put("profileObj", mUserProfile.toString());

                    resultJson.put("result", "SUCCESS");
                    resultJson.put("result", infoJson.toString());
                    returnJson.put("status", "SUCCESS");
                    returnJson.put("result", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // onResultToWeb 전송
                onResultToWeb(mAuthCallBack, returnJson.toString());


            }

        });
    }

    /**
     * Hash Key 검색
     */
    private void wn2GetAppHash() {
        // Computes a "SHA" digest of each signing certificate of this app and Base64-encodes it.
        // It replies to mAuthCallBack with the comma-joined hashes, or with FAIL if any step
        // throws.
        JSONObject returnJson = new JSONObject();
        JSONObject resultJson = new JSONObject();
        try {
            // Reads the signing certificates of this app's own package, not of any other package.
            PackageInfo info = callerObject.getPackageManager().getPackageInfo(callerObject.getPackageName(), PackageManager.GET_SIGNATURES);

            StringBuffer hashes = new StringBuffer();
            for (Signature signature : info.signatures) {
                // A new digest is created for each signature, so one certificate's bytes never mix
                // into the next one's hash.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flags value 0 is Base64.DEFAULT, the platform's standard encoding with line
                // terminators.
                String hash = new String(Base64.encode(md.digest(), 0));
                Log.d("Hash key", hash);
                hashes.append(hash).append(",");
            }

            // Drops the trailing comma, so for two signatures the text is "h1,h2". With no
            // signatures the buffer is empty and stays "".
            if (hashes.length() > 0)
                hashes.deleteCharAt(hashes.length() - 1);

            try {
                resultJson.put("result", "SUCCESS");
                resultJson.put("result", hashes.toString());
                returnJson.put("status", "SUCCESS");
                returnJson.put("result", resultJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onResultToWeb(mAuthCallBack, returnJson.toString());

        } catch (Exception e) {
            // Any failure here, including a digest or package lookup error, is reported with the
            // same inner text "name not found".
            Log.e("name not found", e.toString());

            try {
                resultJson.put("result", "FAIL");
                resultJson.put("result", "name not found");
                returnJson.put("status", "SUCCESS");
                returnJson.put("result", resultJson.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            onResultToWeb(mAuthCallBack, returnJson.toString());
        }

    }


    /**
     * 카카오톡 로그아웃
     */
    private void wn2Logout() {

        // anonymouse variable
        final JSONObject returnJson = new JSONObject();
        final JSONObject resultJson = new JSONObject();

        // Only the completion callback is overridden, so the reply is always the inner result
        // "logout" with SUCCESS status. No separate failure reply is built here.
        UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {

            @Override
            public void onCompleteLogout() {
                try {
                    resultJson.put("result", "SUCCESS");
                    resultJson.put("result", "logout");
                    returnJson.put("status", "SUCCESS");
                    returnJson.put("result", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // onResultToWeb 전송
                onResultToWeb(mAuthCallBack, returnJson.toString());
            }
        });
    }

    /**
     * Sends a sign-up request with the given options as user properties. It replies with the new
     * userId on success, or FAIL with a reason when the session is closed or the user is not
     * signed up.
     */
    private void wn2AppLink(JSONObject commandOption) {
        final JSONObject returnJson = new JSONObject();
        final JSONObject resultJson = new JSONObject();

        // Each option is stored as a string through optString, so {"age":30} becomes "age"->"30"
        // and nested objects become their JSON text. An empty param sends an empty map.
        Map<String, String> properties = new HashMap();
        Iterator<?> keys = commandOption.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            properties.put(key, commandOption.optString(key));
        }

        // 회원가입
        Logger.i(">>>>>>> [ app link ] >>>>>>");
        Logger.i("properties [" + properties.toString() + "]");
        // The properties map is passed as the second argument after the callback.
        UserManagement.getInstance().requestSignup(new ApiResponseCallback<Long>() {
            @Override
            public void onSuccess(Long result) {
                Logger.e("success [" + result + "]");
                try {
                    resultJson.put("result", "SUCCESS");
                    resultJson.put("userId", String.valueOf(result));
                    returnJson.put("status", "SUCCESS");
                    returnJson.put("result", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // onResultToWeb 전송
                onResultToWeb(mAuthCallBack, returnJson.toString());
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Logger.e("error [" + errorResult + "]");
                try {
                    resultJson.put("result", "FAIL");
                    resultJson.put("message", errorResult.toString());
                    returnJson.put("status", "SUCCESS");
                    returnJson.put("result", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // onResultToWeb 전송
                onResultToWeb(mAuthCallBack, returnJson.toString());

            }

            @Override
            public void onNotSignedUp() {
                Logger.e("error [onNotSignedUp]");
                try {
                    resultJson.put("result", "FAIL");
                    resultJson.put("message", "onNotSignedUp");
                    returnJson.put("status", "SUCCESS");
                    returnJson.put("result", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // onResultToWeb 전송
                onResultToWeb(mAuthCallBack, returnJson.toString());
            }
        }, properties);
    }


    /**
     * 카카오톡 앱 연결 해제
     */
    private void wn2UnLink() {

        // Shows a confirmation dialog. Only the positive button issues the unlink request; the
        // negative button replies FAIL "cancel".
        final JSONObject returnJson = new JSONObject();
        final JSONObject resultJson = new JSONObject();

        // 확인 dialog 후 해제 요청
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Utils.getTheme(callerObject));
        // If the dialog is dismissed in another way, such as with the back key, neither listener
        // runs and no reply is sent.
        builder.setMessage("앱 링크 해제").
                setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The request is asynchronous. Its four callbacks each reply to
                                // mAuthCallBack: userId on success, FAIL with a reason otherwise.
                                UserManagement.getInstance().requestUnlink(new UnLinkResponseCallback() {

                                    @Override
                                    public void onFailure(ErrorResult errorResult) {
                                        Logger.e(errorResult.toString());
                                        try {
                                            resultJson.put("result", "FAIL");
                                            resultJson.put("message", errorResult.toString());
                                            returnJson.put("status", "SUCCESS");
                                            returnJson.put("result", resultJson.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // onResultToWeb 전송
                                        onResultToWeb(mAuthCallBack, returnJson.toString());
                                    }

                                    @Override
                                    public void onSessionClosed(ErrorResult errorResult) {
                                        try {
                                            resultJson.put("result", "FAIL");
                                            resultJson.put("message", errorResult.toString());
                                            returnJson.put("status", "SUCCESS");
                                            returnJson.put("result", resultJson.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // onResultToWeb 전송
                                        onResultToWeb(mAuthCallBack, returnJson.toString());

                                    }

                                    @Override
                                    public void onNotSignedUp() {
                                        try {
                                            resultJson.put("result", "FAIL");
                                            resultJson.put("message", "onNotSignedUp");
                                            returnJson.put("status", "SUCCESS");
                                            returnJson.put("result", resultJson.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // onResultToWeb 전송
                                        onResultToWeb(mAuthCallBack, returnJson.toString());

                                    }

                                    @Override
                                    public void onSuccess(Long result) {

                                        try {
                                            resultJson.put("result", "SUCCESS");
                                            resultJson.put("userId", String.valueOf(result));
                                            returnJson.put("status", "SUCCESS");
                                            returnJson.put("result", resultJson.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // onResultToWeb 전송
                                        onResultToWeb(mAuthCallBack, returnJson.toString());

                                    }

                                });

                                // The dialog closes right after the request is sent, without
                                // waiting for its result.
                                dialog.dismiss();

                            }
                        }).setNegativeButton("취소",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        // Cancelling sends no request to the SDK, only the cancel reply below.
                        dialog.dismiss();

                        try {
                            resultJson.put("result", "FAIL");
                            resultJson.put("message", "cancel");
                            returnJson.put("status", "SUCCESS");
                            returnJson.put("result", resultJson.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // onResultToWeb 전송
                        onResultToWeb(mAuthCallBack, returnJson.toString());

                    }
                }).show();
    }


    /**
     * 카카오톡 사용자 추가 정보 업데이트
     */
    private void wn2SetInfo(JSONObject params) {

        // anonymouse variable
        final JSONObject returnJson = new JSONObject();
        final JSONObject resultJson = new JSONObject();

        // Builds the full property set to send by starting from the cached profile's properties
        // and then adding or overwriting with params. For example, cache {"a":"1"} with params
        // {"a":"2","b":"3"} sends {"a":"2","b":"3"}.
        final Map<String, String> properties = new HashMap();
        // With no cached profile, only params are sent.
        final UserProfile profile = UserProfile.loadFromCache();
        if (profile != null) {
            properties.putAll(profile.getProperties());
        }

        // Values are converted with optString, so numbers and booleans are sent as text.
        Iterator<?> keys = params.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            properties.put(key, params.optString(key));
        }

        // requestUpdateProfile receives the merged map, not only the keys in params.
        UserManagement.getInstance().requestUpdateProfile(new ApiResponseCallback<Long>() {
            @Override
            public void onSuccess(Long result) {
                // Reloads the cache and applies the same merged map, so the locally cached profile
                // matches what was sent. With no cache nothing is saved.
                UserProfile profile = UserProfile.loadFromCache();
                if (profile != null) {
                    profile.updateUserProfile(properties);
                    profile.saveUserToCache();
                }

                Logger.d("succeeded to update user profile" + profile);
                try {
                    resultJson.put("result", "SUCCESS");
                    // String.valueOf yields "null" when no cached profile existed.
                    resultJson.put("message", String.valueOf(profile));
                    returnJson.put("status", "SUCCESS");
                    returnJson.put("result", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // onResultToWeb 전송
                onResultToWeb(mAuthCallBack, returnJson.toString());
            }

            @Override
            public void onNotSignedUp() {
                try {
                    resultJson.put("result", "FAIL");
                    resultJson.put("message", "onNotiSignedUp");
                    returnJson.put("status", "SUCCESS");
                    returnJson.put("result", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // onResultToWeb 전송
                onResultToWeb(mAuthCallBack, returnJson.toString());

            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.e("failed to get user info. msg=" + errorResult);
                try {
                    resultJson.put("result", "FAIL");
                    resultJson.put("message", errorResult.toString());
                    returnJson.put("status", "SUCCESS");
                    returnJson.put("result", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onResultToWeb(mAuthCallBack, returnJson.toString());
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {

                try {
                    resultJson.put("result", "FAIL");
                    resultJson.put("message", errorResult.toString());
                    returnJson.put("status", "SUCCESS");
                    returnJson.put("result", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onResultToWeb(mAuthCallBack, returnJson.toString());

            }


        }, properties);

    }


    /**
     * AccessToken 획득
     */
    private void wn2GetToken() {
        // anonymouse variable
        final JSONObject returnJson = new JSONObject();
        final JSONObject resultJson = new JSONObject();

        // Asks the SDK about the current access token. Success replies with the user id under
        // "usrid" and the remaining lifetime in milliseconds under "expiresInMilis"; the other
        // three callbacks reply FAIL.
        AuthService.getInstance().requestAccessTokenInfo(new ApiResponseCallback<AccessTokenInfoResponse>() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Logger.e(errorResult.toString());
                try {
                    resultJson.put("result", "FAIL");
                    resultJson.put("message", errorResult.toString());
                    returnJson.put("status", "SUCCESS");
                    returnJson.put("result", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onResultToWeb(mAuthCallBack, returnJson.toString());

            }

            @Override
            public void onNotSignedUp() {
                try {
                    resultJson.put("result", "FAIL");
                    resultJson.put("message", "onNotSignedUp");
                    returnJson.put("status", "SUCCESS");
                    returnJson.put("result", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // onResultToWeb 전송
                onResultToWeb(mAuthCallBack, returnJson.toString());

            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.e("failed to get access token info. msg=" + errorResult);
                try {
                    resultJson.put("result", "FAIL");
                    resultJson.put("message", errorResult);
                    returnJson.put("status", "SUCCESS");
                    returnJson.put("result", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onResultToWeb(mAuthCallBack, returnJson.toString());
            }

            @Override
            public void onSuccess(AccessTokenInfoResponse result) {
                Logger.d("this access token is for userId=" + result.getUserId());
                Logger.d("this access token expires after " + result.getExpiresInMillis() + " milliseconds.");
                try {
                    resultJson.put("result", "SUCCESS");
                    // These key spellings are what the web side receives, so renaming them changes
                    // the page's contract.
                    resultJson.put("usrid", result.getUserId());
                    resultJson.put("expiresInMilis", result.getExpiresInMillis());
                    returnJson.put("status", "SUCCESS");
                    returnJson.put("result", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // onResultToWeb 전송
                onResultToWeb(mAuthCallBack, returnJson.toString());

            }
        });

    }

    /**
     * App 존재 확인
     */
    private boolean appInstalled() {
        PackageManager pkgManager = callerObject.getPackageManager();
        boolean appInstalled = false;

        try {
            pkgManager.getPackageInfo(PACKAGE_NAME_OF_KAKAO, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }

        return appInstalled;
    }


    /**
     * func : 카카오 링크 연동
     */
    public String wn2Link(String jsonData) {
        // Shares Kakao content as a feed template. Its reply callback name is local to this call
        // and does not touch mAuthCallBack. The synchronous return is PROCESSING, FAIL with a key
        // message, or FAIL "other error" for any exception while building.
        JSONObject returnJson = new JSONObject();

        try {
            returnJson.put("status", "PROCESSING");

            // 파라미터 추출
            JSONObject param = new JSONObject(jsonData);
            // Captured as a final local, so a later wn2Auth or wn2Link call cannot redirect this
            // call's reply.
            final String callback = param.optString("callback");

            // 카카오 전송 데이터 추출
            JSONObject options = new JSONObject(param.optString("param"));
            // -- params --

            if ((TextUtils.isEmpty(Utility.getMetadata(callerObject, APP_KEY_PROPERTY_KAKAO)) == false) && (Utility.getMetadata(callerObject, APP_KEY_PROPERTY_KAKAO).equals("NULL") == false)) {
                // Reached only when the app key metadata is non-empty and not the literal text
                // "NULL". Otherwise the else branch returns FAIL with no async reply.
                String text = options.optString("text", "");

                String imageUrl = "";
                int width = 0;
                int height = 0;
                // Without an image, the url stays "" and both sizes stay 0.
                if (options.isNull("image") == false) {
                    JSONObject image = options.getJSONObject("image");
                    imageUrl = image.optString("url");
                    // 이미지 크기는 최소 200
                    width = image.optInt("width");
                    // Width is raised to at least 200, so a width of 150 becomes 200 while 640
                    // stays 640.
                    if (width < 200) {
                        width = 200;
                    }

                    // Height defaults to 200 and takes the given value only when it is 200 or
                    // more. For example, height 300 gives 300 and height 120 gives 200.
                    height = 200;
                    if (image.optInt("height") >= 200) {
                        height = image.optInt("height");
                    }
                }

                // The link gets Android execution params from appLink.param and a mobile web URL
                // from webLink.url. Each is set only when present and not null.
                LinkObject.Builder linkBuilder = LinkObject.newBuilder();
                if (options.isNull("appLink") == false) {
                    JSONObject androidInfoJson = options.getJSONObject("appLink");
                    if (androidInfoJson.isNull("param") == false)
                        linkBuilder.setAndroidExecutionParams(androidInfoJson.getString("param"));
                }
                if (options.isNull("webLink") == false) {
                    JSONObject webInfoJson = options.getJSONObject("webLink");
                    if (webInfoJson.isNull("url") == false)
                        linkBuilder.setMobileWebUrl(webInfoJson.optString("url"));
                }

                // The same link object serves the whole content entry, which is titled by text and
                // illustrated by imageUrl.
                ContentObject.Builder contentsBuilder = ContentObject.newBuilder(text, imageUrl, linkBuilder.build());

                contentsBuilder.setImageHeight(height);

                contentsBuilder.setImageWidth(width);


                FeedTemplate.Builder builder = FeedTemplate.newBuilder(contentsBuilder.build());
                // The SDK sends the template from callerObject; success or failure arrives in one
                // of the two callbacks below.
                KakaoLinkService.getInstance().sendDefault(callerObject, builder.build(), new ResponseCallback<KakaoLinkResponse>() {
                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        Logger.e(errorResult.toString());

                        // anonymouse variable
                        JSONObject returnJson = new JSONObject();
                        JSONObject resultJson = new JSONObject();

                        try {
                            resultJson.put("result", "FAIL");
                            returnJson.put("status", "SUCCESS");
                            // This reply is flatter than the wn2Auth replies: result holds the
                            // error text directly, not a nested object.
                            returnJson.put("result", errorResult.toString());

                            onResultToWeb(callback, returnJson.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(KakaoLinkResponse result) {

                        // anonymouse variable
                        JSONObject returnJson = new JSONObject();
                        JSONObject resultJson = new JSONObject();
                        try {
                            resultJson.put("result", "SUCCESS");

                            returnJson.put("status", "SUCCESS");
                            // On success, result holds the template message text returned by the
                            // SDK.
                            returnJson.put("result", result.getTemplateMsg().toString());

                            onResultToWeb(callback, returnJson.toString());
                            Logger.e(callback + "[" + returnJson.toString() + "]");
                        } catch (JSONException e) {

                        }

                    }//END onSuccess
                });
            } else {
                // Missing configuration is reported synchronously, and the callback is never
                // called.
                returnJson.put("status", "FAIL");
                returnJson.put("message", "Kakao App Key is Null. Please check the file 'Project > res > plugin_3rd_kakao_string.xml'");
            }
        } catch (Exception e1) {
            // Any error, such as "param" not being JSON or "image" not being an object, ends here.
            // No async reply follows.
            try {
                returnJson.put("status", "FAIL");
                returnJson.put("message", "other error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return returnJson.toString();
    }


    /**
     * Login listener registered by wn2Login. Success chains into wn2GetInfo, so the login reply is
     * the profile reply. Failure replies FAIL through mAuthCallBack.
     */
    private class SessionCallback implements com.kakao.auth.ISessionCallback {
        // anonymouse variable
        final JSONObject returnJson = new JSONObject();
        final JSONObject resultJson = new JSONObject();

        @Override
        public void onSessionOpened() {
            Log.d("TAG", "세션 오픈됨");
            // The session is open at this point, so the profile request made by wn2GetInfo can
            // succeed.
            wn2GetInfo();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // The exception can be null; in that case the fixed message "session open fail" is
            // used.
            if (exception != null) {
                Log.d("TAG", exception.getMessage());
            }
            try {
                resultJson.put("result", "FAIL");
                if (exception != null) {
                    resultJson.put("message", exception.getMessage());
                } else {
                    resultJson.put("message", "session open fail");
                }
                returnJson.put("status", "SUCCESS");
                returnJson.put("result", resultJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // onResultToWeb 전송
            onResultToWeb(mAuthCallBack, returnJson.toString());

        }
    }

    //로그인 컨트롤러
    public class KakaoLoginControl extends LoginButton {
        public KakaoLoginControl(Context context) {
            super(context);
        }

        /**
         * Starts a login without showing the button. It reads the button's private auth type list
         * by reflection: one type opens the session directly with that type, and several types go
         * through the button's own private click handler.
         */
        public void call() {
            try {
                // 최소 의존성으로 로그인 버튼의 콜백을 호출하기 위함, 그러나 지속적으로 사용하기는 비추천.
                Method mth = LoginButton.class.getDeclaredMethod("getAuthTypes");
                // Needed because getAuthTypes is not public; without it invoke throws and the
                // fallback below runs.
                mth.setAccessible(true);
                List<AuthType> authtype = (List<AuthType>) mth.invoke(this);
                // For example, a list holding only one type opens the session with that type and
                // callerObject, skipping the button's handler.
                if (authtype.size() == 1) {
                    com.kakao.auth.Session.getCurrentSession().open(authtype.get(0), callerObject);
                } else {
                    // Passes the whole list to the button's private handler, which then chooses
                    // how to open the session.
                    Method mth2 = LoginButton.class.getDeclaredMethod("onClickLoginButton", List.class);
                    mth2.setAccessible(true);
                    mth2.invoke(this, authtype);
                }
            } catch (Exception e1) {
                // Any reflection failure, such as a renamed or missing method, falls back to
                // opening the session with KAKAO_ACCOUNT.
                com.kakao.auth.Session.getCurrentSession().open(AuthType.KAKAO_ACCOUNT, callerObject);
            }
        }
    }
}
