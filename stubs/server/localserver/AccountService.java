package localserver;

import com.garrofen.utils.HashUtil;
import com.proto.model.CommonProto;
import com.proto.model.user.User;
import com.protocol.model.AccountProto;
import com.protocol.model.AccountProto.AccountMessage;
import com.protocol.model.AssistantProto;
import com.protocol.model.BaseProto;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The account side of the local server: the user API's command 1604 (register, login, the
 * two-step sign-in, user info, bind, reset password, query by name) and the base API's command
 * 1001. A password is kept as md5(salt + password) through the app's own HashUtil; each sign-in
 * issues a new login key into LocalServer.loginKeys, so an older key then answers 1002. The chat
 * profile of each user (ChatService.profiles) follows its account.
 */
public class AccountService {

    /** result codes of an AccountMessage */
    static final int OK = 0, NAME_TAKEN = 1, EMAIL_TAKEN = 2, WRONG_PASSWORD = 3, NO_USER = 4, BOUND_ELSEWHERE = 5;

    static class Account {
        final long uin;
        String username, email, salt, passwordHash, nickname;
        int accountType;

        Account(long uin) {
            this.uin = uin;
        }
    }

    private final LocalServer server;
    private final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    /** the id of each bound outside account to its uin */
    private final Map<String, Long> bindings = new ConcurrentHashMap<>();
    private final AtomicLong uins = new AtomicLong(10000);
    private final SecureRandom random = new SecureRandom();

    private AccountService(LocalServer server) {
        this.server = server;
    }

    static void register(LocalServer server) {
        AccountService service = new AccountService(server);
        server.command("/user/api/XXMGUserAccountV2.php", 1604, service::account);
        server.endpoint("/XXBaseAPI.php", service::baseApi);
    }

    private synchronized byte[] account(CommonProto.Message request) throws Exception {
        AccountMessage message = AccountMessage.parseFrom(request.getBody());
        AccountMessage.Builder reply = AccountMessage.newBuilder().setVersion(1).setCommand(message.getCommand() + 1);
        switch (message.getCommand()) {
            case 1:
                return reply.setResultCode(register(message.getRegisterRequest(), reply)).build().toByteArray();
            case 3: {
                Account account = find(message.getLoginRequest().getUsername());
                int code = check(account, hash(account, message.getLoginRequest().getPassword()));
                if (code == OK) {
                    reply.setLoginResponse(AccountProto.LoginResponse.newBuilder().setLoginData(signIn(account)));
                }
                return reply.setResultCode(code).build().toByteArray();
            }
            case 5: {
                AccountProto.SigninRequest signin = message.getSigninRequest();
                Account account = find(signin.getUsername());
                boolean plain = signin.getLoginType() == 101;
                int code = check(account, plain ? hash(account, signin.getPassword()) : signin.getPassword());
                if (code == OK) {
                    // the plain password gives the salt, the salted hash the session
                    reply.setSigninResponse(plain ? AccountProto.LoginData.newBuilder().setSalt(account.salt).build() : signIn(account));
                }
                return reply.setResultCode(code).build().toByteArray();
            }
            case 7: {
                Account account = signedIn(request.getHead());
                return reply.setUserInfoResponse(AccountProto.UserInfoResponse.newBuilder().setEmail(account.email)
                        .setNickname(account.nickname).setAccountType(BaseProto.AccountType.newBuilder().setValue(account.accountType)))
                        .build().toByteArray();
            }
            case 9:
                return reply.setResultCode(bind(signedIn(request.getHead()), message.getBindAccountRequest()))
                        .build().toByteArray();
            case 11: {
                AccountProto.ResetPasswordRequest reset = message.getResetPasswordRequest();
                Account account;
                if (reset.getEmail().isEmpty()) {
                    account = signedIn(request.getHead());
                } else {
                    account = byEmail(reset.getEmail());
                    if (account == null) {
                        return reply.setResultCode(NO_USER).build().toByteArray();
                    }
                    // a reset by email ends the sessions of the old password
                    server.loginKeys.remove(account.uin);
                }
                account.passwordHash = hash(account, reset.getPassword());
                return reply.build().toByteArray();
            }
            case 13:
                return reply.setResultCode(byName(message.getQueryAccountRequest().getUsername()) != null ? OK : NO_USER)
                        .build().toByteArray();
            default:
                throw new LocalServer.Fail(1005);
        }
    }

    private int register(AccountProto.RegisterRequest request, AccountMessage.Builder reply) {
        if (request.getUsername().isEmpty() || byName(request.getUsername()) != null) {
            return NAME_TAKEN;
        }
        if (byEmail(request.getEmail()) != null) {
            return EMAIL_TAKEN;
        }
        String binding = request.getBindAccount().getId();
        if (bindings.containsKey(binding)) {
            return BOUND_ELSEWHERE;
        }
        Account account = new Account(uins.incrementAndGet());
        account.username = account.nickname = request.getUsername();
        account.email = request.getEmail();
        account.salt = token(8);
        account.passwordHash = hash(account, request.getPassword());
        accounts.put(account.uin, account);
        if (!binding.isEmpty()) {
            bindings.put(binding, account.uin);
        }
        updateProfile(account);
        reply.setRegisterResponse(AccountProto.RegisterResponse.newBuilder().setLoginData(signIn(account)));
        return OK;
    }

    private int bind(Account account, AccountProto.BindAccountRequest request) {
        String name = request.getUsername();
        Account named = byName(name);
        if (!name.isEmpty() && named != null && named != account) {
            return NAME_TAKEN;
        }
        String binding = request.getBindAccount().getId();
        Long owner = bindings.get(binding);
        if (owner != null && owner != account.uin) {
            return BOUND_ELSEWHERE;
        }
        if (!binding.isEmpty()) {
            bindings.put(binding, account.uin);
        }
        if (!name.isEmpty()) {
            account.username = name;
        }
        account.accountType = request.getAccountType().getValue();
        updateProfile(account);
        return OK;
    }

    /** The base API: the user request of a signed-in head answers 0, else 1002. */
    private byte[] baseApi(byte[] plain) throws Exception {
        BaseProto.Packet packet = BaseProto.Packet.parseFrom(plain);
        AssistantProto.UserMessage message = AssistantProto.UserMessage.parseFrom(packet.getBody());
        BaseProto.Header header = packet.getHeader();
        int code = server.signedIn(header.getUin(), header.getLoginKey()) ? OK : 1002;
        return BaseProto.Packet.newBuilder().setVersion(packet.getVersion())
                .setHeader(BaseProto.Header.newBuilder().setCommandId(header.getCommandId()))
                .setBody(AssistantProto.UserMessage.newBuilder().setVersion(message.getVersion())
                        .setCommand(message.getCommand() + 1).setResultCode(code).build().toByteString())
                .build().toByteArray();
    }

    /** A new login key for the account, and the login data that hands it out. */
    private AccountProto.LoginData signIn(Account account) {
        String key = token(16);
        server.loginKeys.put(account.uin, key);
        int port = Integer.getInteger("localserver.port", 80);
        return AccountProto.LoginData.newBuilder().setSalt(account.salt).setLoginKey(key).setUin(account.uin)
                .setBaseUserUrl("http://" + LocalServer.HOST + (port == 80 ? "" : ":" + port)).build();
    }

    private static int check(Account account, String passwordHash) {
        return account == null ? NO_USER : account.passwordHash.equals(passwordHash) ? OK : WRONG_PASSWORD;
    }

    private static String hash(Account account, String password) {
        return account == null ? null : HashUtil.md5(account.salt + password);
    }

    /** The account of a signed-in head; 1003 for a session of no account. */
    private Account signedIn(CommonProto.Head head) throws LocalServer.Fail {
        Account account = accounts.get(server.auth(head));
        if (account == null) {
            throw new LocalServer.Fail(1003);
        }
        return account;
    }

    private Account byName(String username) {
        return accounts.values().stream().filter(a -> a.username.equals(username)).findFirst().orElse(null);
    }

    private Account byEmail(String email) {
        return email.isEmpty() ? null : accounts.values().stream().filter(a -> a.email.equals(email)).findFirst().orElse(null);
    }

    /** The account with this user name or email; the app signs in with either. */
    private Account find(String name) {
        Account account = byName(name);
        return account != null ? account : byEmail(name);
    }

    private void updateProfile(Account account) {
        ChatService.get().profiles.put(account.uin, User.newBuilder().setUin(account.uin)
                .setNickName(account.nickname).setUserName(account.username).build());
    }

    private String token(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return HashUtil.hex(data);
    }
}
