/*
 * Builds a UserRequest for the given request type, nests it in a UserMessage (command 5) and then
 * in a Packet whose header carries the stored login key and uin, posts it, and turns the reply
 * into a handler Message whose what field holds the outcome.
 */
package com.alnoVo.Utils.account;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.protocol.model.AssistantProto;
import com.protocol.model.BaseProto;
import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.Utils.UserInfoBuilder;
import com.alnoVo.View.xxApplication;
import com.alnoVo.net.http.AsyncRequest;
import com.alnoVo.net.http.BytesCallback;

/**
 * Sends a user request to the base API and reports the result code to a handler.
 */
public class RequestSender {
	
	/**
	 * Send a request object
	 * @param requestType request type
	 * @param userInfo userinfo parameters, or null to use the default ones
	 * @param handler callback handler; receives the response's result code as "what",
	 *                1999 when no valid response arrived, or 1 when the request could not be sent
	 */
	public static void sendRequest(final AssistantProto.RequestType requestType, final BaseProto.UserInfo userInfo,
			String sessionKey,String deviceId,String channel,String language,String sign,String pkgName,
			final Handler handler) {
		// Without a handler there is nowhere to report, so nothing is sent.
		if (handler == null) {
			return;
		}

		try {
			AssistantProto.UserRequest xxRequest = null;
			
			// Both branches set the same fields and differ only in whether UserInfoBuilder fills
			// in defaults from the application context or builds from the given userInfo.
			if (null == userInfo) {
				xxRequest = AssistantProto.UserRequest.newBuilder().setUserInfo(UserInfoBuilder.buildDefaultUserInfo(xxApplication.appContext)).setSessionKey(sessionKey)
						.setDeviceModel(Build.MODEL).setSign(sign).setPackageName(pkgName).setDeviceId(deviceId).setChannel(channel).setLanguage(language).setRequestType(requestType).build();
			}
			else {
				xxRequest = AssistantProto.UserRequest.newBuilder().setUserInfo(UserInfoBuilder.buildUserInfo(xxApplication.appContext, userInfo)).setSessionKey(sessionKey)
						.setDeviceModel(Build.MODEL).setSign(sign).setPackageName(pkgName).setDeviceId(deviceId).setChannel(channel).setLanguage(language).setRequestType(requestType).build();
			}
			
			AssistantProto.UserMessage xxReq = AssistantProto.UserMessage.newBuilder().setVersion(0).setCommand(5).setUserRequest(xxRequest).build();
			// Login key and uin come from LoginDataUtility, so a session stored by AccountApi's
			// register or salted signIn is expected to exist first.
			BaseProto.Header xxHeader = BaseProto.Header.newBuilder().setCommandId(1001).setLoginKey(LoginDataUtility.getLoginKey()).setUin(LoginDataUtility.getUin())
				.setRoleType(BaseProto.RoleType.RT_User).build();
			BaseProto.Packet moMsgReq = BaseProto.Packet.newBuilder().setVersion(1).setHeader(xxHeader).setBody(xxReq.toByteString()).build();
			AsyncRequest.postAsync("http://api.gameservice.example/XXBaseAPI.php", moMsgReq.toByteArray(), new BytesCallback() {
				
				@Override
				public void onResult(byte[] datas) {
					Message msg = handler.obtainMessage();
					msg.obj = null;
					// 1999 is the default, kept when datas is null or either parse fails; msg.obj
					// stays null in every case.
					msg.what = 1999;
					
					if (null != datas) {
						try {
							BaseProto.Packet moMsgRsp = BaseProto.Packet.parseFrom(datas);
							AssistantProto.UserMessage xxRsp = AssistantProto.UserMessage.parseFrom(moMsgRsp.getBody());
							// The result code comes from the inner UserMessage, not from the outer
							// Packet.
							msg.what = xxRsp.getResultCode();
						} catch (InvalidProtocolBufferException e) {
							e.printStackTrace();
						}
					}
					
					msg.sendToTarget();
				}
			});
		} catch (Exception ex) {
			// This catch covers building the request and the postAsync call; any exception there,
			// including a null argument rejected by a builder, is reported as 1.
			handler.sendEmptyMessage(1);
		}
	}
}
