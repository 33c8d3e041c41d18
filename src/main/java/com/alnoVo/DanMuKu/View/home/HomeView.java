package com.alnoVo.DanMuKu.View.home;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.BaseFloatView;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;

/**
 * Page 1000: the bubble over the game, in a window of its own that leaves the game its input. A
 * tap opens the panel, 1001.
 */
public class HomeView extends BaseFloatView {

    public HomeView(Context context, Object data) {
        super(context, data);
    }

    @Override
    public void initView() {
        windowParams = newWindowParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_logo);
        addView(icon);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DanmuViewManager.showPageWithoutData(1001);
            }
        });
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}
