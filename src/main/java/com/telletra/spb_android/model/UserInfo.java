/*
 * Carries login credentials (id, password, auto-login flag and SNS login type) in a class that
 * extends BleParam, built either from direct values or from a JSON string.
 */
package com.telletra.spb_android.model;

import kr.co.briteren.lib.shbluetooth.bluetooth.model.BleParam;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BleParam {
   private String userId;      // 사용자 아이디 
   private String userPw;      // 사용자 비밀번호
   private String auto;         // 자동로그인 여부 
   private String snsType;      // SNS 로그인 유형

   public UserInfo(String userId, String userPw, String auto, String snsType) {
      this.userId = userId;
      this.userPw = userPw;
      this.auto = auto;
      this.snsType = snsType;
   }
   
   /**
    * JSON 문자열로부터 생성. dummy 가 true 이면 id, pw, auto, snsType 값도 읽고,
    * isuser, userseq 값은 있으면 항상 읽는다.
    */
   public UserInfo(String jsons, boolean dummy) throws JSONException {
      // Malformed JSON makes the JSONObject constructor throw JSONException before any field is
      // set.
      JSONObject json = new JSONObject(jsons);
      if(dummy)
      {
         // getString throws JSONException when a key is absent, so with dummy true the id, pw and
         // auto keys are required, while snsType is optional and otherwise stays null.
         this.userId = json.getString("id");
         this.userPw = json.getString("pw");
         this.auto = json.getString("auto");
         if (json.has("snsType")) {
            snsType = json.getString("snsType");
         }
      }
      if (json.has("isuser")) {
         // setUser and setUserSeq are inherited from BleParam; getBoolean accepts a JSON boolean
         // or the strings "true" and "false" and throws JSONException otherwise.
         setUser(json.getBoolean("isuser"));
      }
      if (json.has("userseq")) {
         setUserSeq(json.getString("userseq"));
      }
   }

   public String getUserId() {
      return userId;
   }

   public void setUserId(String userId) {
      this.userId = userId;
   }

   public String getUserPw() {
      return userPw;
   }

   public void setUserPw(String userPw) {
      this.userPw = userPw;
   }

   public String getAuto() {
      return auto;
   }

   public void setAuto(String auto) {
      this.auto = auto;
   }

   public String getSnsType() {
      return snsType;
   }

   public void setSnsType(String snsType) {
      this.snsType = snsType;
   }
}
