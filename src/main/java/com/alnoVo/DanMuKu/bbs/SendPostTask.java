/*
 * Publishes a post to a board. Images given by path are decoded, saved as JPEG cache files and
 * embedded, optional forward info is attached, and the PostEdit goes to the posts endpoint. On
 * success, the locally built post gets the server's id and create time and the current user as
 * author, then goes to onSuccess. Any image failure stops the task before sending; network, parse
 * and result-code failures report a ListCursor through onFailure.
 */
package com.alnoVo.DanMuKu.bbs;

import android.graphics.Bitmap;

import com.google.protobuf.InvalidProtocolBufferException;
import com.net.client.message.MessageFactory;
import com.proto.message.BbsOperation;
import com.proto.message.Common;
import com.proto.message.Protocol;
import com.alnoVo.DanMuKu.forum.ListCursor;
import com.alnoVo.DanMuKu.forum.ListPage;
import com.alnoVo.DanMuKu.request.Callback;
import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.View.xxApplication;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;
import com.garrofen.utils.BitmapDecoder;
import com.garrofen.utils.FileDigest;
import com.garrofen.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Function: 发送帖子
 *
 */
public class SendPostTask implements Runnable {

    private Protocol.EditType editType;
    private int boardId; //版块id
    private int forumType; //论坛id
    private String content; //内容
    private String [] imagePaths; // 图片路径
    private Protocol.Post forwardedPost;
    private Callback callback;
    private int pageNo;
    private int pageSize;

    /**
     * The edit type is passed through unchanged, so the request uses whichever EditType the caller
     * picks.
     */
    public SendPostTask(Protocol.EditType editType, int pageNo, int pageSize, int boardId, int forumType, String content,
            String[] imagePaths, Protocol.Post forwardedPost, Callback callback) {
        this.editType = editType;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.boardId = boardId;
        this.forumType = forumType;
        this.content = content;
        this.imagePaths = imagePaths;
        this.forwardedPost = forwardedPost;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null content is sent as an empty string.
        Protocol.Post.Builder postBuilder = Protocol.Post.newBuilder().setBoardId(boardId).setPageNo(pageNo).setPageSize(pageSize)
                .setContent(content == null ? "" : content);
        //  生成图片数据
        if (imagePaths != null) {
            // buildImages returns null when any single image fails. The post is then not sent, and
            // the task fails.
            List<Common.Image> images = buildImages(imagePaths);
            if (images == null) {
                // An image failure reports -1, distinct from the 1999 used for unparsable
                // responses.
                callback.onFailure(new ListCursor(-1));
                return;
            }
            // An empty path array yields an empty list, and the post goes out without images.
            if (images.size()>0) {
                postBuilder.addAllImages(images);
            }
        }
        //  构建转发贴信息
        if (forumType > 0 && forwardedPost != null) {
            postBuilder.setForwardInfo(Protocol.ForwardInfo.newBuilder().setForumType(forumType).setPostId(forwardedPost.getPostId())
                    .setTitle(forwardedPost.getTitle()));
        }
        BbsOperation.PostEdit editRequest = BbsOperation.PostEdit.newBuilder().setEditType(editType).setPost(postBuilder).build();
        byte[] rawData = MessageFactory.buildMessage(1051, BbsOperation.Packet.newBuilder().setVersion(0).setCmd(3)
                .setPostEdit(editRequest).build().toByteString()).toByteArray();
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
                    // 1002 counts as success along with 0, and both build and return the post.
                    if (code == 0 || code == 1002) {
                        // Author details are read from the login data when the reply arrives, not
                        // stored in the task.
                        Common.UserInfo myInfo = Common.UserInfo.newBuilder().setUin(LoginDataUtility.getUin().intValue())
                                .setHeadImg(LoginDataUtility.getUserInfo().getsHeadImg())
                                .setNickname(LoginDataUtility.getUserInfo().getNickname()).build();

                        // Starts from the post as sent, embedded image data included, and adds
                        // only the id and create time from the response.
                        Protocol.Post post = Protocol.Post.newBuilder(postBuilder.build())
                                .setId(packet.getPostResponse().getPost().getId())
                                .setCreateTime(packet.getPostResponse().getPost().getCreateTime()).setAuthor(myInfo).build();
                        callback.onSuccess(post);
                        return;
                    }
                }
                listPage.setCursor(new ListCursor(code));
            } catch (InvalidProtocolBufferException e) {
                listPage.setCursor(new ListCursor(1999));
            }
        }
        callback.onFailure(listPage.getCursor());
    }

    /**
     * Returns one Image per path in input order, each with index i. For example, two paths give
     * tmp0.jpg and tmp1.jpg in the external cache directory, with index 0 and 1.
     */
    private List<Common.Image> buildImages(final String[] imagePaths) {
        List<Common.Image> items = new ArrayList<>(imagePaths.length);
        File[] cacheFiles = new File[imagePaths.length];
        for (int i = 0; i < imagePaths.length; i++) {
            //  裁剪并生成缓存
            File cacheFile = new File(xxApplication.context.getExternalCacheDir(), "tmp" + i +
                    ".jpg");
            Bitmap cutBmp = null;
            try {
                cutBmp = BitmapDecoder.getInstance().decode(xxApplication.context, new File(imagePaths[i]));
                FileUtils.saveBitmap(cutBmp, cacheFile);
                cacheFiles[i] = cacheFile;
                //  单张图片的数据赋值
                String keyName = FileDigest.compute(cacheFiles[i]);
                Common.Image imageItem = Common.Image.newBuilder()
                        .setIndex(i)
                        .setKey(keyName)
                        .setFileType(Common.FileType.FT_JPG)
                        .setSize((int) cacheFile.length())
                        .setWidth(cutBmp.getWidth())
                        .setHeight(cutBmp.getHeight())
                        .setData(com.google.protobuf.ByteString.copyFrom(FileUtils.readBytes(cacheFile)))
                        .setFilePath(cacheFile.getAbsolutePath())
                        .setSourcePath(cacheFile.getAbsolutePath())
                        .build();
                items.add(imageItem);
            } catch (Exception e) {
                e.printStackTrace();
                // A single failed image discards every image already built.
                return null;
            } finally {
                // Runs on success and failure alike, so each decoded bitmap is released before the
                // loop moves on or returns.
                if (cutBmp != null) {
                    cutBmp.recycle();
                }
            }
        }
        return items;
    }
}
