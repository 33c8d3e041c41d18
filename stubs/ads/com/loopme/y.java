package com.loopme;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Stand-in (see x): LoopMeInterstitial, a full-screen ad. A load answers on the main thread
 * without fetching anything; the ad shows as a window over the screen.
 */
public class y {

    /** The listener: a load succeeded, a load failed, shown, hidden, clicked, left the app, expired, video ended. */
    public interface a_2 {
        void a(y ad);

        void a(y ad, x error);

        void b(y ad);

        void c(y ad);

        void d(y ad);

        void e(y ad);

        void f(y ad);

        void g(y ad);
    }

    private final Context context;
    private final String appKey;
    private a_2 listener;
    private boolean ready;

    private y(String appKey, Context context) {
        this.appKey = appKey;
        this.context = context;
    }

    /** getInstance */
    public static y a(String appKey, Context context) {
        return new y(appKey, context);
    }

    /** setListener */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** setDebugMode */
    public void b(boolean debug) {
    }

    /** load */
    public void c() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // No load here fails, so a(ad, error) never fires, unlike the SDK, whose interstitial
            // loads can fail.
            if (listener != null) {
                ready = true;
                listener.a(this);
            }
        });
    }

    /** isReady */
    public boolean a() {
        return ready;
    }

    /** show: a tap on the ad reports a click, closing the window reports it hidden */
    public void z() {
        if (!ready) {
            return;
        }
        ready = false;
        final a_2 shown = listener;
        TextView view = new TextView(context);
        view.setText("Ad " + appKey);
        view.setOnClickListener(v -> shown.d(this));
        Dialog dialog = new Dialog(context);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> shown.c(this));
        dialog.show();
        shown.b(this);
    }

    /** destroy */
    public void d() {
        listener = null;
        ready = false;
    }
}
