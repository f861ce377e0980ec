/*
 * Asks the server to mail a password reset link to an entered email address, in two chained
 * requests. requestReset shows the loading dialog and fetches a token, and on status 0 the token,
 * taken from the response message, is passed to verifyReset. verifyReset posts the email and token
 * to the reset-mail path. Both callbacks set the shared message field and post code 0 or 1 to
 * handler, whose callback closes the dialog, toasts the message, and finishes the screen on 0.
 */
package com.ixravik.settings.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordafen.library.okhttp.HttpCallbackListener;
import com.nordafen.library.util.ToastHelper;
import com.nordafen.plugin.app.IMPluginActivity;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;

import java.util.HashMap;

import unnamed.LoadingDialog;
import unnamed.LocationProvider;
import unnamed.LoginPrefs;
import unnamed.ResponseParser;
import unnamed.UrlConstants;

public class FindPwdActivity extends IMPluginActivity implements DialogInterface.OnKeyListener, View.OnClickListener {

    private EditText emailInput;
    private LinearLayout submitLayout;
    private ImageView backButton;
    private ImageView testImage;
    private String message = null;
    private TextView titleView = null;
    private TextView mobileLink = null;
    /**
     * Holds the reset-mail response status; only verifyReset writes it, just before choosing
     * between code 0 and 1.
     */
    private int resultCode = 0;
    /**
     * Shown once in requestReset and dismissed only by messageCallback, so it stays up across both
     * chained requests.
     */
    private LoadingDialog loadingDialog = null;// 自定义等待框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_login_find_pwd_activity);
        initViews();
        readAccountExtra();
        MapApplication.getApplication().addActivityLegacy(this);
    }

    private void initViews() {
        emailInput = (EditText) findViewById(R.id.ed_find_pwd);
        submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
        titleView = (TextView) findViewById(R.id.tv_title);
        mobileLink = (TextView) findViewById(R.id.find_pwd_mobile);
        backButton = (ImageView) findViewById(R.id.img_back);
        testImage = (ImageView) findViewById(R.id.img_con_test);
        
        submitLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        mobileLink.setOnClickListener(this);

        titleView.setText("\u627e\u56de\u5bc6\u7801");

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setOnKeyListener(this);

        LoginPrefs.setSquareImageSize(testImage, this);
    }

    private void readAccountExtra() {
        String account = getIntent().getStringExtra("account");
        // Only an extra containing "@" prefills the field, so a phone-number account passed in is
        // ignored.
        if (account != null && account.length() > 0 && account.contains("@")) {
            emailInput.setText(account);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.find_pwd_mobile) {
            // Switches to the mobile-based reset screen and finishes this one, so back does not
            // return here.
            startActivity(new Intent(this, FindPwdByMobileActivity.class));
            finish();
        } else if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.ll_submit) {
            submit();
        }
    }

    public void closeOnSuccess() {
        finish();
    }

    public void submit() {
        String account = emailInput.getText().toString();
        // The entered text is not trimmed; if checkAccount rejects it, no request is made and no
        // dialog is shown.
        if (LoginPrefs.checkAccount(account)) {
            requestReset(account);
        }
    }

    public void requestReset(final String account) {
        loadingDialog.show();

        HttpCallbackListener tokenPostListener = new HttpCallbackListener() {

            @Override
            public void success(byte[] data) {
                try {

                    ResponseParser parser = new ResponseParser();
                    parser = parser.parse(data, false);
                    if (parser == null) {
                        message = "\u670d\u52a1\u5668\u53d1\u751f\u5f02\u5e38\u3002";
                        handler.sendEmptyMessage(1);
                        return;
                    }
                    // On status 0 the response message is used as the token; any other status is
                    // reported with the generic server error text.
                    if (parser.getStatus() == 0) {
                        String token = parser.getMessage();
                        verifyReset(account, token);
                    } else {
                        message = "\u670d\u52a1\u5668\u53d1\u751f\u5f02\u5e38\u3002";
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = "\u670d\u52a1\u5668\u53d1\u751f\u5f02\u5e38\u3002";
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void failure(Exception e) {
                message = "\u670d\u52a1\u5668\u53d1\u751f\u5f02\u5e38\u3002";
                handler.sendEmptyMessage(1);
            }
        };

        String tokenUrl = UrlConstants.baseUrl + UrlConstants.tokenPath;
        LocationProvider.get(tokenUrl,tokenPostListener, null);
    }

    public void verifyReset(final String account, String token) {
        HttpCallbackListener requestListener = new HttpCallbackListener() {

            @Override
            public void success(byte[] data) {
                try {
                    ResponseParser parser = new ResponseParser();
                    parser = parser.parse(data, false);
                    if (parser == null) {
                        message = "\u670d\u52a1\u5668\u53d1\u751f\u5f02\u5e38\u3002";
                        handler.sendEmptyMessage(1);
                        return;
                    }
                    String errorType = parser.getErrorCode();
                    // Error code "E0009" is checked before the status, so that reply always gives
                    // its specific message and code 1 whatever the status says.
                    if (errorType != null && errorType.equals("E0009")) {
                         message = "\u90ae\u7bb1\u4e0d\u5b58\u5728\uff0c\u8bf7\u518d\u6b21\u8ba4\u771f\u68c0\u67e5\u90ae\u7bb1\uff01";
                         handler.sendEmptyMessage(1);
                         return;
                    }
                    
                    resultCode = parser.getStatus();

                    // Status 0 means the mail was sent; any other status toasts the server's own
                    // message.
                    if (resultCode == 0) {
                        message = "\u90ae\u4ef6\u5df2\u7ecf\u53d1\u81f3\u60a8\u7684\u90ae\u7bb1\u8bf7\u67e5\u6536\uff01";
                        handler.sendEmptyMessage(0);
                    } else {
                        message = parser.getMessage();
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    message = "\u670d\u52a1\u5668\u53d1\u751f\u5f02\u5e38\u3002";
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void failure(Exception e) {
                message = "\u670d\u52a1\u5668\u53d1\u751f\u5f02\u5e38\u3002";
                handler.sendEmptyMessage(1);
            }

        };
        
        final String verifyUrl = UrlConstants.baseUrl + UrlConstants.sendResetMailPath;
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("email", account);
        params.put("token", token);

        LocationProvider.post(verifyUrl,requestListener, params);
    }

    public void onResetFailed() {
    }

    private Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Dismisses the dialog and toasts the current message for every code, then acts on the
            // code itself.
            loadingDialog.dismiss();
            ToastHelper.showToast(message);
            switch (msg.what) {

            case 0:
                // Code 0 closes the screen after the success toast; code 1 calls onResetFailed,
                // which leaves the screen open for another try.
                closeOnSuccess();
                break;
            case 1:
                onResetFailed();
                break;
            default:
                break;
            }
            return true;
        }
    };

    /**
     * Created with the activity's fields on the main thread, so messageCallback runs there and may
     * touch the dialog and views.
     */
    Handler handler = new Handler(messageCallback);

    // 等待框显示时屏蔽所有按键
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consuming every key keeps the loading dialog from being cancelled while a request chain
        // is running.
        return true;
    }
}
