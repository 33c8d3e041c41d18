/*
 * Requests the type list from the chat server and passes the items to a Callback, or reports a
 * failure cursor. The ListPage returned by postForResult carries the reply bytes. When there are
 * no bytes, it also carries the cursor that onFailure receives.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import com.google.protobuf.InvalidProtocolBufferException;
import com.proto.model.Common;
import com.proto.model.chat.ChatPacket;
import com.proto.model.chat.TypeListRequest;
import com.net.client.message.MessageFactory;
import com.alnoVo.DanMuKu.forum.ListCursor;
import com.alnoVo.DanMuKu.forum.ListPage;
import com.alnoVo.DanMuKu.request.Callback;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;

import java.util.List;

public class LoadTypesTask implements Runnable {

	private Callback callback;

	public LoadTypesTask(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		TypeListRequest.Builder request = TypeListRequest.newBuilder();
		byte[] sendData = MessageFactory.buildMessage(1612, ChatPacket.newBuilder().setVersion(0)
				.setSeq(0).setType(12).setTypeListRequest(request).build().toByteString()).toByteArray();
		
		ListPage page = HttpHelper.postForResult(UrlConfig.chatUrl, sendData);
		byte[] data = page.getData();
		
		if(data != null){
			try {
				Common.Response envelope = Common.Response.parseFrom(data);
				int code = envelope.getResult();
				if(code == 0){
					ChatPacket packet = ChatPacket.parseFrom(envelope.getData());
					// The packet code replaces the envelope code, so a failure cursor carries the
					// first nonzero code. For example, envelope 0 and packet 3 give ListCursor(3).
					code = packet.getResult();
					if(code == 0){
						List types = packet.getTypeList().getItemsList();
						callback.onSuccess(types);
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
		// Every failure path ends here, so each run calls onFailure at most once and never
		// together with onSuccess.
		callback.onFailure(page.getCursor());
		
	}
}
