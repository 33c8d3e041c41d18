/*
 * Builds the board's post list on an ExListView that has pull-to-refresh and load-more. onShow and
 * a pull call load(0), while load-more calls load(lastId). Both run a PostListTask of PAGE_SIZE
 * through RequestDispatcher and post the result to the main handler, where show replaces or
 * appends rows. rows and posts are parallel lists filled together, so a tapped position maps to
 * its Protocol.Post, which is repacked into a ChatMessage for page 1202. showFailure is shared
 * with the new-post page.
 */
package com.alnoVo.DanMuKu.View.Forum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanMuModels;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.BaseActionBarView;
import com.alnoVo.DanMuKu.bbs.PostListTask;
import com.alnoVo.DanMuKu.chat.RequestDispatcher;
import com.alnoVo.DanMuKu.forum.ListCursor;
import com.alnoVo.DanMuKu.request.Callback;
import com.alnoVo.Widget.ExListView.ExListView;
import com.proto.message.Protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 1204: the posts of the zone's board, newest first (PostListTask); each show loads the
 * newest, and the list's footer loads those after the last one shown. A tap opens the post, 1202.
 */
public class ForumTopicListView extends BaseActionBarView implements ExListView.XListViewListener {
    /**
     * A result of exactly this many posts enables load-more; fewer posts mean the end of the
     * board.
     */
    private static final int PAGE_SIZE = 20;

    private ExListView list;
    private List<String> rows;
    /**
     * posts is parallel to rows, so the post at an index is the one whose row shows at that index.
     */
    private List<Protocol.Post> posts;
    private ArrayAdapter<String> adapter;
    private Handler handler;
    /**
     * The id of the last post shown, used as the cursor for the next page; it is 0 until a page
     * arrives, and then load-more behaves like a refresh.
     */
    private int lastId;

    public ForumTopicListView(Context context, DanMuModels.ListData data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_topics));
        setupActionBar();
        rows = new ArrayList<String>();
        posts = new ArrayList<Protocol.Post>();
        adapter = new ArrayAdapter<String>(context, R.layout.float_list_item, rows);
        handler = new Handler(Looper.getMainLooper());
        list = new ExListView(context);
        list.setAdapter(adapter);
        list.setXListViewListener(this);
        list.setPullRefreshEnable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Protocol.Post post = posts.get(position);
                DanMuModels.ChatMessage message = new DanMuModels.ChatMessage();
                // The message.Protocol post is repacked as a bbs Protocol.Post whose beid is the
                // post id, so page 1202 comments on, praises and favourites that id.
                message.post = com.protocol.bbs.Protocol.Post.newBuilder().setBeid(post.getId()).setContent(post.getContent()).build();
                message.content = post.getContent();
                DanmuViewManager.showPage(1202, message);
            }
        });
        setContentWidget(list);
    }

    @Override
    public void onShow() {
        super.onShow();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        load(0);
    }

    @Override
    public void onLoadMore() {
        load(lastId);
    }

    private void load(final int cursor) {
        RequestDispatcher.getInstance().execute(new PostListTask(ForumHomeView.boardId(), cursor, PAGE_SIZE, new Callback() {
            @Override
            public void onSuccess(final Object items) {
                handler.post(new Runnable() {
                    public void run() {
                        // The cursor is captured so that show knows whether this result replaces
                        // the list or extends it.
                        show(cursor, (List) items);
                    }
                });
            }

            @Override
            public void onFailure(ListCursor status) {
                showFailure(getContext(), handler, status);
            }
        }));
    }

    private void show(int cursor, List items) {
        // Only a cursor-0 load, from onShow or a pull, clears both lists, which keeps them the
        // same length.
        if (cursor == 0) {
            rows.clear();
            posts.clear();
        }
        for (Object item : items) {
            rows.add(row(getContext(), (Protocol.Post) item));
            posts.add((Protocol.Post) item);
            // After the loop lastId holds the last item's id; an empty result leaves it unchanged.
            lastId = ((Protocol.Post) item).getId();
        }
        adapter.notifyDataSetChanged();
        list.stopRefresh();
        list.stopLoadMore();
        // For example, 20 posts keep load-more on, while 7 or 0 posts turn it off.
        list.setPullLoadEnable(items.size() == PAGE_SIZE);
    }

    /** A board post as a list row: its author and text. */
    public static String row(Context context, Protocol.Post post) {
        return context.getString(R.string.forum_post_item, post.getAuthor().getNickname(), post.getContent());
    }

    /** Toasts a failed board request's code on the main thread. */
    public static void showFailure(final Context context, Handler handler, final ListCursor status) {
        handler.post(new Runnable() {
            public void run() {
                // forum_load_failed is formatted with the status code.
                Toast.makeText(context, context.getString(R.string.forum_load_failed, status.getCode()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
