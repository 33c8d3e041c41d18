/*
 * Sends a channel request for one id to the chat server and reports success or a failure cursor
 * through a Callback. The reply's payload is not read. Success only means both the envelope and
 * packet results are 0, and onSuccess then gets null.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import com.google.protobuf.InvalidProtocolBufferException;
import com.proto.model.Common;
import com.proto.model.chat.ChannelRequest;
import com.proto.model.chat.ChatPacket;
import com.net.client.message.MessageFactory;
import com.alnoVo.DanMuKu.forum.ListCursor;
import com.alnoVo.DanMuKu.forum.ListPage;
import com.alnoVo.DanMuKu.request.Callback;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;

public class QueryTask implements Runnable {

	private Callback callback;

	/**
	 * Placed in the ChannelRequest without checks.
	 */
	private long id;

	public QueryTask(long id, Callback callback) {
		this.id = id;
		this.callback = callback;
	}

	@Override
	public void run() {
		ChannelRequest.Builder request = ChannelRequest.newBuilder();
		request.setId(id);

		ChatPacket packet = ChatPacket.newBuilder().setVersion(0).setSeq(0).setType(16).setChannelRequest(request).build();
		byte[] sendData = MessageFactory.buildMessage(1612, packet.toByteString()).toByteArray();

		ListPage page = HttpHelper.postForResult(UrlConfig.chatUrl, sendData);

		byte[] data = page.getData();
		if (data != null) {
			try {
				Common.Response envelope = Common.Response.parseFrom(data);
				int code = envelope.getResult();
				if (code == 0) {

					ChatPacket response = ChatPacket.parseFrom(envelope.getData());
					// The packet code overrides the envelope's 0, so a packet result of 7, for
					// example, yields ListCursor(7).
					code = response.getResult();
					if (code == 0) {
						callback.onSuccess(null);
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
		// Also reached when there is no reply data; the cursor is then the one postForResult set.
		callback.onFailure(page.getCursor());
	}

}
