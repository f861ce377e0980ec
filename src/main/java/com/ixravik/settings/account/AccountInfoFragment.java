/*
 * Shows the signed-in user's account page: a title bar, a change-password row, and email and
 * mobile rows that are filled from stored login preferences only when a value exists. Tapping the
 * password row opens PasswordChangeFragment and the title's left button closes this page; the page
 * unregisters itself from the application config when destroyed.
 */
package com.ixravik.settings.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;

import unnamed.FragmentRegistry;
import unnamed.LoginPrefs;

/**
 * 账户信息Fragment
 *
 */
public class AccountInfoFragment extends NodeFragment implements View.OnClickListener {

    /**
     * 修改密码布局
     */
    private View passwordLayout;
    private View emailLayout, userMoblieLayout;
    private TextView email, mobileAccountText;

    @Override
    public void onNodeResume() {
        super.onNodeResume();

    }

    @Override
    public void onNodePause() {
        super.onNodePause();

    }

    
    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();
        // getConfig may return null, in which case there is nothing to unregister from.
        FragmentRegistry config = MapApplication.getConfig();
        if (config != null) {
            config.unregister(this);
        }
    }

    @Override
    public void onNodeCreate(Bundle savedInstanceState) {
        super.onNodeCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout is not attached here; the caller places the
        // returned view.
        View v = inflater.inflate(R.layout.setting_user_account_info_fragment, null);
        passwordLayout = v.findViewById(R.id.user_password_layout);
        emailLayout = v.findViewById(R.id.user_account_email_layout);
        userMoblieLayout = v.findViewById(R.id.user_moblie_layout);
        email = (TextView) v.findViewById(R.id.email_account_text);
        mobileAccountText = (TextView) v.findViewById(R.id.mobile_account_text);
        View title_left_button = v.findViewById(R.id.title_btn_left);
        TextView content = (TextView) v.findViewById(R.id.title_text_name);
        content.setText("账户信息");
        String emailText = LoginPrefs.getEmail(MapApplication.getApplication());
        String mobile = LoginPrefs.getMobile(MapApplication.getApplication());
        // The email row is only made visible and filled when a stored email exists.
        if (LoginPrefs.isNotEmpty(emailText)) {
            emailLayout.setVisibility(View.VISIBLE);
            email.setText(emailText);
        }
        // A mobile value of "0" counts as absent, the same as an empty one.
        if (LoginPrefs.isNotEmpty(mobile) && !"0".equals(mobile)) {
            userMoblieLayout.setVisibility(View.VISIBLE);
            mobileAccountText.setText(mobile);
        }

        passwordLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        title_left_button.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {

        // Only the password row and the title's left button act; a click on the email row matches
        // neither branch and does nothing.
        if (v == passwordLayout) {
            startFragment(PasswordChangeFragment.class);
        } else if (v != emailLayout && v.getId() == R.id.title_btn_left) {
            finishFragment();
        }

    }
}
