package localserver;

import com.garrofen.utils.common.XxCrypto;
import com.google.protobuf.ByteString;
import com.proto.model.CommonProto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers: a plain-JVM program on this machine that answers the app as
 * they would. A request body is Base64 of the XxCrypto cipher; on the envelope APIs it holds a
 * CommonProto.Message, routed by URL path and head type to a Command, and the reply is a Message
 * whose result is 0 or an error code (1004 for an unknown command). State is kept in memory.
 * Its HTTP side listens on port 80 (-Dlocalserver.port) of the address that the app's host names
 * resolve to: the JVM setting -Djdk.net.hosts.file=stubs/hosts points them at this machine.
 */
public class LocalServer {

    public static final byte[] KEY = "ENCRYPTION_KEY".getBytes();

    /** A command of an envelope API: the reply body for a request, or a Fail. */
    public interface Command {
        byte[] run(CommonProto.Message request) throws Exception;
    }

    /** A path that takes the plain request bytes and gives the plain reply bytes. */
    public interface Endpoint {
        byte[] handle(byte[] request) throws Exception;
    }

    /** An error code that becomes the result of the reply. */
    public static class Fail extends Exception {
        public final int code;

        public Fail(int code) {
            super("result " + code);
            this.code = code;
        }
    }

    /** a host name of the app's servers */
    public static final String HOST = "userapi.vendor.example";

    private static LocalServer instance;

    private HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, Command>> commands = new ConcurrentHashMap<>();
    /** uin to the login key of its session; the account side issues them */
    public final Map<Long, String> loginKeys = new ConcurrentHashMap<>();

    /** The running server of this JVM, started on first use. */
    public static synchronized LocalServer start() throws IOException {
        if (instance == null) {
            LocalServer server = new LocalServer();
            HttpServer http = HttpServer.create(new InetSocketAddress(address(),
                    Integer.getInteger("localserver.port", 80)), 50);
            http.createContext("/", server::serve);
            http.setExecutor(Executors.newCachedThreadPool());
            GameService.register(server);
            http.start();
            server.http = http;
            instance = server;
            ChatService.register(server);
            ForumService.register(server);
            AccountService.register(server);
            AdService.register(server);
        }
        return instance;
    }

    /** The address of HOST; this machine's loopback where nothing names it. */
    public static InetAddress address() {
        try {
            return InetAddress.getByName(HOST);
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("local server on " + address() + " port " + Integer.getInteger("localserver.port", 80));
    }

    public void endpoint(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Serves the paths under prefix with a plain HTTP handler. */
    public void context(String prefix, HttpHandler handler) {
        http.createContext(prefix, handler);
    }

    /** Registers a command of the envelope API at path. */
    public void command(String path, int type, Command command) {
        commands.computeIfAbsent(path, p -> {
            endpoint(p, request -> dispatch(p, request));
            return new ConcurrentHashMap<>();
        }).put(type, command);
    }

    /** The uin of a head whose login key is that uin's current key, else Fail 1002. */
    public long auth(CommonProto.Head head) throws Fail {
        if (!signedIn(head.getUin(), head.getLoginKey())) {
            throw new Fail(1002);
        }
        return head.getUin();
    }

    /** Whether key is the current login key of uin. */
    public boolean signedIn(long uin, String key) {
        return uin != 0 && key.equals(loginKeys.get(uin));
    }

    private byte[] dispatch(String path, byte[] plain) throws Exception {
        CommonProto.Message request = CommonProto.Message.parseFrom(plain);
        int type = request.getHead().getType();
        CommonProto.Message.Builder reply = CommonProto.Message.newBuilder()
                .setHead(CommonProto.Head.newBuilder().setType(type));
        Command command = commands.get(path).get(type);
        if (command == null) {
            return reply.setResult(1004).build().toByteArray();
        }
        try {
            byte[] body = command.run(request);
            return reply.setBody(ByteString.copyFrom(body == null ? new byte[0] : body)).build().toByteArray();
        } catch (Fail fail) {
            return reply.setResult(fail.code).build().toByteArray();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out = new byte[0];
        try {
            Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
            if (endpoint == null) {
                status = 404;
            } else {
                byte[] body = exchange.getRequestBody().readAllBytes();
                byte[] cipher = Base64.getMimeDecoder().decode(body);
                byte[] plain = XxCrypto.decrypt(cipher, cipher.length, KEY);
                byte[] reply = endpoint.handle(plain);
                byte[] encrypted = XxCrypto.encrypt(reply, reply.length, KEY);
                out = Base64.getEncoder().encode(encrypted);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 400;
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
