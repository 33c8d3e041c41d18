/*
 * Wires the account layout once in the constructor and redraws it in onShow from LoginDataUtility.
 * The single action button either logs out or opens the login page, depending on the stored login
 * state at click time. After logging out it calls onShow itself, so the page changes without being
 * shown again.
 */
package com.alnoVo.DanMuKu.View.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.BaseActionBarView;
import com.alnoVo.DanMuKu.chat.message.ChatMessageCenter;
import com.alnoVo.Model.UserInfo;
import com.alnoVo.Utils.LoginDataUtility;

/**
 * Page 1012: the account. Signed out, a button to the login page; signed in, the nickname, the
 * profile and logging out, which also restarts chat as a guest.
 */
public class UserEntryView extends BaseActionBarView {
    private TextView nameView;
    private Button actionButton;
    private View profileButton;

    public UserEntryView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_account));
        setupActionBar();
        setContentLayout(R.layout.user_entry_view);
        nameView = (TextView) findViewById(R.id.user_entry_name);
        actionButton = (Button) findViewById(R.id.user_entry_action);
        profileButton = findViewById(R.id.user_entry_profile);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DanmuViewManager.showPageWithoutData(1805);
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After logout, and after ChatMessageCenter is started again, onShow redraws the
                // page as signed out: the profile button is hidden and the button reads login.
                if (LoginDataUtility.isLoggedIn(getContext())) {
                    LoginDataUtility.logout(getContext());
                    ChatMessageCenter.getInstance().start();
                    onShow();
                } else {
                    // The Boolean tells UserSubscribeView whether to prefill the name field; an
                    // empty or missing last user name gives false.
                    DanmuViewManager.showPage(1801, !TextUtils.isEmpty(LoginDataUtility.getLastUserName()));
                }
            }
        });
    }

    @Override
    public void onShow() {
        boolean loggedIn = LoginDataUtility.isLoggedIn(context);
        UserInfo info = LoginDataUtility.getUserInfo();
        // When signed in but with no stored UserInfo, the uin is shown as a number instead of a
        // nickname; for example, uin 12345 shows as "12345".
        nameView.setText(!loggedIn ? getResString(R.string.account_signed_out)
                : info != null ? info.getNickname() : String.valueOf(LoginDataUtility.getUin()));
        profileButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        actionButton.setText(loggedIn ? R.string.account_logout : R.string.title_login);
    }
}
