/*
 * Shows the user centre page: the login state through the head image, the user name and the exit
 * button, plus entries that open settings, the guide, feedback, footprints or the account page.
 * The displayed name is rebuilt from LoginPrefs on each resume by updataUserInfo. The page
 * registers with EventBus when its view is created and unregisters on destroy; an IntBox with
 * value 1 switches it to the logged-in display. Logging out goes through a confirm dialog that
 * clears the stored login, starts the login guide, sends a logout request and posts an IntBox with
 * value 2.
 */
package com.ixravik.settings.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.okhttp.HttpCallbackListener;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.settings.account.AccountInfoFragment;
import com.ixravik.settings.errorback.ErrorReportCommitDialog;
import com.ixravik.settings.errorback.ErrorType;
import com.ixravik.settings.guide.GuideFragment;
import com.ixravik.settings.login.LoginGuideActivity;
import com.ixravik.settings.track.TrackResultMapFragment;

import de.greenrobot.event.EventBus;

import unnamed.CustomDialog2;
import unnamed.FragmentRegistry;
import unnamed.IntBox;
import unnamed.LocationProvider;
import unnamed.LoginPrefs;
import unnamed.UrlConstants;

public class UserSettingFragment extends NodeFragment implements View.OnClickListener {
    /**
     * Intent extra key for the login guide, always sent with the value true.
     */
    public static final String IGONREBACK = "igonreback";
    private View headImage;
    private View setting;
    private View feedBack;
    private TextView userName;
    private View footPrint;
    private View back;
    private View feedbackPermission;
    private View exit;
    private Dialog alertExit;
    private String email;
    private MapSharePreference mapSharedPreference;
    private CustomDialog2 trackDialog = null;
    /**
     * Read when the view is created, and read again on each footprint click.
     */
    private boolean loginIgnore;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onNodeResume() {
        super.onNodeResume();
        updataUserInfo();
    }

    @Override
    public void onNodePause() {
        super.onNodePause();
    }

    /**
     * Unregisters from EventBus and also from MapApplication's registry, when that registry is not
     * null.
     */
    @Override
    public void onNodeDestroy() {
        EventBus.getDefault().unregister(this);
        super.onNodeDestroy();
        FragmentRegistry registry = MapApplication.getConfig();
        if (registry != null) {
            registry.unregister(this);
        }
    }

    @Override
    public void onNodeCreate(Bundle savedInstanceState) {
        super.onNodeCreate(savedInstanceState);
    }

    @Override
    public View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.setting_user_main_fragment, null);
        headImage = view.findViewById(R.id.user_head_image);
        setting = view.findViewById(R.id.user_map_setting);
        feedBack = view.findViewById(R.id.feedback_setting);
        userName = (TextView) view.findViewById(R.id.user_name_text);
        footPrint = view.findViewById(R.id.user_map_foot_print);
        back = view.findViewById(R.id.title_btn_left_back_user_setting);
        back.setOnClickListener(this);
        feedbackPermission = view.findViewById(R.id.trace_permission);
        feedbackPermission.setOnClickListener(this);
        exit = view.findViewById(R.id.user_exit);
        headImage.setOnClickListener(this);
        setting.setOnClickListener(this);
        feedBack.setOnClickListener(this);
        exit.setOnClickListener(this);
        footPrint.setOnClickListener(this);
        mapSharedPreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        // In ignore-login mode the head shows the no-login image and the exit entry is hidden.
        loginIgnore = LoginPrefs.isIgnoreLogin(getActivity());
        if (loginIgnore) {
            ((ImageView) headImage).setImageResource(R.drawable.bigimagenologin);
            exit.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_map_setting:
                startFragment(IxraVikSettingFragment.class);
                break;
            case R.id.trace_permission:
                startFragment(GuideFragment.class);
                break;
            case R.id.feedback_setting:
                // The same bundle becomes this fragment's arguments and is passed on with request
                // code 16400. It is marked as feedback with sub id 4, "产品反馈" and subtype "其他".
                NodeFragmentBundle nodeFragmentBundle = new NodeFragmentBundle();
                nodeFragmentBundle.putObject("error_type", ErrorType.FEEDBACK);
                nodeFragmentBundle.putInt("type_sub_id", 4);
                nodeFragmentBundle.putString("type_string", "产品反馈");
                nodeFragmentBundle.putString("subtype", "其他");
                setNodeFragmentBundleArguments(nodeFragmentBundle);
                startFragmentForResult(ErrorReportCommitDialog.class, nodeFragmentBundle, 16400);
                break;
            case R.id.user_map_foot_print:
                // Read again here because the login mode may have changed since the view was
                // created.
                loginIgnore = LoginPrefs.isIgnoreLogin(getActivity());
                if (loginIgnore) {
                    trackDialog = new CustomDialog2();
                    trackDialog.showDialog(getActivity(), new CustomDialog2.DialogListener() {
                        @Override
                        public void onConfirm() {
                            trackDialog.dismissDialog();
                            startIngActivity();
                        }

                        @Override
                        public void onCancel() {
                            trackDialog.dismissDialog();
                        }
                    }, "开启足迹功能,请您先登录账户", "登录", "不开启");
                    // This break leaves the switch, so TrackResultMapFragment opens only when
                    // login is not being ignored.
                    break;
                }
                startFragment(TrackResultMapFragment.class);
                break;
            case R.id.user_head_image:
                // The login guide opens if either check fails; the account page opens only for a
                // logged-in user outside ignore-login mode.
                if (LoginPrefs.isIgnoreLogin(getActivity()) || !LoginPrefs.isLoggedIn(getActivity())) {
                    startIngActivity();
                } else {
                    startFragment(AccountInfoFragment.class);
                }
                break;
            case R.id.user_exit:
                showDialog();
                break;
            case R.id.title_btn_left_back_user_setting:
                finishFragment();
            default:
                break;
        }
    }

    public void startIngActivity() {
        Intent intent = new Intent(getActivity(), LoginGuideActivity.class);
        intent.putExtra(IGONREBACK, true);
        // "headImage_settings" under "bundle_exit" tells the login guide that it came from the
        // head image or footprint prompt.
        intent.putExtra("bundle_exit", "headImage_settings");
        startActivity(intent);
    }

    private void showDialog() {
        // A new dialog is made each time, and cancel_listener dismisses the one stored in
        // alertExit.
        alertExit = new Dialog(getActivity(), R.style.custom_dlg);
        View.OnClickListener cancel_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertExit.dismiss();
            }
        };

        View view = View.inflate(MapApplication.getApplication(), R.layout.map_custom_dialog, null);
        TextView messageText = (TextView) view.findViewById(R.id.message);
        TextView okBtn = (TextView) view.findViewById(R.id.dialog_ok);
        TextView cancelBtn = (TextView) view.findViewById(R.id.dialog_cancel);
        messageText.setText("确认退出当前帐户？");
        okBtn.setText("确认");
        cancelBtn.setText("取消");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertExit.dismiss();
                // The saved account is wiped only when the stored password is not the empty
                // string.
                if (!"".equals(LoginPrefs.getPassword(MapApplication.getApplication()))) {
                    LoginPrefs.saveAccount("", "", MapApplication.getApplication());
                }
                // Order of logout: open the login guide, send the logout request, clear the login
                // flag, and set track_pause to true so footprints are off. Then post an IntBox
                // with value 2 and close this page.
                Intent intent = new Intent(getActivity(), LoginGuideActivity.class);
                intent.putExtra("bundle_exit", "exit_settings");
                startActivity(intent);
                doLogOut();
                LoginPrefs.setLogin(MapApplication.getApplication(), false);
                mapSharedPreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.track_pause, true);
                EventBus.getDefault().post(IntBox.of(2));
                finishFragment();

            }
        });
        cancelBtn.setOnClickListener(cancel_listener);
        alertExit.setCanceledOnTouchOutside(true);
        alertExit.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        alertExit.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertExit.show();
    }

    /**
     * The logout request is sent without waiting; both callbacks are empty, so success and failure
     * are ignored.
     */
    private void doLogOut() {
        HttpCallbackListener listener = new HttpCallbackListener() {
            @Override
            public void success(byte[] data) {

            }

            @Override
            public void failure(Exception e) {

            }
        };
        LocationProvider.request(UrlConstants.baseUrl + UrlConstants.logoutPath, listener, null);
    }


    public void onEventMainThread(IntBox event) {
        // Switches to the logged-in look and shows the exit entry. The name is the saved email, or
        // "未登陆" in ignore-login mode.
        if (event.value == 1) {
            ((ImageView) headImage).setImageResource(R.drawable.bigimage);
            exit.setVisibility(View.VISIBLE);
            email = LoginPrefs.getEmail(getContext());
            String hideName = "";
            if (!LoginPrefs.isIgnoreLogin(getActivity())) {
                hideName = email;
            } else {
                hideName = "未登陆";
            }
            userName.setText(hideName);
        }
    }

    /**
     * Starts with "注册/登录". When isLogin is true, the mobile number replaces it if it is non-empty
     * and not "0", and a non-empty email then takes over. For example, mobile "0" with an empty
     * email keeps the default. The no-login image and the hidden exit come from a separate check,
     * isLoggedIn, and this method never restores the logged-in image.
     */
    private void updataUserInfo() {
        String hideName = "注册/登录";
        if (LoginPrefs.isLogin(MapApplication.getContext())) {
            email = LoginPrefs.getEmail(MapApplication.getApplication());
            String mobile = LoginPrefs.getMobile(MapApplication.getApplication());
            if (LoginPrefs.isNotEmpty(mobile) && !"0".equals(mobile)) {
                hideName = mobile;
            }
            if (LoginPrefs.isNotEmpty(email)) hideName = email;
        }
        if (!LoginPrefs.isLoggedIn(getActivity())) {
            ((ImageView) headImage).setImageResource(R.drawable.bigimagenologin);
            exit.setVisibility(View.GONE);
        }
        userName.setText(hideName);
    }
}
