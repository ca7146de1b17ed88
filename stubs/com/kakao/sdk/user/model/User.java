/* Stand-in for the Kakao login SDK's User (com.kakao.sdk.user.model): the signed-in user's id and account. */
package com.kakao.sdk.user.model;

public class User {
    private final Long id;
    private final Account kakaoAccount;

    public User(Long id, Account kakaoAccount) {
        this.id = id;
        this.kakaoAccount = kakaoAccount;
    }

    public Long getId() {
        return id;
    }

    public Account getKakaoAccount() {
        return kakaoAccount;
    }

    @Override
    public String toString() {
        return "User(id=" + id + ", kakaoAccount=" + kakaoAccount + ")";
    }
}
