package com.loopme.b;

import android.content.Context;

/**
 * Stand-in (see com.loopme.x): AdvIdFetcher, which reads the device's advertising id from Google
 * Play services. There are none here, so it completes with no id, as the SDK does without them.
 */
public class b_2 implements Runnable {

    /** onComplete(advertising id) */
    public interface a_2 {
        void a(String advId);
    }

    private final a_2 listener;

    public b_2(Context context, a_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a("");
    }
}
