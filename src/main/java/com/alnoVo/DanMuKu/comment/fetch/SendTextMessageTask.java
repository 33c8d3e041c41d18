/*
 * Asks the chat server to send a text message identified by channel type and message id, and
 * reports through a Callback. The Message sent carries only the text type, the channel type and
 * the id. When both the envelope and packet results are 0, onSuccess receives the message id;
 * otherwise onFailure receives a cursor.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import com.google.protobuf.InvalidProtocolBufferException;
import com.proto.model.Common;
import com.proto.model.message.Message;
import com.proto.model.message.MessageType;
import com.proto.model.transfer.SendTextRequest;
import com.proto.model.transfer.TransferPacket;
import com.net.client.message.MessageFactory;
import com.alnoVo.DanMuKu.forum.ListCursor;
import com.alnoVo.DanMuKu.forum.ListPage;
import com.alnoVo.DanMuKu.request.Callback;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;

public class SendTextMessageTask implements Runnable {

	private Callback callback;

	private int type;

	/**
	 * Returned to onSuccess, boxed as a Long.
	 */
	private long msgId;

	public SendTextMessageTask(int type, long msgId,Callback callback) {
		this.type = type;
		this.msgId = msgId;
		this.callback = callback;
	}

	@Override
	public void run() {
		Message textMessage = Message.newBuilder().setMsgType(MessageType.CXMGMessage_Type_TEXT).setChannelType(type)
				.setMsgId(msgId).build();
		SendTextRequest.Builder request = SendTextRequest.newBuilder();
		request.setMessage(textMessage);
		TransferPacket requestPackage = TransferPacket.newBuilder().setVersion(0).
				setSeq(0).setType(3).setSendTextRequest(request).build();
		
		byte[] packageData = MessageFactory.buildMessage(1617,requestPackage.toByteString()).toByteArray();
		ListPage page = HttpHelper.postForResult(UrlConfig.chatUrl, packageData);
		byte[] data = page.getData();
		
		if(data != null){
			try {
				Common.Response envelope = Common.Response.parseFrom(data);
				int code = envelope.getResult();
				if(code == 0){
					TransferPacket response = TransferPacket.parseFrom(envelope.getData());
					// The packet code replaces the envelope's 0, so the failure cursor holds
					// whichever result was nonzero first.
					code = response.getResult();
					if(code == 0){
						callback.onSuccess(msgId);
						return;
					}
				}
				page.setCursor(new ListCursor(code));
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
				// 1999: response could not be parsed
				page.setCursor(new ListCursor(1999));
			}
		}
		// With no reply data, the page keeps the cursor that postForResult set.
		callback.onFailure(page.getCursor());
		
	}
	

}
