/*
 * Loads one page of danmu for a topic from the chat endpoint and turns each item into a
 * RecentContact for the ResultListener. run wraps a ListRequest in a DanMuWall.Packet and a
 * MessageFactory message, then unwraps a Common.Response and the inner Packet. A null body fails
 * at once. A nonzero code or a parse error leaves the result flag false, which triggers one
 * onFailure call.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import com.google.protobuf.InvalidProtocolBufferException;
import com.net.client.message.MessageFactory;
import com.proto.message.Common;
import com.proto.message.DanMu;
import com.proto.message.DanMuWall;
import com.alnoVo.DanMuKu.chat.storage.RecentContact;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹幕墙拉取弹幕
 *
 */
public class DanMuFetchTask implements Runnable {

    private int topicId;
    private int pageNo;
    private ResultListener callback;

    public DanMuFetchTask(int topicId, int pageNo, ResultListener callback) {
        this.topicId = topicId;
        this.pageNo = pageNo;
        this.callback = callback;
    }

    @Override
    public void run() {
        DanMuWall.Packet req = DanMuWall.Packet.newBuilder().setVersion(0).setCmd(1).setSubCmd(0)
                .setListRequest(DanMuWall.ListRequest.newBuilder().setTopicId(topicId).setPageNo(pageNo).setPageSize(20)).build();
        byte[] danmuRawData = MessageFactory.buildMessage(1615, req.toByteString()).toByteArray();
        byte[] chatRawHttpBack = HttpHelper.post(UrlConfig.chatUrl, danmuRawData);

        if (chatRawHttpBack == null) {
            callback.onFailure();
            return;
        }

        boolean result = false;
        try {
            Common.Response envelope = Common.Response.parseFrom(chatRawHttpBack);
            if (envelope.getResult() == 0) {
                DanMuWall.Packet wallPacket = DanMuWall.Packet.parseFrom(envelope.getData());
                if (wallPacket.getResult() == 0) {
                    List<DanMu.Item> danmus = wallPacket.getListResponse().getItemList();

                    // Contacts keep the server's item order, one per item.
                    List<RecentContact> contacts = new ArrayList<>(danmus.size());
                    for (DanMu.Item danmu : danmus) {
                        contacts.add(RecentContact.from(danmu));
                    }
                    callback.onSuccess(contacts);
                    result = true;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

        // The flag is set only after onSuccess, so a nonzero code at either layer or a parse error
        // ends up here.
        if (!result) {
            callback.onFailure();
        }
    }

    /**
     * Unlike the bbs tasks' Callback, this listener's failure carries no code.
     */
    public static interface ResultListener {

        void onSuccess(List contacts);

        void onFailure();
    }
}
