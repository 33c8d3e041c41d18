/*
 * Sends one danmu request for an id, optionally with a type and a message, and reports success or
 * an integer failure code. Unlike the other tasks here, it posts through postWithTimeout, with
 * both timeout arguments set to 10000.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import com.google.protobuf.InvalidProtocolBufferException;
import com.proto.model.Common;
import com.proto.model.message.DanmuPacket;
import com.proto.model.message.DanmuRequest;
import com.net.client.message.MessageFactory;
import com.alnoVo.DanMuKu.chat.storage.ChatMessage;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;

public class SendDanmuTask implements Runnable {

	private SendDanmuCallback callback;

	private long id;

	/**
	 * -1 means no type; run then leaves the request's type unset.
	 */
	private int type;

	private ChatMessage danmu;

	public SendDanmuTask(long id, ChatMessage danmu,SendDanmuCallback callback) {
		this(id,-1,danmu,callback);
	}
	
	public SendDanmuTask(long id,int type, ChatMessage danmu,SendDanmuCallback callback) {
		this.id = id;
		this.type = type;
		this.danmu = danmu;
		this.callback = callback;
	}

	@Override
	public void run() {
		DanmuRequest.Builder request = DanmuRequest.newBuilder();
		if(type != -1){
			request.setType(type);
		}
		if(danmu != null){
			// A null danmu sends the request without a message.
			request.setMessage(danmu.toProto());
		}
		request.setId(id);

		DanmuPacket packet = DanmuPacket.newBuilder().setVersion(0).setSeq(0).setType(3).setSendRequest(request).build();
		byte[] sendData = MessageFactory.buildMessage(1608, packet.toByteString()).toByteArray();
		byte[] data = HttpHelper.postWithTimeout(UrlConfig.chatUrl, sendData,10000,10000);
		if (data != null) {
			try {
				Common.Response envelope = Common.Response.parseFrom(data);
				if(envelope.getResult() == 0){
					DanmuPacket response = DanmuPacket.parseFrom(envelope.getData());
					if(response.getResult() == 0){
						callback.onSuccess();
						return;
					}
				}else{
					// Only an envelope failure reports the server's own code.
					callback.onFailure(envelope.getResult());
					return;
				}
				
				
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
		// No reply, a parse error and a nonzero packet result after a good envelope all end here
		// with -1. For example, envelope 0 and packet 4 report -1, not 4.
		callback.onFailure(-1);
	}
	
	public interface SendDanmuCallback{
		
		public void onSuccess();
		
		public void onFailure(int code);
	}

}
