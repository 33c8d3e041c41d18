/*
 * Checks three server tasks that report to a Callback: game data fetched by package name, the
 * first activity of an activity-centre category, and push tags for installed games, which are also
 * stored in preferences. Each task is built with a recording callback and run on the calling
 * thread, so its outcome is known as soon as run returns. The local server's GameService maps
 * supply the replies.
 */
package com.alnoVo.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alnoVo.DanMuKu.forum.ListCursor;
import com.alnoVo.DanMuKu.request.Callback;
import com.garrofen.utils.prefs.PrefsUtils;
import com.proto.model.ActivityCenterProto;
import com.protocol.message.GameSoftProto;
import com.xmodgamespro.TestSupport;

import localserver.GameService;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameTasksTest {

    /** What a task handed its callback: the data, or FAILED. */
    private static Object run(java.util.function.Function<Callback, Runnable> task) {
        // The one-element array lets the anonymous callback set a result the enclosing method can
        // read. It stays null if neither callback is called.
        Object[] result = new Object[1];
        task.apply(new Callback() {
            public void onSuccess(Object data) {
                result[0] = data;
            }

            public void onFailure(ListCursor cursor) {
                result[0] = "FAILED";
            }
        }).run();
        return result[0];
    }

    @Test
    public void softDataComesByPackageName() throws Exception {
        TestSupport.server();
        GameService.games.put("com.g", GameSoftProto.GameSoftData.newBuilder().setPackageName("com.g").setConfig("cfg").build());

        // A known package gives the stored data with its config, and an unknown one reaches
        // onFailure.
        GameSoftProto.GameSoftData data = (GameSoftProto.GameSoftData) run(cb -> new SoftDataTask("com.g", "88", cb));
        assertEquals("cfg", data.getConfig());
        assertEquals("FAILED", run(cb -> new SoftDataTask("com.unknown", "88", cb)));
    }

    @Test
    public void activityCentreGivesTheFirstOfACategory() throws Exception {
        TestSupport.server();
        GameService.activities.put(3, Arrays.asList(
                ActivityCenterProto.ActivityInfo.newBuilder().setId(1).setTitle("Cup").build(),
                ActivityCenterProto.ActivityInfo.newBuilder().setId(2).setTitle("League").build()));

        // Category 3 gives Cup, the first of its two entries, and category 4, which has none,
        // fails.
        assertEquals("Cup", ((ActivityCenterProto.ActivityInfo) run(cb -> new ActivityCenterTask(3, cb))).getTitle());
        assertEquals("FAILED", run(cb -> new ActivityCenterTask(4, cb)));
    }

    @Test
    public void pushTagsComeForTheUsersGamesAndAreKept() throws Exception {
        LocalServer server = TestSupport.server();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.g";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = "com.g";
        // The game is installed so the task finds a user game to ask tags for.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        GameService.pushTags.put("com.g", "g-players");
        // Only uin 77 has a login key on the server, so the same request made for uin 78 fails.
        server.loginKeys.put(77L, "key77");

        assertEquals(Arrays.asList("g-players"), run(cb -> new PushTagsTask(77L, "baidu", "p1", cb)));
        // The returned tags are also written to the default preferences.
        assertEquals("g-players", PrefsUtils.getString("BAIDU_PUSH_TAGS", ""));
        long next = RuntimeEnvironment.getApplication().getSharedPreferences(PrefsUtils.DEFAULT_PREFS, Context.MODE_PRIVATE).getInt("BAIDU_PUSH_TAG_NEXT_GET_TIME", 0);
        // The next fetch time is stored in seconds as now plus GameService.tagInterval. The
        // 5-second margin covers the time the request took.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 + GameService.tagInterval - next) < 5);
        assertEquals("FAILED", run(cb -> new PushTagsTask(78L, "baidu", "p1", cb)));
    }
}
