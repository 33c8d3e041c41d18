/*
 * Migrates login and user-info data from an older install. It copies the bundled user200.apk asset
 * into the app's apk directory, loads a class from it, and calls that class's static initLoginData
 * and initUserInfo methods through reflection. The parsers below split each returned string on
 * spaces, and the result is set as current and saved through LoginDataUtility. Each migration runs
 * only when its plist file exists.
 */
package com.alnoVo.Model;

import android.text.TextUtils;

import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.View.xxApplication;
import com.garrofen.utils.PathUtils;
import com.garrofen.utils.loader.ApkClassLoader;
import com.garrofen.utils.log.Logger;

import java.io.File;

public class LegacyLoginLoader {
	
	/**
	 * Both parsers accept data only when it starts with this text; any other string yields empty
	 * defaults.
	 */
	static String prefix = "jammy";
	
	public static void loadOldVersionInfo() {
		// Any exception is logged and swallowed, including reflection failures and number errors
		// thrown by the parsers. A failure in the user-info step comes after the login data has
		// already been saved.
		try{    
	       Logger.log("LoadLoginData20To21", "loadOldVersionInfo enter");
				          
           // Creates the target directory before copyAsset writes into it.
           File file = new File("/data/data/com.xmodgamespro/apk/");
           if (!file.exists()) {
               file.mkdirs();
           }
           String nameFile = "/data/data/com.xmodgamespro/apk/" + "user200.apk";
           Logger.log("LoadLoginData20To21", "copy user200.apk to " + nameFile);
           PathUtils.copyAsset(new File("/data/data/com.xmodgamespro/apk/"), "user200.apk", xxApplication.context);
				
	       ApkClassLoader loader = ApkClassLoader.getInstance();
           Class cls = loader.loadClass(nameFile, "com.alnoVo.g.am");
           // A null class skips both migrations and only logs.
           if(cls != null){
	           if(new File("/data/data/com.xmodgamespro/accounts.plist").exists()){
		           // Invoked with a null receiver, so initLoginData must be static on the loaded
		           // class.
		           String data = (String)cls.getMethod("initLoginData").invoke(null);
		           Logger.log("LoadLoginData20To21", "data" + data);
		           
		           LoginData loginData = parseLoginData(data);
	               LoginDataUtility.setLoginData(loginData);
	               LoginDataUtility.saveLoginData(loginData);
	           }
	           
	           if(new File("/data/data/com.xmodgamespro/userinfo.plist").exists()){
	           		String data = (String)cls.getMethod("initUserInfo").invoke(null);
           			Logger.log("LoadLoginData20To21", "data" + data);
           			
           			UserInfo userinfo = parseUserInfo(data);
           			LoginDataUtility.setUserInfo(userinfo);
           			LoginDataUtility.saveUserInfo(xxApplication.context, userinfo);
	           }
           }else{
        	   Logger.log("LoadLoginData20To21", "cls is null");
           }
           
           Logger.log("LoadLoginData20To21", "loadOldVersionInfo end");
       }catch(Exception e){
    	   Logger.log("LoadLoginData20To21", "loadOldVersionInfo ex ");
    	   e.printStackTrace();
       }
	}
	
	/**
	 * Expected form is prefix, key, uin, then key/value pairs. For "jammy K 42 a 1 b 2", loginKey
	 * is "K", uin is 42, and saveSalt gets a=1 and b=2. The i + 1 bound drops a trailing unpaired
	 * token, and a non-numeric uin throws NumberFormatException.
	 */
	public static LoginData parseLoginData(String data) {
		LoginData loginData = new LoginData();
		if(!TextUtils.isEmpty(data)){
			if(data.startsWith(prefix)){
				String[] datas = data.split(" ");
				if(datas.length > 2){
					loginData.setLoginKey(datas[1]);
					
					Long uin = Long.valueOf(datas[2]);
					loginData.setUin(uin);
					
					for(int i=3; i + 1<datas.length; i+=2){
						loginData.getSaveSalt().put(datas[i], datas[i + 1]);
					}
				}
			}
		}
		return loginData;
	}
	
	/**
	 * Needs at least seven space-separated tokens. Tokens 1 to 3 become username, nickname and
	 * email, tokens 4 and 5 become sHeadImg and bHeadImg, and token 6 is parsed as sex;
	 * emailVerfutyCode is always 0. Fewer tokens or a missing prefix give empty strings and zeros.
	 */
	public static UserInfo parseUserInfo(String data) {
		if(!TextUtils.isEmpty(data)){
			if(data.startsWith(prefix)){
				String[] datas = data.split(" ");
				if(datas.length > 6){
					return new UserInfo(datas[1], datas[2], datas[3], 0, datas[4], datas[5], Integer.valueOf(datas[6]));
				}
			}
		}
		
		return new UserInfo("", "", "", 0, "", "", 0);
	}
}
