/*
 * Fetches one page of a board's posts (data type SBPosts) from the data endpoint and passes the
 * raw item list to the Callback. It follows the same request building, envelope unwrapping and
 * two-code check as the favorite list, but onSuccess gets only the List from PageInfo, without the
 * total. Each run ends in exactly one onSuccess or one onFailure.
 */
package com.alnoVo.DanMuKu.bbs;

import com.google.protobuf.InvalidProtocolBufferException;
import com.net.client.message.MessageFactory;
import com.proto.message.BbsData;
import com.proto.message.Common;
import com.proto.message.Protocol;
import com.alnoVo.DanMuKu.forum.ListCursor;
import com.alnoVo.DanMuKu.forum.ListPage;
import com.alnoVo.DanMuKu.request.Callback;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;

import java.util.List;

/**
 * 版块详情
 *
 */
public class PostListTask implements Runnable {

    private int boardId;
    private long cursor;
    private int pageNo;
    private int pageSize;
    private Callback callback;
    private int mode; // 分页模式

    /**
     * Uses pageNo 0 and sets mode to 0 after delegating, which overrides the 1 the other
     * constructor assigns. Swapping these two lines would leave mode at 1.
     */
    public PostListTask(int boardId, long cursor, int pageSize, Callback callback) {
        this(boardId, cursor, 0, pageSize, callback);
        mode = 0;
    }

    /**
     * mode 1 pairs with the caller's pageNo.
     */
    public PostListTask(int boardId, long cursor, int pageNo, int pageSize, Callback callback) {
        this.boardId = boardId;
        this.cursor = cursor;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.callback = callback;
        this.mode = 1;
    }

    @Override
    public void run() {
        BbsData.ListRequest.Builder request = BbsData.ListRequest.newBuilder();
        request.setDataType(Protocol.DataType.XXBBSDataType_SBPosts).setBoardId(boardId).setPageNo(this.pageNo).setMode(mode)
                .setPageSize(pageSize).setCursor((int) cursor);
        BbsData.Packet rawData = BbsData.Packet.newBuilder().setVersion(0).setCmd(1).setListRequest(request).build();
        byte[] message = MessageFactory.buildMessage(1052, rawData.toByteString()).toByteArray();
        // The ListPage carries the response bytes and, on failure, the cursor handed to onFailure.
        ListPage listPage = HttpHelper.postForResult(UrlConfig.bbsDataUrl, message);
        byte[] httpBack = listPage.getData();
        //  解析网络返回数据
        if (httpBack != null) {
            try {
                Common.Response root = Common.Response.parseFrom(httpBack);
                int code = root.getResult();
                if (code == 0) {
                    BbsData.Packet packet = BbsData.Packet.parseFrom(root.getData());
                    code = packet.getResult();
                    if (code == 0) {
                        BbsData.PageInfo pageInfo = packet.getPageInfo();
                        List bbsItems = pageInfo.getItemList(); //具体数据
                        // The list is passed on exactly as parsed from PageInfo, with no count or
                        // paging data.
                        callback.onSuccess(bbsItems);
                        return;
                    }
                }
                // A nonzero outer code wins over the inner one. For example, outer 3 reports
                // ListCursor(3) without the inner Packet ever being parsed.
                listPage.setCursor(new ListCursor(code));
            } catch (InvalidProtocolBufferException e) {
                listPage.setCursor(new ListCursor(1999));
            }
        }
        callback.onFailure(listPage.getCursor());
    }
}
