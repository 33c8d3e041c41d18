/*
 * Maps an integer page id to a floating page, passing the caller's data through, and every page is
 * built with the context held by DanmuViewManager. Ids fall in blocks that follow the view
 * packages: 1100s chat, 1200s forum, 1300s tools, 1700s screen recording, 1800s user pages. Page
 * 1001 is the one exception to building fresh: its PanelView is kept in a static field and handed
 * back on every later request. An id with no case yields null, so callers must check the result.
 */
package com.alnoVo.DanMuKu.Main;

import android.content.Context;
import android.view.View;

import com.alnoVo.DanMuKu.View.ArrayItemsSelectView;
import com.alnoVo.DanMuKu.View.Chat.ChatClearView;
import com.alnoVo.DanMuKu.View.Chat.ChatConversationView;
import com.alnoVo.DanMuKu.View.Chat.ChatCustomizeView;
import com.alnoVo.DanMuKu.View.Chat.ChatImageView;
import com.alnoVo.DanMuKu.View.Chat.DiscoveryChatView;
import com.alnoVo.DanMuKu.View.Chat.FavoriteChatView;
import com.alnoVo.DanMuKu.View.Chat.RecentChatView;
import com.alnoVo.DanMuKu.View.ContentWrapperView;
import com.alnoVo.DanMuKu.View.DialogView;
import com.alnoVo.DanMuKu.View.Forum.ForumCollectedView;
import com.alnoVo.DanMuKu.View.Forum.ForumHomeView;
import com.alnoVo.DanMuKu.View.Forum.ForumPageView;
import com.alnoVo.DanMuKu.View.Forum.ForumPostView;
import com.alnoVo.DanMuKu.View.Forum.ForumRepliesView;
import com.alnoVo.DanMuKu.View.Forum.ForumTopicListView;
import com.alnoVo.DanMuKu.View.GuideView;
import com.alnoVo.DanMuKu.View.NoticeView;
import com.alnoVo.DanMuKu.View.OptionsView;
import com.alnoVo.DanMuKu.View.PanelView;
import com.alnoVo.DanMuKu.View.RecordEntryView;
import com.alnoVo.DanMuKu.View.ScreenRecorde.RecordGuideView;
import com.alnoVo.DanMuKu.View.ScreenRecorde.RecordResultView;
import com.alnoVo.DanMuKu.View.ScreenRecorde.RecordTipsView;
import com.alnoVo.DanMuKu.View.ScreenRecorde.RecorderListView;
import com.alnoVo.DanMuKu.View.ScreenRecorde.RecorderOverlayView;
import com.alnoVo.DanMuKu.View.ScreenRecorde.ScreenRecorderView;
import com.alnoVo.DanMuKu.View.ScreenRecorde.VideoDownloadManagerView;
import com.alnoVo.DanMuKu.View.TipsView;
import com.alnoVo.DanMuKu.View.UserInfoView;
import com.alnoVo.DanMuKu.View.VideoSettingsView;
import com.alnoVo.DanMuKu.View.home.HomeView;
import com.alnoVo.DanMuKu.View.panel.RecorderPanelView;
import com.alnoVo.DanMuKu.View.tool.ToolDetailView;
import com.alnoVo.DanMuKu.View.tool.ToolListView;
import com.alnoVo.DanMuKu.View.tool.ToolSettingView;
import com.alnoVo.DanMuKu.View.user.UserCollectedView;
import com.alnoVo.DanMuKu.View.user.UserDownloadView;
import com.alnoVo.DanMuKu.View.user.UserEntryView;
import com.alnoVo.DanMuKu.View.user.UserFolderView;
import com.alnoVo.DanMuKu.View.user.UserHistoryView;
import com.alnoVo.DanMuKu.View.user.UserLocationView;
import com.alnoVo.DanMuKu.View.user.UserProfileView;
import com.alnoVo.DanMuKu.View.user.UserSettingView;
import com.alnoVo.DanMuKu.View.user.UserSubscribeView;
import com.alnoVo.DanMuKu.Widget.ImageWidgetHost;

public class ViewFactory {
    /**
     * Holds the single PanelView for id 1001; nothing in this class clears it, so it outlives any
     * one showing of the panel.
     */
    public static PanelView sharedView;

    // Creates the floating view for the given id; view 1001 is created once and reused.
    public static BaseFloatView create(int viewId, Object data) {
        BaseFloatView view = null;
        // Every page below is built with this context, read from DanmuViewManager on each call.
        Context context = DanmuViewManager.getContext();
        switch (viewId) {
            case 1000:
                // Page 1000 is where a blank click with clickBlankType 2 returns.
                view = new HomeView(context, data);
                break;
            // Page 1001 is where a blank click with clickBlankType 3 returns.
            case 1001:
                // Built only on the first request; later calls return the same object and ignore
                // their data, so data given after the first call never reaches the panel.
                if (sharedView == null) {
                    sharedView = new PanelView(context, data);
                }
                view = sharedView;
                break;
            case 1012:
                // Pages 1012, 1013, 1201 and 1709 are always given null, whatever data the caller
                // passed.
                view = new UserEntryView(context, null);
                break;
            case 1013:
                view = new OptionsView(context, null);
                break;
            case 1015:
                // Pages 1015, 1016, 1701, 1704, 1707, 1708, 1710 and 1901 take only the context;
                // any data passed is dropped.
                view = new GuideView(context);
                break;
            case 1016:
                view = new TipsView(context);
                break;
            case 1100:
                // Chat pages 1100 to 1107 take data uncast; there is no case for 1106, so
                // create(1106, data) returns null.
                view = new RecentChatView(context, data);
                break;
            case 1101:
                view = new FavoriteChatView(context, data);
                break;
            case 1102:
                view = new ChatClearView(context, data);
                break;
            case 1103:
                view = new ChatImageView(context, data);
                break;
            case 1104:
                view = new ChatCustomizeView(context, data);
                break;
            case 1105:
                view = new DiscoveryChatView(context, data);
                break;
            case 1107:
                view = new ChatConversationView(context, data);
                break;
            case 1108:
                // The cast throws ClassCastException if data has another type, while null data
                // passes it; 1206 below builds the same view with the same cast.
                view = new ArrayItemsSelectView(context, (DanMuModels.ArrayData) data);
                break;
            case 1110:
                view = new ImageWidgetHost(context, data);
                break;
            case 1201:
                view = new ForumHomeView(context, null);
                break;
            case 1202:
                view = new ForumCollectedView(context, data);
                break;
            case 1203:
                view = new ForumRepliesView(context, data);
                break;
            case 1204:
                // Forum topic lists need a ListData.
                view = new ForumTopicListView(context, (DanMuModels.ListData) data);
                break;
            case 1205:
                view = new ForumPostView(context, data);
                break;
            case 1206:
                view = new ArrayItemsSelectView(context, (DanMuModels.ArrayData) data);
                break;
            case 1207:
                view = new ForumPageView(context, data);
                break;
            case 1301:
                // Tools have 1301, 1302 and 1304; 1303 has no case and yields null.
                view = new ToolListView(context, data);
                break;
            case 1302:
                view = new ToolDetailView(context, data);
                break;
            case 1304:
                view = new ToolSettingView(context, data);
                break;
            case 1401:
                // Dialogs take their text, buttons and listeners from a DialogConfig.
                view = new DialogView(context, (DanMuModels.DialogConfig) data);
                break;
            case 1606:
                // Here data is itself the View to wrap, not a model object.
                view = new ContentWrapperView(context, (View) data);
                break;
            case 1701:
                view = new RecordEntryView(context);
                break;
            case 1703:
                view = new RecorderOverlayView(context, data);
                break;
            case 1704:
                view = new RecordGuideView(context);
                break;
            case 1705:
                view = new RecordResultView(context, data);
                break;
            case 1706:
                view = new VideoSettingsView(context, data);
                break;
            case 1707:
                view = new RecordTipsView(context);
                break;
            case 1708:
                view = new RecorderPanelView(context);
                break;
            case 1709:
                view = new ScreenRecorderView(context, null);
                break;
            case 1710:
                view = new RecorderListView(context);
                break;
            case 1711:
                view = new VideoDownloadManagerView(context, data);
                break;
            case 1801:
                // User pages 1801 to 1809 each take the caller's data unchanged.
                view = new UserSubscribeView(context, data);
                break;
            case 1802:
                view = new UserCollectedView(context, data);
                break;
            case 1803:
                view = new UserHistoryView(context, data);
                break;
            case 1804:
                view = new UserDownloadView(context, data);
                break;
            case 1805:
                view = new UserInfoView(context, data);
                break;
            case 1806:
                view = new UserProfileView(context, data);
                break;
            case 1807:
                view = new UserFolderView(context, data);
                break;
            case 1808:
                view = new UserLocationView(context, data);
                break;
            case 1809:
                view = new UserSettingView(context, data);
                break;
            case 1901:
                view = new NoticeView(context);
                break;
        }
        // Example: create(1002, x) matches no case and returns null, while create(1001, x) called
        // twice returns the same PanelView both times.
        return view;
    }
}
