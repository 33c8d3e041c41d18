/*
 * One process-wide instance owns a single-thread executor. execute, submit and addRequest all
 * queue tasks the same way, so tasks run in order, and a slow one delays every task after it.
 */
package com.alnoVo.DanMuKu.chat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's background tasks and requests one after another on one worker thread.
 */
public class RequestDispatcher {

    private static final RequestDispatcher INSTANCE = new RequestDispatcher();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void submit(Runnable task) {
        executor.execute(task);
    }

    public void addRequest(Runnable request) {
        executor.execute(request);
    }
}
