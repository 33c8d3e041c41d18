/*
 * Checks the download task manager's queue, which runs two downloads at once and holds later ones
 * until a slot frees. Each test adds tasks by name, starts them, and reads their state codes and
 * the "com.alnoVo.download_change" broadcasts the manager sends. A queued task reads 7, a running
 * one 0 and a completed one 1. Cancelling one task starts the next queued one.
 */
package com.alnoVo.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.alnoVo.net.TaskInfo;
import com.xmodgamespro.TestSupport;

import localserver.ChatService;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the broadcast at the given index from those Robolectric recorded for the application
     * and checks its action, task name and state. The default of -1 makes a missing state extra
     * fail.
     */
    private void assertBroadcast(int index, String name, int state) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent intent = sent.get(index);
        assertEquals("com.alnoVo.download_change", intent.getAction());
        assertEquals(name, intent.getStringExtra("name"));
        assertEquals(state, intent.getIntExtra("state", -1));
    }

    @Test
    public void aFinishedDownloadLetsTheQueuedOneStart() throws Exception {
        LocalServer.start();
        byte[][] bytes = new byte[3][4_000_000];
        for (int i = 0; i < 3; i++) {
            // Seeds 0 to 2 make each served file's bytes repeatable, so the downloaded copy can be
            // compared byte for byte.
            new Random(i).nextBytes(bytes[i]);
            ChatService.get().files.put("apk" + i, bytes[i]);
        }
        // two run, the third waits
        for (int i = 0; i < 3; i++) {
            DownloadTaskManager.addTask("apk" + i, new TaskInfo("http://" + LocalServer.HOST + "/qiniu/apk" + i,
                    new File(context.getCacheDir(), "apk" + i)));
            DownloadTaskManager.startTask("apk" + i);
        }
        // The third task reads 7 right after its start and reaches 1 only after it gets a slot and
        // finishes.
        assertEquals(7, DownloadTaskManager.getTask("apk2").state);
        TestSupport.waitFor(() -> DownloadTaskManager.getTask("apk2").state == 1);
        for (int i = 0; i < 3; i++) {
            assertEquals(1, DownloadTaskManager.getTask("apk" + i).state);
            // Each file on disk must match its served bytes exactly, not just exist.
            assertArrayEquals(bytes[i], Files.readAllBytes(DownloadTaskManager.getTask("apk" + i).file.toPath()));
        }
    }

    @Test
    public void twoRunAtOnceAndCancellingOneStartsTheNext() throws Exception {
        // a server that never answers keeps the downloads running
        try (ServerSocket silent = new ServerSocket(0)) {
            // The URL points at the never-answering socket's random port, so downloads from it
            // never finish on their own.
            String url = "http://localhost:" + silent.getLocalPort() + "/game.apk";
            // a task added again under its name, then removed, leaves nothing in the queue
            DownloadTaskManager.addTask("x", new TaskInfo(url, new File(context.getCacheDir(), "x")));
            DownloadTaskManager.addTask("x", new TaskInfo(url, new File(context.getCacheDir(), "x")));
            DownloadTaskManager.removeTask("x");
            for (String name : new String[]{"a", "b", "c"}) {
                DownloadTaskManager.addTask(name, new TaskInfo(url, new File(context.getCacheDir(), name)));
                DownloadTaskManager.startTask(name);
            }
            // a and b run while c waits. Queuing c is the first broadcast recorded, so neither
            // starting a and b nor the earlier add and remove of x sent one.
            assertEquals(0, DownloadTaskManager.getTask("a").state);
            assertEquals(0, DownloadTaskManager.getTask("b").state);
            assertEquals(7, DownloadTaskManager.getTask("c").state);
            assertBroadcast(0, "c", 7);

            File partial = DownloadTaskManager.getTask("a").file;
            partial.createNewFile();
            // Cancelling with true removes the task and deletes its partial file. It also frees a
            // slot, so c moves to 0, and the broadcast for a carries 1.
            DownloadTaskManager.cancelTask("a", true);
            assertNull(DownloadTaskManager.getTask("a"));
            assertFalse(partial.exists());
            assertEquals(0, DownloadTaskManager.getTask("c").state);
            assertBroadcast(1, "a", 1);

            DownloadTaskManager.cancelTask("b", false);
            // Cancelling b and then c without deletion leaves the fourth broadcast, the one for c,
            // carrying 8.
            DownloadTaskManager.cancelTask("c", false);
            assertBroadcast(3, "c", 8);
        }
    }
}
