/*
 * Fetches the user record for one id from the chat server and reports it through a callback. run
 * sends an id set holding only that id. When both the envelope and packet results are 0 and the
 * reply holds at least one user, it converts the first user to a RecentContact and returns through
 * onLoaded.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import com.google.protobuf.InvalidProtocolBufferException;
import com.proto.model.Common;
import com.proto.model.user.IdSet;
import com.proto.model.user.UserList;
import com.proto.model.user.UserPacket;
import com.net.client.message.MessageFactory;
import com.alnoVo.DanMuKu.chat.storage.RecentContact;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;

public class LoadItemTask implements Runnable {

	private long id;

	private LoadItemCallback callback;

	public LoadItemTask(long id, LoadItemCallback callback) {
		this.id = id;
		this.callback = callback;
	}

	@Override
	public void run() {
		IdSet.Builder idSet = IdSet.newBuilder();
		idSet.addId(id);
		byte[] sendData = MessageFactory
				.buildMessage(1606, UserPacket.newBuilder().setVersion(0).setType(1).setSeq(0).setIdSet(idSet)
						.build().toByteString()).toByteArray();
		byte[] data = HttpHelper.post(UrlConfig.chatUrl, sendData);
		if (data != null) {
			try {
				Common.Response envelope = Common.Response.parseFrom(data);
				if (envelope.getResult() == 0) {
					UserPacket response = UserPacket.parseFrom(envelope.getData());
					if (response.getResult() == 0) {
						UserList items = response.getUserList();
						if (items.getUserCount() > 0) {
							RecentContact contact = RecentContact.fromProto(items.getUser(0));
							callback.onLoaded(contact);

							return;
						}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		// Every other outcome ends here with onEmpty: no reply, a parse error, a nonzero result or
		// an empty user list.
		callback.onEmpty();
	}

	public interface LoadItemCallback {

		public void onLoaded(RecentContact item);

		public void onEmpty();
	}

}
