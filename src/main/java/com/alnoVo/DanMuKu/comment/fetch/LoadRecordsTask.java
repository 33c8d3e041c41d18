/*
 * Loads the session list from the chat server and turns each session into a RecentContact that
 * carries the session status. It reports the list sorted in reverse natural order. Each contact is
 * also written to MessageStore as it is converted, so the store is updated before the callback
 * sees the list.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import com.google.protobuf.InvalidProtocolBufferException;
import com.proto.model.Common;
import com.proto.model.chat.ChatPacket;
import com.proto.model.chat.Session;
import com.proto.model.chat.SessionListRequest;
import com.net.client.message.MessageFactory;
import com.alnoVo.DanMuKu.chat.storage.MessageStore;
import com.alnoVo.DanMuKu.chat.storage.RecentContact;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadRecordsTask implements Runnable {

	/**
	 * Optional; both callback paths check it for null.
	 */
	private LoadRecordsCallback callback;

	public LoadRecordsTask(LoadRecordsCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		SessionListRequest.Builder request = SessionListRequest.newBuilder();

		byte[] data = HttpHelper.post(UrlConfig.chatUrl, MessageFactory.buildMessage(
				1612, ChatPacket.newBuilder().setVersion(0).setType(10).setSeq(0).setSessionListRequest(request).build()
						.toByteString()).toByteArray());

		if (data != null) {
			try {
				Common.Response envelope = Common.Response.parseFrom(data);
				if (envelope.getResult() == 0) {
					ChatPacket response = ChatPacket.parseFrom(envelope.getData());
					if (response.getResult() == 0) {
						List<Session> list = response.getSessionList().getItemsList();
						List<RecentContact> sessionList = new ArrayList<RecentContact>(
								list.size());
						for (Session session : list) {
							RecentContact user = RecentContact.fromProto(session.getContact());
							user.setStatus(session.getStatus());
							sessionList.add(user);
							// Stores the contact with its session status already set.
							MessageStore.getInstance().replaceUser(user);
						}
						
						// Relies on RecentContact's own ordering; reverseOrder puts the contact
						// that compares greatest first.
						Collections.sort(sessionList, Collections.reverseOrder());

						if (callback != null)
							callback.onLoaded(sessionList);

						return;
					}
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		// Reached on no reply, a parse error or any nonzero result; an empty session list still
		// goes to onLoaded.
		if (callback != null)
			callback.onEmpty();
	}

	public interface LoadRecordsCallback {

		public void onLoaded(List records);

		public void onEmpty();
	}

}
