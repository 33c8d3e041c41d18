/*
 * Keeps the signed-in account's login data (login key, uin, per-email salts) and user profile in
 * static fields. Each is backed by a file in the app's data directory, stored as Java-serialized
 * bytes passed through DesCipher. Getters fill the cache lazily from the file; login-data getters
 * and setters fall back to a new empty LoginData when nothing loads. Setters change the cached
 * object and then rewrite the file. Logout drops the profile, deletes its file, persists a cleared
 * key and uin, resets the base user URL and dispatches event 1010.
 */
package com.alnoVo.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alnoVo.DanMuKu.Main.MessageCenter;
import com.alnoVo.Model.LoginData;
import com.alnoVo.Model.UserInfo;
import com.alnoVo.config.UrlConfig;
import com.garrofen.utils.FileUtils;
import com.garrofen.utils.log.Logger;
import com.garrofen.utils.prefs.PrefsUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class LoginDataUtility {

    /**
     * Null until it is set, saved, loaded from file or created empty by an accessor.
     */
    private static LoginData loginData;
    private static UserInfo userInfo;

    /**
     * Replaces only the cache; nothing is written, so the file keeps its old contents until a
     * save.
     */
    public static void setLoginData(LoginData data)
    {
        loginData = data;
    }

    public static void setUserInfo(UserInfo info)
    {
        userInfo = info;
    }

    private static void loadLoginData()
    {
        try{

            Logger.debug("LoginDataUtility", "init");
            Logger.debug("LoginDataUtility", "Process ID :"+ android.os.Process.myPid());
            // The file is read only when nothing usable is cached. A cached object with an empty
            // key is replaced only if the file decodes to a LoginData; otherwise it is kept.
            if((loginData == null || TextUtils.isEmpty(loginData.getLoginKey())))
            {
                    Logger.info("LoginDataUtility", "init start");
                    byte[] fileContentBytes = FileUtils.readFile("/data/data/com.xmodgamespro/accounts.plist");
                    if(fileContentBytes != null)
                    {
                        byte[] desBytes = DesCipher.decrypt(fileContentBytes);
                        if(desBytes!=null)
                        {
                            // A null result from a failed read, or any other type, leaves the
                            // cache unchanged.
                            Object obj = deserialize(desBytes);
                            if (obj instanceof LoginData)
                            {
                                loginData = (LoginData)obj;
                                Logger.debug("LoginDataUtility", "from file loginData.getLoginKey() loaded");
                            }
                        }
                    }
            }
            else
                Logger.debug("LoginDataUtility", "has loginData.getLoginKey()");
            return;
        }
        catch (Throwable e) {
            // Every failure, Errors included, is logged and swallowed, so callers only see
            // loginData unchanged.
            Logger.error("LoginDataUtility", e);
        }
    }

    public static boolean saveLoginData(LoginData loginData)
    {
        byte[] serializeBytes = serialize(loginData);
        byte[] desBytes = DesCipher.encrypt(serializeBytes);
        boolean isSuc = false;
        if(desBytes != null){
            ByteArrayInputStream encrypted = new ByteArrayInputStream(desBytes);
            // Starts false, so an IOException from the write makes the method return false.
            Boolean saveFile = false;
            try {
                saveFile = FileUtils.saveFile("/data/data/com.xmodgamespro/accounts.plist", encrypted);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Log.e("saveFile",saveFile+"");
            // The static cache is pointed at the argument only after the write reports success.
            if (saveFile) {
                LoginDataUtility.loginData = loginData;
            }
            isSuc = saveFile;
        }
        return isSuc;
    }

    private static byte[] serialize(Object obj) {
        byte[] serialize = null;
        try{
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(byteArrayOutputStream);
            objOut.writeObject(obj);
            objOut.flush();
            serialize = byteArrayOutputStream.toByteArray();
            objOut.close();
            byteArrayOutputStream.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
        return serialize;
    }

    /**
     * Returns null on I/O or class-lookup failure; callers test the result with instanceof.
     */
    private static Object deserialize(byte[] serialize) {
        Object result = null;
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(serialize);
            ObjectInputStream objIn = new ObjectInputStream(byteArrayInputStream);
            result = objIn.readObject();
            objIn.close();
            byteArrayInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static boolean deleteUserInfoFile()
    {
        return FileUtils.deleteFile("/data/data/com.xmodgamespro/userinfo.plist");
    }

    private static void clearLoginData()
    {
        // Works only on the cached object: with nothing cached, no file is rewritten. Otherwise a
        // null key and uin -1 are persisted through saveLoginData.
        if(loginData!=null)
        {
            loginData.setLoginKey(null);
            loginData.setUin(-1L);
            saveLoginData(loginData);
        }
    }

    public static UserInfo getUserInfo()
    {
        try {
            // The cache always wins; the file is read only while userInfo is null, e.g. at first
            // use or after logout.
            if(userInfo != null)
                return userInfo;

            byte[] fileContentBytes = FileUtils.readFile("/data/data/com.xmodgamespro/userinfo.plist");
            // Each failure returns null without caching anything, so the next call tries the file
            // again.
            if(fileContentBytes == null) return null;
            byte[] desBytes = DesCipher.decrypt(fileContentBytes);
            if(desBytes == null) return  null;
            Object obj = deserialize(desBytes);
            if(!(obj instanceof UserInfo)) return  null;
            userInfo = (UserInfo) obj;
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        return userInfo;
    }

    public static boolean isLoggedIn(Context context)
    {
        Logger.debug("zzd","uin:"+getUin()+","+!TextUtils.isEmpty(getLoginKey()));
        // Needs a non-null, non-zero uin and a non-empty key. Each getter call may trigger a file
        // load. After logout the uin is -1, which passes the uin test, but the null key makes the
        // result false.
        if (getUin() != null && getUin() != 0 && getLoginKey() != null && !getLoginKey().equals("")) {
            return true;
        }

        return false;
    }

    public static boolean saveUserInfo(Context context,UserInfo userInfo)
    {
        boolean saveFileBool=false;
        byte[] serializeBytes = serialize(userInfo);
        byte[] desBytes = DesCipher.encrypt(serializeBytes);
        if (desBytes == null) return saveFileBool;
        ByteArrayInputStream encrypted = new ByteArrayInputStream(desBytes);
        try {
            saveFileBool = FileUtils.saveFile("/data/data/com.xmodgamespro/userinfo.plist", encrypted);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // getEmail is then called on the argument, so it must not be null. The last user name and
        // both events follow whether or not the write succeeded.
        if(saveFileBool)
            LoginDataUtility.userInfo = userInfo;


        setLastUserName(userInfo.getEmail());

        MessageCenter.getInstance().dispatchEvent(1010, new Object[]{});
        MessageCenter.getInstance().dispatchEvent(1018, new Object[]{});

        return saveFileBool;
    }

    public static void logout(Context context){
        LoginDataUtility.userInfo = null;
        deleteUserInfoFile();
        clearLoginData();

        // Drops the stored server-provided base user URL, then re-applies whatever getBaseUserUrl
        // returns once that preference is gone.
        PrefsUtils.remove("BASE_USER_URL_BY_SERVER", PrefsUtils.CONFIG_PREFS);
        UrlConfig.setBaseUserUrl(UrlConfig.getBaseUserUrl());

        MessageCenter.getInstance().dispatchEvent(1010, new Object[]{});
    }

    public static void putSaveSalt(String email,String salt){
        // Same pattern in every accessor below: try the file, else start from an empty LoginData,
        // so loginData is non-null afterwards.
        if (loginData == null) {
            loadLoginData();
            if(loginData == null)
                loginData = new LoginData();
        }

        Map salts=loginData.getSaveSalt();
        // Salts are keyed by email; putting the same email again replaces its salt, and the whole
        // LoginData is rewritten.
        salts.put(email,salt);
        saveLoginData(loginData);
    }

    public static String getSaveSalt(String email){
        if (loginData == null){
            loadLoginData();
            if(loginData == null)
                loginData = new LoginData();
        }
        return (String) loginData.getSaveSalt().get(email);
    }

    public static void setLoginKey(String key) {
        if (loginData == null) {
            loadLoginData();
            if(loginData == null)
                loginData = new LoginData();
        }
        loginData.setLoginKey(key);
        saveLoginData(loginData);
    }

    public static String getLoginKey() {
        // Unlike the other accessors, this one also reloads when the cached key is empty, so a key
        // saved to the file after the cache was filled is picked up.
        if (loginData == null || TextUtils.isEmpty(loginData.getLoginKey())) {
            loadLoginData();
            if(loginData == null)
                loginData = new LoginData();
        }
        return loginData.getLoginKey();
    }

    public static void setUin(Long uin) {
        if (loginData == null) {
            loadLoginData();
            if(loginData == null)
                loginData = new LoginData();
        }

        loginData.setUin(uin);
        saveLoginData(loginData);
    }

    public static Long getUin() {
        if (loginData == null){
            loadLoginData();
            if(loginData == null)
                loginData = new LoginData();
        }

        return loginData.getUin();
    }

    public static String getUsername() {
        // The first getUserInfo call fills the cache, so the second returns the same object.
        // Without a profile the result is "".
        return getUserInfo() != null ? getUserInfo().getUsername(): "";
    }

    public static String getLastUserName() {
        return PrefsUtils.getString("last_user_name", "");
    }

    public static void setLastUserName(String uname) {
        // Null is stored as "", matching the default that getLastUserName reads back.
        PrefsUtils.put("last_user_name", uname == null ? "" : uname);
    }
}
