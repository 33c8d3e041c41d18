package localserver;

import com.garrofen.utils.common.XxCrypto;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.proto.model.CommonProto;
import com.proto.model.Lookup;
import com.proto.model.chat.ChatPacket;
import com.proto.model.chat.Session;
import com.proto.model.chat.SessionList;
import com.proto.model.chat.TypeItem;
import com.proto.model.chat.TypeList;
import com.proto.model.inbox.InboxPacket;
import com.proto.model.inbox.MessageList;
import com.proto.model.message.DanmuPacket;
import com.proto.model.message.Message;
import com.proto.model.transfer.TransferPacket;
import com.proto.model.upload.UploadPacket;
import com.proto.model.upload.UploadResult;
import com.proto.model.upload.UploadResultList;
import com.proto.model.user.User;
import com.proto.model.user.UserList;
import com.proto.model.user.UserPacket;
import com.protocol.chat.ChatProtos;
import com.protocol.chat.msg.RoomPush;
import com.protocol.chat.msg.RoomSendResponse;
import com.protocol.chat.push.ChannelMessages;
import com.protocol.chat.push.PushEvent;
import com.protocol.chat.push.PushSendResponse;
import com.protocol.chat.tool.ToolItem;
import com.protocol.chat.tool.ToolList;
import com.protocol.chat.tool.ToolPush;
import com.protocol.model.LevelConfig;
import com.sun.net.httpserver.HttpExchange;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The chat servers. A TCP server on a free port of LocalServer.address() (serverAddress() is the
 * entry the zone reply hands out) takes length-prefixed XxCrypto frames: CommonProto.Message in,
 * ChatProtos.Packet out; it verifies sessions, answers pings and channel lists, relays channel
 * messages to the other clients of the channel with their unread counts, and private messages to their target (or its
 * inbox), and pushes tool grants. The chat HTTP API is /xmgchat, the level lookup 1603 type 5 is
 * on /api, and /qiniu is the upload host that the upload SDK stand-in (stubs/sdk) puts files to.
 */
public class ChatService {

    static final byte[] FRAME_KEY = "REPLACE_WITH_KEY".getBytes();
    /** seconds between a client's pings */
    static final int PING_INTERVAL = 30;
    static final int INBOX_PAGE = 20;
    /** the result of a request that names a message, channel or user that the server does not hold */
    public static final int NOT_HELD = 1;

    private static ChatService instance;

    /** chat profiles by uin; the account side keeps them */
    public final Map<Long, User> profiles = new ConcurrentHashMap<>();
    /** the level table of the zone */
    public final List<LevelConfig.Level> levels = new CopyOnWriteArrayList<>();
    /** danmaku sent to each id */
    public final Map<Long, List<Message>> danmaku = new ConcurrentHashMap<>();
    /** the result of each uin's last verify */
    public final Map<Long, Integer> verified = new ConcurrentHashMap<>();
    /** the client time of each uin's last ping */
    public final Map<Long, Integer> lastPing = new ConcurrentHashMap<>();
    /** uploaded files by key */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final Map<Long, List<Message>> inbox = new ConcurrentHashMap<>();
    private final Map<Long, Set<Long>> sessions = new ConcurrentHashMap<>();
    private final Map<Long, Map<Integer, Integer>> tools = new ConcurrentHashMap<>();
    private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();
    /** the channel messages sent, by msg id */
    private final Map<Long, Message> channelMessages = new ConcurrentHashMap<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final AtomicLong msgIds = new AtomicLong();
    private final LocalServer server;
    private final ServerSocket socket;

    private ChatService(LocalServer server) throws IOException {
        this.server = server;
        socket = new ServerSocket(0, 50, LocalServer.address());
    }

    public static ChatService get() {
        return instance;
    }

    static void register(LocalServer server) throws IOException {
        ChatService chat = instance = new ChatService(server);
        Thread acceptor = new Thread(chat::accept, "chat-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        server.command("/xmgchat", 1606, request -> chat.profiles(UserPacket.parseFrom(request.getBody())));
        server.command("/xmgchat", 1609, request -> chat.fetchInbox(server.auth(request.getHead())));
        server.command("/xmgchat", 1612, request -> chat.chatApi(request.getHead(), ChatPacket.parseFrom(request.getBody())));
        server.command("/xmgchat", 1608, request -> chat.sendDanmaku(request.getHead(), DanmuPacket.parseFrom(request.getBody())));
        server.command("/xmgchat", 1616, request -> chat.upload(UploadPacket.parseFrom(request.getBody())));
        server.command("/xmgchat", 1617, request -> chat.transfer(request.getHead(), TransferPacket.parseFrom(request.getBody())));
        server.context("/qiniu/", chat::uploadHost);
    }

    /** The chat server as the zone reply lists it. */
    public ChatProtos.ServerAddress serverAddress() {
        return ChatProtos.ServerAddress.newBuilder().setType(1)
                .setAddress(socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort())
                .setIp(ByteBuffer.wrap(socket.getInetAddress().getAddress()).getInt()).setPort(socket.getLocalPort()).build();
    }

    public boolean isOnline(long uin) {
        for (Client client : clients) {
            if (client.uin == uin) {
                return true;
            }
        }
        return false;
    }

    /** Adds to the tools of uin and pushes them to its clients. */
    public void grantTool(long uin, int toolId, int count) throws IOException {
        tools.computeIfAbsent(uin, u -> new ConcurrentHashMap<>()).merge(toolId, count, Integer::sum);
        for (Client client : clients) {
            if (client.uin == uin) {
                pushTools(client);
            }
        }
    }

    private void accept() {
        while (true) {
            try {
                Client client = new Client(socket.accept());
                clients.add(client);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One connection: its uin is -1 until verified, 0 when anonymous. */
    private class Client extends Thread {
        final Socket socket;
        final DataOutputStream out;
        volatile long uin = -1;
        volatile Set<Integer> channels = new HashSet<>();
        /** per channel, the messages from others since this client last sent there */
        final Map<Integer, Integer> unread = new ConcurrentHashMap<>();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
            setDaemon(true);
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    CommonProto.Message request = CommonProto.Message.parseFrom(XxCrypto.decrypt(frame, frame.length, FRAME_KEY));
                    handle(this, request.getHead(), request.getBody());
                }
            } catch (IOException e) {
                clients.remove(this);
            }
        }

        synchronized void send(int command, int id, MessageLite body) throws IOException {
            byte[] packet = ChatProtos.Packet.newBuilder().setResult(0)
                    .setHeader(ChatProtos.Header.newBuilder().setCommand(command).setSubCmd(id))
                    .setBody(body.toByteString()).build().toByteArray();
            byte[] frame = XxCrypto.encrypt(packet, packet.length, FRAME_KEY);
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
        }
    }

    private void handle(Client client, CommonProto.Head head, ByteString body) throws IOException {
        int id = head.getSubCmd();
        switch (head.getType()) {
            case 1605:
                ChatProtos.SessionPacket session = ChatProtos.SessionPacket.parseFrom(body);
                if (session.getType() == 1) {
                    int result = verify(head);
                    verified.put(head.getUin(), result);
                    if (result == 0) {
                        client.channels = new HashSet<>(session.getVerifyRequest().getChannelIdsList());
                        client.uin = head.getUin();
                    }
                    client.send(1605, id, ChatProtos.SessionPacket.newBuilder().setType(2).setSeq(session.getSeq()).setResult(result).build());
                    if (result == 0) {
                        pushTools(client);
                    }
                } else if (session.getType() == 3) {
                    lastPing.put(client.uin, session.getPingRequest().getClientTime());
                    client.send(1605, id, ChatProtos.SessionPacket.newBuilder().setType(4).setSeq(session.getSeq())
                            .setPingResponse(ChatProtos.PingResponse.newBuilder().setInterval(PING_INTERVAL)).build());
                }
                break;
            case 1615:
                ChatProtos.ChannelListResponse.Builder channels = ChatProtos.ChannelListResponse.newBuilder();
                for (int channel : ChatProtos.ChannelListPacket.parseFrom(body).getRequest().getIdsList()) {
                    int members = 0;
                    for (Client other : clients) {
                        members += other.uin >= 0 && other.channels.contains(channel) ? 1 : 0;
                    }
                    channels.addItems(ChatProtos.ChannelInfo.newBuilder().setId(channel).setStatus(members));
                }
                client.send(1615, id, ChatProtos.ChannelListPacket.newBuilder().setResponse(channels).build());
                break;
            case 1607:
                PushEvent event = PushEvent.parseFrom(body);
                if (client.uin <= 0) {
                    client.send(1607, id, PushEvent.newBuilder().setResult(1002).build());
                    break;
                }
                Message sent = stamp(event.getChatMessage(), client.uin);
                int channel = sent.getChannelType();
                channelMessages.put(sent.getMsgId(), sent);
                client.unread.put(channel, 0);
                client.send(1607, id, PushEvent.newBuilder().setSendResponse(PushSendResponse.newBuilder().setChatMessage(sent)).build());
                for (Client other : clients) {
                    if (other != client && other.uin >= 0 && other.channels.contains(channel)) {
                        other.send(1607, 0, PushEvent.newBuilder().setType(5).setChatMessage(sent).build());
                        Message count = Message.newBuilder().setChannelType(channel).setCount(other.unread.merge(channel, 1, Integer::sum)).build();
                        other.send(1607, 0, PushEvent.newBuilder().setType(6)
                                .setChannelMessages(ChannelMessages.newBuilder().addMessages(count)).build());
                    }
                }
                break;
            case 1608:
                RoomPush push = RoomPush.parseFrom(body);
                if (client.uin <= 0) {
                    client.send(1608, id, RoomPush.newBuilder().setResult(1002).build());
                    break;
                }
                long target = push.getChatMessage().getUin();
                Message message = stamp(push.getChatMessage(), client.uin);
                client.send(1608, id, RoomPush.newBuilder().setSendResponse(RoomSendResponse.newBuilder()
                        .setChatMessage(message.toBuilder().setUin(target))).build());
                deliver(target, message);
                break;
            default:
                break;
        }
    }

    /** 0 for an anonymous or current session; 1001 when the uin has signed in since; 1002 when it is not signed in. */
    private int verify(CommonProto.Head head) {
        if (head.getUin() == 0) {
            return 0;
        }
        String key = server.loginKeys.get(head.getUin());
        return key == null ? 1002 : key.equals(head.getLoginKey()) ? 0 : 1001;
    }

    /** The message as the server keeps it: a new id, the time, and the sender's uin and profile. */
    private Message stamp(Message message, long sender) {
        Message.Builder stamped = message.toBuilder().setMsgId(msgIds.incrementAndGet())
                .setTimestamp((int) (System.currentTimeMillis() / 1000)).setUin(sender);
        User profile = profiles.get(sender);
        stamped.setSender(profile != null ? profile : User.newBuilder().setUin(sender).build());
        return stamped.build();
    }

    /** To the target's clients when it is online, else to its inbox; both are in each other's sessions. */
    private void deliver(long target, Message message) throws IOException {
        long sender = message.getUin();
        sessions.computeIfAbsent(sender, u -> new LinkedHashSet<>()).add(target);
        sessions.computeIfAbsent(target, u -> new LinkedHashSet<>()).add(sender);
        boolean delivered = false;
        for (Client client : clients) {
            if (client.uin == target) {
                client.send(1608, 0, RoomPush.newBuilder().setType(5).setChatMessage(message.toBuilder().setCount(1)).build());
                delivered = true;
            }
        }
        if (!delivered) {
            inbox.computeIfAbsent(target, u -> new CopyOnWriteArrayList<>()).add(message);
        }
    }

    private void pushTools(Client client) throws IOException {
        Map<Integer, Integer> granted = tools.get(client.uin);
        if (granted != null) {
            ToolList.Builder list = ToolList.newBuilder();
            granted.forEach((tool, count) -> list.addItems(ToolItem.newBuilder().setToolId(tool).setCount(count)));
            client.send(1614, 0, ToolPush.newBuilder().setType(6).setResult(0).setToolList(list).build());
        }
    }

    private byte[] profiles(UserPacket request) {
        UserList.Builder users = UserList.newBuilder();
        for (long uin : request.getIdSet().getIdList()) {
            if (profiles.containsKey(uin)) {
                users.addUser(profiles.get(uin));
            }
        }
        return UserPacket.newBuilder().setResult(0).setUserList(users).build().toByteArray();
    }

    /** One page of the undelivered messages, each marked delivered, and how many are left. */
    private byte[] fetchInbox(long uin) {
        List<Message> pending = inbox.getOrDefault(uin, new ArrayList<>());
        List<Message> page = new ArrayList<>(pending.subList(0, Math.min(INBOX_PAGE, pending.size())));
        pending.removeAll(page);
        return InboxPacket.newBuilder().setResult(0).setMessageList(MessageList.newBuilder()
                .addAllMessages(page).setMoreCount(pending.size())).build().toByteArray();
    }

    /**
     * 10: the recent sessions, online contacts with status 1; 12: the channels that clients are in;
     * 14: a user and 16: a channel, each NOT_HELD unless the server holds it. All but 12 need a sign-in.
     */
    private byte[] chatApi(CommonProto.Head head, ChatPacket request) throws LocalServer.Fail {
        ChatPacket.Builder reply = ChatPacket.newBuilder().setType(request.getType()).setResult(0);
        if (request.getType() == 10) {
            SessionList.Builder list = SessionList.newBuilder();
            for (long contact : sessions.getOrDefault(server.auth(head), new HashSet<>())) {
                User profile = profiles.getOrDefault(contact, User.newBuilder().setUin(contact).build());
                list.addItems(Session.newBuilder().setContact(profile).setStatus(isOnline(contact) ? 1 : 0));
            }
            reply.setSessionList(list);
        } else if (request.getType() == 12) {
            TypeList.Builder types = TypeList.newBuilder();
            channels().forEach(channel -> types.addItems(TypeItem.newBuilder().setId(channel)));
            reply.setTypeList(types);
        } else {
            server.auth(head);
            long id = request.getType() == 14 ? request.getIdRequest().getId() : request.getChannelRequest().getId();
            boolean held = request.getType() == 14 ? profiles.containsKey(id) || server.loginKeys.containsKey(id)
                    : channels().contains((int) id);
            reply.setResult(held ? 0 : NOT_HELD);
        }
        return reply.build().toByteArray();
    }

    private Set<Integer> channels() {
        Set<Integer> channels = new HashSet<>();
        clients.forEach(client -> channels.addAll(client.channels));
        return channels;
    }

    /** 1: media and 3: text on a channel message that the server holds (its channel type and id), else NOT_HELD. */
    private byte[] transfer(CommonProto.Head head, TransferPacket request) throws LocalServer.Fail {
        server.auth(head);
        Message named = request.getType() == 1 ? request.getSendMediaRequest().getMessage() : request.getSendTextRequest().getMessage();
        Message held = channelMessages.get(request.getType() == 1 ? named.getChannelId() : named.getMsgId());
        boolean found = held != null && held.getChannelType() == named.getChannelType();
        return TransferPacket.newBuilder().setResult(found ? 0 : NOT_HELD).build().toByteArray();
    }

    private byte[] sendDanmaku(CommonProto.Head head, DanmuPacket request) throws LocalServer.Fail {
        long sender = server.auth(head);
        danmaku.computeIfAbsent(request.getSendRequest().getId(), id -> new CopyOnWriteArrayList<>())
                .add(stamp(request.getSendRequest().getMessage(), sender));
        return DanmuPacket.newBuilder().setResult(0).build().toByteArray();
    }

    /** Per file: status 1 and its url when the server has its bytes, else a key and token to put them. */
    private byte[] upload(UploadPacket request) {
        UploadResultList.Builder results = UploadResultList.newBuilder();
        for (com.proto.model.Common.FileInfo file : request.getUploadRequest().getFilesList()) {
            String key = file.getDigest();
            UploadResult.Builder result = UploadResult.newBuilder().setDigest(key)
                    .setUrl("http://" + LocalServer.HOST + "/qiniu/" + key);
            if (files.containsKey(key)) {
                result.setStatus(1);
            } else {
                String token = UUID.randomUUID().toString();
                uploadTokens.put(key, token);
                result.setKey(key).setToken(token);
            }
            results.addResults(result);
        }
        return UploadPacket.newBuilder().setResult(0).setUploadResult(results).build().toByteArray();
    }

    /** The levels of the ids and extra ids (type 5); ForumService serves it beside the zone. */
    byte[] lookup(Lookup.Packet request) throws LocalServer.Fail {
        if (request.getType() != 5) {
            throw new LocalServer.Fail(1004);
        }
        Lookup.Result.Builder result = Lookup.Result.newBuilder();
        for (LevelConfig.Level level : levels) {
            if (request.getRequest().getIdsList().contains(level.getId())) {
                result.addIds(level);
            }
            if (request.getRequest().getExtraIdsList().contains(level.getId())) {
                result.addExtraIds(level);
            }
        }
        return Lookup.Packet.newBuilder().setType(5).setResult(0).setResultSet(result).build().toByteArray();
    }

    /** PUT /qiniu/key with "Authorization: UpToken token" keeps the bytes; GET gives them back. */
    private void uploadHost(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/qiniu/".length());
        byte[] reply = files.get(key);
        int status = reply == null ? 404 : 200;
        if (exchange.getRequestMethod().equals("PUT")) {
            String token = uploadTokens.get(key);
            status = token != null && ("UpToken " + token).equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 200 : 401;
            if (status == 200) {
                files.put(key, exchange.getRequestBody().readAllBytes());
                uploadTokens.remove(key);
            }
            reply = ("{\"key\":\"" + key + "\"}").getBytes();
        }
        exchange.sendResponseHeaders(status, status == 200 ? reply.length : -1);
        try (OutputStream os = exchange.getResponseBody()) {
            if (status == 200) {
                os.write(reply);
            }
        }
    }
}
