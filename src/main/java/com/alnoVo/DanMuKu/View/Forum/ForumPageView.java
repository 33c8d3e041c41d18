/*
 * Shows one page of forum items in a plain ListView. The ForumPageData passed as data supplies
 * either its own adapter, which is used as it is, or a list of items that PageAdapter renders one
 * row each. Because rows come from String.valueOf, any item type works and its toString decides
 * the text.
 */
package com.alnoVo.DanMuKu.View.Forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanMuModels;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

import java.util.List;

/**
 * Page 1207: a page of forum items, in the ForumPageData's adapter, or one over its items.
 */
public class ForumPageView extends BaseActionBarView {

    /** Each item of a page as a row of text. */
    public static class PageAdapter extends BaseAdapter {
        private List items;

        public PageAdapter(List items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getItem and getView are never called on it.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Row views are inflated only when none is recycled; float_list_item must have a
                // TextView as its root, because of the cast below.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.float_list_item, parent, false);
            }
            ((TextView) convertView).setText(String.valueOf(items.get(position)));
            return convertView;
        }
    }

    public ForumPageView(Context context, Object data) {
        super(context, data);
        setupActionBar();
        DanMuModels.ForumPageData page = (DanMuModels.ForumPageData) data;
        ListView list = new ListView(context);
        // data must be a non-null ForumPageData; when both an adapter and items are set, the
        // adapter wins and the items are ignored.
        list.setAdapter(page.adapter != null ? page.adapter : new PageAdapter(page.items));
        setContentWidget(list);
    }
}
