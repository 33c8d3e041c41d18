/*
 * Uploads the user id, push identifiers, hardware id and installed app list, then stores the tags
 * returned for them. run builds a PushTagRequest, posts it through HttpHelper.postForResult to
 * UrlConfig.danMuUrl, and unwraps the CommonProto.Response and the PushTagMsg inside it. On
 * success the tag names are saved as a comma-joined string along with the next fetch time, and
 * only then is onSuccess called with the names. Every other outcome calls onFailure once with the
 * page cursor. It blocks while posting, so it runs on a worker thread.
 */
package com.alnoVo.task;

import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.net.client.message.MessageFactory;
import com.proto.model.CommonProto;
import com.proto.model.PushTagProto;
import com.proto.model.SoftwareProto;
import com.alnoVo.DanMuKu.forum.ListPage;
import com.alnoVo.DanMuKu.request.Callback;
import com.alnoVo.Model.AppItem;
import com.alnoVo.View.xxApplication;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.manager.AppDataManager;
import com.alnoVo.net.http.HttpHelper;
import com.garrofen.utils.NetworkUtils;
import com.garrofen.utils.prefs.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取推送标签，并保存标签和下次获取时间
 */
public class PushTagsTask implements Runnable {

    private long userId;
    private String pushChannel;
    private String pushUserId;
    private Callback listener;

    public PushTagsTask(long userId, String pushChannel, String pushUserId, Callback listener) {
        this.userId = userId;
        this.pushChannel = pushChannel;
        this.pushUserId = pushUserId;
        this.listener = listener;
    }

    @Override
    public void run() {

        PushTagProto.PushTagRequest.Builder req = PushTagProto.PushTagRequest.newBuilder();
        req.setUserId(userId);
        // An empty or null channel, push user id or hardware id is left unset rather than set to
        // an empty string.
        if (!TextUtils.isEmpty(pushChannel)) {
            req.setChannel(pushChannel);
        }
        if (!TextUtils.isEmpty(pushUserId)) {
            req.setPushUserId(pushUserId);
        }
        String hwid = NetworkUtils.getHardwareId();
        if (!TextUtils.isEmpty(hwid)) {
            req.setHardwareId(hwid);
        }
        // buildAppList may first load the installed apps, which adds that work to this request.
        req.addAllApps(buildAppList());
        byte[] request = MessageFactory.buildMessage(1618, PushTagProto.PushTagMsg.newBuilder().setResult(0).setCommand(1).setSubCommand(0).setRequest(req).build().toByteString()).toByteArray();

        ListPage page = HttpHelper.postForResult(UrlConfig.danMuUrl, request);
        byte[] bytes = page.getData();
        if (bytes != null) {
            try {
                CommonProto.Response rsp = CommonProto.Response.parseFrom(bytes);
                if (rsp.getResult() == 0) {
                    PushTagProto.PushTagMsg response = PushTagProto.PushTagMsg.parseFrom(rsp.getData());
                    if (response.getResult() == 0) {
                        PushTagProto.TagList list = response.getTagList();
                        List<PushTagProto.Tag> tmpTags = list.getTagsList();
                        List<String> tags = new ArrayList<String>(tmpTags.size());
                        StringBuilder builder = new StringBuilder();
                        for(PushTagProto.Tag tmpTag : tmpTags) {
                            tags.add(tmpTag.getName());
                            // Example: tags "news" and "games" give the list [news, games] and the
                            // string "news,games" once the trailing comma is removed.
                            builder.append(tmpTag.getName()).append(",");
                        }
                        // Removes only the final separator; an empty tag list stores an empty
                        // string.
                        if (builder.length() > 0) builder.deleteCharAt(builder.length() -1);
                        int timeInterval = list.getNextInterval();
                        // The next fetch time is stored in epoch seconds as now plus the server's
                        // interval, e.g. a current time of 1000 s and an interval of 3600 gives
                        // 4600.
                        PrefsUtils.putInt("BAIDU_PUSH_TAG_NEXT_GET_TIME", (int) (System.currentTimeMillis()/1000 + timeInterval));
                        PrefsUtils.putString("BAIDU_PUSH_TAGS", builder.toString());
                        listener.onSuccess(tags);
                        return;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // A parse failure is only printed, then falls through to onFailure.
                e.printStackTrace();
            }
        }

        listener.onFailure(page.getCursor());
    }

    /**
     * Turns each installed app into a SoftwareItem with id 0 and the normal-app type, carrying its
     * name, version and package name. If the manager holds no apps, loadApps is called first. The
     * list is copied before iterating, so later changes to the manager's list do not affect this
     * loop.
     */
    private List buildAppList() {
        AppDataManager manager = xxApplication.instance.getAppDataManager();
        if (manager.getApps().isEmpty()) {
            manager.loadApps();
        }
        List<AppItem> datas = new ArrayList<AppItem>(manager.getApps());
        List<SoftwareProto.SoftwareItem> items = new ArrayList<SoftwareProto.SoftwareItem>();
        for (AppItem app : datas) {
            SoftwareProto.AppBaseInfo baseInfo = SoftwareProto.AppBaseInfo.newBuilder().setName(app.getName()).setVersion(app.getVersion()).setPackageName(app.getPackageName()).build();
            SoftwareProto.SoftwareItem item = SoftwareProto.SoftwareItem.newBuilder().setId(0).setType(SoftwareProto.SoftwareType.SWT_NormalApp).setBaseInfo(baseInfo).build();
            items.add(item);
        }
        return items;
    }
}
