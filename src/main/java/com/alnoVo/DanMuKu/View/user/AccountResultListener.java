/*
 * Sends all three ResultListener callbacks through post, which chooses the outcome on the main
 * looper. Subclasses therefore only write onSuccess, and may override onFailure.
 */
package com.alnoVo.DanMuKu.View.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.net.http.ResultListener;

/**
 * The ResultListener of the account pages. It hands each answer of AccountApi to the main thread:
 * result 0 to onSuccess, a session the server refused (1002) to the login-expired dialog, and any
 * other failure to a toast (no answer at all comes as onStart).
 */
public abstract class AccountResultListener implements ResultListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    public AccountResultListener(Context context) {
        this.context = context;
    }

    /** On the main thread: the request succeeded with this reply. */
    public abstract void onSuccess(Object obj);

    /** On the main thread: the request failed with this code (-1: no answer). */
    public void onFailure(int code) {
        // Example: code 3, with five strings in account_errors, shows errors[3]. Code 0 or 7 shows
        // account_failed with the number, and -1 shows the no-network text. Index 0 of the array
        // is never shown.
        String[] errors = context.getResources().getStringArray(R.array.account_errors);
        String text = code == -1 ? context.getString(R.string.account_no_network)
                : code > 0 && code < errors.length ? errors[code] : context.getString(R.string.account_failed, code);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        // onStart carries no code, so -1 is posted, and it ends in onFailure.
        post(-1, null);
    }

    @Override
    public void onProgress(int status, Object obj) {
        post(status, obj);
    }

    @Override
    public void onError(int errorCode, Object obj) {
        post(errorCode, obj);
    }

    private void post(final int code, final Object obj) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 0 means success and 1002 a refused session. For 1002 the expired-login dialog
                // takes the place of onFailure, so an overridden onFailure never receives it.
                if (code == 0) {
                    onSuccess(obj);
                } else if (code == 1002) {
                    DanmuViewManager.showLoginExpiredDialog();
                } else {
                    onFailure(code);
                }
            }
        });
    }
}
