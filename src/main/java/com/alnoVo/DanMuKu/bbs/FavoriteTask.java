/*
 * Adds or removes one target in a board's favorites by sending a FavoriteEdit inside an operation
 * Packet to the posts endpoint. The reply is unwrapped in two layers, Common.Response and then
 * BbsOperation.Packet. A zero code at both layers reports the targetId through onSuccess; any
 * other outcome calls onFailure once with a ListCursor.
 */
package com.alnoVo.DanMuKu.bbs;

import com.google.protobuf.InvalidProtocolBufferException;
import com.net.client.message.MessageFactory;
import com.proto.message.BbsOperation;
import com.proto.message.Common;
import com.proto.message.Protocol;
import com.alnoVo.DanMuKu.forum.ListCursor;
import com.alnoVo.DanMuKu.forum.ListPage;
import com.alnoVo.DanMuKu.request.Callback;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;

/**
 * Function: 收藏
 *
 */
public class FavoriteTask implements Runnable {

    private int boardId;
    private int targetId;
    /**
     * true sends edit type New; false sends Remove.
     */
    private boolean isAdd;
    private Callback callback;

    public FavoriteTask(int boardId, int targetId, boolean isAdd, Callback callback) {
        this.boardId = boardId;
        this.targetId = targetId;
        this.isAdd = isAdd;
        this.callback = callback;
    }

    @Override
    public void run() {
        BbsOperation.FavoriteEdit.Builder favoriteEdit = BbsOperation.FavoriteEdit.newBuilder();
        favoriteEdit.setBoardId(boardId).setTargetId(targetId);
        if (this.isAdd) {
            favoriteEdit.setEditType(Protocol.EditType.XXBBSEditType_New);
        } else {
            favoriteEdit.setEditType(Protocol.EditType.XXBBSEditType_Remove);
        }
        byte[] rawData = MessageFactory.buildMessage(1051, BbsOperation.Packet.newBuilder().setVersion(0).setCmd(11)
                .setFavoriteEdit(favoriteEdit).build().toByteString()).toByteArray();
        ListPage listPage = HttpHelper.postForResult(UrlConfig.bbsPostsUrl, rawData);
        byte[] httpBack = listPage.getData();
        //  解析网络返回数据
        if (httpBack != null) {
            try {
                Common.Response root = Common.Response.parseFrom(httpBack);
                int code = root.getResult();
                if (code == 0) {
                    BbsOperation.Packet packet = BbsOperation.Packet.parseFrom(root.getData());
                    code = packet.getResult();
                    if (code == 0) {
                        // The callback receives only the targetId, so the caller must match it
                        // back to its own item.
                        callback.onSuccess(targetId);
                        return;
                    }
                }
                // Holds the first nonzero code found, checking the outer envelope before the inner
                // packet. Parse errors use 1999 instead, and a null body leaves the ListPage
                // cursor unchanged.
                listPage.setCursor(new ListCursor(code));
            } catch (InvalidProtocolBufferException e) {
                listPage.setCursor(new ListCursor(1999));
            }
        }
        callback.onFailure(listPage.getCursor());
    }
}
