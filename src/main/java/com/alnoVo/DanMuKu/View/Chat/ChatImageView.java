package com.alnoVo.DanMuKu.View.Chat;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;
import com.alnoVo.DanMuKu.Widget.ChatImageWidget;
import com.alnoVo.DanMuKu.Widget.ImageWidgetHost;

public class ChatImageView extends BaseActionBarView {
    public static class ChatImageArgs {
        public ImageWidgetHost.ImageInfo image;
        public int index;
    }

    public ChatImageView(Context context, Object obj) {
        super(context, obj);
        setActionBarTitle(getResString(R.string.all_img));
        setupActionBar();
        // obj must be a ChatImageArgs. Any other type throws ClassCastException, and a null obj
        // throws NullPointerException on the next line.
        ChatImageArgs args = (ChatImageArgs) obj;
        setContentWidget(new ChatImageWidget(this.context, args.image, args.index));
    }

    @Override
    public void onHide() {
        super.onHide();
        this.hidden = true;
    }
}
