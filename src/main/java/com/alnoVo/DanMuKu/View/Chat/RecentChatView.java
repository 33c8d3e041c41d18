package com.alnoVo.DanMuKu.View.Chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.BaseActionBarView;
import com.alnoVo.DanMuKu.chat.RequestDispatcher;
import com.alnoVo.DanMuKu.comment.fetch.LoadRecordsTask;
import com.alnoVo.DanMuKu.chat.storage.RecentContact;
import com.alnoVo.Widget.ExListView.ExListView;
import com.garrofen.utils.ImageLoader;
import com.garrofen.utils.NetworkUtils;
import com.garrofen.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Page listing recent contacts. The list is loaded once on creation and again on each retry.
 */
public class RecentChatView extends BaseActionBarView {

    static class RecentChatAdapter extends BaseAdapter {
        private List items = new ArrayList();

        RecentChatAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_recent_list_item, parent, false);
            }

            ImageView iconView = (ImageView) convertView.findViewById(R.id.chat_recent_item_icon);
            TextView nameView = (TextView) convertView.findViewById(R.id.chat_recent_item_name);
            RecentContact contact = (RecentContact) this.items.get(position);
            String iconUrl = contact.getIconUrl();
            // Contacts without an icon url get a fixed placeholder background instead of a network
            // image load, and lose the image and url of a row that showed another contact.
            if(TextUtils.isEmpty(iconUrl)) {
                iconView.setImageDrawable(null);
                iconView.setTag(null);
                iconView.setBackgroundResource(R.drawable.chat_unset_head_icon);
            }
            else {
                ImageLoader.getInstance().displayImage(iconUrl, iconView, R.drawable.chat_default_head_icon);
            }

            nameView.setText(contact.getName());
            return convertView;
        }

        /**
         * Items are copied into the adapter's own list, so later changes to newItems do not reach
         * the list view.
         */
        public void setItems(List newItems) {
            this.items.clear();
            this.items.addAll(newItems);
            this.notifyDataSetChanged();
        }
    }

    class RecentMessageHandler implements Handler.Callback {
        RecentMessageHandler() {
            super();
        }

        /**
         * what 1 carries the loaded contact list and what 2 comes from onEmpty. The loading view
         * is hidden for every message, including unknown codes.
         */
        @Override
        public boolean handleMessage(Message message) {
            RecentChatView.this.hideLoading();
            switch(message.what) {
                case 0x1: {
                    List contacts = (List)message.obj;
                    // An empty result shows the no-contact text instead of a blank list.
                    if(contacts.isEmpty()) {
                        RecentChatView.this.setNoDataText(RecentChatView.this.getResString(R.string.no_contract));
                        RecentChatView.this.showNoDataView();
                        return true;
                    }

                    RecentChatView.this.adapter.setItems(contacts);
                    break;
                }
                case 0x2: {
                    RecentChatView.this.setNoNetText(RecentChatView.this.getResString(R.string.chat_connect_error_hint));
                    RecentChatView.this.showNoNetView();
                    // The error view always shows. The toast is added only when the device has no
                    // network.
                    if(NetworkUtils.isNetworkAvailable(RecentChatView.this.getContext())) {
                        return true;
                    }

                    RecentChatView.this.showToast(R.string.chat_connect_error_notice);
                    break;
                }
            }

            return true;
        }
    }

    private RecentChatAdapter adapter;
    private Handler handler;
    private ExListView listView;

    public RecentChatView(Context context, Object obj) {
        super(context, obj);
        this.setActionBarTitle(this.getResString(R.string.recent_contract));
        this.setupActionBarExtras();
        this.setupActionBar();
        this.setContentLayout(R.layout.chat_recent_view);
        this.listView = (ExListView) this.findViewById(R.id.chat_recent_list_view);
        this.listView.setPullRefreshEnable(false);
        this.listView.setPullLoadEnable(false);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                // The list's adapter wraps the header, so position counts the header row. That row
                // yields a null item and is skipped.
                RecentContact contact = (RecentContact) adapterView.getAdapter().getItem(position);
                if (contact != null) {
                    DanmuViewManager.showPage(1102, contact);
                }
            }
        });
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // headerShown guards the animations, so each slide starts only once even though
            // onScroll fires many times per scroll.
            boolean headerShown = true;
            int lastFirstVisible = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The bar hides once the top row has moved past the row recorded when scrolling
                // last stopped and is beyond the first two rows. It shows again when the list
                // moves back or nears the top.
                if (firstVisibleItem > this.lastFirstVisible && firstVisibleItem > 1) {
                    Logger.debug("BaseMiddleView", "onScroll->" + firstVisibleItem + "/" + this.lastFirstVisible);
                    if (this.headerShown) {
                        this.headerShown = false;
                        RecentChatView.this.hideHeaderBar();
                    }
                } else if (firstVisibleItem <= this.lastFirstVisible || firstVisibleItem <= 1) {
                    if (!this.headerShown) {
                        this.headerShown = true;
                        RecentChatView.this.showHeaderBar();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The reference row is taken only when scrolling stops.
                if (scrollState == SCROLL_STATE_IDLE) {
                    this.lastFirstVisible = view.getFirstVisiblePosition();
                }
            }
        });
        View headerView = new View(this.context);
        // A 50dp non-selectable spacer at the top of the list. For example, a density of 3.0 gives
        // 150px.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (50.0f * DanmuViewManager.screenDensity)));
        this.listView.addHeaderView(headerView, null, false);
        this.contentLayout.setPadding(0, 0, 0, 0);
        this.adapter = new RecentChatAdapter();
        // The handler must exist before loadRecentContacts runs, because its callbacks post to
        // it.
        this.handler = new Handler(new RecentMessageHandler());
        // The header is added before setAdapter, which older ListView versions require.
        this.listView.setAdapter(this.adapter);
        this.loadRecentContacts();
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops results that arrive after destruction, so they do not update a destroyed view.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHide() {
        super.onHide();
        this.hidden = true;
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        DanmuViewManager.backToPage(1000);
    }

    @Override
    public void onRetry() {
        this.hideStateViews();
        this.loadRecentContacts();
    }

    private void showHeaderBar() {
        actionBar.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.slide_in_top));
    }

    private void hideHeaderBar() {
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.slide_out_top);
        // Keeps the action bar at its slid-out position after the animation ends.
        animation.setFillAfter(true);
        actionBar.startAnimation(animation);
    }

    private void loadRecentContacts() {
        this.showLoading();
        RequestDispatcher.getInstance().execute(new LoadRecordsTask(new LoadRecordsTask.LoadRecordsCallback() {

            @Override
            public void onLoaded(List list) {
                RecentChatView.this.handler.obtainMessage(1, list).sendToTarget();
            }

            @Override
            public void onEmpty() {
                RecentChatView.this.handler.obtainMessage(2).sendToTarget();
            }
        }));
    }
}
