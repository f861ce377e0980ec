/*
 * Runs a password-reset screen driven by a mobile number: the user enters the number, requests an
 * SMS code, types the code and a new password, then submits them to the server. Requesting a code
 * first checks the number with the server, then asks for the SMS and starts a 60-second countdown
 * on the request button. Moving focus into the password field checks the typed code with the
 * server. Every network callback stores its toast text in the shared messageText field and posts
 * an integer code to handler, whose callback shows the toast and updates the views for that code.
 */
package com.ixravik.settings.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordafen.library.okhttp.HttpCallbackListener;
import com.nordafen.library.util.NetworkUtil;
import com.nordafen.library.util.ToastHelper;
import com.nordafen.library.util.VerifyUtil;
import com.nordafen.plugin.app.IMPluginActivity;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.LoadingDialog;
import unnamed.ResponseParser;
import unnamed.UrlConstants;
import unnamed.LoginPrefs;
import unnamed.RsaUtil;
import unnamed.LocationProvider;

public class FindPwdByMobileActivity extends IMPluginActivity implements DialogInterface.OnKeyListener,
        View.OnClickListener {

    private EditText accountInput;
    private EditText passwordInput;
    private LinearLayout agreeLayout;
    private TextView protocolText;
    private EditText codeInput;
    private TextView verifyButton;
    private TextView submitText;
    private TextView findPwdLink;
    private TextView titleText;
    private LoadingDialog loadingDialog;
    private ImageView conTestImage;
    private ImageView accountClearIcon;
    private ImageView codeClearIcon;
    private ImageView pwdShowIcon;
    private TextWatcher accountWatcher;
    private TextWatcher codeWatcher;
    private TextWatcher passwordWatcher;
    private View.OnFocusChangeListener passwordFocusListener;
    private View.OnFocusChangeListener accountFocusListener;
    private View.OnFocusChangeListener codeFocusListener;
    /**
     * Built once in initViews with a 60 s span and 1 s ticks; started by handler code 2 and
     * stopped by code 5.
     */
    private VerifyCountdownTimer verifyTimer;

    /**
     * Written by the network callbacks just before they post to handler; the handler callback
     * toasts whatever it holds when a message is handled, and null means no toast.
     */
    private String messageText = null;

    private ImageView backImage = null;

    /**
     * Starts true; each click on pwd_show flips it and switches passwordInput between input types
     * 144 and 129.
     */
    private boolean passwordVisible = true;

    /**
     * initViews must run before prefillAccount, because setting the account text fires
     * accountWatcher, which touches verifyButton and the clear icon.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_login_register_activity);
        initViews();
        prefillAccount();
        MapApplication.getApplication().addActivityLegacy(this);
    }

    /**
     * Prefers the "account" intent extra when it passes isValidMobile; otherwise falls back to the
     * mobile cached in LoginPrefs, skipping it when empty or equal to "0".
     */
    private void prefillAccount() {
        String intentAccount = getIntent().getStringExtra("account");
        if (intentAccount != null && intentAccount.length() > 0 && isValidMobile(intentAccount)) {
            accountInput.setText(intentAccount);
        } else {
            String cachedMobile = LoginPrefs.getMobile(MapApplication.getApplication());
            if (LoginPrefs.isNotEmpty(cachedMobile) && !"0".equals(cachedMobile)) {
                accountInput.setText(cachedMobile);
            }
        }
    }

    /**
     * Looks up the views, builds the listeners, wires them and sets the fixed texts; the same
     * layout serves other screens, so the title and submit text are set here and the protocol text
     * is hidden.
     */
    public void initViews() {
        accountInput = (EditText) findViewById(R.id.ed_mail);
        passwordInput = (EditText) findViewById(R.id.ed_pwd);
        agreeLayout = (LinearLayout) findViewById(R.id.ll_agree);
        protocolText = (TextView) findViewById(R.id.tv_user_protocol);
        codeInput = (EditText) findViewById(R.id.ed_code);
        verifyButton = (TextView) findViewById(R.id.iphone_verify);
        submitText = (TextView) findViewById(R.id.submit_text);
        findPwdLink = (TextView) findViewById(R.id.tv_user_findPwd);

        titleText = (TextView) findViewById(R.id.tv_title);
        backImage = (ImageView) findViewById(R.id.img_back);

        conTestImage = (ImageView) findViewById(R.id.img_con_test);
        accountClearIcon = (ImageView) findViewById(R.id.userName_clear);
        codeClearIcon = (ImageView) findViewById(R.id.iphone_verify_clear);
        pwdShowIcon = (ImageView) findViewById(R.id.pwd_show);

        // The watcher and focus-listener fields are only assigned inside initWatchers, so it has
        // to run before they are registered below.
        initWatchers();

        accountInput.addTextChangedListener(accountWatcher);
        codeInput.addTextChangedListener(codeWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
        accountInput.setOnFocusChangeListener(accountFocusListener);
        codeInput.setOnFocusChangeListener(codeFocusListener);
        passwordInput.setOnFocusChangeListener(passwordFocusListener);
        agreeLayout.setOnClickListener(this);
        pwdShowIcon.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        codeClearIcon.setOnClickListener(this);
        accountClearIcon.setOnClickListener(this);
        findPwdLink.setOnClickListener(this);
        backImage.setOnClickListener(this);


        loadingDialog = new LoadingDialog(this);
        // This activity's onKey consumes every key, so the loading dialog stays up until handler
        // code 0 or 1 dismisses it.
        loadingDialog.setOnKeyListener(this);
        submitText.setText("提交");
        titleText.setText("找回密码");
        findPwdLink.setVisibility(View.VISIBLE);
        protocolText.setVisibility(View.GONE);

        LoginPrefs.setSquareImageSize(conTestImage, this);

        // Example: 60 * 1000 = 60000 ms total with 1000 ms ticks, so the button shows about 59s,
        // 58s and so on down to onFinish.
        verifyTimer = new VerifyCountdownTimer(60 * 1000, 1000, verifyButton);
    }

    @Override
    public void onClick(final View viewSrc) {
        switch (viewSrc.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.iphone_verify:
                // With no network the request stops before the number is checked, and the
                // handler's default branch only shows the toast.
                if (!NetworkUtil.isNetworkConnected(MapApplication.getContext())) {
                    messageText = "当前无可用网络,请检查后重试。";
                    handler.sendEmptyMessage(-1);
                    return;
                }
                boolean istrue = isValidMobile(accountInput.getText().toString());
                if (istrue) {
                    // The button is made unclickable and gray while the registration check runs;
                    // handler code 3 restores it on failure and the countdown keeps it locked on
                    // success.
                    verifyButton.setClickable(false);
                    verifyButton.setTextColor(getResources().getColor(R.color.gary));
                    checkPhoneRegistered(accountInput.getText().toString());
                } else {
                    messageText = "手机号码格式错误,请重新输入！";
                    handler.sendEmptyMessage(-1);
                }
                break;
            case R.id.iphone_verify_clear:
                codeInput.setText("");
                break;
            // Tapping ll_agree is what submits the form here.
            case R.id.ll_agree:
                submit();
                break;
            case R.id.pwd_show:
                // The cursor is moved to the end after each type change so it does not jump to the
                // start of the text.
                if (passwordVisible) {
                    passwordInput.setInputType(144);
                    passwordVisible = false;
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                    pwdShowIcon.setBackgroundResource(R.drawable.open);
                } else {
                    passwordInput.setInputType(129);
                    passwordVisible = true;
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                    pwdShowIcon.setBackgroundResource(R.drawable.close);
                }
                break;
            case R.id.tv_user_findPwd:
                // Switches to FindPwdActivity, forwarding the account extra this screen received
                // rather than the edited field, and closes this screen.
                Intent intent = new Intent(this, FindPwdActivity.class);
                intent.putExtra("account", getIntent().getStringExtra("account"));
                startActivity(intent);
                finish();
                break;
            case R.id.userName_clear:
                accountInput.setText("");
                break;

            default:
                break;
        }
    }

    /**
     * Empty or null input is rejected before VerifyUtil.isMobile is asked.
     */
    private boolean isValidMobile(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        } else {
            return VerifyUtil.isMobile(phoneNum);
        }
    }

    private void initWatchers() {
        // Each watcher shows its field's clear or show icon only while the field has text.
        accountWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!"".equals(s.toString())) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }
                // The request button is enabled only at exactly 11 characters, for example
                // "13800000000"; any other length disables it and turns it gray.
                if (s.length() == 11) {
                    verifyButton.setEnabled(true);
                    verifyButton.setTextColor(getResources().getColor(R.color.red_qualelin));
                } else {
                    verifyButton.setEnabled(false);
                    verifyButton.setTextColor(getResources().getColor(R.color.gary));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        codeWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!"".equals(s.toString())) {
                    codeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    codeClearIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        passwordWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!"".equals(s.toString())) {
                    pwdShowIcon.setVisibility(View.VISIBLE);
                } else {
                    pwdShowIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Besides showing the show icon, gaining or losing focus here sends the code check once
        // both the account and code fields hold text.
        passwordFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String account = accountInput.getText().toString();
                // Despite its name, pwd holds the verification code typed into codeInput, and that
                // is what goes to checkVerifyCode.
                String pwd = codeInput.getText().toString();
                String password = passwordInput.getText().toString();
                if (passwordInput.hasFocus() && !"".equals(password)) {
                    pwdShowIcon.setVisibility(View.VISIBLE);
                } else {
                    pwdShowIcon.setVisibility(View.INVISIBLE);
                }
                // Runs only while passwordInput has focus, so leaving the field does not trigger a
                // check.
                if (passwordInput.hasFocus() && !"".equals(pwd) && !"".equals(account)) {
                    if (!NetworkUtil.isNetworkConnected(MapApplication.getContext())) {
                        messageText = "当前无可用网络,请检查后重试。";
                        handler.sendEmptyMessage(-1);
                        return;
                    }
                    checkVerifyCode(pwd, account);
                }
            }
        };
        accountFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String account = accountInput.getText().toString();
                if (accountInput.hasFocus() && !"".equals(account)) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        };
        codeFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String code = codeInput.getText().toString();
                if (codeInput.hasFocus() && !"".equals(code)) {
                    codeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    codeClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    /**
     * Counts down on the button passed in; the stopped flag lets a cancelled run ignore any tick
     * that is still delivered.
     */
    class VerifyCountdownTimer extends CountDownTimer {
        private boolean stopped;
        private TextView countdownButton;

        public VerifyCountdownTimer(long millisInFuture, long countDownInterval, TextView button) {
            super(millisInFuture, countDownInterval);
            countdownButton = button;
        }

        /**
         * Clears the stopped flag before start so ticks from the new run are shown.
         */
        public void startCountdown() {
            stopped = false;
            this.start();
        }

        /**
         * Sets stopped before cancel; cancel alone does not call onFinish, which is why handler
         * code 5 calls it explicitly.
         */
        public void stopCountdown() {
            stopped = true;
            this.cancel();
        }

        @Override
        public void onFinish() {
            countdownButton.setText("获取验证码");
            countdownButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (stopped) {
                return;
            }

            countdownButton.setClickable(false);
            countdownButton.setText(millisUntilFinished / 1000 + "s");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Account and password are trimmed but the code is sent as typed; resetPassword runs only when
     * LoginPrefs.checkLoginInput accepts the three values.
     */
    public void submit() {
        if (!NetworkUtil.isNetworkConnected(MapApplication.getContext())) {
            messageText = "当前无可用网络,请检查后重试。";
            handler.sendEmptyMessage(-1);
            return;
        }
        String account = accountInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString().trim();
        String value = codeInput.getText().toString();
        if (LoginPrefs.checkLoginInput(account, pwd, value)) {
            resetPassword(account, pwd, value);
        }
    }

    /**
     * Shows the loading dialog, then posts the RSA-encrypted mobile and password with the plain
     * code; every outcome posts code 0 or 1, and both of those close the dialog.
     */
    public void resetPassword(String account, String password, String vCode) {
        loadingDialog.show();

        String url = UrlConstants.baseUrl + UrlConstants.resetPwdByMobilePath;

        Map<String, String> map = new HashMap<String, String>();
        String encryPassword = null;
        String encryAccount = null;
        // If either encryption throws, the stack trace is printed and that map entry stays null.
        try {
            encryPassword = RsaUtil.encryptWithBuiltinKey(password);
            encryAccount = RsaUtil.encryptWithBuiltinKey(account);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("mobile", encryAccount);
        map.put("password", encryPassword);
        map.put("vCode", vCode);

        LocationProvider.post(url, new HttpCallbackListener() {

            @Override
            public void success(byte[] content) {
                try {
                    ResponseParser parser = new ResponseParser();
                    parser = parser.parse(content, false);
                    if (parser == null) {
                        messageText = "服务器发生异常。";
                        handler.sendEmptyMessage(1);
                        return;
                    }
                    // A code of "0" means the reset succeeded and posts code 0, which closes the
                    // dialog and finishes the activity; any other code toasts the server's own
                    // message.
                    if ("0".equals(parser.getCode())) {
                        messageText = "重置成功";
                        handler.sendEmptyMessage(0);
                        return;
                    } else {
                        messageText = parser.getMessage();
                        handler.sendEmptyMessage(1);
                        return;
                    }
                } catch (Exception e) {
                }
                // Reached only when parsing or reading the response threw, since every branch
                // above returns.
                messageText = "服务器发生异常。";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void failure(Exception exception) {
                messageText = "服务器发生异常。";
                handler.sendEmptyMessage(1);
            }
        }, map);
    }

    /**
     * First step of requesting a code: the mobile is posted unencrypted, and only a success here
     * leads on to sendSmsCode.
     */
    private void checkPhoneRegistered(final String mobile) {
        final String url = UrlConstants.baseUrl + UrlConstants.checkMobilePath;
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        LocationProvider.post(url, new HttpCallbackListener() {

            @Override
            public void success(byte[] content) {
                try {
                    ResponseParser parser = new ResponseParser();
                    parser = parser.parse(content, false);

                    if (parser == null) {
                        messageText = "服务器发生异常。";
                        handler.sendEmptyMessage(3);
                        return;
                    }
                    // Only status 0 is handled inside; any other status drops through to the
                    // generic error and code 3.
                    if (parser.getStatus() == 0) {
                        // With status 0, a code other than "0" sends the SMS request and posts
                        // code 2 to start the countdown; a code of "0" is reported as an
                        // unregistered number and posts code 3.
                        if (!"0".equals(parser.getCode())) {
                            messageText = "验证码将以短信形式发送到您手机！";
                            sendSmsCode(mobile);
                            handler.sendEmptyMessage(2);
                            return;
                        } else {
                            messageText = "手机号尚未注册,请检查是否有误！";
                            handler.sendEmptyMessage(3);
                            return;
                        }
                    }
                } catch (Exception e) {
                }
                // Covers a non-zero status and any exception thrown while parsing; code 3 makes
                // the request button clickable again.
                messageText = "服务器发生异常。";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void failure(Exception arg0) {
                messageText = "服务器发生异常。";
                handler.sendEmptyMessage(3);
            }
        }, map);
    }

    /**
     * Sends the RSA-encrypted number as the tel query parameter of a GET; code 4 on success needs
     * no view change, and code 5 cancels the countdown that code 2 started.
     */
    private void sendSmsCode(String mobile) {
        String url = UrlConstants.baseUrl + UrlConstants.validCodePath;
        String encryTel = null;
        try {
            encryTel = RsaUtil.encryptWithBuiltinKey(mobile);
        } catch (Exception e) {
        }

        LocationProvider.get(url + "?tel=" + encryTel, new HttpCallbackListener() {
            @Override
            public void success(byte[] arg0) {
                try {
                    ResponseParser parser = new ResponseParser();
                    parser = parser.parse(arg0, false);

                    if (parser == null) {
                        messageText = "服务器发生异常。";
                        handler.sendEmptyMessage(5);
                        return;
                    }
                    // Any code other than "0" is shown as a too-frequent-request message.
                    if ("0".equals(parser.getCode())) {
                        messageText = null;
                        handler.sendEmptyMessage(4);
                    } else {
                        messageText = "验证码获取太频繁,请稍后再试！";
                        handler.sendEmptyMessage(5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A transport failure here posts nothing, so the countdown started by code 2 keeps
            // running.
            @Override
            public void failure(Exception arg0) {
            }
        }, null);

    }

    /**
     * Posts the typed code with the plain account number; status 0 posts code 6, any other status
     * posts code 7, which puts focus back on the code field.
     */
    private void checkVerifyCode(String code, String account) {
        String url = UrlConstants.baseUrl + UrlConstants.checkValidCodePath;
        Map<String, String> map = new HashMap<String, String>();
        // The tel entry carries the account text unencrypted, unlike sendSmsCode.
        map.put("tel", account);
        map.put("code", code);
        LocationProvider.post(url, new HttpCallbackListener() {
            @Override
            public void success(byte[] arg0) {
                try {
                    ResponseParser parser = new ResponseParser();
                    parser = parser.parse(arg0, false);

                    if (parser == null) {
                        messageText = "服务器发生异常。";
                        handler.sendEmptyMessage(7);
                        return;
                    }
                    // Only the status is checked here, not the response code.
                    if (parser.getStatus() == 0) {

                        messageText = null;
                        handler.sendEmptyMessage(6);
                    } else {
                        messageText = "验证码错误,请输新输入！";
                        handler.sendEmptyMessage(7);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void failure(Exception arg0) {
                messageText = "服务器发生异常。";
                handler.sendEmptyMessage(7);
            }
        }, map);
    }

    /**
     * Called for handler code 0 after a successful reset.
     */
    public void finishSuccess() {
        dismissLoading();
        finish();
    }

    private void dismissLoading() {
        loadingDialog.dismiss();
    }

    /**
     * Declared before handler, so it is already assigned when the handler field initializer below
     * passes it in.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The toast comes first for every code, so a null messageText is how a callback asks
            // for a silent update.
            if (messageText != null) {
                ToastHelper.showToast(messageText);
            }
            // 0 reset succeeded; 1 reset failed; 2 number accepted and SMS requested; 3 number
            // check failed; 4 SMS sent; 5 SMS refused; 6 code accepted; 7 code rejected or check
            // failed.
            switch (msg.what) {
                case 0:
                    finishSuccess();
                    break;
                case 1:
                    dismissLoading();
                    break;
                case 2:
                    verifyButton.setTextColor(getResources().getColor(R.color.red_qualelin));
                    verifyTimer.startCountdown();
                    break;
                case 3:
                    verifyButton.setClickable(true);
                    verifyButton.setTextColor(getResources().getColor(R.color.red_qualelin));
                    break;
                case 4:
                    break;
                case 5:
                    // stopCountdown cancels without calling onFinish, so onFinish is called here
                    // to restore the button text and clickability.
                    verifyTimer.stopCountdown();
                    verifyTimer.onFinish();
                    break;
                case 6:
                    break;
                case 7:
                    codeInput.requestFocus();
                    break;
                default:
                    break;
            }
            // Returning true marks every message as handled.
            return true;
        }
    };

    /**
     * Created without a Looper on the thread that builds the activity, so network callbacks reach
     * the views through this handler.
     */
    private Handler handler = new Handler(messageCallback);

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
