package localserver;

import com.proto.model.ActivityCenterProto;
import com.proto.model.PushTagProto;
import com.proto.model.SoftDataProto;
import com.proto.model.SoftwareProto;
import com.protocol.message.GameSoftProto;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game service's side of the local server: a game's data by package name, the activity
 * centre by category, and the push tags of a user's games with the interval to ask again. It
 * answers from the data it keeps here.
 */
public class GameService {

    /** package name to the game's data */
    public static final Map<String, GameSoftProto.GameSoftData> games = new ConcurrentHashMap<>();
    /** category id to its activities, first shown first */
    public static final Map<Integer, List<ActivityCenterProto.ActivityInfo>> activities = new ConcurrentHashMap<>();
    /** game package name to the push tag of its players */
    public static final Map<String, String> pushTags = new ConcurrentHashMap<>();
    /** seconds before a client asks for its push tags again */
    public static volatile int tagInterval = 600;

    static void register(LocalServer server) {
        // sent without the envelope; an unknown package is an error
        server.endpoint("/SoftDataByPkgName.php", request -> {
            GameSoftProto.GameSoftData data = games.get(SoftDataProto.SoftDataRequest.parseFrom(request).getPackageName());
            if (data == null) {
                throw new LocalServer.Fail(404);
            }
            return SoftDataProto.SoftDataResponse.newBuilder().setSoftData(data).build().toByteArray();
        });
        server.command("/ActivityCenter.php", 1602, request -> {
            ActivityCenterProto.ActivityCenterMsg msg = ActivityCenterProto.ActivityCenterMsg.parseFrom(request.getBody());
            List<ActivityCenterProto.ActivityInfo> list = activities.getOrDefault(msg.getParam().getCategoryId(), Collections.emptyList());
            return ActivityCenterProto.ActivityCenterMsg.newBuilder().setCommand(msg.getCommand())
                    .setActivityList(ActivityCenterProto.ActivityList.newBuilder().addAllActivity(list)).build().toByteArray();
        });
        // the danmaku API, at its default address and where a server-given base puts it
        for (String path : new String[]{"/api", "/user/api/XXMGDanMuAPI.php"}) {
            server.command(path, 1618, request -> {
                PushTagProto.PushTagMsg msg = PushTagProto.PushTagMsg.parseFrom(request.getBody());
                if (!server.loginKeys.containsKey(msg.getRequest().getUserId())) {
                    throw new LocalServer.Fail(1003);
                }
                PushTagProto.TagList.Builder tags = PushTagProto.TagList.newBuilder().setNextInterval(tagInterval);
                for (SoftwareProto.SoftwareItem app : msg.getRequest().getAppsList()) {
                    String tag = pushTags.get(app.getBaseInfo().getPackageName());
                    if (tag != null) {
                        tags.addTags(PushTagProto.Tag.newBuilder().setName(tag));
                    }
                }
                return PushTagProto.PushTagMsg.newBuilder().setCommand(msg.getCommand()).setTagList(tags).build().toByteArray();
            });
        }
    }
}
