/*
 * Fetches software data for one package name and channel. run builds a SoftDataRequest from a
 * standard request header, the default user info of xxApplication and the two inputs, then posts
 * its bytes through postForResult without MessageFactory wrapping. The reply is parsed directly as
 * a SoftDataResponse, and the listener gets onSuccess with its GameSoftData or, on missing bytes
 * or a parse error, onFailure with the page cursor.
 */
package com.alnoVo.task;

import com.google.protobuf.InvalidProtocolBufferException;
import com.proto.model.CommonProto;
import com.proto.model.SoftDataProto;
import com.protocol.message.GameSoftProto;
import com.alnoVo.DanMuKu.forum.ListPage;
import com.alnoVo.DanMuKu.request.Callback;
import com.alnoVo.Utils.RequestBuilder;
import com.alnoVo.Utils.UserInfoBuilder;
import com.alnoVo.View.xxApplication;
import com.alnoVo.net.http.HttpHelper;

public class SoftDataTask implements Runnable {

    private String packageName;
    private String channel;
    private Callback listener;

    public SoftDataTask(String packageName, String channel, Callback listener) {
        this.packageName = packageName;
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    public void run() {
        CommonProto.RequestHeader requestSoftData = RequestBuilder.buildRequest(101, 1,
                "REQUEST_SOFTDATA_BYPKGNAME", CommonProto.RoleType.RT_User);
        CommonProto.UserInfo userInfo = UserInfoBuilder
                .buildDefaultUserInfo(xxApplication.instance);
        SoftDataProto.SoftDataRequest request = SoftDataProto.SoftDataRequest
                .newBuilder().setHeader(requestSoftData)
                .setUserInfo(userInfo).setChannel(channel)
                .setPackageName(packageName).build();
        ListPage result = HttpHelper.postForResult("http://api.app-service.example/SoftDataByPkgName.php", request.toByteArray());
        byte[] bytes = result.getData();
        if (bytes != null) {
            try {
                SoftDataProto.SoftDataResponse responseSoftData = SoftDataProto.SoftDataResponse
                        .parseFrom(bytes);
                // If the response holds no soft data, the protobuf getter returns a default
                // instance, so success is still reported.
                GameSoftProto.GameSoftData softData = responseSoftData.getSoftData();
                listener.onSuccess(softData);
                return;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        listener.onFailure(result.getCursor());
    }
}
