/*
 * Builds the post page from a ChatMessage: the post text, a list of its replies turned into rows
 * by ForumRepliesView.row, and three buttons. Comments opens page 1203 with message.post. Praise
 * and favourite send ForumRequest calls for the post's beid and report the result through a
 * listener built by toast. Every action checks both message and message.post for null, so a
 * message without a post shows its text but its buttons do nothing, and a null message leaves an
 * empty page.
 */
package com.alnoVo.DanMuKu.View.Forum;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanMuModels;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.BaseActionBarView;
import com.alnoVo.DanMuKu.View.user.AccountResultListener;
import com.alnoVo.DanMuKu.forum.ForumRequest;
import com.alnoVo.net.http.ResultListener;
import com.protocol.bbs.Protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 1202: a post (ChatMessage.content) with the replies it is shown with (messages), the way
 * to all its comments (1203), and praise and favourite for it.
 */
public class ForumCollectedView extends BaseActionBarView {

    public ForumCollectedView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_post));
        setupActionBar();
        setContentLayout(R.layout.forum_thread_view);
        // data may be null; every use of message below checks for that.
        final DanMuModels.ChatMessage message = (DanMuModels.ChatMessage) data;
        List<String> rows = new ArrayList<String>();
        if (message != null) {
            ((TextView) findViewById(R.id.forum_thread_post)).setText(message.content);
            if (message.messages != null) {
                // Each reply is cast to Protocol.Score, so messages must hold only Scores; any
                // other element throws ClassCastException while the page is built.
                for (Object reply : message.messages) {
                    rows.add(ForumRepliesView.row(context, (Protocol.Score) reply));
                }
            }
        }
        ((ListView) findViewById(R.id.forum_thread_replies)).setAdapter(new ArrayAdapter<String>(context, R.layout.float_list_item, rows));
        findViewById(R.id.forum_thread_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message != null && message.post != null) {
                    DanmuViewManager.showPage(1203, message.post);
                }
            }
        });
        findViewById(R.id.forum_thread_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message != null && message.post != null) {
                    ForumRequest.setPraise(1, message.post.getBeid(), true, toast(R.string.forum_praised));
                }
            }
        });
        findViewById(R.id.forum_thread_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message != null && message.post != null) {
                    ForumRequest.setFavorite(1, message.post.getBeid(), true, toast(R.string.forum_favorited));
                }
            }
        });
    }

    /** Toasts done when the server took it, else its code; a refused session opens the login-expired dialog. */
    private ResultListener toast(final int done) {
        // Each tap builds its own listener around the string id it is given, so praise and
        // favourite share this code but toast different texts; onFailure formats forum_failed with
        // the numeric code.
        return new AccountResultListener(context) {
            @Override
            public void onSuccess(Object obj) {
                showToast(done);
            }

            @Override
            public void onFailure(int code) {
                Toast.makeText(context, context.getString(R.string.forum_failed, code), Toast.LENGTH_SHORT).show();
            }
        };
    }
}
