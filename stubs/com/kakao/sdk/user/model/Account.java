/* Stand-in for the Kakao login SDK's Account (com.kakao.sdk.user.model): the user's email and profile. */
package com.kakao.sdk.user.model;

public class Account {
    private final String email;
    private final Profile profile;

    public Account(String email, Profile profile) {
        this.email = email;
        this.profile = profile;
    }

    public String getEmail() {
        return email;
    }

    public Profile getProfile() {
        return profile;
    }

    @Override
    public String toString() {
        return "Account(email=" + email + ", profile=" + profile + ")";
    }
}
