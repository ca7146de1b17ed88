/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.usermgmt.response;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** A Kakao account: id, nickname, profile image, the app's properties, and whether it is connected to the app. */
public class MeV2Response {
    private final long id;
    private final String nickname;
    private final String profileImagePath;
    public final Map<String, String> properties = new HashMap<>();
    public boolean signedUp;

    public MeV2Response(long id, String nickname, String profileImagePath, boolean signedUp) {
        this.id = id;
        this.nickname = nickname;
        this.profileImagePath = profileImagePath;
        this.signedUp = signedUp;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    @Override
    public String toString() {
        Map<String, Object> json = new HashMap<>();
        json.put("id", id);
        json.put("nickname", nickname);
        json.put("profile_image", profileImagePath);
        json.put("properties", new JSONObject(properties));
        return new JSONObject(json).toString();
    }
}
