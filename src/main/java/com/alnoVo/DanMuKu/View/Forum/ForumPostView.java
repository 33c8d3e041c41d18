/*
 * Builds the new-post page: a text box and a send button. For non-empty text the button shows
 * loading and runs a SendPostTask through RequestDispatcher. The callbacks post to a main-looper
 * handler: success hides loading and goes back, while failure hides loading and toasts the status
 * code through ForumTopicListView.showFailure.
 */
package com.alnoVo.DanMuKu.View.Forum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.BaseActionBarView;
import com.alnoVo.DanMuKu.bbs.SendPostTask;
import com.alnoVo.DanMuKu.chat.RequestDispatcher;
import com.alnoVo.DanMuKu.forum.ListCursor;
import com.alnoVo.DanMuKu.request.Callback;
import com.proto.message.Protocol;

/**
 * Page 1205: a new post to the zone's board (SendPostTask); once it is sent the page goes back.
 */
public class ForumPostView extends BaseActionBarView {

    public ForumPostView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_new_post));
        setupActionBar();
        // SOFT_INPUT_ADJUST_RESIZE makes the window shrink when the soft keyboard opens, so the
        // input and the send button stay visible.
        windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        setContentLayout(R.layout.forum_post_view);
        final EditText input = (EditText) findViewById(R.id.forum_post_input);
        final Handler handler = new Handler(Looper.getMainLooper());
        findViewById(R.id.forum_post_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                // Empty text sends nothing and shows no loading; text of spaces only is not empty,
                // so it is still sent.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // Loading stays up until one of the callbacks hides it; there is no timeout here.
                showLoading();
                // The post is sent as new to the board from ForumHomeView.boardId, which is 0 when
                // no zone has opened.
                RequestDispatcher.getInstance().execute(new SendPostTask(Protocol.EditType.XXBBSEditType_New, 0, 0,
                        ForumHomeView.boardId(), 0, text, null, null, new Callback() {
                    @Override
                    public void onSuccess(Object post) {
                        handler.post(new Runnable() {
                            public void run() {
                                hideLoading();
                                DanmuViewManager.goBack();
                            }
                        });
                    }

                    @Override
                    public void onFailure(ListCursor status) {
                        handler.post(new Runnable() {
                            public void run() {
                                hideLoading();
                            }
                        });
                        // showFailure posts its toast itself, so it is called straight from the
                        // callback thread.
                        ForumTopicListView.showFailure(getContext(), handler, status);
                    }
                }));
            }
        });
    }
}
