/*
 * Fills the profile layout from LoginDataUtility's stored UserInfo twice each time the page shows:
 * at once, and again when AccountApi.fetchUserInfo reports success. That report comes through an
 * AccountResultListener, which also sends failures to a toast or to the expired-login dialog.
 */
package com.alnoVo.DanMuKu.View;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;
import com.alnoVo.DanMuKu.View.user.AccountResultListener;
import com.alnoVo.Model.UserInfo;
import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.Utils.account.AccountApi;
import com.garrofen.utils.ImageLoader;

/**
 * Page 1805: the user's profile, as stored and then as AccountApi.fetchUserInfo brings it; a
 * session the server no longer knows opens the login-expired dialog.
 */
public class UserInfoView extends BaseActionBarView {

    public UserInfoView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_profile));
        setupActionBar();
        setContentLayout(R.layout.user_info_view);
    }

    @Override
    public void onShow() {
        // The stored copy shows at once, so the page is not blank while the request is in flight.
        showInfo();
        AccountApi.fetchUserInfo(context, new AccountResultListener(context) {
            @Override
            public void onSuccess(Object obj) {
                showInfo();
            }
        });
    }

    /**
     * With no stored UserInfo, the views keep what they showed before. The email is passed through
     * the account_email format string, and chat_default_head_icon is given to ImageLoader as the
     * head image's placeholder.
     */
    private void showInfo() {
        UserInfo info = LoginDataUtility.getUserInfo();
        if (info != null) {
            ((TextView) findViewById(R.id.user_info_nickname)).setText(info.getNickname());
            ((TextView) findViewById(R.id.user_info_email)).setText(context.getString(R.string.account_email, info.getEmail()));
            ImageLoader.getInstance().displayImage(info.getbHeadImg(), (ImageView) findViewById(R.id.user_info_head),
                    R.drawable.chat_default_head_icon);
        }
    }
}
