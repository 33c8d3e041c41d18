package localserver;

import com.google.protobuf.ByteString;
import com.proto.message.BbsData;
import com.proto.message.BbsOperation;
import com.proto.message.Common;
import com.proto.message.DanMu;
import com.proto.message.DanMuWall;
import com.proto.model.CommonProto;
import com.proto.model.Lookup;
import com.proto.model.message.Message;
import com.proto.model.user.User;
import com.protocol.bbs.BbsRequestProto;
import com.protocol.bbs.NotificationProto;
import com.protocol.bbs.PostProto;
import com.protocol.bbs.Protocol;
import com.protocol.bbs.ScoreProto;
import com.protocol.bbs.ZoneProto;
import com.protocol.chat.ChatProtos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The forum servers. A zone per game (1603 cmd 3 on the danmaku API, beside the chat side's level
 * lookup, type 5): its topic, whose id is also its board and its danmaku wall, its chat channel,
 * the chat server and the level table. The board APIs: posts new, edited and removed by their
 * author, comments with quotes, praise, favourites and votes (1050, 1051), listings by board,
 * thread and page (1052), and the notifications that comments and praise make for the author,
 * beside the system notices added to a user (1901); each user's notices have strictly increasing
 * times. The danmaku wall of a topic is 1615 on /xmgchat. Ids of posts, comments, zones and
 * notifications come from one counter; users' names from ChatService.profiles.
 */
public class ForumService {

    static final String DATA = "/user/api/XXBBSData.php";
    static final String GROUP = "/user/api/XXBBSGroup.php";
    static final String POSTS = "/user/api/XXBBSPosts.php";

    /** A post; content holds both the board text and the forum's detail; status 0: removed. */
    static class Post {
        int id, board, topicType, status = 1;
        long author, time;
        String title = "", content = "", cover = "";
        List<String> images = new ArrayList<>();
    }

    /** A comment on a post, quoting refId (0: none). */
    static class Score {
        int id, post, refId, status = 1;
        long author, refAuthor, time;
        String text = "", refText = "";
    }

    /** type 1: a comment, 2: a praise, 3: a system notice with its text */
    static class Notice {
        int id, type, post, score;
        long owner, sender, time;
        String text = "";
        volatile boolean read;
    }

    /** A game's zone, by the title its client opens it with. */
    static class Zone {
        int topic, channel;
        String name;
    }

    private final LocalServer server;
    private final AtomicInteger ids = new AtomicInteger();
    final Map<Integer, Post> posts = new ConcurrentHashMap<>();
    final Map<Integer, Score> scores = new ConcurrentHashMap<>();
    final Map<String, Zone> zones = new ConcurrentHashMap<>();
    final List<Notice> notices = new CopyOnWriteArrayList<>();
    /** "target:uin" of each praise and vote, "uin:post" of each favourite, in the order made */
    final Set<String> praises = Collections.synchronizedSet(new LinkedHashSet<>());
    final Set<String> votes = Collections.synchronizedSet(new LinkedHashSet<>());
    final Set<String> favorites = Collections.synchronizedSet(new LinkedHashSet<>());

    private static ForumService instance;

    private ForumService(LocalServer server) {
        this.server = server;
    }

    public static ForumService get() {
        return instance;
    }

    static void register(LocalServer server) {
        ForumService forum = instance = new ForumService(server);
        server.command("/api", 1603, forum::zone);
        server.command("/user/api/XXMGDanMuAPI.php", 1603, forum::zone);
        server.command(GROUP, 1050, request -> forum.group(request.getHead(), BbsRequestProto.BbsRequest.parseFrom(request.getBody())));
        server.command(POSTS, 1051, forum::edit);
        server.command(DATA, 1052, forum::list);
        server.command(DATA, 1901, request -> forum.notifications(server.auth(request.getHead()),
                NotificationProto.NotificationMessage.parseFrom(request.getBody())));
        server.command("/xmgchat", 1615, request -> forum.wall(DanMuWall.Packet.parseFrom(request.getBody())));
    }

    /** The zone of the game named by the thread's title, made on first use; other types go to the level lookup. */
    private byte[] zone(CommonProto.Message request) throws Exception {
        Lookup.Packet lookup = Lookup.Packet.parseFrom(request.getBody());
        if (lookup.getType() != 3) {
            return ChatService.get().lookup(lookup);
        }
        ZoneProto.NewThread thread = ZoneProto.ZoneMessage.parseFrom(request.getBody()).getThread();
        Zone zone = zones.computeIfAbsent(thread.getTitle(), title -> {
            Zone made = new Zone();
            made.topic = ids.incrementAndGet();
            made.channel = ids.incrementAndGet();
            made.name = thread.getContent();
            return made;
        });
        ZoneProto.PostResult.Builder result = ZoneProto.PostResult.newBuilder().setPicSendState(0)
                .addChannel(ChatProtos.ChannelInfo.newBuilder().setId(zone.channel))
                .addServer(ChatService.get().serverAddress()).addAllLevelConfig(ChatService.get().levels)
                .addTopic(Protocol.Topic.newBuilder().setId(zone.topic));
        return ZoneProto.ZoneMessage.newBuilder().setCmd(3).setPostResult(result).build().toByteArray();
    }

    /** 1: removes the posts, failing (1) unless all are the signed-in user's; 7: a zone's board. */
    private byte[] group(CommonProto.Head head, BbsRequestProto.BbsRequest request) throws LocalServer.Fail {
        BbsRequestProto.BbsRequest.Builder reply = BbsRequestProto.BbsRequest.newBuilder().setCmd(request.getCmd());
        if (request.getCmd() == 1) {
            long uin = server.auth(head);
            for (int id : request.getThreadIds().getIdList()) {
                Post post = posts.get(id);
                if (post != null && post.author == uin) {
                    post.status = 0;
                } else {
                    reply.setResult(1);
                }
            }
        } else {
            int board = request.getBoardQuery().getBoardId();
            Zone zone = zones.values().stream().filter(z -> z.topic == board).findFirst().orElse(null);
            reply.setResult(zone == null ? 1 : 0);
            if (zone != null) {
                reply.setBoardResult(BbsRequestProto.BoardResult.newBuilder().setBoard(Protocol.Board.newBuilder()
                        .setId(board).setName(zone.name).setPostCount((int) live().filter(p -> p.board == board).count())));
            }
        }
        return reply.build().toByteArray();
    }

    /** The board tasks' post and favourite edits, else the forum's post, comment, praise, favourite and vote. */
    private byte[] edit(CommonProto.Message request) throws Exception {
        long uin = server.auth(request.getHead());
        BbsOperation.Packet operation = BbsOperation.Packet.parseFrom(request.getBody());
        if (operation.hasPostEdit()) {
            com.proto.message.Protocol.Post sent = operation.getPostEdit().getPost();
            boolean remove = operation.getPostEdit().getEditTypeValue() != 0;
            Post post = remove ? own(uin, sent.getId()) : newPost(uin, sent.getBoardId());
            if (post == null) {
                return BbsOperation.Packet.newBuilder().setResult(1).build().toByteArray();
            }
            post.status = remove ? 0 : 1;
            if (!remove) {
                post.content = sent.getContent();
                sent.getImagesList().forEach(image -> post.images.add(keep(image.getKey(), image.getData())));
            }
            return BbsOperation.Packet.newBuilder().setPostResponse(BbsOperation.PostResponse.newBuilder()
                    .setPost(boardPost(post))).build().toByteArray();
        }
        if (operation.hasFavoriteEdit()) {
            BbsOperation.FavoriteEdit favorite = operation.getFavoriteEdit();
            return BbsOperation.Packet.newBuilder().setResult(toggle(favorites, uin + ":" + favorite.getTargetId(),
                    favorite.getEditTypeValue() == 0)).build().toByteArray();
        }
        PostProto.PostMessage message = PostProto.PostMessage.parseFrom(request.getBody());
        PostProto.PostMessage.Builder reply = PostProto.PostMessage.newBuilder().setCmd(message.getCmd());
        switch (message.getCmd()) {
            case 1:
                return editPost(uin, message.getPostOperation(), reply);
            case 3:
                return comment(uin, message.getScoreOperation(), reply);
            case 5:
                PostProto.PraiseOperation praise = message.getPraiseOperation();
                int result = toggle(praises, praise.getTargetId() + ":" + uin, praise.getActionValue() == 0);
                Post post = posts.get(praise.getTargetId());
                Score score = scores.get(praise.getTargetId());
                if (result == 0 && praise.getActionValue() == 0 && (post != null || score != null)) {
                    notify(post != null ? post.author : score.author, uin, 2, post != null ? post.id : score.post, score != null ? score.id : 0);
                }
                return reply.setResult(result).build().toByteArray();
            case 7:
                PostProto.CollectOperation collect = message.getCollectOperation();
                return reply.setResult(toggle(favorites, uin + ":" + collect.getTargetId(), collect.getActionValue() == 0)).build().toByteArray();
            default:
                PostProto.VoteOperation vote = message.getVoteOperation();
                return reply.setResult(toggle(votes, vote.getTargetId() + ":" + uin, vote.getActionValue() == 0)).build().toByteArray();
        }
    }

    /** New (a post id given: an edit of the user's own post) or Remove; the reply has as many images as were sent. */
    private byte[] editPost(long uin, PostProto.PostOperation operation, PostProto.PostMessage.Builder reply) {
        Protocol.Post sent = operation.getPost();
        boolean remove = operation.getAction() == Protocol.EditType.XXBBSEditType_Remove;
        Post post = remove || sent.getBeid() > 0 ? own(uin, sent.getBeid()) : newPost(uin, 0);
        if (post == null) {
            return reply.setResult(1).build().toByteArray();
        }
        if (remove) {
            post.status = 0;
        } else {
            post.title = sent.getTitle();
            post.content = sent.getDetail();
            post.topicType = sent.getTopic().getType();
            post.cover = sent.getCover();
            if (sent.getImageCount() > 0) {
                post.images.clear();
                sent.getImageList().forEach(image -> post.images.add(keep(UUID.randomUUID().toString(), image.getData())));
            }
        }
        Protocol.Post.Builder result = Protocol.Post.newBuilder().setBeid(post.id).setPostTime(post.time).setCover(post.cover);
        if (sent.getImageCount() > 0) {
            post.images.forEach(key -> result.addImage(image(key)));
        }
        return reply.setPostResult(PostProto.PostResult.newBuilder().setPost(result)).build().toByteArray();
    }

    /** A new comment notifies the post's author and the quoted comment's author; Remove takes the user's own comment. */
    private byte[] comment(long uin, PostProto.ScoreOperation operation, PostProto.PostMessage.Builder reply) {
        Protocol.Score sent = operation.getScore();
        Score score = scores.get(sent.getId());
        Post post = posts.get(sent.getThreadId() > 0 ? sent.getThreadId() : sent.getBeid());
        if (operation.getAction() == Protocol.EditType.XXBBSEditType_Remove) {
            if (score == null || score.author != uin) {
                return reply.setResult(1).build().toByteArray();
            }
            score.status = 0;
        } else {
            if (post == null || post.status == 0) {
                return reply.setResult(1).build().toByteArray();
            }
            score = new Score();
            score.id = ids.incrementAndGet();
            score.post = post.id;
            score.author = uin;
            score.time = now();
            score.text = sent.getText();
            Score quoted = scores.get(sent.getReference().getScoreId());
            if (quoted != null) {
                score.refId = quoted.id;
                score.refText = quoted.text;
                score.refAuthor = quoted.author;
            }
            scores.put(score.id, score);
            notify(post.author, uin, 1, post.id, score.id);
            if (quoted != null && quoted.author != post.author) {
                notify(quoted.author, uin, 1, post.id, score.id);
            }
        }
        return reply.setScoreResult(PostProto.ScoreResult.newBuilder().setScore(score(score))).build().toByteArray();
    }

    /** The board tasks' lists, else the comments of a post: by target (1) or by thread from an anchor (3). */
    private byte[] list(CommonProto.Message request) throws Exception {
        BbsData.Packet packet = BbsData.Packet.parseFrom(request.getBody());
        if (packet.hasListRequest()) {
            BbsData.ListRequest list = packet.getListRequest();
            Stream<Post> found = live().filter(p -> p.board == list.getBoardId());
            if (list.getDataTypeValue() == com.proto.message.Protocol.DataType.XXBBSDataType_SBFavorite_VALUE) {
                long uin = server.auth(request.getHead());
                found = live().filter(p -> favorites.contains(uin + ":" + p.id) && (list.getBoardId() == 0 || p.board == list.getBoardId()));
            }
            List<Post> all = found.sorted(Comparator.comparingInt((Post p) -> p.id).reversed()).collect(Collectors.toList());
            List<Post> shown = list.getMode() == 1 ? page(all, list.getPageNo(), list.getPageSize())
                    : all.stream().filter(p -> list.getCursor() == 0 || p.id < list.getCursor()).limit(list.getPageSize()).collect(Collectors.toList());
            BbsData.PageInfo.Builder page = BbsData.PageInfo.newBuilder().setTotal(all.size());
            shown.forEach(post -> page.addItem(boardPost(post)));
            return BbsData.Packet.newBuilder().setCmd(1).setPageInfo(page).build().toByteArray();
        }
        ScoreProto.ScoreMessage message = ScoreProto.ScoreMessage.parseFrom(request.getBody());
        ScoreProto.ScoreList.Builder found = ScoreProto.ScoreList.newBuilder();
        if (message.getCmd() == 1) {
            ScoreProto.ScoreQuery query = message.getQuery();
            List<Score> all = comments(query.getTargetId(), query.getOption() == 0);
            page(all, query.getPage(), query.getPageSize()).forEach(score -> found.addScore(score(score)));
            return ScoreProto.ScoreMessage.newBuilder().setCmd(1).setQueryResult(found).build().toByteArray();
        }
        ScoreProto.RefScoreQuery query = message.getRefQuery();
        Post post = posts.get(query.getThreadId());
        int anchor = query.getBaseRef();
        List<Score> all = comments(query.getThreadId(), query.getDesc() == 1).stream()
                .filter(s -> query.getFilter() != 1 || post != null && s.author == post.author)
                .filter(s -> anchor == 0 || (query.getDesc() == 1 ? s.id < anchor : s.id > anchor)).collect(Collectors.toList());
        page(all, query.getPage(), query.getPageSize()).forEach(score -> found.addScore(score(score)));
        return ScoreProto.ScoreMessage.newBuilder().setCmd(3).setRefResult(found).build().toByteArray();
    }

    /** 1: the user's notices of the types, newest first, older than last_time; 3: one read; 5: a post; 7: a comment of it. */
    private byte[] notifications(long uin, NotificationProto.NotificationMessage request) {
        NotificationProto.NotificationMessage.Builder reply = NotificationProto.NotificationMessage.newBuilder().setCmd(request.getCmd());
        NotificationProto.DetailQuery detail = request.getDetailQuery();
        switch (request.getCmd()) {
            case 1:
                NotificationProto.ListQuery query = request.getListQuery();
                notices.stream().filter(n -> n.owner == uin && query.getTypeValueList().contains(n.type)
                                && (query.getLastTime() == 0 || n.time < query.getLastTime()))
                        .sorted(Comparator.comparingInt((Notice n) -> n.id).reversed()).limit(query.getCount())
                        .forEach(n -> reply.addNotification(NotificationProto.Notification.newBuilder().setId(n.id).setTime(n.time)
                                .setSender(profile(n.sender)).setDirection(n.read ? 0 : 1).setTypeValue(n.type)
                                .setPost(forumPost(posts.get(n.post))).setScore(score(scores.get(n.score)))
                                .setNotice(NotificationProto.NoticeContent.newBuilder().setText(n.text))));
                break;
            case 3:
                Notice notice = notices.stream().filter(n -> n.id == request.getReadQuery().getId() && n.owner == uin).findFirst().orElse(null);
                if (notice != null) {
                    notice.read = true;
                }
                reply.setResult(notice == null ? 1 : 0);
                break;
            case 5:
                Post post = posts.get(detail.getPostId());
                if (post == null) {
                    reply.setResult(1);
                } else {
                    reply.setPost(forumPost(post));
                }
                break;
            default:
                Score score = scores.get(detail.getScoreId());
                if (score != null && score.post == detail.getPostId()) {
                    reply.setDeleted(score.status == 0).setScore(score(score));
                }
                break;
        }
        return reply.build().toByteArray();
    }

    /** A page of the danmaku sent to the topic, in the order sent. */
    private byte[] wall(DanMuWall.Packet request) {
        DanMuWall.ListRequest list = request.getListRequest();
        List<Message> sent = ChatService.get().danmaku.getOrDefault((long) list.getTopicId(), new ArrayList<>());
        DanMuWall.ListResponse.Builder items = DanMuWall.ListResponse.newBuilder();
        for (Message message : page(sent, list.getPageNo(), list.getPageSize())) {
            items.addItem(DanMu.Item.newBuilder().setSender(message.getSender()).setText(message.getText()).setTime(message.getTimestamp()));
        }
        return DanMuWall.Packet.newBuilder().setCmd(1).setListResponse(items).build().toByteArray();
    }

    private Post newPost(long uin, int board) {
        Post post = new Post();
        post.id = ids.incrementAndGet();
        post.board = board;
        post.author = uin;
        post.time = now();
        posts.put(post.id, post);
        return post;
    }

    /** The user's own live post with the id, else null. */
    private Post own(long uin, int id) {
        Post post = posts.get(id);
        return post != null && post.author == uin && post.status == 1 ? post : null;
    }

    private void notify(long owner, long sender, int type, int post, int score) {
        if (owner != sender) {
            Notice notice = new Notice();
            notice.sender = sender;
            notice.type = type;
            notice.post = post;
            notice.score = score;
            add(owner, notice);
        }
    }

    /** Adds a system notice with the text to the user's notices. */
    public void addNotice(long owner, String text) {
        Notice notice = new Notice();
        notice.type = 3;
        notice.text = text;
        add(owner, notice);
    }

    /** The notice to the owner, a second after the owner's last one when that is now or later. */
    private synchronized void add(long owner, Notice notice) {
        notice.id = ids.incrementAndGet();
        notice.owner = owner;
        notice.time = Math.max(now(), notices.stream().filter(n -> n.owner == owner).mapToLong(n -> n.time).max().orElse(0) + 1);
        notices.add(notice);
    }

    /** Keeps the bytes on the upload host under key, which it gives back. */
    private static String keep(String key, ByteString data) {
        ChatService.get().files.put(key, data.toByteArray());
        return key;
    }

    /** 0 when the key was added (or removed), 1 when it already was (or was not) there. */
    private static int toggle(Set<String> set, String key, boolean add) {
        return (add ? set.add(key) : set.remove(key)) ? 0 : 1;
    }

    private Stream<Post> live() {
        return posts.values().stream().filter(p -> p.status == 1);
    }

    /** The live comments of a post, oldest or newest first. */
    private List<Score> comments(int post, boolean newestFirst) {
        Comparator<Score> order = Comparator.comparingInt(s -> s.id);
        return scores.values().stream().filter(s -> s.post == post && s.status == 1)
                .sorted(newestFirst ? order.reversed() : order).collect(Collectors.toList());
    }

    /** Page number from 1, of size items. */
    private static <T> List<T> page(List<T> all, int number, int size) {
        int from = Math.min(all.size(), Math.max(number - 1, 0) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static User profile(long uin) {
        return ChatService.get().profiles.getOrDefault(uin, User.newBuilder().setUin(uin).build());
    }

    private static String url(String key) {
        return "http://" + LocalServer.HOST + "/qiniu/" + key;
    }

    private static com.protocol.bbs.CommonProto.Image image(String key) {
        return com.protocol.bbs.CommonProto.Image.newBuilder().setUrl(url(key)).build();
    }

    private com.protocol.bbs.CommonProto.UserInfo forumUser(long uin) {
        User user = profile(uin);
        return com.protocol.bbs.CommonProto.UserInfo.newBuilder().setUid((int) uin).setNickname(user.getNickName())
                .setHeadImg(user.getHeadUrl()).build();
    }

    private Protocol.Post forumPost(Post post) {
        if (post == null) {
            return Protocol.Post.getDefaultInstance();
        }
        Protocol.Post.Builder proto = Protocol.Post.newBuilder().setBeid(post.id).setTitle(post.title).setDetail(post.content)
                .setContent(post.content).setTopic(Protocol.Topic.newBuilder().setType(post.topicType).setId(post.board))
                .setCover(post.cover).setPostTime(post.time).setAuthor(forumUser(post.author)).setStatus(post.status)
                .setCommentCount(comments(post.id, false).size())
                .setPraiseCount((int) praises.stream().filter(k -> k.startsWith(post.id + ":")).count());
        post.images.forEach(key -> proto.addImage(image(key)));
        return proto.build();
    }

    private com.proto.message.Protocol.Post boardPost(Post post) {
        User user = profile(post.author);
        com.proto.message.Protocol.Post.Builder proto = com.proto.message.Protocol.Post.newBuilder().setId(post.id)
                .setBoardId(post.board).setTitle(post.title).setContent(post.content).setCreateTime(post.time)
                .setAuthor(Common.UserInfo.newBuilder().setUin((int) post.author).setNickname(user.getNickName()).setHeadImg(user.getHeadUrl()));
        for (int i = 0; i < post.images.size(); i++) {
            proto.addImages(Common.Image.newBuilder().setIndex(i).setKey(post.images.get(i)).setFileType(Common.FileType.FT_JPG)
                    .setFilePath(url(post.images.get(i))));
        }
        return proto.build();
    }

    private Protocol.Score score(Score score) {
        if (score == null) {
            return Protocol.Score.getDefaultInstance();
        }
        Protocol.Score.Builder proto = Protocol.Score.newBuilder().setId(score.id).setBeid(score.post).setThreadId(score.post)
                .setText(score.text).setCreateTime(score.time).setAuthor(forumUser(score.author));
        if (score.refId > 0) {
            proto.setReference(Protocol.Reference.newBuilder().setScoreId(score.refId).setText(score.refText).setAuthor(forumUser(score.refAuthor)));
        }
        return proto.build();
    }
}
