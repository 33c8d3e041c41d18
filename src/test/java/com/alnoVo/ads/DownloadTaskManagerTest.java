package com.alnoVo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.alnoVo.net.TaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void assertBroadcast(int index, String name, int state) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent intent = sent.get(index);
        assertEquals("com.alnoVo.download_change", intent.getAction());
        assertEquals(name, intent.getStringExtra("name"));
        assertEquals(state, intent.getIntExtra("state", -1));
    }

    @Test
    public void twoRunAtOnceAndCancellingOneStartsTheNext() throws Exception {
        // a server that never answers keeps the downloads running
        try (ServerSocket silent = new ServerSocket(0)) {
            String url = "http://localhost:" + silent.getLocalPort() + "/game.apk";
            for (String name : new String[]{"a", "b", "c"}) {
                DownloadTaskManager.addTask(name, new TaskInfo(url, new File(context.getCacheDir(), name)));
                DownloadTaskManager.startTask(name);
            }
            assertEquals(0, DownloadTaskManager.getTask("a").state);
            assertEquals(0, DownloadTaskManager.getTask("b").state);
            assertEquals(7, DownloadTaskManager.getTask("c").state);
            assertBroadcast(0, "c", 7);

            File partial = DownloadTaskManager.getTask("a").file;
            partial.createNewFile();
            DownloadTaskManager.cancelTask("a", true);
            assertNull(DownloadTaskManager.getTask("a"));
            assertFalse(partial.exists());
            assertEquals(0, DownloadTaskManager.getTask("c").state);
            assertBroadcast(1, "a", 1);

            DownloadTaskManager.cancelTask("b", false);
            DownloadTaskManager.cancelTask("c", false);
            assertBroadcast(3, "c", 8);
        }
    }
}
