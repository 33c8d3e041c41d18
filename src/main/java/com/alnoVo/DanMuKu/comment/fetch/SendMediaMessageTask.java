/*
 * Tells the chat server to send a media message of a given kind on a channel identified by channel
 * type and id. run builds a Message with only those three fields and wraps it in a send-media
 * transfer packet. When both the envelope and packet results are 0, it deletes the stored channel
 * message for that channel, then calls onSuccess. Any other outcome goes to onFailure with a
 * cursor.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import com.google.protobuf.InvalidProtocolBufferException;
import com.proto.model.Common;
import com.proto.model.message.Message;
import com.proto.model.message.MessageType;
import com.proto.model.transfer.SendMediaRequest;
import com.proto.model.transfer.TransferPacket;
import com.net.client.message.MessageFactory;
import com.alnoVo.DanMuKu.chat.storage.MessageStore;
import com.alnoVo.DanMuKu.forum.ListCursor;
import com.alnoVo.DanMuKu.forum.ListPage;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;

public class SendMediaMessageTask implements Runnable {

	private SendMediaCallback callback;

	private int type;

	private long id;

	/**
	 * Numeric kind mapped by toMessageType; values outside 1 to 4 are sent as text.
	 */
	private int messageType;

	public SendMediaMessageTask(int type, long id,int messageType,SendMediaCallback callback) {
		this.type = type;
		this.id = id;
		this.messageType = messageType;
		this.callback = callback;
	}

	@Override
	public void run() {
		Message message = Message.newBuilder().setMsgType(toMessageType(messageType)).setChannelType(type)
				.setChannelId(id).build();
		SendMediaRequest.Builder request = SendMediaRequest.newBuilder();
		request.setMessage(message);
		TransferPacket requestPackage = TransferPacket.newBuilder().setVersion(0).
				setSeq(0).setType(1).setSendMediaRequest(request).build();
		
		byte[] packageData = MessageFactory.buildMessage(1617,requestPackage.toByteString()).toByteArray();
		ListPage page = HttpHelper.postForResult(UrlConfig.chatUrl, packageData);
		byte[] data = page.getData();
		
		if(data != null){
			try {
				Common.Response envelope = Common.Response.parseFrom(data);
				int code = envelope.getResult();
				if(code == 0){
					TransferPacket response = TransferPacket.parseFrom(envelope.getData());
					code = response.getResult();
					if(code == 0){
						// Done before onSuccess, so the callback sees the store without that
						// channel message; a failed send leaves it in place.
						deleteChannelMessage(type,id);
						callback.onSuccess();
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
		callback.onFailure(page.getCursor());
		
	}
	
	/**
	 * The int channel type is widened to long for the store call.
	 */
	private void deleteChannelMessage(long type,long id){
		MessageStore.getInstance().deleteChannelMessage(type, id);
	}
	
	/**
	 * Any value other than 1 to 4, such as 0 or 5, falls through every test to the innermost
	 * default and becomes text.
	 */
	private MessageType toMessageType(int messageType){
		//1:text 2:vioce 3:image 4:face
		return messageType == 1 ? MessageType.CXMGMessage_Type_TEXT :
			(messageType == 3  ? MessageType.CXMGMessage_Type_PICTURE : 
				(messageType == 4  ? MessageType.CXMGMessage_Type_EXPRESS :
					(messageType == 2? MessageType.CXMGMessage_Type_VOICE : MessageType.CXMGMessage_Type_TEXT)));
	}
	
	public interface SendMediaCallback{
		
		public void onSuccess();
		public void onFailure(ListCursor cursor);
	}
	

}
