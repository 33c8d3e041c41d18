/*
 * Wraps the account service's requests: each public method builds one protobuf request, places it
 * in an AccountMessage (version 1, a per-method command number) inside a message of type 1604,
 * posts the bytes to UrlConfig.accountUrl and reports the parsed reply to a ResultListener.
 * Replies arrive in a BytesCallback, so each method returns before its listener is called.
 * register and the two signIn steps keep session state in LoginDataUtility and UrlConfig: a salt
 * per username, the login key, the uin and the base user URL. fetchUserInfo stores the profile and
 * dispatches event 1020. The salted signIn step needs a salt stored earlier by register or by a
 * signIn with isLogin set.
 */
package com.alnoVo.Utils.account;

import android.content.Context;

import com.net.client.exception.NetworkException;
import com.net.client.exception.NotLoggedInException;
import com.net.client.exception.ProtocolParseException;
import com.net.client.exception.ResponseException;
import com.net.client.message.MessageFactory;
import com.net.client.message.ResponseParser;
import com.proto.model.CommonProto;
import com.protocol.model.AccountProto.AccountMessage;
import com.protocol.model.AccountProto.BindAccountRequest;
import com.protocol.model.AccountProto.LoginData;
import com.protocol.model.AccountProto.LoginRequest;
import com.protocol.model.AccountProto.LoginResponse;
import com.protocol.model.AccountProto.QueryAccountRequest;
import com.protocol.model.AccountProto.RegisterRequest;
import com.protocol.model.AccountProto.ResetPasswordRequest;
import com.protocol.model.AccountProto.SigninRequest;
import com.protocol.model.AccountProto.UserInfoRequest;
import com.protocol.model.AccountProto.UserInfoResponse;
import com.protocol.model.BaseProto.AccountType;
import com.protocol.model.BaseProto.BindAccount;
import com.alnoVo.DanMuKu.Main.MessageCenter;
import com.alnoVo.Model.UserInfo;
import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.AsyncRequest;
import com.alnoVo.net.http.BytesCallback;
import com.alnoVo.net.http.ResultListener;
import com.garrofen.utils.HashUtil;
import com.garrofen.utils.log.Logger;

public class AccountApi {
	
	/**
	 * Tag for every Logger line written by the callbacks below.
	 */
	protected static final String TAG = AccountApi.class.getSimpleName();

    /**
     * Registers a new account, optionally tied to bindAccount; on result code 0 it stores the
     * returned salt under username along with the login key, uin and base user URL, so a later
     * salted signIn can hash against that salt.
     */
    public static void register(final Context context, final String username, final String password, String email, BindAccount bindAccount, final ResultListener listener) {
        RegisterRequest registerRequest;

        // Protobuf builders reject null, so the bind field is set only when a value exists and is
        // otherwise left unset.
        if (null == bindAccount) {
        	registerRequest = RegisterRequest.newBuilder().setUsername(username).setPassword(password).setEmail(email).build();
        }
        else {
        	registerRequest = RegisterRequest.newBuilder().setUsername(username).setPassword(password).setEmail(email).setBindAccount(bindAccount).build();
        }

        // Every method shares this envelope; only the command number and the request field differ
        // between them.
        CommonProto.Message msg = MessageFactory.buildMessage(1604, AccountMessage.newBuilder().setVersion(1).setCommand(1).setRegisterRequest(registerRequest).build().toByteString());
        AsyncRequest.postAsync(UrlConfig.accountUrl, msg.toByteArray(), new BytesCallback() {
            @Override
            public void onResult(byte[] datas) {
                try {
                    // ResponseParser either returns the parsed reply or throws one of the four
                    // exceptions caught below; the cast assumes the reply body is an
                    // AccountMessage.
                    AccountMessage response = (AccountMessage) ResponseParser.parseResponse(datas);
                    // The login data is read before the result check, so the listener receives it
                    // even when the code is not 0, where it may be protobuf's empty default.
                    LoginData data = response.getRegisterResponse().getLoginData();
                    if (response.getResultCode() == 0) {
                        // These four values form the session state read elsewhere; RequestSender
                        // puts the login key and uin into its packet header.
                        LoginDataUtility.putSaveSalt(username, data.getSalt());
                        LoginDataUtility.setLoginKey(data.getLoginKey());
                        LoginDataUtility.setUin(data.getUin());
                        UrlConfig.setBaseUserUrl(data.getBaseUserUrl());

                        Logger.log(TAG, "requestRegister() salt saved");
                        Logger.log(TAG, "requestRegister() loginkey saved");
                        Logger.log(TAG, "requestRegister() uin:" + LoginDataUtility.getUin());
                    }
                    // The listener always gets the raw result code, so callers must check it for 0
                    // themselves.
                    listener.onProgress(response.getResultCode(), data);
                } catch (ProtocolParseException e) {
                    listener.onError(-257, null);
                    e.printStackTrace();
                } catch (ResponseException e) {
                    listener.onError(-258, null);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    listener.onStart();
                    e.printStackTrace();
                } catch (NotLoggedInException e) {
                    listener.onError(1002, null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the profile with an empty request and, on code 0, replaces the stored UserInfo;
     * unlike the other methods it accepts a null listener, since every listener call is guarded.
     */
    public static void fetchUserInfo(final Context context, final ResultListener listener) {
    	UserInfoRequest infoRequest = UserInfoRequest.newBuilder().build();
        CommonProto.Message msg = MessageFactory.buildMessage(1604, AccountMessage.newBuilder().setVersion(1).setCommand(7).setUserInfoRequest(infoRequest).build().toByteString());
        AsyncRequest.postAsync(UrlConfig.accountUrl, msg.toByteArray(), new BytesCallback() {
            @Override
            public void onResult(byte[] datas) {
                try {
                    AccountMessage response = (AccountMessage) ResponseParser.parseResponse(datas);
                    // A refused request keeps the stored profile.
                    if (response.getResultCode() != 0) {
                        if(listener != null) {
                            listener.onProgress(response.getResultCode(), null);
                        }
                        return;
                    }
                    UserInfoResponse infoProto = response.getUserInfoResponse();
                    
                    String email = infoProto.getEmail();
                    String nickname = infoProto.getNickname();
                    int  sex = infoProto.getSex();
                    String bHeadImg = infoProto.getBigHeadImage().getUrl();
                    String sHeadImg = infoProto.getSmallHeadImage().getUrl();
                    // getValue stores the enum's numeric value, so UserInfo holds an int rather
                    // than an AccountType.
                    int accountType = infoProto.getAccountType().getValue();
                    
                    UserInfo userInfo = new UserInfo(email, nickname, email, accountType, sHeadImg, bHeadImg, sex);
                    // Saving comes before the listener call and the event, so both can already
                    // read the new profile through LoginDataUtility.getUserInfo().
                    LoginDataUtility.saveUserInfo(context, userInfo);


                    // These reads go back through LoginDataUtility, so they log what was stored
                    // rather than the local variables.
                    Logger.log(TAG, "getEmail() " + LoginDataUtility.getUserInfo().getEmail());
                    Logger.log(TAG, "getUsername() " + LoginDataUtility.getUserInfo().getUsername());
                    Logger.log(TAG, "getNickname() " + LoginDataUtility.getUserInfo().getNickname());
                    Logger.log(TAG, "getBHeadImg() " + LoginDataUtility.getUserInfo().getbHeadImg());
                    Logger.log(TAG, "getSHeadImg() " + LoginDataUtility.getUserInfo().getsHeadImg());
                    Logger.log(TAG, "getSex() " + LoginDataUtility.getUserInfo().getSex());

                    if(listener != null) {
                        listener.onProgress(response.getResultCode(), null);
                    }

                    // Event 1020 is dispatched only on success, after the listener has run, with
                    // an empty argument array.
                    MessageCenter.getInstance().dispatchEvent(1020, new Object[]{});
                } catch (ProtocolParseException e) {
                    if(listener != null) {
                        listener.onError(-257, null);
                    }
                    e.printStackTrace();
                } catch (ResponseException e) {
                	if(listener != null) {
                        listener.onError(-258, null);
                    }
                    e.printStackTrace();
                } catch (NetworkException e) {
                	if(listener != null) {
                        listener.onStart();
                    }
                    e.printStackTrace();
                } catch (NotLoggedInException e) {
                	if(listener != null) {
                        listener.onError(1002, null);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queries an account by username; the listener gets only the result code with null data, so
     * the code is the whole answer.
     */
    public static void requestAccountByName(final Context context, final String username, final ResultListener listener) {
        QueryAccountRequest request = QueryAccountRequest.newBuilder().setUsername(username).build();

        CommonProto.Message msg = MessageFactory.buildMessage(1604, AccountMessage.newBuilder().setVersion(1).setCommand(13).setQueryAccountRequest(request).build().toByteString());
        AsyncRequest.postAsync(UrlConfig.accountUrl, msg.toByteArray(), new BytesCallback() {
            @Override
            public void onResult(byte[] datas) {
                try {
                    AccountMessage response = (AccountMessage) ResponseParser.parseResponse(datas);
                    listener.onProgress(response.getResultCode(), null);
                } catch (ProtocolParseException e) {
                    listener.onError(-257, null);
                    e.printStackTrace();
                } catch (ResponseException e) {
                    listener.onError(-258, null);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    listener.onStart();
                    e.printStackTrace();
                } catch (NotLoggedInException e) {
                    listener.onError(1002, null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets the password, with email optional and left unset when null; nothing is stored locally
     * and the listener receives only the result code.
     */
    public static void resetPassword(final Context context, final String email, final String password, final ResultListener listener) {
        ResetPasswordRequest reset;
        
        if (null == email) {
        	reset = ResetPasswordRequest.newBuilder().setPassword(password).build();
        }
        else {
        	reset = ResetPasswordRequest.newBuilder().setEmail(email).setPassword(password).build();
        }

        CommonProto.Message msg = MessageFactory.buildMessage(1604, AccountMessage.newBuilder().setVersion(1).setCommand(11).setResetPasswordRequest(reset).build().toByteString());
        AsyncRequest.postAsync(UrlConfig.accountUrl, msg.toByteArray(), new BytesCallback() {
            @Override
            public void onResult(byte[] datas) {
                try {
                    AccountMessage response = (AccountMessage) ResponseParser.parseResponse(datas);
                    listener.onProgress(response.getResultCode(), null);
                } catch (ProtocolParseException e) {
                    listener.onError(-257, null);
                    e.printStackTrace();
                } catch (ResponseException e) {
                    listener.onError(-258, null);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    listener.onStart();
                    e.printStackTrace();
                } catch (NotLoggedInException e) {
                    listener.onError(1002, null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds an account of type accType; bindAccount and username are each set only when non-null
     * because protobuf setters reject null.
     */
    public static void bindAccount(final Context context, String username, AccountType accType, BindAccount bindAccount, final ResultListener listener) {
    	BindAccountRequest.Builder account;
    	
    	if (null == bindAccount) {
    		account = BindAccountRequest.newBuilder().setAccountType(accType);
    	}
    	else {
    		account = BindAccountRequest.newBuilder().setAccountType(accType).setBindAccount(bindAccount);
    	}
    	
    	if (null != username) {
    		account.setUsername(username);
    	}


        // The unbuilt builder is passed here; the protobuf setter overload that takes a builder
        // builds it in place.
        CommonProto.Message msg = MessageFactory.buildMessage(1604, AccountMessage.newBuilder().setVersion(1).setCommand(9).setBindAccountRequest(account).build().toByteString());
        AsyncRequest.postAsync(UrlConfig.accountUrl, msg.toByteArray(), new BytesCallback() {
            @Override
            public void onResult(byte[] datas) {
                try {
                    AccountMessage response = (AccountMessage) ResponseParser.parseResponse(datas);
                    listener.onProgress(response.getResultCode(), null);
                } catch (ProtocolParseException e) {
                    listener.onError(-257, null);
                    e.printStackTrace();
                } catch (ResponseException e) {
                    listener.onError(-258, null);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    listener.onStart();
                    e.printStackTrace();
                } catch (NotLoggedInException e) {
                    listener.onError(1002, null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the plain username and password and hands the LoginResponse to the listener unchanged;
     * unlike register and signIn nothing is stored here, so any saving of the session is left to
     * the listener.
     */
    public static void login(final Context context,final String username, String password, final ResultListener listener) {
    	LoginRequest login = LoginRequest.newBuilder().setUsername(username).setPassword(password).build();

        CommonProto.Message msg = MessageFactory.buildMessage(1604, AccountMessage.newBuilder().setVersion(1).setCommand(3).setLoginRequest(login).build().toByteString());
        AsyncRequest.postAsync(UrlConfig.accountUrl, msg.toByteArray(), new BytesCallback() {
            @Override
            public void onResult(byte[] datas) {
                try {
                	AccountMessage response = (AccountMessage) ResponseParser.parseResponse(datas);
                    LoginResponse data = response.getLoginResponse();
                    listener.onProgress(response.getResultCode(), data);
                } catch (ProtocolParseException e) {
                    listener.onError(-257, null);
                    e.printStackTrace();
                } catch (ResponseException e) {
                    listener.onError(-258, null);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    listener.onStart();
                    e.printStackTrace();
                } catch (NotLoggedInException e) {
                    listener.onError(1002, null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * With "isLogin" set, sends the plain credentials and stores the returned salt;
     * otherwise sends the hash of the stored salt and the password and stores the login data.
     */
    public static void signIn(final Context context,final boolean isLogin, final String username, String password, final ResultListener listener) {
    	// Login type 101 goes with the plain first step and 102 with the salted second step.
    	SigninRequest request;

        if(isLogin) {
            request = SigninRequest.newBuilder().setUsername(username).setPassword(password).setLoginType(101).build();
        } else {
            // Worked example: a stored salt "s1" and password "pw" hash the string "s1pw"; if
            // getSaveSalt returns null, Java concatenation hashes "null" followed by the password.
            String passwordMd5 = LoginDataUtility.getSaveSalt(username) + password;
            passwordMd5 = HashUtil.md5(passwordMd5);
            request = SigninRequest.newBuilder().setUsername(username).setPassword(passwordMd5).setLoginType(102).build();
        }

        CommonProto.Message msg = MessageFactory.buildMessage(1604, AccountMessage.newBuilder().setVersion(1).setCommand(5).setSigninRequest(request).build().toByteString());
        AsyncRequest.postAsync(UrlConfig.accountUrl, msg.toByteArray(), new BytesCallback() {
            @Override
            public void onResult(byte[] datas) {
                try {
                	AccountMessage response = (AccountMessage) ResponseParser.parseResponse(datas);
                    // Read before the result check so the listener receives it even on failure.
                    LoginData data = response.getSigninResponse();

                    // A refused sign-in keeps what was stored.
                    if (response.getResultCode() == 0) {
                        // The first step only saves the salt needed by the second; only the second
                        // step sets the login key, uin and base URL that form the session.
                        if(isLogin) {
                            LoginDataUtility.putSaveSalt(username, data.getSalt());
                        } else {
                            LoginDataUtility.setLoginKey(data.getLoginKey());
                            LoginDataUtility.setUin(data.getUin());
                            UrlConfig.setBaseUserUrl(data.getBaseUserUrl());
                        }
                    }
                    listener.onProgress(response.getResultCode(), data);

                    // These lines run after the listener returns and regardless of the result
                    // code.
                    Logger.log(TAG, "salt received");
                    Logger.log(TAG, "loginkey received");
                    Logger.log(TAG, "uin:" + data.getUin());

                } catch (ProtocolParseException e) {
                    listener.onError(-257, null);
                    e.printStackTrace();
                } catch (ResponseException e) {
                    listener.onError(-258, null);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    listener.onStart();
                    e.printStackTrace();
                } catch (NotLoggedInException e) {
                    listener.onError(1002, null);
                    e.printStackTrace();
                }
            }
        });
    }
}
