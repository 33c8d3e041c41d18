/*
 * Contract a container uses to build a page's view and to trigger its first load and further
 * loads.
 */
package com.alnoVo.DanMuKu.View.Notification;

import android.view.View;
import android.view.ViewGroup;

public interface PageProvider {
    public View createView(ViewGroup container);
    
    public void refresh();
    
    public void loadMore();
}
