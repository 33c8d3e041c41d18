/*
 * Builds the floating bubble in initView and links it to chat state only while the bubble is
 * shown. show creates a ChatStatusView that reports through the handler, and hide destroys it. The
 * handler's callback is the only place the unread dot changes, so every change happens on the
 * thread that ran initView. show must come before hide, because hide uses the ChatStatusView that
 * show created.
 */
package com.alnoVo.DanMuKu.View.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.BaseFloatView;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.Chat.ChatStatusView;

/**
 * Page 1000: the bubble over the game, in a window of its own that leaves the game its input. A
 * tap opens the panel, 1001. While it shows, a dot on it tells that chat messages are unread.
 */
public class HomeView extends BaseFloatView {
    /** initView runs before field initializers, so these have none */
    private ImageView unreadDot;
    private Handler handler;
    private ChatStatusView chatStatus;

    public HomeView(Context context, Object data) {
        super(context, data);
    }

    @Override
    public void initView() {
        // Not focusable, so keys stay with the game; not touch-modal, so touches outside the
        // bubble reach the game; laid out in whole-screen coordinates.
        windowParams = newWindowParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_logo);
        addView(icon);
        unreadDot = new ImageView(context);
        unreadDot.setImageResource(R.drawable.chat_unread_dot);
        unreadDot.setVisibility(View.GONE);
        // over the icon's top left corner
        addView(unreadDot);
        // 7: unread messages, 8: none
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Any value other than 7 hides the dot, not only 8.
                unreadDot.setVisibility(msg.what == 7 ? View.VISIBLE : View.GONE);
                return true;
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DanmuViewManager.showPageWithoutData(1001);
            }
        });
    }

    @Override
    public void show() {
        // A new ChatStatusView is made on each showing, so one that hide has destroyed is never
        // reused.
        chatStatus = new ChatStatusView(handler);
        chatStatus.checkAndRegister();
    }

    @Override
    public void hide() {
        chatStatus.destroy();
    }
}
