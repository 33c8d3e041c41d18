/*
 * Checks FileUploadService through its AIDL binder against the local ChatService, whose files map
 * stores uploads keyed by FileDigest.compute of the file. Three temp videos are queued while
 * setDanmuServiceClosed(true) holds the queue. One is cancelled, and startUpload on another still
 * stores nothing. Clearing the flag lets the queue run in turn, so once the last video is stored
 * the first must be stored too, and the cancelled one never is.
 */
package com.alnoVo.DanMuKu.Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.alnoVo.DanMuKu.Aidl.IFileUploadService;
import com.alnoVo.DanMuKu.Aidl.UserVideo;
import com.garrofen.utils.FileDigest;
import com.xmodgamespro.TestSupport;

import localserver.ChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileUploadServiceTest {

    @Test
    public void queuedVideosReachTheServerInTurnUnlessCancelledOrHeld() throws Exception {
        TestSupport.server();
        Map<String, byte[]> stored = ChatService.get().files;
        IFileUploadService service = IFileUploadService.Stub.asInterface(
                Robolectric.buildService(FileUploadService.class).create().get().onBind(null));
        File[] videos = new File[3];
        for (int i = 0; i < 3; i++) {
            // System.nanoTime makes each file's contents, and so its digest, unique. One upload
            // therefore cannot satisfy another file's check.
            videos[i] = File.createTempFile("video" + i, ".mp4");
            Files.write(videos[i].toPath(), ("frames of video " + i + " " + System.nanoTime()).getBytes());
        }

        service.setDanmuServiceClosed(true);
        for (File video : videos) {
            service.uploadVideo(new UserVideo(video.getPath(), 1));
        }
        service.cancel(videos[1].getPath(), 1);
        service.startUpload(videos[0].getPath(), 1);
        Thread.sleep(500);
        assertFalse(stored.containsKey(FileDigest.compute(videos[0])));

        service.setDanmuServiceClosed(false);
        TestSupport.waitFor(() -> stored.containsKey(FileDigest.compute(videos[2])));
        assertArrayEquals(Files.readAllBytes(videos[0].toPath()), stored.get(FileDigest.compute(videos[0])));
        assertFalse(stored.containsKey(FileDigest.compute(videos[1])));
    }
}
