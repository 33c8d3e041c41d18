/*
 * Queues videos and uploads them on one background thread. addUploadTask and the pause, start and
 * cancel calls change the queue under the object's lock, and next() waits on that same lock until
 * a video can be taken. Each upload first sends the file's digest and size to the chat URL, then,
 * unless the server already has the file, hands the path on with the returned key and token. Every
 * finished upload, good or failed, is reported to all registered callbacks.
 */
package com.alnoVo.DanMuKu.Main;

import android.content.Context;
import android.os.RemoteException;

import com.alnoVo.DanMuKu.Aidl.FileShareCallback;
import com.alnoVo.DanMuKu.Aidl.UserVideo;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;
import com.garrofen.utils.FileDigest;
import com.garrofen.utils.log.Logger;
import com.google.protobuf.InvalidProtocolBufferException;
import com.net.client.message.MessageFactory;
import com.proto.model.Common;
import com.proto.model.upload.UploadPacket;
import com.proto.model.upload.UploadRequest;
import com.proto.model.upload.UploadResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The video upload queue behind FileUploadService: one worker uploads the queued videos one at a
 * time, each through the upload key the chat server (1616) gives for its digest and the upload SDK.
 * A video is named by its path and type; a paused one keeps its place, and nothing is uploaded while
 * the overlay service is closed.
 */
public class FileUploader {

    /**
     * Guarded by this object's monitor. A task leaves the queue when the worker takes it, so a
     * running upload can no longer be found by path and type.
     */
    private final List<Task> queue = new ArrayList<Task>();
    /**
     * Copy-on-write, so finished can iterate while registerShareCallback adds a callback or a dead
     * one is removed.
     */
    private final List<FileShareCallback> callbacks = new CopyOnWriteArrayList<FileShareCallback>();
    private boolean danmuServiceClosed = false;

    private static class Task {
        final UserVideo video;
        boolean paused;

        Task(UserVideo video) {
            this.video = video;
        }
    }

    private FileUploader() {
        // The loop ends only when next() is interrupted; as a daemon thread it does not keep the
        // process alive.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    UserVideo video;
                    try {
                        video = next();
                    } catch (InterruptedException e) {
                        return;
                    }
                    finished(video, upload(video));
                }
            }
        }, "FileUploader");
        worker.setDaemon(true);
        worker.start();
    }

    public static FileUploader create(Context context) {
        // Each call builds a separate queue with its own worker thread.
        return new FileUploader();
    }

    public synchronized void addUploadTask(UserVideo video) {
        // A duplicate of a queued path and type is ignored; a video that is already uploading can
        // be queued again.
        if (video != null && find(video.path, video.type) == null) {
            queue.add(new Task(video));
            notifyAll();
        }
    }

    public void registerShareCallback(FileShareCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    /** Pauses the queued video, or lets a paused one go on. */
    public synchronized void pauseUpload(String path, int type) {
        Task task = find(path, type);
        if (task != null) {
            // A toggle: calling it twice leaves the task as it was.
            task.paused = !task.paused;
            notifyAll();
        }
    }

    /** Lets a paused video go on. */
    public synchronized void startUpload(String path, int type) {
        Task task = find(path, type);
        if (task != null) {
            task.paused = false;
            notifyAll();
        }
    }

    public synchronized void cancelUpload(String path, int type) {
        // For an unknown video find returns null, and removing null from the list changes nothing.
        queue.remove(find(path, type));
    }

    public synchronized void setDanmuServiceClosed(boolean closed) {
        danmuServiceClosed = closed;
        notifyAll();
    }

    private Task find(String path, int type) {
        for (Task task : queue) {
            if (task.video.type == type && task.video.path.equals(path)) {
                return task;
            }
        }
        return null;
    }

    /** Waits for the first queued video that is not paused while the overlay service is open. */
    private synchronized UserVideo next() throws InterruptedException {
        while (true) {
            if (!danmuServiceClosed) {
                for (Task task : queue) {
                    if (!task.paused) {
                        // Returning at once after the remove keeps the for-each from going on over
                        // a changed list.
                        queue.remove(task);
                        return task.video;
                    }
                }
            }
            // Releases the lock until a notifyAll from addUploadTask, the pause and start calls or
            // setDanmuServiceClosed, then scans the queue again.
            wait();
        }
    }

    private boolean upload(UserVideo video) {
        File file = new File(video.path);
        if (!file.isFile()) {
            return false;
        }
        Common.FileInfo info = Common.FileInfo.newBuilder().setVersion(0).setDigest(FileDigest.compute(file))
                .setType(Common.FileType.FT_None).setSize((int) file.length()).build();
        // One request carrying one FileInfo; the first result of the reply tells whether the bytes
        // are needed.
        byte[] sendData = MessageFactory.buildMessage(1616, UploadPacket.newBuilder().setVersion(0).setType(1).setSeq(0)
                .setUploadRequest(UploadRequest.newBuilder().addFiles(info)).build().toByteString()).toByteArray();
        byte[] data = HttpHelper.post(UrlConfig.chatUrl, sendData);
        if (data == null) {
            return false;
        }
        try {
            Common.Response envelope = Common.Response.parseFrom(data);
            UploadPacket response = UploadPacket.parseFrom(envelope.getData());
            // The outer and inner results must both be 0 and at least one file result must be
            // present, or the upload counts as failed.
            if (envelope.getResult() != 0 || response.getResult() != 0 || response.getUploadResult().getResultsCount() == 0) {
                return false;
            }
            UploadResult result = response.getUploadResult().getResults(0);
            if (result.getStatus() == 1) {
                // the server has these bytes already
                return true;
            }
            // A one-element array, because the anonymous callback can only capture final locals;
            // the method returns whatever the callback stored there by the time the call returned.
            final boolean[] sent = new boolean[1];
            new com.g.a.c.h().a(video.path, result.getKey(), result.getToken(), new com.g.a.c.f() {
                @Override
                public void a(String key, com.g.a.b.k info, org.json.JSONObject response) {
                    sent[0] = info != null && info.c();
                }
            }, null);
            return sent[0];
        } catch (InvalidProtocolBufferException e) {
            return false;
        }
    }

    private void finished(UserVideo video, boolean success) {
        Logger.d("FileUploader", video + (success ? " uploaded" : " failed"));
        for (FileShareCallback callback : callbacks) {
            try {
                callback.onUploadFinished(video.path, video.type, success);
            } catch (RemoteException e) {
                // A RemoteException drops that callback; the copy-on-write list keeps the current
                // loop on its snapshot.
                callbacks.remove(callback);
            }
        }
    }
}
