package com.alnoVo.DanMuKu.View.Chat;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;

/**
 * Draws one to three dots that advance once a second while started.
 */
public class TypingIndicatorDrawable extends Drawable {
    private int activeDots = 1;
    private int centerY;
    private Handler handler;
    private Paint paint;
    private int radius = 5;
    private boolean running = false;
    private Runnable tickRunnable;

    public TypingIndicatorDrawable() {
        super();
        this.radius = 5;
        this.activeDots = 1;
        this.centerY = this.radius;
        this.running = false;
        this.tickRunnable = new TickRunnable();
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.WHITE);
        // The Handler is bound to the creating thread's Looper, so the drawable must be
        // constructed on a thread that has one.
        this.handler = new Handler();
    }

    @Override
    public void draw(Canvas canvas) {
        int i;
        for(i = 0; i < this.activeDots; ++i) {
            // Centres are 4 radii apart. With radius width/10, a 100px-wide bound gives centres at
            // 10, 50 and 90, and the last dot ends at the right edge.
            canvas.drawCircle(this.radius + this.radius * 4 * i, this.centerY, this.radius, this.paint);
        }
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        this.radius = bounds.width() / 10;
        this.centerY = bounds.height() / 2;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    public void start() {
        this.running = true;
        // Removing first keeps repeated start calls from running two tick chains.
        this.handler.removeCallbacks(this.tickRunnable);
        this.handler.postDelayed(this.tickRunnable, 1000);
    }

    public void stop() {
        this.running = false;
        this.handler.removeCallbacks(this.tickRunnable);
    }

    class TickRunnable  implements Runnable {
        TickRunnable() {
            super();
        }

        @Override
        public void run() {
            // Cycles the dot count 1, 2, 3, then back to 1.
            TypingIndicatorDrawable.this.activeDots = TypingIndicatorDrawable.this.activeDots % 3 + 1;
            TypingIndicatorDrawable.this.invalidateSelf();
            // The tick reposts only while running, so stop ends the chain.
            if(TypingIndicatorDrawable.this.running) {
                TypingIndicatorDrawable.this.handler.postDelayed(this, 1000);
            }
        }
    }
}
