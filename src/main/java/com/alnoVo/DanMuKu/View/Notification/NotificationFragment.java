/*
 * Runs one notification tab: it builds its view once, picks the notifier for its kind, and turns
 * result codes from that notifier into adapter updates or LoadingStateView states. Tapping a row
 * marks it read both locally and through the notifier. For rows that are not system notices it
 * then loads the post (code 5), then its reply (codes 9 to 11), and opens the post page.
 * selectedItem and pendingComment carry the tapped row between those two requests, so a second tap
 * before the first finishes replaces them.
 */
package com.alnoVo.DanMuKu.View.Notification;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.protocol.bbs.Protocol;
import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.Main.DanMuModels.ChatMessage;
import com.alnoVo.DanMuKu.Tool.NoticeBadgeManager;
import com.alnoVo.DanMuKu.View.container.FloatContainerView;
import com.alnoVo.DanMuKu.notice.DanMuNotice;
import com.alnoVo.Utils.AppUtils;
import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.View.xxApplication;
import com.alnoVo.Widget.ExListView.ExListView;
import com.garrofen.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification page of one kind: 1 comments (CommentNotifier), 2 praise (LikeNotifier), 3 system
 * notices (NoticeNotifier). It handles the result codes in MessageHandler.
 */
public class NotificationFragment implements PageProvider, ExListView.XListViewListener {
    private View rootView;
    private NotificationAdapter adapter;
    
    private Handler handler;
    
    private CommentNotifier notifier;
    
    private ExListView listView;
    private LoadingStateView stateView;
    
    private FloatContainerView host;
    /**
     * Any kind other than 2 or 3 gets a CommentNotifier.
     */
    private int kind;
    
    /** 是否已经被加载过了 */
    private boolean loaded = false;
    
    private DanMuNotice selectedItem; // 当前选择的子项
    /**
     * Set on code 5 and read by showReply, so the reply page always shows the last post that
     * loaded.
     */
    private Protocol.Post pendingComment; // 暂存选择的评论
    
    public NotificationFragment(FloatContainerView host, int kind) {
        this.host = host;
        this.kind = kind;
    }
    
    @Override
    public View createView(ViewGroup container) {
        // The view is inflated and wired once; later calls return the same view without running
        // init again.
        if (rootView == null) {
            rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_notification_layout, container, false);
            init();
        }
        return rootView;
    }

    private void init() {
        bindViews();
        
        adapter = new NotificationAdapter();
        listView.setAdapter(adapter);
        
        // Results from the notifier's callbacks reach MessageHandler through this handler.
        handler = new Handler(new MessageHandler());
        
        notifier = kind == 2 ? new LikeNotifier(handler) : kind == 3 ? new NoticeNotifier(handler) : new CommentNotifier(handler);
    }
    
    @Override
    public void refresh() {
        // Only the first refresh loads; it creates the view with the host as container if needed.
        // Later loads come from pull-to-refresh, retry or loadMore.
        if(!loaded) {
            loaded = true;
            if(rootView == null) {
                createView(host);
            }
            reload();
        }
    }
    
    @Override
    public void loadMore() {
        // Before the view exists this does nothing. Otherwise it hides the login link, shows the
        // spinner and reloads the first page through reload, not notifier.loadMore.
        if (rootView != null) {
            stateView.hideLoginHint();
            stateView.showLoading();
            reload();
        }
    }
    
    private void bindViews() {
        stateView = (LoadingStateView) rootView.findViewById(R.id.notification_loading_state_view);
        listView = (ExListView) rootView.findViewById(R.id.notification_list);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DanMuNotice item = (DanMuNotice) parent.getAdapter().getItem(position);
                // The row is marked read and redrawn before the request goes out, so the tint
                // clears at once.
                if (!item.isRead()) {
                    item.setRead(true);
                    adapter.notifyDataSetChanged();
                    notifier.markRead(item.getMessageId());
                }
                // a system notice has no post to open
                if (item.getType() == 3) {
                    return;
                }
                // Stored so requestReplies can use the row's ids after the post arrives.
                selectedItem = item;
                requestDetail(item.getUserLevel(), item.getPostId());
                AppUtils.recordNotificationClick(xxApplication.appContext);
            }
        });
        
        stateView.setReloadListener(new LoadingStateView.ReloadListener() {
            @Override
            public void onRetry() {
                reload();
            }
            
            @Override
            public void onLoginClick() {
                // Opens page 1801, passing whether a last user name is stored.
                DanmuViewManager.showPage(1801, !TextUtils.isEmpty(LoginDataUtility.getLastUserName()));
            }
        });
        
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onLoadMore() {
        // With an empty list the cursor is -1.
        long lastId = adapter.getLastId();
        notifier.loadMore(lastId);
    }
    
    private void reload() {
        // The spinner appears only over an empty list; with rows present the pull-to-refresh
        // header shows progress instead.
        if (adapter.isEmpty()) {
            stateView.showLoading();
        }
        notifier.loadLatest();
    }
    
    private void hideLoading() {
        if (stateView.isStateShowing()) {
            stateView.hideState();
        }
        listView.stopRefresh();
        listView.updateRefreshTime();
    }
    
    private void requestDetail(int userLevel, int postId) {
        stateView.showLoading();
        notifier.loadDetail(userLevel, postId);
    }
    
    class MessageHandler implements Handler.Callback {


        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 加载提醒
                    hideLoading();
                    List items = (List)msg.obj;
                    if (items.size() > 0) {
                        stateView.hideState();
                        adapter.setItems(items);
                        // 20 is treated as a full page: 15 items turn paging off, and 20 or more
                        // keep it on.
                        if (items.size() < 20) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                    } else {
                        stateView.showError(R.string.no_message);
                    }
                    // The badge is cleared even when the list comes back empty.
                    NoticeBadgeManager.clearBadge(4);
                    break;
                case 2:
                    // 加载提醒失败
                    hideLoading();
                    // The error code arrives boxed as an Integer from the notifier's
                    // sendMessage(2, errorCode).
                    int error = (Integer)msg.obj;
                    // 1001 leads to the login hint or the expired-login dialog. When offline, a
                    // toast appears, plus the retry hint only over an empty list. Any other
                    // failure shows the no-message hint, and only over an empty list.
                    if (error == 1001) {
                        showLoginHint();
                    } else if(!NetworkUtils.isNetworkAvailable(rootView.getContext())) {
                        host.showToast(R.string.chat_connect_error_notice);
                        if (adapter.getCount() == 0) {
                            stateView.showNoNetwork(R.string.chat_connect_error_hint);
                        }
                    } else if (adapter.getCount() == 0) {
                        stateView.showError(R.string.no_message);
                    }
                    break;
                case 3:
                    // 加载更多成功
                    listView.stopLoadMore();
                    List moreItems = (List)msg.obj;
                    // An empty page shows a toast, and any page under 20 items turns further
                    // paging off.
                    if (!moreItems.isEmpty()) {
                        adapter.addItems(moreItems);
                    } else {
                        host.showToast(R.string.no_more);
                    }
                    if (moreItems.size() < 20) {
                        stateView.hideState();
                        listView.setPullLoadEnable(false);
                    }
                    break;
                case 4:
                    // 加载更多失败
                    stateView.hideState();
                    listView.stopLoadMore();
                    error = (Integer)msg.obj;
                    if (error == 1001) {
                        showLoginHint();
                    } else if(!NetworkUtils.isNetworkAvailable(rootView.getContext())) {
                        host.showToast(R.string.chat_connect_error_notice);
                        stateView.hideState();
                    }
                    break;
                case 5:
                    // 加载评论详情
                    Protocol.Post comment = (Protocol.Post)msg.obj;
                    // Status 0 is treated as deleted, and the reply request is skipped.
                    if (comment.getStatus() == 0) {
                        // 已经被删除
                        stateView.hideState();
                        host.showToast(R.string.publish_error_post_deleted);
                    } else {
                        // Must be stored before requestReplies, since showReply reads it when code
                        // 9 or 10 arrives.
                        pendingComment = comment;
                        requestReplies();
                    }
                    break;
                case 6:
                    // 加载评论失败
                    stateView.hideState();
                    host.showToast(R.string.chat_connect_error_notice);
                    break;
                case 9:
                    stateView.hideState();
                    showReply((Protocol.Score)msg.obj);
                    break;
                case 10:
                    // 无回复
                    stateView.hideState();
                    showReply(null);
                    break;
                case 11:
                    // 评论已被删除
                    stateView.hideState();
                    host.showToast(R.string.comment_deleted);
                    break;
            }
            return true;
        }
    }
    
    private void showLoginHint() {
        // With no rows the login hint and link replace the list. With rows already shown they
        // stay, and the expired-login dialog opens instead.
        if (adapter.isEmpty()) {
            String hintText = host.getResources().getString(R.string.notification_login_hint);
            stateView.showError(hintText);
            stateView.showLoginHint();
        } else {
            stateView.hideState();
            listView.stopLoadMore();
            DanmuViewManager.showLoginExpiredDialog();
        }
    }
    
    private void requestReplies() {
        // Reads the row stored at tap time, which still has to be set when code 5 arrives.
        notifier.loadReplies(selectedItem.getUserLevel(),  selectedItem.getPostId(), selectedItem.getReplyId());
    }
    
    private void showReply(Protocol.Score reply) {
        // Wraps the stored post, with the reply as its only message when one exists, pinned, and
        // opens it on page 1202. The post must already be set by code 5, or getContent fails.
        ChatMessage msg = new ChatMessage();
        msg.post = pendingComment;
        if (reply != null) {
            List chatMessages = new ArrayList();
            chatMessages.add(reply);
            msg.messages = chatMessages;
        } 
        msg.content = msg.post.getContent();
        msg.pinned = true;
        DanmuViewManager.showPage(1202, msg);
    }

}
