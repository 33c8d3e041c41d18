/*
 * Builds an action-bar page titled from the favourite-chat string resource; the title is set
 * before setupActionBar runs, and no content is added.
 */
package com.alnoVo.DanMuKu.View.Chat;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1101: the favourite chats.
 */
public class FavoriteChatView extends BaseActionBarView {

    public FavoriteChatView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_favorite_chat));
        setupActionBar();
    }
}
