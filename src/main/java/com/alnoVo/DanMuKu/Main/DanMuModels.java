/*
 * Plain holders with public fields and default values, passed as the data argument of pages and
 * events; none has behavior. Their lists are raw types, so readers must cast the elements.
 */
package com.alnoVo.DanMuKu.Main;

import android.view.View;

import com.protocol.bbs.CommonProto;
import com.protocol.bbs.Protocol;
import com.alnoVo.DanMuKu.View.Forum.ForumPageView;
import com.garrofen.utils.item.ItemInfo;
import com.garrofen.utils.item.ItemStatus;

import java.util.ArrayList;
import java.util.List;

public class DanMuModels {
    public static class WindowState {
        public boolean visible;
        public ItemInfo view;
        public ItemStatus state;
        public RecordInfo chatRoom;
    }

    public static class ChatMessage {
        public int type;
        public List messages;
        public CharSequence title;
        public CommonProto.UserInfo author;
        public Protocol.Post post;
        public CharSequence content;
        public boolean pinned = false;
        public int position = -1;
    }

    public static class TextItem {
        public String text;
        public boolean checked = false;
        public boolean selected = false;
    }

    public static class ItemData {
        public com.alnoVo.DanMuKu.chat.message.ChatSession item;
        public String name;
    }

    public static class ReplyData {
        public Protocol.Score reply;
        public int count;
        public String text;
    }

    /**
     * ViewFactory casts the data of page 1204 to this type.
     */
    public static class ListData {
        public ArrayList first;
        public ArrayList second;
        /**
         * Kept apart from first and second, so nothing here makes it match either list's length.
         */
        public int size;
        public boolean loaded = false;
    }

    public static class PairData {
        public String key;
        public String value;
    }

    public static class RecordInfo {
        /**
         * A new record starts at STOP_RECORD with reason NORMAL until a caller changes them.
         */
        public RecordTarget target = RecordTarget.STOP_RECORD;
        public String title;
        public StopReason reason = StopReason.NORMAL;

        public enum RecordTarget {
            STOP_RECORD,
            VIDEO_MANAGER,
        }

        public enum StopReason {
            NORMAL,
            MEMY_OUT,
            TIME_OUT,
        }
    }

    /**
     * ViewFactory casts the data of pages 1108 and 1206 to this type, so both pages expect it.
     */
    public static class ArrayData {
        public String[] values;
        public int index;
        public boolean enabled = false;
    }

    /**
     * Page 1401 gets its data cast to this type; by default only the close button shows, and both
     * action buttons stay hidden.
     */
    public static class DialogConfig {
        public CharSequence message;
        public String label;
        public boolean showNegative = false;
        public boolean showPositive = false;
        public boolean showClose = true;
        public String positiveText;
        public String negativeText;
        public View.OnClickListener positiveListener;
        public View.OnClickListener negativeListener;
        public boolean cancelable;
    }

    public static class ForumPageData {
        public int page;
        public List items;
        public ForumPageView.PageAdapter adapter;
    }
}
