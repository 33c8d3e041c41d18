/*
 * Sends a request for one id to the chat server and reports only whether it succeeded. Success
 * means both the envelope and the packet result are 0; it calls onSuccess with null, since the
 * reply's payload is not read. Every other outcome calls onFailure with a cursor.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import com.google.protobuf.InvalidProtocolBufferException;
import com.proto.model.Common;
import com.proto.model.chat.ChatPacket;
import com.proto.model.chat.IdRequest;
import com.net.client.message.MessageFactory;
import com.alnoVo.DanMuKu.forum.ListCursor;
import com.alnoVo.DanMuKu.forum.ListPage;
import com.alnoVo.DanMuKu.request.Callback;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;

public class LongIdRequestTask implements Runnable {

	private Callback callback;

	/**
	 * Placed in the IdRequest as it is; no range check is made.
	 */
	private long id;

	public LongIdRequestTask(long id, Callback callback) {
		this.id = id;
		this.callback = callback;
	}

	@Override
	public void run() {
		IdRequest.Builder request = IdRequest.newBuilder();
		request.setId(id);

		ChatPacket packet = ChatPacket.newBuilder().setVersion(0).setSeq(0).setType(14).setIdRequest(request).build();
		byte[] sendData = MessageFactory.buildMessage(1612, packet.toByteString()).toByteArray();

		ListPage page = HttpHelper.postForResult(UrlConfig.chatUrl, sendData);

		byte[] data = page.getData();
		if (data != null) {
			try {
				Common.Response envelope = Common.Response.parseFrom(data);
				int code = envelope.getResult();
				if (code == 0) {

					ChatPacket response = ChatPacket.parseFrom(envelope.getData());
					// A nonzero packet code overrides the envelope's 0, so the cursor holds the
					// code of the step that failed.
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
		callback.onFailure(page.getCursor());
	}

}
