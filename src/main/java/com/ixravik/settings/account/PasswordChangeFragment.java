/*
 * Lets the user change their password: two fields are checked locally, then both values are
 * encrypted with RsaUtil and posted together with the stored user id. The HTTP callback stores the
 * text to show in msgString and sends message 0 for success or 1 for any failure to handler. The
 * handler dismisses the progress dialog, shows the text and, on success, clears the fields and
 * closes the page. onSubmit must create the dialog before the request starts, since handler
 * dismisses it on every message.
 */
package com.ixravik.settings.account;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.okhttp.HttpCallbackListener;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.DialogUtil;
import unnamed.FragmentRegistry;
import unnamed.LocationProvider;
import unnamed.LoginPrefs;
import unnamed.ResponseParser;
import unnamed.RsaUtil;
import unnamed.UrlConstants;

/**
 * 修改密码
 */

public class PasswordChangeFragment extends NodeFragment implements View.OnClickListener {

    private EditText old_pwd;

    private EditText new_pwd;

    /**
     * Progress dialog created in onSubmit just before the request; handler dismisses it, so it
     * must be set before any message arrives.
     */
    private Dialog dialog;

    /**
     * 接口返回的消息
     */
    private String msgString;

    /**
     * Created with no looper argument, so messages are handled on the thread that built the
     * fragment. The HTTP callbacks write msgString first and then send a message, which carries
     * the text across to this thread; what is 0 on success and 1 otherwise.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            dialog.dismiss();
            ToastHelper.showLongToast(msgString);
            if (msg.what == 0) {
                old_pwd.setText("");
                new_pwd.setText("");
                finishFragment();
            }
        }
    };

    @Nullable
    @Override
    public View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_user_password_change_fragment, null);
        TextView textView = ((TextView) v.findViewById(R.id.title_text_name));
        old_pwd = (EditText) v.findViewById(R.id.old_password);
        new_pwd = (EditText) v.findViewById(R.id.new_password);

        v.findViewById(R.id.title_btn_left).setOnClickListener(this);
        v.findViewById(R.id.change_submit).setOnClickListener(this);
        textView.setText("修改密码");
        return v;
    }

    /**
     * 修改密码
     */
    private void onSubmit() {
        // Both entries are trimmed before checking, so surrounding spaces never reach the server.
        String pwdTxt = old_pwd.getText().toString().trim();
        String pwd2Txt = new_pwd.getText().toString().trim();
        // Checks run in order and stop at the first failure: old password present, new password
        // present, new password passes isValidPassword, and new differs from old.
        if (TextUtils.isEmpty(pwdTxt)) {
            ToastHelper.showLongToast("请输入原密码");
            return;
        } else if (TextUtils.isEmpty(pwd2Txt)) {
            ToastHelper.showLongToast("请输入新密码");
            return;
        }

        else if (!LoginPrefs.isValidPassword(pwd2Txt)) {
            ToastHelper.showLongToast("请填写6-20位字母和数字组合的密码");
            return;
        }

        else if (pwdTxt.equals(pwd2Txt)) {
            ToastHelper.showLongToast("新密码和旧密码不能一致,请重新输入。");
            return;
        }
        dialog = DialogUtil.createDialog("请求中...");
        dialog.show();
        doPost(pwdTxt, pwd2Txt);

    }

    /**
     * The first parameter carries the old password, posted as oldPassword; the user id itself
     * comes from LoginPrefs.
     */
    private void doPost(String id, String password) {
        String id_rsa = null;
        String pwd_rsa = null;
        try {
            id_rsa = RsaUtil.encryptWithBuiltinKey(id);
            pwd_rsa = RsaUtil.encryptWithBuiltinKey(password);
        } catch (Exception e) {
            
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", LoginPrefs.getId(getContext()));
        params.put("oldPassword", id_rsa);
        params.put("password", pwd_rsa);
        LocationProvider.post(UrlConstants.baseUrl + UrlConstants.changePasswordPath, new HttpCallbackListener() {

            @Override
            public void success(byte[] bytes) {
                
                try {
                    ResponseParser response = new ResponseParser().parse(bytes, false);
                    if (response == null) {
                        msgString = "服务器发生异常。";
                        handler.sendEmptyMessage(1);
                        return;
                    }

                    msgString = response.getMessage();
                    String mCode = response.getCode();
                    // Code "0" means success and "E0013" gets its own message; any other code
                    // shows the server's own text from getMessage.
                    if ("0".equals(mCode)) {
                        msgString = "您的密码修改成功";
                        handler.sendEmptyMessage(0);
                    } else if ("E0013".equals(mCode)) { // 旧密码不正确
                        msgString = "您输入的原密码不正确，请重新输入";
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    msgString = "服务器发生异常。";
                    handler.sendEmptyMessage(1);
                }

            }

            @Override
            public void failure(Exception e) {
                msgString = "服务器发生异常。";
                handler.sendEmptyMessage(1);
            }
        }, params);
    }

    private void exit() {
        LocationProvider.post(UrlConstants.baseUrl + "logout", new HttpCallbackListener() {

            @Override
            public void success(byte[] bytes) {

            }

            @Override
            public void failure(Exception e) {

            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so the back button closes the page and the submit button starts
        // validation.
        if (v.getId() == R.id.title_btn_left) {
            finishFragment();
        } else if (v.getId() == R.id.change_submit) {
            onSubmit();
        }

    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();
        FragmentRegistry config = MapApplication.getConfig();
        if (config != null) {
            config.unregister(this);
        }
    }

}
