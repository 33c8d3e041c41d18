/*
 * Tests two plugin file helpers. PluginPlistWriter writes a JSON plist for an installed game and
 * exposes it through a link in the cache dir. That link disappears after three seconds on the main
 * looper. PluginCleaner removes PluginDao entries whose folder holds too few JSON files. Both
 * tests rely on pluginDir to build the folders that the helpers read.
 */
package com.alnoVo.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alnoVo.database.PluginDao;
import com.xmodgamespro.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PluginFilesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates the folder for pluginId under app_plugin with files json files: the first is
     * xx_<id>.json, then xx_<id>_1.json and so on, so pluginDir(40, 3) gives xx_40.json,
     * xx_40_1.json and xx_40_2.json.
     */
    private static File pluginDir(int pluginId, int files) throws Exception {
        File dir = new File("/data/data/com.xmodgamespro/app_plugin/" + pluginId);
        dir.mkdirs();
        for (int i = 0; i < files; i++) {
            new File(dir, "xx_" + pluginId + (i == 0 ? "" : "_" + i) + ".json").createNewFile();
        }
        return dir;
    }

    @Test
    public void plistDescribesTheGameAndItsLinkGoesAfterThreeSeconds() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.g";
        game.versionName = "1.2";
        game.versionCode = 12;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = "com.g";
        shadowOf(context.getPackageManager()).installPackage(game);
        // The plugin folder must exist before the plist can be written for plugin 12.
        pluginDir(12, 1);

        PluginPlistWriter.writePluginPlist(context, 12, "com.g");

        File link = new File(context.getCacheDir(), "plist.xx");
        // Writing the plist also sets PluginStatus.ready.
        assertTrue(PluginStatus.ready);
        // The plist is read through the link, so this also shows the link resolves to the written
        // file.
        JSONObject plist = new JSONObject(new String(Files.readAllBytes(link.toPath())));
        assertEquals(12, plist.getInt("pluginID"));
        assertEquals("com.g", plist.getString("packageName"));
        assertEquals("1.2", plist.getString("versionName"));
        assertEquals(12, plist.getInt("versionCode"));
        // Advances the main looper's clock by three seconds so that the link's scheduled removal
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // NOFOLLOW_LINKS makes the check see the link itself, so a link left dangling would still
        // count as present.
        assertFalse(Files.exists(link.toPath(), LinkOption.NOFOLLOW_LINKS));
    }

    @Test
    public void cleanerDropsThePluginsWhoseFolderIsIncomplete() throws Exception {
        TestSupport.addPlugin(3, 30, 1);
        TestSupport.addPlugin(4, 40, 1);
        // Folder 30 gets one json file and folder 40 gets three; the cleaner then drops plugin 3
        // and keeps plugin 4.
        pluginDir(30, 1);
        pluginDir(40, 3);

        PluginCleaner.cleanPluginDirs(context);

        PluginDao plugins = new PluginDao(context);
        assertNull(plugins.getPlugin(3));
        assertNotNull(plugins.getPlugin(4));
    }
}
