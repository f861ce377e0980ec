/*
 * Shows the login and register guide used as tab 2 of LoginGuideActivity. Its buttons open
 * registration, open quick login, skip login straight to the map, or close the host activity. An
 * "igonreback" extra on the host's intent hides the skip link and shows the back button. On
 * destroy it unregisters itself from the application's FragmentRegistry when one exists.
 */
package com.ixravik.settings.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.activity.MapFragmentActivity;

import unnamed.FragmentRegistry;
import unnamed.LoginPrefs;

public class LoginGuideFragment extends Fragment implements View.OnClickListener {

    private LinearLayout ll_register;
    private LinearLayout ll_login;
    private TextView tv_to_see;
    private ImageButton ib_left_back_login;
    private boolean igonerBack;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setting_login_register_guide, null);
        initView(root);
        return root;
    }

    public void initView(View view) {
        ll_register = (LinearLayout) view.findViewById(R.id.ll_register);
        ll_login = (LinearLayout) view.findViewById(R.id.ll_login);
        tv_to_see = (TextView) view.findViewById(R.id.tv_to_see);
        ib_left_back_login = (ImageButton) view.findViewById(R.id.title_btn_left_back);
        ib_left_back_login.setOnClickListener(this);
        ll_register.setOnClickListener(this);
        ll_login.setOnClickListener(this);
        tv_to_see.setOnClickListener(this);
        // Reads the host activity's intent, not fragment arguments, so the flag comes from whoever
        // launched the host.
        igonerBack = getActivity().getIntent().getBooleanExtra("igonreback",false);
        if (igonerBack){
            tv_to_see.setVisibility(View.GONE);
            ib_left_back_login.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //注册
            case R.id.ll_register:
                Intent register = new Intent(getActivity(), RregisterActivity.class);
                startActivity(register);
                break;
            //登录
            case R.id.ll_login:
                Intent login = new Intent(getActivity(), QucikLoginActivity.class);
                // Tells the quick login screen to treat back as allowed, using the same extra name
                // read in initView.
                login.putExtra("igonreback",true);
                startActivity(login);
                break;
            //暂不登录
            case R.id.tv_to_see:
                Intent intent = new Intent(getActivity(), MapFragmentActivity.class);
                // Once set, doLogin in LoginGuideActivity stops jumping to the map on later
                // launches and shows the login guide instead.
                LoginPrefs.setIgnoreLogin(getActivity(),true);
                startActivity(intent);
                // Closes every registered activity after the map is started, so back from the map
                // does not return here.
                MapApplication.getApplication().finishAllActivities();
                break;
            case R.id.title_btn_left_back:
                getActivity().finish();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentRegistry config = MapApplication.getConfig();
        // The config can be null, and then no unregistration happens.
        if( config != null ) {
            config.unregister(this);
        }
    }

}
