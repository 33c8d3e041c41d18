/*
 * Checks the DAOs over the local game database: user games with their plugin ids and stored game
 * data, download tasks looked up by key or by package, and data reports queried by time. Each DAO
 * is built on the Robolectric application context, so rows written through one instance are read
 * back through a new one.
 */
package com.alnoVo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alnoVo.Model.DataReport;
import com.alnoVo.Model.DownloadTask;
import com.alnoVo.Utils.SerializeUtils;
import com.protocol.message.GameSoftProto;
import com.xmodgamespro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Serialises a GameSoftData holding only the given config, as the blob each game row stores.
     */
    private static byte[] game(String config) {
        return GameSoftProto.GameSoftData.newBuilder().setConfig(config).build().toByteArray();
    }

    @Test
    public void userGamesAreKeptAndSortedByTheirPlugin() {
        UserGameDao dao = new UserGameDao(context);
        // Plugin 6, which the ordering below treats as disabled, is the only plugin row, so
        // com.off is the only game that refers to an existing plugin.
        TestSupport.addPlugin(6, 60, 0);
        // Plain has -1 for both ids, Configured refers to plugin 5, which has no row, Off refers
        // to plugin 6, and Mine is added as a user game.
        dao.add("Plain", "1.0", "com.plain", -1, -1, game(""));
        dao.add("Configured", "1.0", "com.configured", 1, 5, game("x"));
        dao.add("Off", "1.0", "com.off", 1, 6, game("x"));
        dao.insertUserAddedGame("Mine", "com.mine", "2.0", game(""));
        dao.updateGame("Configured", "1.1", "com.configured", 1, 5, game("x"));

        // a disabled plugin first, then configured without a plugin row, then those without a plugin
        assertEquals(Arrays.asList("com.off", "com.configured", "com.plain", "com.mine"), dao.getAllPackageNames());
        // The update overwrote Configured's row instead of adding another, so there are still
        // four.
        assertEquals(4, dao.getAllPackageNames().size());
        // A fresh DAO returns the same order without the user-added game, showing the data lives
        // in the database and not in the instance.
        assertEquals(Arrays.asList("com.off", "com.configured", "com.plain"), new UserGameDao(context).getNonUserAddedPackageNames());
        assertEquals(5, dao.getPluginUid("com.configured"));
        // A package with no row gives -1 rather than failing.
        assertEquals(-1, dao.getPluginUid("com.unknown"));
        // getGame rebuilds a DownloadTask from the row. The updated 1.1 comes back through getUrl
        // and the config through the parsed response, and a user-added game reads as finished.
        DownloadTask configured = dao.getGame("com.configured");
        assertEquals("1.1", configured.getUrl());
        assertEquals("x", configured.getResponse().getConfig());
        assertTrue(dao.getGame("com.mine").isFinished());

        // Only Mine survives. delete then reports whether a row was removed, so a second call for
        // the same package returns false.
        dao.deleteNonUserAddedGames();
        assertEquals(1, dao.getAllGames().size());
        assertTrue(dao.delete("com.mine"));
        assertFalse(dao.delete("com.mine"));
    }

    @Test
    public void downloadTasksAndReportsAreKept() {
        DownloadTaskDao tasks = new DownloadTaskDao(context);
        tasks.add("com.g", GameSoftProto.GameSoftData.newBuilder().setSoftInfo(GameSoftProto.SoftInfo.newBuilder()
                .setAppInfo(GameSoftProto.AppInfo.newBuilder().setPackageName("com.g"))).build());
        // The task added under com.g is found by com.g as its key and by its package. Deleting by
        // package removes it for both lookups.
        assertEquals("com.g", tasks.getByHashCode("com.g").getKey());
        assertEquals("com.g", tasks.getByPackageName("com.g").getKey());
        tasks.deleteByPackageName("com.g");
        assertNull(tasks.getByHashCode("com.g"));

        DataReportDao reports = new DataReportDao(context);
        reports.add(100, 1, SerializeUtils.serialize(new DataReport(100, 5, true, "v")), 5);
        // A report at time 100 is found in 100 to 101 but not in 101 to 200, so the lower bound is
        // inclusive. delete(101) then removes it.
        assertEquals(1, reports.getByTimeRange(100, 101).size());
        assertEquals(0, reports.getByTimeRange(101, 200).size());
        reports.delete(101);
        assertEquals(0, reports.getAll().size());
    }
}
