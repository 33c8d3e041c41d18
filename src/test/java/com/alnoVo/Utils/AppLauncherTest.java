/*
 * Checks how AppLauncher starts an installed game through the shadow package manager. A fake
 * package with a launcher activity and a UserGameDao entry holding its GameSoftData are set up. An
 * unknown package starts nothing. A known one starts the game's main activity, and then
 * DanMuKuService with the game's name and data as extras. Finally the service itself is started
 * with that intent to confirm it records the name.
 */
package com.alnoVo.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alnoVo.DanMuKu.Main.DanMuKuService;
import com.alnoVo.database.UserGameDao;
import com.protocol.message.GameSoftProto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {

    @Test
    public void startAppLaunchesTheGameWithTheOverlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Example";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The package only becomes launchable once it also has an activity with a MAIN/LAUNCHER
        // filter, which the next lines add.
        pm.installPackage(game);
        ComponentName main = new ComponentName(game.packageName, "com.example.game.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // The entry stored for the game carries GameSoftData whose config is "c"; the launched
        // service intent must carry these bytes.
        new UserGameDao(app).add("Example", "1.0", game.packageName, 0, -1,
                GameSoftProto.GameSoftData.newBuilder().setPackageName(game.packageName).setConfig("c").build().toByteArray());
        ShadowApplication shadowApp = shadowOf(app);

        // For a package that isn't installed both launch methods return false and start no
        // activity.
        assertFalse(AppLauncher.startAppDefault("com.not.installed", app));
        assertFalse(AppLauncher.startAppWithService("com.not.installed", app));
        assertNull(shadowApp.getNextStartedActivity());

        assertTrue(AppLauncher.startAppDefault(game.packageName, app));
        // The game's activity is started first, and the overlay service after it, in the order
        // they are read here.
        assertEquals(main, shadowApp.getNextStartedActivity().getComponent());
        Intent service = shadowApp.getNextStartedService();
        assertEquals(DanMuKuService.class.getName(), service.getComponent().getClassName());
        assertEquals("Example", service.getStringExtra("GameAppName"));
        // The extra is the serialized GameSoftData, and parsing it back recovers config "c".
        assertEquals("c", GameSoftProto.GameSoftData.parseFrom(service.getByteArrayExtra("GameSoftDataV2")).getConfig());
        // This entry yields no GamePluginUid extra on the intent.
        assertFalse(service.hasExtra("GamePluginUid"));

        // the overlay's service, as Android starts it with that intent, has the game's label
        Robolectric.buildService(DanMuKuService.class, service).create().startCommand(0, 1).destroy();
        assertEquals("Example", DanMuKuService.state.gameAppName);
    }
}
