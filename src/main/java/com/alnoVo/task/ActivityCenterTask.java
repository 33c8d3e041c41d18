/*
 * Requests the activity list for one category and reports its first entry. run builds an
 * ActivityCenterMsg query, wraps it with MessageFactory, posts it synchronously through
 * HttpHelper.postForResult, then unwraps a CommonProto.Response and the ActivityCenterMsg inside
 * it. The listener gets exactly one call: onSuccess with an ActivityInfo, or onFailure with the
 * page's cursor.
 */
package com.alnoVo.task;

import com.google.protobuf.InvalidProtocolBufferException;
import com.net.client.message.MessageFactory;
import com.proto.model.ActivityCenterProto;
import com.proto.model.CommonProto;
import com.alnoVo.DanMuKu.forum.ListPage;
import com.alnoVo.DanMuKu.request.Callback;
import com.alnoVo.net.http.HttpHelper;

/**
 * 获取活动列表
 */
public class ActivityCenterTask implements Runnable{

    private int categoryId;
    private Callback listener;

    public ActivityCenterTask(int categoryId, Callback listener) {
        this.categoryId = categoryId;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The category id is the only input the query carries.
        ActivityCenterProto.ActivityCenterParam.Builder param = ActivityCenterProto.ActivityCenterParam.newBuilder().setCategoryId(categoryId);

        ActivityCenterProto.ActivityCenterMsg request = ActivityCenterProto.ActivityCenterMsg.newBuilder().setResult(0).setCommand(3).setParam(param).build();

        ListPage page = HttpHelper.postForResult("http://api.app-service.example/ActivityCenter.php",
                MessageFactory.buildMessage(1602, request.toByteString()).toByteArray());
        byte[] bytes = page.getData();
        // Null data, a nonzero result at either level, an empty list or unparsable bytes all fall
        // through to onFailure, whose cursor is the ListPage default when the HTTP call itself
        // succeeded.
        if (bytes != null) {
            try {
                CommonProto.Response response = CommonProto.Response.parseFrom(bytes);
                if (response.getResult() == 0) {
                    ActivityCenterProto.ActivityCenterMsg activityCenterRsp = ActivityCenterProto.ActivityCenterMsg.parseFrom(response.getData());
                    if (activityCenterRsp.getResult() == 0) {
                        ActivityCenterProto.ActivityList activityList = activityCenterRsp.getActivityList();
                        if (activityList.getActivityCount() > 0) {
                            ActivityCenterProto.ActivityInfo activityInfo = activityList.getActivity(0);
                            // Only the first activity is delivered; any others in the list are
                            // ignored.
                            listener.onSuccess(activityInfo);
                            return;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
            }
        }
        listener.onFailure(page.getCursor());
    }
}
