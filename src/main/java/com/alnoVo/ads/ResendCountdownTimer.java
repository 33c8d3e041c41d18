/*
 * Counts down for the given number of milliseconds and, when the time is up, hands the stored
 * string to the stored callback.
 */
package com.alnoVo.ads;

import android.os.CountDownTimer;

public class ResendCountdownTimer extends CountDownTimer {
    private CountdownCallback listener;
    private String value;

    public ResendCountdownTimer(long duration, CountdownCallback listener, String value) {
        // Ticks come every 60000 ms, but onTick is empty, so only onFinish has any effect.
        super(duration, 60 * 1000);
        this.listener = listener;
        this.value = value;
    }

    public interface CountdownCallback {
        void onCountdownFinished(String value);
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        listener.onCountdownFinished(value);
    }
}
