/*
 * Drops the thread to background priority, then has MessageStore trim stored chat and channel
 * messages and mark pending ones as failed.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import android.os.Process;

import com.alnoVo.DanMuKu.chat.storage.MessageStore;

public class PreloadTask implements Runnable {
	

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		MessageStore store = MessageStore.getInstance();
		store.trimChatMessages(1000);
		store.markPendingAsFailed();
		store.trimChannelMessages(100);
	}

}
