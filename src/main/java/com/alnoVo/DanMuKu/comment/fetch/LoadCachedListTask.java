/*
 * Reads the stored chat list from MessageStore for a timestamp on whatever thread runs the task,
 * then hands that list to the callback.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import com.alnoVo.DanMuKu.chat.storage.MessageStore;

import java.util.List;

public class LoadCachedListTask implements Runnable {

	private LoadCachedListCallback callback;

	private int timestamp;

	public LoadCachedListTask(LoadCachedListCallback callback) {
		// Passes -1 to getChatList as the timestamp.
		this(-1, callback);
	}

	public LoadCachedListTask(int timestamp, LoadCachedListCallback callback) {
		this.timestamp = timestamp;
		this.callback = callback;
	}

	@Override
	public void run() {
		List chatList = MessageStore.getInstance().getChatList(timestamp);
		// The callback runs on the same thread as the task and is called without a null check.
		callback.onLoaded(chatList);
	}

	public interface LoadCachedListCallback {
		public void onLoaded(List list);
	}

}
