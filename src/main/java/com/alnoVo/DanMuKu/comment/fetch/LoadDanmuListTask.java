/*
 * Pulls pending inbox messages from the chat server in batches, stores them, and fills in unknown
 * senders. run posts one fetch request and splits each batch into system-account messages and the
 * rest. It repeats while the reply reports more. It then saves both groups through the shared
 * MessageStore and calls fetchMissing with the non-system sender ids so their user records get
 * requested. Last, it asks the store to add missing chat entries before notifying the callback.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import com.google.protobuf.InvalidProtocolBufferException;
import com.proto.model.Common;
import com.proto.model.inbox.FetchRequest;
import com.proto.model.inbox.InboxPacket;
import com.proto.model.inbox.MessageList;
import com.proto.model.message.Message;
import com.proto.model.user.IdSet;
import com.proto.model.user.UserList;
import com.proto.model.user.UserPacket;
import com.net.client.message.MessageFactory;
import com.alnoVo.DanMuKu.chat.storage.ChatMessage;
import com.alnoVo.DanMuKu.chat.storage.MessageStore;
import com.alnoVo.DanMuKu.chat.storage.RecentContact;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoadDanmuListTask implements Runnable {

	/**
	 * May be null; run checks it before notifying.
	 */
	private LoadDanmuListCallback callback;

	public LoadDanmuListTask(LoadDanmuListCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		FetchRequest.Builder request = FetchRequest.newBuilder();
		// Built once; the same bytes are posted on every pass of the loop below.
		byte[] sendData = MessageFactory.buildMessage(1609, InboxPacket.newBuilder().setVersion(0)
				.setSeq(0).setType(1).setFetchRequest(request).build().toByteString()).toByteArray();

		List<ChatMessage> messageList = new ArrayList<ChatMessage>();
		List<ChatMessage> adminMessageList = new ArrayList<ChatMessage>();
		// Collects the distinct sender ids of non-system messages for the user lookup; repeated
		// ids collapse in the set.
		Set<Long> idSet = new HashSet<Long>();
		//fetch all messages
		while (true) {
			// A null reply ends the loop and keeps whatever batches were already gathered.
			byte[] data = HttpHelper.post(UrlConfig.chatUrl, sendData);
			if (data == null)
				break;

			try {
				Common.Response envelope = Common.Response.parseFrom(data);
				if (envelope.getResult() == 0) {
					InboxPacket response = InboxPacket.parseFrom(envelope.getData());
					MessageList messages = response.getMessageList();
					for (Message message : messages.getMessagesList()) {
						ChatMessage chatMessage = ChatMessage.fromProto(message);
						// messages from this sender are kept apart from the others
						if(chatMessage.getUserId() == ChatMessage.SYSTEM_ACCOUNT){
							adminMessageList.add(chatMessage);
						}else{
							messageList.add(chatMessage);
							idSet.add(chatMessage.getUserId());
						}
					}

					// request again while the server reports more pending
					if (messages.getMoreCount() > 0)
						continue;
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			// Reached on a nonzero envelope result, a zero remaining count or a parse error, so
			// the loop stops in each of those cases.
			break;
		}

		//save
		MessageStore store = MessageStore.getInstance();
		if (messageList.size() > 0) {
			store.insertChatMessages(messageList);
		}
		
		if(adminMessageList.size() > 0){
			store.insertAdminMessages(adminMessageList);
		}

		//record missing users
		if (idSet.size() > 0) {
			fetchMissing(idSet);
		}

		// Runs even when nothing was fetched.
		store.addMissingChatEntries();

		// Fires only when at least one non-system message arrived; a run that brought only
		// system-account messages does not notify.
		if (callback != null && messageList.size() > 0)
			callback.onLoaded();
	}

	/**
	 * Requests user records only for ids absent from the store. For example, ids {5, 7, 9} with 7
	 * already stored send only 5 and 9, and if every id is known no request is made. A null reply,
	 * a nonzero result or a parse error leaves the store unchanged.
	 */
	private void fetchMissing(Set<Long> idSet) {
		IdSet.Builder idSetItem = IdSet.newBuilder();
		MessageStore store = MessageStore.getInstance();
		Set<Long> existIds = store.getAllUserIds();
		for (Long id : idSet) {
			if (!existIds.contains(id)) {
				idSetItem.addId(id.longValue());
			}
		}

		if (idSetItem.getIdCount() > 0) {
			UserPacket request = UserPacket.newBuilder().setVersion(0).setType(1).setSeq(0).setIdSet(idSetItem).build();
			byte[] sendData = MessageFactory.buildMessage(1606, request.toByteString()).toByteArray();
			byte[] data = HttpHelper.post(UrlConfig.chatUrl, sendData);
			if (data != null) {
				try {
					Common.Response envelope = Common.Response.parseFrom(data);
					if (envelope.getResult() == 0) {
						UserPacket response = UserPacket.parseFrom(envelope.getData());
						UserList contactSet = response.getUserList();
						if (contactSet.getUserCount() > 0) {
							List<RecentContact> contacts = RecentContact.fromProtoList(contactSet.getUserList());
							store.insertUsers(contacts);
						}
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public interface LoadDanmuListCallback {
		public void onLoaded();
	}

}
