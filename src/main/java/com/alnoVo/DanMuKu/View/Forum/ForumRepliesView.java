/*
 * Builds the comments page for the Protocol.Post given as data: a list of rows, an input line and
 * a send button on the chat message layout. Each onShow requests the first 50 comments through
 * ForumRequest.listComments, with a Listener carrying a new listing number. Sending calls
 * replyComment with a Listener numbered 0. Listener posts results to the main handler: a List
 * replaces all rows only when it belongs to the latest listing, while a single Score is appended
 * and starts a fresh listing.
 */
package com.alnoVo.DanMuKu.View.Forum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.BaseActionBarView;
import com.alnoVo.DanMuKu.forum.ForumRequest;
import com.alnoVo.net.http.ResultListener;
import com.protocol.bbs.Protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 1203: the comments of the post it is given, oldest first (ForumRequest.listComments), and a
 * line to add one (replyComment).
 */
public class ForumRepliesView extends BaseActionBarView {
    /**
     * rows backs the adapter; it is changed only inside runnables posted to the main handler, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<String> rows;
    private ArrayAdapter<String> adapter;
    private Handler handler;
    private int postId;
    /**
     * The number of the latest listing requested; a List result whose Listener carries a different
     * number is dropped.
     */
    private int listings;

    public ForumRepliesView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_replies));
        setupActionBar();
        windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        setContentLayout(R.layout.chat_message_view);
        // With no post given, postId is 0 and both listing and replying use that id.
        postId = data == null ? 0 : ((Protocol.Post) data).getBeid();
        rows = new ArrayList<String>();
        adapter = new ArrayAdapter<String>(context, R.layout.float_list_item, rows);
        handler = new Handler(Looper.getMainLooper());
        ((ListView) findViewById(R.id.chat_message_list)).setAdapter(adapter);
        final EditText input = (EditText) findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(input.getText())) {
                    // The reply's Listener is numbered 0; its result is expected as a single
                    // Score, and the listing-number check applies only to List results.
                    ForumRequest.replyComment(Protocol.EditType.XXBBSEditType_New, postId, postId, 0, 0,
                            input.getText().toString(), new Listener(0), null);
                    // The input is cleared as soon as the request is made, before any result
                    // arrives, so a failed send does not bring the text back.
                    input.setText("");
                }
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        // The first show asks for listing 1, and each later show or added comment raises the
        // number by one.
        ForumRequest.listComments(postId, 0, 1, 50, 0, false, new Listener(++listings));
    }

    /** Shows the comments of the latest listing, or adds the one sent and lists again. */
    private class Listener implements ResultListener {
        private final int listing;

        Listener(int listing) {
            this.listing = listing;
        }

        public void onStart() {
        }

        public void onProgress(final int status, final Object obj) {
            handler.post(new Runnable() {
                public void run() {
                    if (obj instanceof List) {
                        // For example, a show asks for listing 1, then a comment is sent and
                        // returned, which asks for listing 2; if listing 1's list then arrives, 1
                        // != 2, so it is dropped and the added comment stays.
                        if (listing != listings) {
                            return; // a listing asked for before a comment was added here
                        }
                        rows.clear();
                        for (Object score : (List) obj) {
                            rows.add(row(getContext(), (Protocol.Score) score));
                        }
                    } else if (obj != null) {
                        // The new comment is appended at the end, which matches oldest-first
                        // order, and the relisting then replaces all rows with the server's list.
                        rows.add(row(getContext(), (Protocol.Score) obj));
                        ForumRequest.listComments(postId, 0, 1, 50, 0, false, new Listener(++listings));
                    }
                    // A null result falls through to this call with the rows unchanged.
                    adapter.notifyDataSetChanged();
                }
            });
        }

        public void onError(int errorCode, Object obj) {
            if (errorCode == 1002) {
                // Only code 1002 is handled, by opening the login-expired dialog on the main
                // thread; other errors are dropped.
                handler.post(DanmuViewManager::showLoginExpiredDialog);
            }
        }
    }

    /** A comment as a list row: its author and text. */
    public static String row(Context context, Protocol.Score score) {
        // Formats forum_post_item with the author's nickname and the comment text.
        return context.getString(R.string.forum_post_item, score.getAuthor().getNickname(), score.getText());
    }
}
