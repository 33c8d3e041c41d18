/*
 * Sends forum operations to the server, such as posting, editing, deleting, commenting, rating
 * queries and reactions. Each method builds a protobuf request, wraps it with
 * MessageFactory.buildMessage under a numeric message type, and posts it with
 * AsyncRequest.postAsync to one of the UrlConfig endpoints. Every method returns at once, and its
 * outcome arrives later in a BytesCallback. There ResponseParser.parseResponse decodes the reply,
 * which is cast to the expected message type and reported to the caller's ResultListener. Parse
 * errors map to -257, response errors to -258 and not-logged-in errors to 1002; network errors go
 * to onStart in some methods and to onError(408) in others. The class holds no state of its own,
 * and only sendPost also writes shared application state.
 */
package com.alnoVo.DanMuKu.forum;

import android.text.TextUtils;

import com.net.client.message.MessageFactory;
import com.net.client.message.ResponseParser;
import com.net.client.exception.NetworkException;
import com.net.client.exception.NotLoggedInException;
import com.net.client.exception.ProtocolParseException;
import com.net.client.exception.ResponseException;
import com.protocol.bbs.BbsRequestProto;
import com.protocol.bbs.CommonProto;
import com.protocol.bbs.PostProto;
import com.protocol.bbs.Protocol;
import com.protocol.bbs.ScoreProto;
import com.protocol.bbs.ZoneProto;
import com.protocol.chat.ChatProtos;
import com.alnoVo.DanMuKu.Main.DanMuKuService;
import com.alnoVo.DanMuKu.Main.LevelManager;
import com.alnoVo.DanMuKu.Main.MessageCenter;
import com.alnoVo.DanMuKu.chat.message.ChatMessageCenter;
import com.alnoVo.DanMuKu.chat.message.ChatSession;
import com.alnoVo.DanMuKu.chat.message.ServerNames;
import com.alnoVo.Utils.LocaleUtils;
import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.AsyncRequest;
import com.alnoVo.net.http.BytesCallback;
import com.alnoVo.net.http.ResultListener;
import com.garrofen.utils.log.Logger;
import com.garrofen.utils.prefs.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All methods are static; the ResultListener is the only channel back to the caller, with
 * onProgress carrying the server result code plus a method-specific payload, possibly null.
 */
public class ForumRequest {

    /**
     * 发送帖子
     *
     * @param title    标题
     * @param content  内容
     * @param listener 回调listener
     */
    public static void sendPost(String title, String content, final ResultListener listener) {
        // Event 1008 fires before the request is sent and again on every failure path below, while
        // success fires 1007 instead, so MessageCenter listeners always see 1008 first.
        MessageCenter.getInstance().dispatchEvent(1008);

        // Unlike editPost, title and content are not defaulted to empty strings, and generated
        // protobuf setters reject null, so callers must pass non-null text.
        final ZoneProto.NewThread.Builder threadBuilder = ZoneProto.NewThread.newBuilder().setContent(content).setTitle(title)
                .setLanguage(LocaleUtils.getSystemLanguage());

        // The zone message is sent with result 0 and cmd 3 as message type 1603; the callback
        // expects the reply to decode as a ZoneMessage.
        byte[] data = MessageFactory.buildMessage(1603,
                ZoneProto.ZoneMessage.newBuilder().setThread(threadBuilder).setResult(0).setCmd(3).build().toByteString()).toByteArray();
        AsyncRequest.postAsync(UrlConfig.danMuUrl, data, new BytesCallback() {
            @Override
            public void onResult(byte[] result) {
                try {
                    // The cast assumes the server answers this request with a ZoneMessage.
                    ZoneProto.ZoneMessage rsp = (ZoneProto.ZoneMessage) ResponseParser.parseResponse(result);
                    if (rsp.getResult() == 0) {
                        ZoneProto.PostResult rspPost = rsp.getPostResult();

                        // A picSendState of 0 stores true under this preference key, and any other
                        // value stores false.
                        PrefsUtils.putBoolean("danmu_channel_pic_send", rspPost.getPicSendState() == 0);

                        // addChannelInfos is called only when the reply lists at least one
                        // channel; an empty list skips it entirely.
                        if (rspPost.getChannelCount() > 0) {
                            List<ChatProtos.ChannelInfo> channelInfos = rspPost.getChannelList();
                            List<ChatSession> sessions = new ArrayList<ChatSession>(channelInfos.size());
                            for (final ChatProtos.ChannelInfo info : channelInfos) {
                                sessions.add(ChatSession.fromProto(info));
                            }
                            ChatMessageCenter.getInstance().addChannelInfos(sessions);
                        }

                        // Each server address is logged by its type name, and the list is then
                        // passed to initServers even when it is empty, unlike the channel list
                        // above.
                        List<ChatProtos.ServerAddress> serverList = rspPost.getServerList();
                        for (ChatProtos.ServerAddress server : serverList) {
                            Logger.i("ForumRequest", ServerNames.nameOf(server.getType()) + ":" + server.getAddress());
                        }

                        ChatMessageCenter.getInstance().initServers(serverList);

                        // LevelManager always receives the full channel list and level config on
                        // success, including when either list is empty.
                        LevelManager.getInstance().loadLevels(rspPost.getChannelList(), rspPost.getLevelConfigList());

                        // Only the first topic is used. It is stored in
                        // DanMuKuService.state.lastTopic before event 1007 and onProgress(0,
                        // topic) fire, so handlers of either can read it from the shared state.
                        if (rspPost.getTopicCount() > 0) {
                            Protocol.Topic dmPost = rspPost.getTopic(0);
                            DanMuKuService.state.lastTopic = dmPost;
                            MessageCenter.getInstance().dispatchEvent(1007, dmPost);
                            listener.onProgress(0, dmPost);
                        } else {
                            // A successful reply that carries no topic is treated like a server
                            // failure: onError(-258) followed by event 1008.
                            listener.onError(-258, null);
                            MessageCenter.getInstance().dispatchEvent(1008);
                        }
                    } else {
                        listener.onError(-258, null);
                        MessageCenter.getInstance().dispatchEvent(1008);
                    }
                } catch (ProtocolParseException e) {
                    e.printStackTrace();
                    // The exception-to-code mapping here (parse -257, response -258, not logged in
                    // 1002) is repeated in every method of this class.
                    listener.onError(-257, null);
                    MessageCenter.getInstance().dispatchEvent(1008);
                } catch (ResponseException e) {
                    e.printStackTrace();
                    listener.onError(-258, null);
                    MessageCenter.getInstance().dispatchEvent(1008);
                } catch (NetworkException e) {
                    e.printStackTrace();
                    // A network failure is reported through onStart rather than onError, so
                    // callers of this method must treat onStart as the network-error signal.
                    listener.onStart();
                    MessageCenter.getInstance().dispatchEvent(1008);
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                    listener.onError(1002, null);
                    MessageCenter.getInstance().dispatchEvent(1008);
                }
            }
        });
    }

    /**
     * 删除帖子
     *
     * @param ids 帖子id，支持多个
     */
    public static void removeThreads(final ResultListener listener, int... ids) {
        // With no ids, nothing is sent and the listener is never invoked, so a caller waiting for
        // a callback receives none.
        if (ids == null || ids.length == 0) {
            return;
        }

        // Every id is added in the given order, duplicates included; the request is sent with type
        // 0 and cmd 1.
        BbsRequestProto.ThreadIds.Builder threadIds = BbsRequestProto.ThreadIds.newBuilder().setType(0);
        for (int id : ids) {
            threadIds.addId(id);
        }

        BbsRequestProto.BbsRequest req = BbsRequestProto.BbsRequest.newBuilder().setResult(0)
                .setCmd(1)
                .setThreadIds(threadIds).build();

        // Message type 1050 to bbsGroupUrl is shared with queryBoard, which uses cmd 7 instead of
        // 1.
        byte[] data = MessageFactory.buildMessage(1050, req.toByteString()).toByteArray();
        AsyncRequest.postAsync(UrlConfig.bbsGroupUrl, data, new BytesCallback() {
            @Override
            public void onResult(byte[] result) {
                try {
                    BbsRequestProto.BbsRequest rsp = (BbsRequestProto.BbsRequest) ResponseParser.parseResponse(result);
                    int ret = rsp.getResult();

                    Logger.d("ForumRequest", "result " + ret);

                    // A nonzero server result goes to onError with that same code, not to
                    // onProgress as in the reaction methods further down.
                    if (ret == 0) {
                        listener.onProgress(ret, null);
                    } else {
                        listener.onError(ret, null);
                    }
                } catch (ProtocolParseException e) {
                    e.printStackTrace();
                    listener.onError(-257, null);
                } catch (ResponseException e) {
                    e.printStackTrace();
                    listener.onError(-258, null);
                } catch (NetworkException e) {
                    e.printStackTrace();
                    // As in sendPost, a network failure is signalled through onStart.
                    listener.onStart();
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                    listener.onError(1002, null);
                }
            }
        });
    }

    /**
     * Sends a ScoreQuery with cmd 1 as message type 1052 and returns one page of scores for the
     * target. listVideoComments sends the same query shape with the data type fixed.
     */
    public static void submitRating(Protocol.DataType type, int userId, int targetId, int page,
                                    int pageSize, int option, final ResultListener listener) {
        final ScoreProto.ScoreQuery query = ScoreProto.ScoreQuery.newBuilder().setTargetId(targetId)
                .setUserId(userId)
                .setPage(page)
                .setPageSize(pageSize)
                .setOption(option)
                .setDataType(type)
                .build();

        byte[] data = MessageFactory.buildMessage(1052,
                ScoreProto.ScoreMessage.newBuilder().setResult(0).setCmd(1).setQuery(query).build().toByteString()).toByteArray();
        AsyncRequest.postAsync(UrlConfig.bbsDataUrl, data, new BytesCallback() {
            @Override
            public void onResult(byte[] result) {
                try {
                    ScoreProto.ScoreMessage rsp = (ScoreProto.ScoreMessage) ResponseParser.parseResponse(result);
                    // The server result code is forwarded as-is together with the score list, so a
                    // nonzero code still arrives through onProgress and the listener must check
                    // it.
                    listener.onProgress(rsp.getResult(), rsp.getQueryResult().getScoreList());
                } catch (ProtocolParseException e) {
                    e.printStackTrace();
                    listener.onError(-257, null);
                } catch (ResponseException e) {
                    e.printStackTrace();
                    listener.onError(-258, null);
                } catch (NetworkException e) {
                    e.printStackTrace();
                    // Here a network failure becomes onError(408) instead of onStart, as also in
                    // listComments and listVideoComments.
                    listener.onError(408, null);
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                    listener.onError(1002, null);
                }
            }
        });
    }

    /**
     * 带有小视频的发帖(发帖和编辑共用)
     *
     * @param onComplete 发布结果回调
     */
    public static void editPost(
            final Protocol.EditType action,
            int itemType,
            int beid,
            String title,
            String detail,
            CommonProto.Image[] images,
            CommonProto.Video video,
            String coverPreview,
            final ResultListener onComplete,
            Protocol.Post origin) {

        // Null title and detail are sent as empty strings, and the topic carries only itemType.
        // beid is sent as given and is replaced from the reply on success.
        final Protocol.Post.Builder postBuilder = Protocol.Post.newBuilder().setBeid(beid)
                .setTitle(title == null ? "" : title)
                .setDetail(detail == null ? "" : detail)
                .setTopic(Protocol.Topic.newBuilder().setType(itemType));

        // Without a video the field stays unset.
        if (video != null) {
            postBuilder.setVideo(video);
        }

        // A null or empty coverPreview is sent as an empty string, so the cover field is always
        // set.
        if (!TextUtils.isEmpty(coverPreview)) {
            postBuilder.setCover(coverPreview);
        } else {
            postBuilder.setCover("");
        }

        // Null entries are skipped, so the sent image list can be shorter than the array. The
        // reply's images later overwrite this sent list by index.
        if (images != null) {
            for (CommonProto.Image image : images) {
                if (image != null) {
                    postBuilder.addImage(image);
                }
            }
        }

        // Kept final because the callback rebuilds the returned post from it.
        final Protocol.Post post = postBuilder.build();

        PostProto.PostOperation operation = PostProto.PostOperation
                .newBuilder().setAction(action).setPost(post).build();

        // Message type 1051 with cmd 1 goes to bbsPostsUrl. The same type and URL carry replies
        // (cmd 3), praise (cmd 5), favorites (cmd 7) and votes (cmd 9).
        byte[] data = MessageFactory.buildMessage(1051,
                PostProto.PostMessage.newBuilder().setResult(0)
                        .setCmd(1).setPostOperation(operation).build().toByteString()).toByteArray();

        Logger.d("ForumRequest", UrlConfig.bbsPostsUrl);
        AsyncRequest.postAsync(UrlConfig.bbsPostsUrl, data, new BytesCallback() {
            @Override
            public void onResult(byte[] result) {
                // This is checked before parsing because the success path below reads the user's
                // uin, head image and nickname. If no user is logged in when the reply arrives,
                // the reply is discarded and onError(408) fires.
                if (LoginDataUtility.getUserInfo() == null) {
                    onComplete.onError(408, null);
                    return;
                }

                try {
                    PostProto.PostMessage rsp = (PostProto.PostMessage) ResponseParser.parseResponse(result);
                    int code = rsp.getResult();
                    // Result 1002 takes the success path alongside 0, so the listener receives the
                    // rebuilt post with either code and must tell them apart by the code.
                    if (code == 0 || code == 1002) {
                        Protocol.Post rspPost = rsp.getPostResult().getPost();
                        // The returned post starts from the post as sent and takes beid and
                        // postTime from the reply. The cover comes from the reply only for new
                        // posts, so an edit keeps the cover that was sent.
                        final Protocol.Post.Builder builder = Protocol.Post.newBuilder(post)
                                .setBeid(rspPost.getBeid())
                                .setPostTime(rspPost.getPostTime());
                        if (action == Protocol.EditType.XXBBSEditType_New) {
                            builder.setCover(rspPost.getCover());
                        }
                        // Each reply image replaces the sent image at the same index; setImage
                        // needs that index to exist, which holds when the reply has no more images
                        // than were sent.
                        for (int i = 0; i < rspPost.getImageCount(); i++) {
                            builder.setImage(i, rspPost.getImage(i));
                        }

                        // The author is the logged-in user, built locally rather than read from
                        // the reply.
                        CommonProto.UserInfo user = CommonProto.UserInfo.newBuilder()
                                .setUid(LoginDataUtility.getUin().intValue())
                                .setHeadImg(LoginDataUtility.getUserInfo().getsHeadImg())
                                .setNickname(LoginDataUtility.getUserInfo().getNickname()).build();

                        builder.setAuthor(user);

                        // When origin is given, its comment, praise and view counts are copied
                        // onto the result; without it those counts stay unset.
                        if (origin != null) {
                            builder.setCommentCount(origin.getCommentCount())
                                    .setPraiseCount(origin.getPraiseCount()).setViewCount(origin.getViewCount());
                        }

                        onComplete.onProgress(code, builder.build());
                    } else {
                        // Any other code returns a null post through onProgress, not through
                        // onError.
                        onComplete.onProgress(code, null);
                    }
                } catch (ProtocolParseException e) {
                    e.printStackTrace();
                    onComplete.onError(-257, null);
                } catch (ResponseException e) {
                    e.printStackTrace();
                    onComplete.onError(-258, null);
                } catch (NetworkException e) {
                    e.printStackTrace();
                    onComplete.onStart();
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                    onComplete.onError(1002, null);
                }
            }
        });
    }

    /**
     * Sends a BoardQuery with cmd 7 as message type 1050 and forwards the reply's board with the
     * result code, whatever that code is.
     */
    public static void queryBoard(int boardId, final ResultListener listener) {
        final BbsRequestProto.BoardQuery req = BbsRequestProto.BoardQuery.newBuilder().setBoardId(boardId).build();

        byte[] data = MessageFactory.buildMessage(1050,
                BbsRequestProto.BbsRequest.newBuilder().setResult(0).setCmd(7).setBoardQuery(req).build().toByteString()).toByteArray();
        AsyncRequest.postAsync(UrlConfig.bbsGroupUrl, data, new BytesCallback() {
            @Override
            public void onResult(byte[] result) {
                try {
                    BbsRequestProto.BbsRequest rsp = (BbsRequestProto.BbsRequest) ResponseParser.parseResponse(result);
                    listener.onProgress(rsp.getResult(), rsp.getBoardResult().getBoard());
                } catch (ProtocolParseException e) {
                    // These handlers skip printStackTrace but map failures the same way as the
                    // other methods, with network failure going to onStart.
                    listener.onError(-257, null);
                } catch (ResponseException e) {
                    listener.onError(-258, null);
                } catch (NetworkException e) {
                    listener.onStart();
                } catch (NotLoggedInException e) {
                    listener.onError(1002, null);
                }
            }
        });
    }

    /**
     * Pages the scores under a thread through a RefScoreQuery with cmd 3 as message type 1052;
     * baseRef, filter, page and pageSize are passed through unchanged.
     */
    public static void listComments(int threadId, int baseRef, int page,
                                    int pageSize, int filter, boolean desc, final ResultListener listener) {
        final ScoreProto.RefScoreQuery.Builder request = ScoreProto.RefScoreQuery.newBuilder();
        request.setBaseRef(baseRef).setThreadId(threadId).setPage(page).setFilter(filter).setPageSize(pageSize);
        // Desc is set only when desc is true; otherwise the field is left unset rather than
        // written as 0.
        if (desc) {
            request.setDesc(1);
        }

        byte[] data = MessageFactory.buildMessage(1052,
                ScoreProto.ScoreMessage.newBuilder().setResult(0).setCmd(3).setRefQuery(request)
                        .build().toByteString()).toByteArray();

        AsyncRequest.postAsync(UrlConfig.bbsDataUrl, data, new BytesCallback() {
            @Override
            public void onResult(byte[] result) {
                try {
                    ScoreProto.ScoreMessage rsp = (ScoreProto.ScoreMessage) ResponseParser.parseResponse(result);
                    // A nonzero result ends here in onError with the server's own code, so
                    // onProgress in this method only ever receives 0.
                    if (rsp.getResult() != 0) {
                        listener.onError(rsp.getResult(), null);
                        return;
                    }

                    // The generated protobuf list is read-only, so it is copied into a new
                    // ArrayList that the listener may modify.
                    ArrayList<Protocol.Score> comments = new ArrayList<Protocol.Score>(rsp.getRefResult().getScoreList());
                    listener.onProgress(rsp.getResult(), comments);
                } catch (ProtocolParseException e) {
                    e.printStackTrace();
                    listener.onError(-257, null);
                } catch (ResponseException e) {
                    e.printStackTrace();
                    listener.onError(-258, null);
                } catch (NetworkException e) {
                    e.printStackTrace();
                    listener.onError(408, null);
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                    listener.onError(1002, null);
                }
            }
        });
    }

    /**
     * Sends a ScoreOperation with cmd 3 as message type 1051 for the given action on score
     * scoreId. Quoting another comment requires both parentId > 0 and a non-null refer.
     */
    public static void replyComment(Protocol.EditType action, int beid, int threadId, int scoreId, int parentId,
                                    String text, final ResultListener listener, Protocol.Score refer) {
        // Null text is sent as an empty string.
        Protocol.Score post = Protocol.Score.newBuilder()
                .setId(scoreId)
                .setBeid(beid)
                .setThreadId(threadId)
                .setText(text == null ? "" : text)
                .build();

        // This branch reads refer's text and author, so it is entered only with refer.
        if (parentId > 0 && refer != null) {
            // The reference takes its score id from parentId; from refer, only the text and author
            // are used, not its id.
            Protocol.Reference.Builder refTo = Protocol.Reference.newBuilder()
                    .setScoreId(parentId)
                    .setText(refer.getText())
                    .setAuthor(refer.getAuthor());

            post = Protocol.Score.newBuilder(post)
                    .setReference(refTo).build();
        }

        final PostProto.ScoreOperation operation = PostProto.ScoreOperation.newBuilder()
                .setAction(action)
                .setScore(post).build();

        byte[] data = MessageFactory.buildMessage(1051,
                PostProto.PostMessage.newBuilder().setResult(0)
                        .setCmd(3)
                        .setScoreOperation(operation).build().toByteString()).toByteArray();
        // post may be reassigned above, so it cannot be captured by the anonymous callback; this
        // final copy holds the score as sent, including any reference.
        final Protocol.Score sent = post;
        AsyncRequest.postAsync(UrlConfig.bbsPostsUrl, data, new BytesCallback() {
            @Override
            public void onResult(byte[] result) {
                try {
                    PostProto.PostMessage rsp = (PostProto.PostMessage) ResponseParser.parseResponse(result);
                    int code = rsp.getResult();

                    // As in editPost, both 0 and 1002 take the success path. The sent score is
                    // returned with the server's id and createTime and with the logged-in user as
                    // author.
                    if (rsp.getResult() == 0 || code == 1002) {
                        listener.onProgress(code,
                                Protocol.Score.newBuilder(sent).setId(rsp.getScoreResult().getScore().getId())
                                        .setCreateTime(rsp.getScoreResult().getScore().getCreateTime())
                                        .setAuthor(CommonProto.UserInfo.newBuilder()
                                                .setUid(LoginDataUtility.getUin().intValue())
                                                .setHeadImg(LoginDataUtility.getUserInfo().getsHeadImg())
                                                .setNickname(LoginDataUtility.getUserInfo().getNickname()).build()
                                        ).build());
                    } else {
                        // Other codes report a null score through onProgress.
                        listener.onProgress(code, null);
                    }
                } catch (ProtocolParseException e) {
                    e.printStackTrace();
                    listener.onError(-257, null);
                } catch (ResponseException e) {
                    e.printStackTrace();
                    listener.onError(-258, null);
                } catch (NetworkException e) {
                    e.printStackTrace();
                    listener.onStart();
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                    listener.onError(1002, null);
                }
            }
        });
    }

    /**
     * doIt true sends EditType New and false sends Remove, with cmd 5 as message type 1051. The
     * server result goes to onProgress with no payload, whether it is 0 or not.
     */
    public static void setPraise(int type, int targetId, boolean doIt, final ResultListener listener) {
        PostProto.PraiseOperation req = PostProto.PraiseOperation.newBuilder().setType(type)
                .setAction(doIt ? Protocol.EditType.XXBBSEditType_New : Protocol.EditType.XXBBSEditType_Remove)
                .setTargetId(targetId).build();

        byte[] data = MessageFactory.buildMessage(1051,
                PostProto.PostMessage.newBuilder().setResult(0).setCmd(5).setPraiseOperation(req).build().toByteString()).toByteArray();

        AsyncRequest.postAsync(UrlConfig.bbsPostsUrl, data, new BytesCallback() {
            @Override
            public void onResult(byte[] result) {
                try {
                    PostProto.PostMessage rsp = (PostProto.PostMessage) ResponseParser.parseResponse(result);
                    int code = rsp.getResult();

                    listener.onProgress(code, null);
                } catch (ProtocolParseException e) {
                    e.printStackTrace();
                    listener.onError(-257, null);
                } catch (ResponseException e) {
                    e.printStackTrace();
                    listener.onError(-258, null);
                } catch (NetworkException e) {
                    e.printStackTrace();
                    listener.onStart();
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                    listener.onError(1002, null);
                }
            }
        });
    }

    /**
     * Same request and reply handling as setPraise, but with a CollectOperation and cmd 7,
     * targeting id.
     */
    public static void setFavorite(int type, int id, boolean doIt, final ResultListener listener) {
        final PostProto.CollectOperation built = PostProto.CollectOperation.newBuilder()
                .setType(type)
                .setAction(doIt ? Protocol.EditType.XXBBSEditType_New : Protocol.EditType.XXBBSEditType_Remove)
                .setTargetId(id).build();

        byte[] data = MessageFactory.buildMessage(1051,
                PostProto.PostMessage.newBuilder().setResult(0).setCmd(7).setCollectOperation(built).build().toByteString()).toByteArray();

        AsyncRequest.postAsync(UrlConfig.bbsPostsUrl, data, new BytesCallback() {
            @Override
            public void onResult(byte[] result) {
                try {
                    PostProto.PostMessage rsp = (PostProto.PostMessage) ResponseParser.parseResponse(result);
                    int code = rsp.getResult();

                    listener.onProgress(code, null);
                } catch (ProtocolParseException e) {
                    e.printStackTrace();
                    listener.onError(-257, null);
                } catch (ResponseException e) {
                    e.printStackTrace();
                    listener.onError(-258, null);
                } catch (NetworkException e) {
                    e.printStackTrace();
                    listener.onStart();
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                    listener.onError(1002, null);
                }
            }

        });
    }

    /**
     * Same request and reply handling as setPraise, but with a VoteOperation and cmd 9, targeting
     * postId.
     */
    public static void setVote(int type, int postId, boolean doIt, final ResultListener listener) {
        PostProto.VoteOperation vote = PostProto.VoteOperation.newBuilder().setType(type)
                .setAction(doIt ? Protocol.EditType.XXBBSEditType_New : Protocol.EditType.XXBBSEditType_Remove)
                .setTargetId(postId).build();

        byte[] data = MessageFactory.buildMessage(1051,
                PostProto.PostMessage.newBuilder().setResult(0).setCmd(9).setVoteOperation(vote).build().toByteString()).toByteArray();

        AsyncRequest.postAsync(UrlConfig.bbsPostsUrl, data, new BytesCallback() {
            @Override
            public void onResult(byte[] result) {
                try {
                    PostProto.PostMessage rsp = (PostProto.PostMessage) ResponseParser.parseResponse(result);
                    int code = rsp.getResult();

                    listener.onProgress(code, null);
                } catch (ProtocolParseException e) {
                    e.printStackTrace();
                    listener.onError(-257, null);
                } catch (ResponseException e) {
                    e.printStackTrace();
                    listener.onError(-258, null);
                } catch (NetworkException e) {
                    e.printStackTrace();
                    listener.onStart();
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                    listener.onError(1002, null);
                }
            }
        });
    }

    /**
     * 获取小视频评论
     */
    public static void listVideoComments(int videoId, int page, int pageSize, int order, final ResultListener listener) {
        // The data type is fixed to video, and the user id is read from LoginDataUtility when the
        // request is built, not when the reply arrives.
        final ScoreProto.ScoreQuery request = ScoreProto.ScoreQuery.newBuilder()
                .setDataType(Protocol.DataType.XXBBSDataType_SBVideo).setTargetId(videoId)
                .setPage(page).setPageSize(pageSize)
                .setOption(0).setUserId(LoginDataUtility.getUin().intValue())
                .setOption(order)
                .build();

        byte[] data = MessageFactory.buildMessage(1052,
                ScoreProto.ScoreMessage.newBuilder().setResult(0)
                        .setCmd(1)
                        .setQuery(request).build().toByteString()).toByteArray();

        AsyncRequest.postAsync(UrlConfig.bbsDataUrl, data, new BytesCallback() {
            @Override
            public void onResult(byte[] result) {
                try {
                    ScoreProto.ScoreMessage rsp = (ScoreProto.ScoreMessage) ResponseParser.parseResponse(result);
                    // Unlike listComments, a nonzero result is not routed to onError: the copied
                    // score list and the raw code both go to onProgress.
                    ArrayList<Protocol.Score> comments = new ArrayList<Protocol.Score>(rsp.getQueryResult().getScoreList());
                    listener.onProgress(rsp.getResult(), comments);
                } catch (ProtocolParseException e) {
                    e.printStackTrace();
                    listener.onError(-257, null);
                } catch (ResponseException e) {
                    e.printStackTrace();
                    listener.onError(-258, null);
                } catch (NetworkException e) {
                    e.printStackTrace();
                    // A network failure is reported as onError(408).
                    listener.onError(408, null);
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                    listener.onError(1002, null);
                }
            }
        });
    }
}
