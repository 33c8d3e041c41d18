/*
 * Page 1104 has only the action bar, with its title and a back button; no content is added.
 */
package com.alnoVo.DanMuKu.View.Chat;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1104: the chat settings.
 */
public class ChatCustomizeView extends BaseActionBarView {

    public ChatCustomizeView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_chat_customize));
        setupActionBar();
    }
}
