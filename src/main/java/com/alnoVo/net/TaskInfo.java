/*
 * Runs one download on its own thread. start marks it running and spawns a thread that copies the
 * URL's stream to the file in 8 KB chunks. pause interrupts that thread, and the chunk loop then
 * stops without recording a result. finish records success or failure only for the current,
 * uninterrupted thread, then asks DownloadTaskManager on the main thread to start the next queued
 * download. start, pause and finish share the object's lock.
 */
package com.alnoVo.net;

import android.os.Handler;
import android.os.Looper;

import com.alnoVo.ads.DownloadTaskManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * One download of url into file, run by DownloadTaskManager. state: 3 paused (also when new),
 * 0 running, 7 queued (set by the manager), 2 failed, 1 finished. A paused download starts over.
 */
public class TaskInfo {

    public volatile int state = 3;
    public File file;
    private final String url;
    /**
     * The thread of the latest start; finish compares against it so that an older run cannot
     * report.
     */
    private Thread thread;

    public TaskInfo(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public synchronized void start() {
        state = 0;
        // Each start replaces thread, so an earlier run still going can no longer set state.
        thread = new Thread(this::download, "download " + file.getName());
        thread.start();
    }

    /** Stops the transfer. */
    public synchronized void pause() {
        state = 3;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void download() {
        Thread self = Thread.currentThread();
        try {
            URLConnection connection = new URL(url).openConnection();
            file.getParentFile().mkdirs();
            // FileOutputStream truncates the file, which is why a resumed download starts from
            // zero.
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (self.isInterrupted()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                }
            }
            finish(self, 1);
        } catch (Exception e) {
            // An interrupted read that throws lands here, but finish ignores it because the thread
            // is interrupted.
            finish(self, 2);
        }
    }

    /** Done or failed, the download hands its place on to a queued one, on the main thread. */
    private synchronized void finish(Thread self, int result) {
        if (thread == self && !self.isInterrupted()) {
            state = result;
            // Example: after start, pause, start, the first thread's finish sees thread != self
            // and posts nothing, so only the second run can start the next download.
            new Handler(Looper.getMainLooper()).post(DownloadTaskManager::startNextQueued);
        }
    }
}
