/*
 * Reads the three input fields on each click and drives AccountApi through AccountResultListener
 * subclasses. Every failure therefore becomes a toast or the expired-login dialog, and only
 * success reaches loggedIn. Login chains two signIn calls, the second started only from the first
 * one's onSuccess; registering goes straight to loggedIn. loggedIn then starts a background fetch
 * of the user info, stops chat, greets the user by the typed name and returns to page 1000.
 */
package com.alnoVo.DanMuKu.View.user;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.BaseActionBarView;
import com.alnoVo.DanMuKu.chat.message.ChatMessageCenter;
import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.Utils.account.AccountApi;

/**
 * Page 1801: the login. Its data says whether a last user name exists; it is filled in then.
 * Logging in takes the two steps of AccountApi.signIn (the plain password gives the
 * salt, the salted hash the session); registering signs in at once. Then the user info is
 * fetched, chat reconnects as the user, and the overlay goes back to its bubble.
 */
public class UserSubscribeView extends BaseActionBarView {
    private EditText nameInput;
    private EditText passwordInput;
    private EditText emailInput;

    public UserSubscribeView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_login));
        setupActionBar();
        // The window resizes when the keyboard opens, so the layout shrinks above the keyboard
        // instead of being covered.
        windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        setContentLayout(R.layout.user_login_view);
        nameInput = (EditText) findViewById(R.id.user_login_name);
        passwordInput = (EditText) findViewById(R.id.user_login_password);
        emailInput = (EditText) findViewById(R.id.user_login_email);
        // Only Boolean.TRUE fills in the name; null, false or any other data leaves the field as
        // the layout sets it.
        if (Boolean.TRUE.equals(data)) {
            nameInput.setText(LoginDataUtility.getLastUserName());
        }
        findViewById(R.id.user_login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, but the password is passed exactly as typed, so leading or
                // trailing spaces remain part of it.
                login(nameInput.getText().toString().trim(), passwordInput.getText().toString());
            }
        });
        findViewById(R.id.user_login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountApi.register(context, nameInput.getText().toString().trim(), passwordInput.getText().toString(),
                        emailInput.getText().toString().trim(), null, new AccountResultListener(context) {
                            @Override
                            public void onSuccess(Object obj) {
                                loggedIn();
                            }
                        });
            }
        });
    }

    private void login(final String name, final String password) {
        // The first call passes true and the second false, both with the same name and password;
        // if the first fails, the second is never sent.
        AccountApi.signIn(context, true, name, password, new AccountResultListener(context) {
            @Override
            public void onSuccess(Object obj) {
                AccountApi.signIn(context, false, name, password, new AccountResultListener(context) {
                    @Override
                    public void onSuccess(Object obj) {
                        loggedIn();
                    }
                });
            }
        });
    }

    private void loggedIn() {
        // No listener is passed, so the page closes without waiting for the fetched info.
        AccountApi.fetchUserInfo(context, null);
        // reconnects chat, which verifies as the signed-in user
        ChatMessageCenter.getInstance().stop();
        // The greeting reads the name field again, so it shows the name as typed, trimmed.
        Toast.makeText(context, context.getString(R.string.account_welcome, nameInput.getText().toString().trim()),
                Toast.LENGTH_SHORT).show();
        DanmuViewManager.backToPage(1000);
    }
}
