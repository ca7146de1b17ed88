package kr.co.briteren.lib.shbluetooth.bluetooth.model;

public class BleParam {

    private boolean isUser = true;
    private String mUserSeq;
    private String mCouponTime;

    public boolean isUser() {
        return isUser;
    }

    public void setUser(boolean user) {
        isUser = user;
    }

    public String getUserSeq() {
        return mUserSeq;
    }

    /**
     * Left-pads the value with zeros to ten characters, so "1234" becomes "0000001234". Values of
     * ten or more characters, and an empty one (no user), are kept as they are. A null argument
     * throws NullPointerException.
     */
    public void setUserSeq(String userSeq) {
        int iDigit = userSeq.isEmpty() ? 10 : userSeq.length();

        String strAdd = "";

        for (int i = iDigit; i < 10; i++) {
            strAdd = strAdd + "0";
        }

        mUserSeq = strAdd + userSeq;
    }

    public String getCouponTime() {
        return mCouponTime;
    }

    public void setCouponTime(String couponTime) {
        mCouponTime = couponTime;
    }


}
