/*
 * Asks the danmu server which ids from two sets it knows, and returns the answer as two lists. run
 * copies both sets into one lookup request and posts it to danMuUrl rather than chatUrl. When both
 * the envelope and packet results are 0, it hands the result set's ids and extra ids to onSuccess.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import com.google.protobuf.InvalidProtocolBufferException;
import com.proto.model.Common;
import com.proto.model.Lookup;
import com.net.client.message.MessageFactory;
import com.alnoVo.DanMuKu.forum.ListCursor;
import com.alnoVo.DanMuKu.forum.ListPage;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;

import java.util.List;
import java.util.Set;

public class QueryIdSetsTask implements Runnable {

	private QueryIdSetsCallback callback;

	/**
	 * Either set may be null; the matching request field is then left empty.
	 */
	private Set idSet;
	private Set extraIds;

	public QueryIdSetsTask(Set idSet, Set extraIds, QueryIdSetsCallback callback) {
		this.idSet = idSet;
		this.extraIds = extraIds;
		this.callback = callback;
	}

	@Override
	public void run() {
		Lookup.Request.Builder request = Lookup.Request.newBuilder();
		if (idSet != null)
			request.addAllIds(idSet);
		if (extraIds != null)
			request.addAllExtraIds(extraIds);

		Lookup.Packet packet = Lookup.Packet.newBuilder().setVersion(0).setType(5).setRequest(request).build();
		byte[] sendData = MessageFactory.buildMessage(1603, packet.toByteString()).toByteArray();

		ListPage page = HttpHelper.postForResult(UrlConfig.danMuUrl, sendData);

		byte[] data = page.getData();
		if (data != null) {
			try {
				Common.Response envelope = Common.Response.parseFrom(data);
				int code = envelope.getResult();
				if (code == 0) {

					Lookup.Packet response = Lookup.Packet.parseFrom(envelope.getData());
					// Envelope and packet codes are checked in turn, and the first nonzero one
					// becomes the failure cursor.
					code = response.getResult();
					if (code == 0) {
						Lookup.Result resultSet = response.getResultSet();
						List knownIds = resultSet.getIdsList();
						List knownExtraIds = resultSet.getExtraIdsList();
						callback.onSuccess(knownIds, knownExtraIds);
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
		// With no reply data, the cursor that postForResult set on the page is passed on
		// unchanged.
		callback.onFailure(page.getCursor());
	}	
	
	public interface QueryIdSetsCallback{
		
		public void onFailure(ListCursor cursor);
		
		public void onSuccess(List idSet,List extraSet);
		
	}

}
