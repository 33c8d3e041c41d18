/*
 * Wraps any view in an action-bar page by passing it to the base class as the page data and then
 * installing it as the content widget.
 */
package com.alnoVo.DanMuKu.View;

import android.content.Context;
import android.view.View;

/**
 * Page 1606: a page around the view it is given.
 */
public class ContentWrapperView extends BaseActionBarView {

    public ContentWrapperView(Context context, View content) {
        super(context, content);
        setupActionBar();
        setContentWidget(content);
    }
}
