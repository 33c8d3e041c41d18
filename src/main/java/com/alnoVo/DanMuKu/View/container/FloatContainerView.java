/*
 * Lets one PageProvider supply both the content and its refresh: setPageProvider builds the
 * content once, and each later showing asks the same provider to refresh it.
 */
package com.alnoVo.DanMuKu.View.container;

import android.content.Context;

import com.alnoVo.DanMuKu.View.BaseActionBarView;
import com.alnoVo.DanMuKu.View.Notification.PageProvider;

/**
 * A page whose content a PageProvider builds, and which it refreshes each time the page shows.
 */
public class FloatContainerView extends BaseActionBarView {
    private PageProvider pageProvider;

    public FloatContainerView(Context context) {
        super(context);
    }

    public FloatContainerView(Context context, Object data) {
        super(context, data);
    }

    /**
     * The provider must be non-null, because its createView is called at once; the view it creates
     * inside contentLayout becomes the page content.
     */
    public void setPageProvider(PageProvider provider) {
        pageProvider = provider;
        setContentWidget(provider.createView(contentLayout));
    }

    @Override
    public void onShow() {
        super.onShow();
        // Until a provider is set, showing the page does only the base class's work.
        if (pageProvider != null) {
            pageProvider.refresh();
        }
    }
}
