/*
 * Base class for overlay pages: a RelativeLayout that keeps its context and optional data, puts a
 * click handler on itself, then calls the subclass's initView from the constructor. Because
 * initView runs inside this constructor, subclass fields with initializers are not yet set when it
 * runs. A click that lands on the view itself, not on a child that consumes it, is reported and
 * then navigates through DanmuViewManager according to clickBlankType. Subclasses supply show and
 * hide; onShown, onHidden and onDismiss are empty hooks to override.
 */
package com.alnoVo.DanMuKu.Main;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.garrofen.utils.report.ClickReporter;

public abstract class BaseFloatView extends RelativeLayout {
    protected Context context;
    public WindowManager.LayoutParams windowParams;
    public Object data;
    public boolean initialized = false;
    public boolean paused = false;
    public boolean hidden = false;
    public boolean retained = false;
    public Animation.AnimationListener outAnimationListener;
    public Animation.AnimationListener inAnimationListener;
    /**
     * Default 2 makes a blank click return to page 1000, the HomeView that ViewFactory builds.
     */
    public int clickBlankType = 2;

    public BaseFloatView(Context context) {
        super(context);
        this.context = context;
        // Runs before initView; initialized is still false at this point, so the blank-click
        // listener is set unless a subclass overrides this method.
        this.setupClickListener();
        this.initView();
    }

    public BaseFloatView(Context context, Object data) {
        super(context);
        this.context = context;
        this.data = data;
        this.setupClickListener();
        this.initView();
    }

    public abstract void initView();

    /**
     * Window parameters of an overlay page: over other apps, translucent, at the top left. Each
     * page sets windowParams in initView, before DanmuViewManager adds it.
     */
    @SuppressWarnings("deprecation")
    protected static WindowManager.LayoutParams newWindowParams(int width, int height, int flags) {
        // API 26 and later need TYPE_APPLICATION_OVERLAY for overlays, and older releases use
        // TYPE_PHONE; the flags pass through unchanged.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE, flags, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    protected void setupClickListener() {
        if (!this.initialized) {
            this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBlankClicked();
                }
            });
        }
    }

    public void onShown() {
    }

    public void onHidden() {
    }

    // Type 1 goes back, 2 and 3 return to views 1000 and 1001, 6 only reports the click.
    protected void onBlankClicked() {
        // The report comes first, so every blank click is reported, even for types such as 4 or 5
        // that match no case and do nothing else.
        ClickReporter.report(this.context, this);
        switch (this.clickBlankType) {
            case 1:
                DanmuViewManager.goBack();
                break;
            case 2:
                DanmuViewManager.backToPage(1000);
                break;
            case 3:
                DanmuViewManager.backToPage(1001);
                break;
            case 6:
                break;

        }
    }

    public void setClickBlankType(int type) {
        this.clickBlankType = type;
    }

    public abstract void show();

    public abstract void hide();

    public void onDismiss() {
    }

    public void setOutAnimationListener(Animation.AnimationListener listener) {
        this.outAnimationListener = listener;
    }

    public void setInAnimationListener(Animation.AnimationListener listener) {
        this.inAnimationListener = listener;
    }

}
