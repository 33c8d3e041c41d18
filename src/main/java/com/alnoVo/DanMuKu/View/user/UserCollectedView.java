/*
 * Requests the favourites on each showing through the single-threaded RequestDispatcher. Each
 * returned post is then formatted with ForumTopicListView.row into the adapter's list on the main
 * thread. Failures go to ForumTopicListView.showFailure, together with the same main-looper
 * handler.
 */
package com.alnoVo.DanMuKu.View.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;
import com.alnoVo.DanMuKu.View.Forum.ForumTopicListView;
import com.alnoVo.DanMuKu.bbs.FavoriteListTask;
import com.alnoVo.DanMuKu.chat.RequestDispatcher;
import com.alnoVo.DanMuKu.forum.ListCursor;
import com.alnoVo.DanMuKu.request.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 1802: the signed-in user's favourite posts, of every board (FavoriteListTask).
 */
public class UserCollectedView extends BaseActionBarView {
    private List<String> rows;
    private ArrayAdapter<String> adapter;
    /**
     * Bound to the main looper, so the list and the adapter change only on the UI thread, whatever
     * thread the task's callback runs on.
     */
    private Handler handler;

    public UserCollectedView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_favorites));
        setupActionBar();
        rows = new ArrayList<String>();
        adapter = new ArrayAdapter<String>(context, R.layout.float_list_item, rows);
        handler = new Handler(Looper.getMainLooper());
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        setContentWidget(list);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Every showing sends a new request, and each answer that arrives replaces the rows, a
        // late one included.
        RequestDispatcher.getInstance().execute(new FavoriteListTask(0, 0, 1, 20, new Callback() {
            @Override
            public void onSuccess(final Object result) {
                handler.post(new Runnable() {
                    public void run() {
                        // The rows are replaced, not appended, so repeated showings do not
                        // duplicate posts; an empty result leaves the list empty.
                        rows.clear();
                        // The result must be a FavoriteListResult whose items are Protocol.Post
                        // objects, or these casts throw.
                        for (Object post : ((FavoriteListTask.FavoriteListResult) result).getItems()) {
                            rows.add(ForumTopicListView.row(getContext(), (com.proto.message.Protocol.Post) post));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(ListCursor status) {
                ForumTopicListView.showFailure(getContext(), handler, status);
            }
        }));
    }
}
