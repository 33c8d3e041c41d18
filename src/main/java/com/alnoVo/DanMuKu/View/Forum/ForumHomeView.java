/*
 * Builds the forum home page: three buttons that open pages 1204, 1205 and 1802 without data, and
 * a board line filled in by ForumRequest.queryBoard for boardId(). The query's callbacks are
 * posted to a main-looper Handler before they touch any view. boardId reads the last topic from
 * DanMuKuService.state; the topic list and new-post pages call it too, so all of them target the
 * same board.
 */
package com.alnoVo.DanMuKu.View.Forum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanMuKuService;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.BaseActionBarView;
import com.alnoVo.DanMuKu.forum.ForumRequest;
import com.alnoVo.net.http.ResultListener;
import com.protocol.bbs.Protocol;

/**
 * Page 1201: the forum of the game's zone: its board, and the way to its topics (1204), a new post
 * (1205) and the user's favourites (1802).
 */
public class ForumHomeView extends BaseActionBarView {

    public ForumHomeView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_forum));
        setupActionBar();
        setContentLayout(R.layout.forum_home_view);
        link(R.id.forum_topics, 1204);
        link(R.id.forum_new_post, 1205);
        link(R.id.forum_favorites, 1802);
        final TextView board = (TextView) findViewById(R.id.forum_board);
        // Callback work is posted through this handler so the board TextView is only touched on
        // the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        ForumRequest.queryBoard(boardId(), new ResultListener() {
            public void onStart() {
            }

            public void onProgress(final int status, final Object obj) {
                handler.post(new Runnable() {
                    public void run() {
                        // Only status 0 fills the line; any other status is ignored and the line
                        // keeps the text from its layout.
                        if (status == 0) {
                            Protocol.Board found = (Protocol.Board) obj;
                            // The forum_board string is formatted with the board's name and its
                            // post count.
                            board.setText(getContext().getString(R.string.forum_board, found.getName(), found.getPostCount()));
                        }
                    }
                });
            }

            public void onError(int errorCode, Object obj) {
                // Only code 1002 is acted on, by opening the login-expired dialog on the main
                // thread; every other error is dropped without notice.
                if (errorCode == 1002) {
                    handler.post(DanmuViewManager::showLoginExpiredDialog);
                }
            }
        });
    }

    private void link(int buttonId, final int page) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DanmuViewManager.showPageWithoutData(page);
            }
        });
    }

    /** The board of the game's zone: its topic's id; 0 before the zone has opened. */
    public static int boardId() {
        // The shared state is read on every call and never cached, so the next request after a
        // zone change uses the new topic.
        Protocol.Topic topic = DanMuKuService.state.lastTopic;
        return topic == null ? 0 : topic.getId();
    }
}
