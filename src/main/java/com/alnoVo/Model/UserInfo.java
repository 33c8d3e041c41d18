/*
 * Serializable user profile with username, nickname, email, an email code, two head-image strings
 * and an int sex. The one constructor sets every field, and each field has a plain getter and
 * setter.
 */
package com.alnoVo.Model;

import java.io.Serializable;

public class UserInfo implements Serializable  {
	 
	/**
	 * A fixed serialVersionUID lets stored profiles keep deserializing while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 319867333117222222L;

	/**
	 * These defaults are always overwritten by the constructor, so a null argument leaves the
	 * field null.
	 */
	private String username = "";
     private String nickname = "";
     private String email = "";
     private int sex = 0;
     private int emailVerfutyCode;
     private String sHeadImg;
     private String bHeadImg;

     /**
      * The argument order differs from the field order: emailVerfutyCode comes fourth and sex
      * comes last, after the two image strings. parseUserInfo passes its tokens in exactly this
      * order.
      */
     public UserInfo(String username, String nickname, String email, int emailVerfutyCode, String sHeadImg, String bHeadImg,int sex) {
         this.username = username;
         this.nickname = nickname;
         this.email = email;
         this.emailVerfutyCode = emailVerfutyCode;
         this.sHeadImg = sHeadImg;
         this.bHeadImg = bHeadImg;
         this.sex=sex;
     }
     
     public String getNickname() {
         return nickname;
     }

     public void setNickname(String nick) {
         this.nickname = nick;
     }

     public String getUsername() {
         return username;
     }

     public void setUsername(String name) {
         this.username = name;
     }

     public String getEmail() {
         return email;
     }

     public void setEmail(String email) {
         this.email = email;
     }

     public int getEmailVerfutyCode() {
         return emailVerfutyCode;
     }

     public void setEmailVerfutyCode(int emailVerfutyCode) {
         this.emailVerfutyCode = emailVerfutyCode;
     }

     public String getsHeadImg() {
         return sHeadImg;
     }

     public void setsHeadImg(String sHeadImg) {
         this.sHeadImg = sHeadImg;
     }

     public String getbHeadImg() {
         return bHeadImg;
     }

     public void setbHeadImg(String bHeadImg) {
         this.bHeadImg = bHeadImg;
     }

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
