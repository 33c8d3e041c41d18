package com.loopme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Stand-in (see x): LoopMeBanner. A load answers on the main thread without fetching anything,
 * and the loaded banner shows in the view group of its MinimizedMode.
 */
public class w {

    /** The listener: a load succeeded, a load failed, shown, hidden, clicked, left the app, video ended, expired. */
    public interface a_2 {
        void a(w banner);

        void a(w banner, x error);

        void b(w banner);

        void c(w banner);

        void d(w banner);

        void e(w banner);

        void f(w banner);

        void g(w banner);
    }

    private final Context context;
    private final String appKey;
    private a_2 listener;
    private z mode;
    private TextView view;

    private w(String appKey, Context context) {
        this.appKey = appKey;
        this.context = context;
    }

    /** getInstance */
    public static w a(String appKey, Context context) {
        return new w(appKey, context);
    }

    /** setMinimizedMode */
    public void a(z mode) {
        this.mode = mode;
    }

    /** setDebugMode */
    public void b(boolean debug) {
    }

    /** setListener */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** load: a tap on the shown banner reports a click */
    public void c() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            // No load here fails, so a(banner, error) never fires, unlike the SDK, whose banner
            // loads can fail.
            listener.a(this);
            if (mode != null && mode.root != null) {
                final a_2 shown = listener;
                view = new TextView(context);
                view.setText("Ad " + appKey);
                view.setOnClickListener(v -> shown.d(this));
                mode.root.addView(view);
                shown.b(this);
            }
        });
    }

    /** dismiss: the banner leaves its view group */
    public void g() {
        if (view != null && view.getParent() != null) {
            mode.root.removeView(view);
            if (listener != null) {
                listener.c(this);
            }
        }
    }

    /** removeListener */
    public void B() {
        listener = null;
    }

    /** destroy */
    public void d() {
        listener = null;
    }
}
