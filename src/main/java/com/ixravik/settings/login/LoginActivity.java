/*
 * Signs a user in with an account (mobile number or email) and password, adds a captcha step after
 * repeated failures, and on success opens the map screen and closes the other tracked activities.
 * Taps reach onClick, which calls login(). login() either sends the password request or checks the
 * captcha, depending on failCount. A passed captcha check re-enters the password request. Each
 * network callback writes toastMessage and then sends a code to handler, which shows that toast
 * and acts on the code on the main thread, so the toast text must be set before its message is
 * sent.
 */
package com.ixravik.settings.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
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
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.util.MapSharePreference;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppUrlConfig;
import unnamed.IntBox;
import unnamed.LoadingDialog;
import unnamed.LocationProvider;
import unnamed.LoginPrefs;
import unnamed.ResponseParser;
import unnamed.RsaUtil;
import unnamed.UrlConstants;

/**
 * Login activity for account (phone or email) and password.
 *
 * <p>After {@value #PASSWORD_FAIL_THRESHOLD} failed attempts, a captcha code has to be
 * entered and verified before another password attempt is made.</p>
 */
public class LoginActivity extends IMPluginActivity implements DialogInterface.OnKeyListener, View.OnClickListener {

    /** Account (phone or email) input. */
    private EditText mailEdit;
    /** Password input. */
    private EditText pwdEdit;
    /** Switch to quick-login (SMS) mode. */
    private TextView quickLoginText;
    /** Primary login submit button. */
    private LinearLayout loginLayout;
    /** Captcha image view; tapping it loads a new captcha. */
    private ImageView verificationImage;
    /** Captcha code input. */
    private EditText codeEdit;
    /** Navigates to the forgot-password flow. */
    private TextView forgetText;
    /** Layout wrapping the captcha input fields (initially hidden). */
    private LinearLayout verifyLayout;
    private ImageView backImage;
    private TextView titleText;
    /**
     * userNameClear, codeClear and pwdShow are trailing icons that the watchers and focus
     * listeners show only while their field holds text.
     */
    private ImageView userNameClear;
    private ImageView codeClear;
    private ImageView pwdShow;
    /**
     * The watchers and focus listeners are built once in initWatchers and attached in bindViews;
     * the text watchers react to edits, the focus listeners to focus moves.
     */
    private TextWatcher mailWatcher;
    private TextWatcher codeWatcher;
    private TextWatcher pwdWatcher;
    private View.OnFocusChangeListener mailFocusListener;
    private View.OnFocusChangeListener codeFocusListener;
    private View.OnFocusChangeListener pwdFocusListener;
    private ImageView testImage;
    /**
     * Counts failed login or captcha attempts; onVerifyFailed raises it and login() compares it
     * with PASSWORD_FAIL_THRESHOLD. Nothing after onCreate lowers it, so once the threshold is
     * reached every later attempt goes through the captcha.
     */
    private int failCount = 0;
    /**
     * Text for the next toast, written by callbacks just before they send a handler message; the
     * handler shows it when it is non-null. It keeps its last value, so a sender that wants no
     * toast sets it to null first.
     */
    private String toastMessage = null;
    /**
     * Last decoded captcha, written in the HTTP callback and read in the runOnUiThread task that
     * displays it.
     */
    private Bitmap captchaBitmap = null;
    private LoadingDialog loadingDialog = null;
    private MapSharePreference preferences;
    private String errorCode = null;
    /**
     * account and password hold the trimmed values taken by loginWithVerifyCode; loginWithPassword
     * reads the input fields again instead of these.
     */
    private String account = null;
    private String password = null;
    /**
     * True while the password is masked: the pwd_show branch in onClick reveals the text when this
     * is true and masks it again when false.
     */
    private boolean passwordVisible = true;

    /**
     * bindViews must run before initData, because initData writes into mailEdit and forgetText,
     * which are null until bindViews looks them up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_login_activity);
        bindViews();
        initData();
        failCount = 0;
        // Hands this activity to the application object, whose finishAllActivities is called by
        // enterMainMap after a successful login.
        MapApplication.getApplication().addActivityLegacy(this);
    }

    /**
     * Looks up every view, attaches the listeners, routes all icon and button taps to onClick and
     * creates the loading dialog; initWatchers runs before the add calls because the listener
     * fields are null until then.
     */
    private void bindViews() {
        mailEdit = (EditText) findViewById(R.id.ed_mail);
        pwdEdit = (EditText) findViewById(R.id.ed_pwd);
        loginLayout = (LinearLayout) findViewById(R.id.ll_login);
        verifyLayout = (LinearLayout) findViewById(R.id.ll_verifica);
        verificationImage = (ImageView) findViewById(R.id.verification);
        forgetText = (TextView) findViewById(R.id.tv_forget);
        quickLoginText = (TextView) findViewById(R.id.quick_login);
        codeEdit = (EditText) findViewById(R.id.ed_code);
        backImage = (ImageView) findViewById(R.id.img_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        testImage = (ImageView) findViewById(R.id.img_con_test);
        userNameClear = (ImageView) findViewById(R.id.userName_clear);
        pwdShow = (ImageView) findViewById(R.id.pwd_show);
        codeClear = (ImageView) findViewById(R.id.code_clear);
        initWatchers();
        mailEdit.addTextChangedListener(mailWatcher);
        pwdEdit.addTextChangedListener(pwdWatcher);
        codeEdit.addTextChangedListener(codeWatcher);
        mailEdit.setOnFocusChangeListener(this.mailFocusListener);
        pwdEdit.setOnFocusChangeListener(this.pwdFocusListener);
        codeEdit.setOnFocusChangeListener(this.codeFocusListener);
        userNameClear.setOnClickListener(this);
        pwdShow.setOnClickListener(this);
        codeClear.setOnClickListener(this);
        quickLoginText.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        verificationImage.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        quickLoginText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        // The captcha row stays hidden until onVerifyFailed reaches the threshold.
        verifyLayout.setVisibility(View.GONE);
        loadingDialog = new LoadingDialog(this);
        // onKey consumes every key on the dialog, so the back key cannot dismiss it while a
        // request runs.
        loadingDialog.setOnKeyListener(this);
        titleText.setText("登录");
        LoginPrefs.setSquareImageSize(testImage, this);
    }

    /**
     * Prefills the account field with the stored mobile number unless it is empty or the string
     * "0", and hides the forgot-password link when the launching intent carries isRegister=true.
     */
    private void initData() {
        preferences = new MapSharePreference(
                MapSharePreference.SharePreferenceName.SharedPreferences);
        String mobile = LoginPrefs.getMobile(MapApplication.getContext());
        if (LoginPrefs.isNotEmpty(mobile) && !"0".equals(mobile)) {
            mailEdit.setText(mobile);
        }
        if (getIntent().getBooleanExtra("isRegister", false)) {
            forgetText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds three text watchers and three focus listeners; each toggles the trailing icon of its
     * field, and the password focus listener also checks the account once the user moves to the
     * password field.
     */
    private void initWatchers() {
        this.mailWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The clear icon follows the text: any character makes it visible, and an empty
                // field hides it again, for example after a userName_clear tap sets the text to
                // "".
                if (!"".equals(s.toString())) {
                    userNameClear.setVisibility(View.VISIBLE);
                } else {
                    userNameClear.setVisibility(View.INVISIBLE);
                }
                int len = s.length();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
        this.codeWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (!"".equals(s.toString())) {
                    codeClear.setVisibility(View.VISIBLE);
                } else {
                    codeClear.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
        this.pwdWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (!"".equals(s.toString())) {
                    pwdShow.setVisibility(View.VISIBLE);
                } else {
                    pwdShow.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };

        // The focus listeners repeat the text check but also require focus, so leaving a field
        // hides its icon even when the field still has text.
        this.mailFocusListener = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String str = LoginActivity.this.mailEdit.getText().toString();
                if ((LoginActivity.this.mailEdit.hasFocus()) && (!"".equals(str))) {
                    LoginActivity.this.userNameClear.setVisibility(View.VISIBLE);
                } else {
                    LoginActivity.this.userNameClear.setVisibility(View.INVISIBLE);
                }
            }
        };
        // Runs both when the password field gains focus and when it loses it, but the account
        // check below fires only when this field now has focus and the account is not empty.
        this.pwdFocusListener = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String pwd = LoginActivity.this.pwdEdit.getText().toString();
                String str = LoginActivity.this.mailEdit.getText().toString();
                if ((LoginActivity.this.pwdEdit.hasFocus()) && (!"".equals(pwd))) {
                    LoginActivity.this.pwdShow.setVisibility(View.VISIBLE);
                } else {
                    LoginActivity.this.pwdShow.setVisibility(View.INVISIBLE);
                }
                if ((LoginActivity.this.pwdEdit.hasFocus()) && (!"".equals(str))) {
                    // Without a network the code -1 matches no handler case, so the handler only
                    // shows the toast.
                    if (!NetworkUtil.isNetworkConnected(MapApplication
                            .getContext())) {
                        LoginActivity.this.toastMessage = "当前无可用网络,请检查后重试。";
                        LoginActivity.this.handler.sendEmptyMessage(-1);
                    } else {
                        if ((LoginActivity.this.isMobileNumber(str))
                                || (str.contains("@"))) {
                            LoginActivity.this.checkAccount(str);
                        } else {
                            LoginActivity.this.toastMessage = "帐号格式错误,请输新输入！";
                            LoginActivity.this.handler
                                    .sendEmptyMessage(6);
                        }
                    }
                }
            }
        };
        this.codeFocusListener = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String code = LoginActivity.this.codeEdit.getText().toString();
                if ((LoginActivity.this.codeEdit.hasFocus()) && (!"".equals(code)))
                    LoginActivity.this.codeClear.setVisibility(View.VISIBLE);
                else
                    LoginActivity.this.codeClear.setVisibility(View.INVISIBLE);
            }
        };
    }

    private boolean isMobileNumber(String account) {
        return VerifyUtil.isMobile(account);
    }

    /*-----------------------------------Click Handler-----------------------------------*/

    @Override
    public void onClick(View v) {
        // Dispatches by view id; an id that is not listed falls through with no action.
        switch (v.getId()) {
            case R.id.verification:
                refreshCaptcha();
                break;
            case R.id.tv_forget:
                // The typed account is passed along as the "account" extra.
                Intent intent = new Intent(this, FindPwdByMobileActivity.class);
                intent.putExtra("account", mailEdit.getText().toString());
                startActivity(intent);
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_login:
                login();
                break;
            case R.id.quick_login:
                // Quick login replaces this screen: the new activity starts and this one finishes.
                startActivity(new Intent(this, QucikLoginActivity.class));
                finish();
                break;
            case R.id.userName_clear:
                mailEdit.setText("");
                break;
            case R.id.code_clear:
                codeEdit.setText("");
                break;
            case R.id.pwd_show:
                if (passwordVisible) {
                    // A true flag means the text is masked, so this branch reveals it and switches
                    // the icon to open; setSelection puts the caret back at the end after the
                    // input type change.
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = false;
                    pwdEdit.setSelection(pwdEdit.getText().toString().length());
                    pwdShow.setBackgroundResource(R.drawable.open);
                } else {
                    // Restores the masked password input type and the close icon.
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = true;
                    pwdEdit.setSelection(pwdEdit.getText().toString().length());
                    pwdShow.setBackgroundResource(R.drawable.close);
                }
                break;
        }
    }

    /*-----------------------------------Business Logic-----------------------------------*/

    /**
     * Primary login entry point.
     *
     * <p>Routes to captcha verification first if too many password failures have occurred,
     * otherwise uses password-based authentication.</p>
     */
    public void login() {
        // Example: after three failures failCount is 3 and the captcha path runs; with zero to two
        // failures the password request is sent directly.
        if (this.failCount >= PASSWORD_FAIL_THRESHOLD) {
            loginWithVerifyCode();
        } else {
            loginWithPassword();
        }
    }

    /**
     * Checks the entered captcha code and credentials, then verifies the code with the backend.
     */
    public void loginWithVerifyCode() {
        // The fields are read again on each tap; account and password are trimmed, and the code is
        // sent as typed.
        String code = this.codeEdit.getText().toString();
        account = this.mailEdit.getText().toString().trim();
        password = this.pwdEdit.getText().toString().trim();
        // Both checks always run
        boolean codeValid = LoginPrefs.checkCode(code);
        boolean accountValid = LoginPrefs.checkAccountAndPassword(this.account, this.password);
        if (codeValid && accountValid) {
            // The code is sent only when both checks pass; a passed code later re-enters
            // loginWithPassword through the LOGIN_AGAIN message.
            verifyCode(code);
        }
    }

    /**
     * Attempts login using password-based authentication.
     */
    public void loginWithPassword() {
        // Reads and trims both fields on each call, including when re-entered after a passed
        // captcha check.
        loginIfValid(this.mailEdit.getText().toString().trim(), this.pwdEdit.getText().toString().trim());
    }

    /**
     * Validates credentials and dispatches to the login API.
     */
    public void loginIfValid(String account, String password) {
        // Nothing is sent when LoginPrefs.checkAccountAndPassword rejects the input.
        if (LoginPrefs.checkAccountAndPassword(account, password))
            requestLogin(account, password);
    }

    /**
     * Number of failures counted in failCount before the captcha step is required; failed captcha
     * checks also send LOGIN_INVALID and so count as well.
     */
    private static final int PASSWORD_FAIL_THRESHOLD = 3;

    /** Handler message: login succeeded, enter the map. */
    private static final int LOGIN_FIRST = 0;
    /** Handler message: login or captcha verification failed. */
    private static final int LOGIN_INVALID = 1;
    /** Handler message: retry login with password. */
    private static final int LOGIN_AGAIN = 2;
    /** Handler message: captcha image request failed. */
    private static final int NET_WORK_INVALID = 3;

    /**
     * Handles successful login by entering the main map view.
     */
    private void onLoginSuccess() {
        // Runs on the main thread from the handler for LOGIN_FIRST.
        this.loadingDialog.dismiss();
        this.enterMainMap();
    }

    /**
     * Configures preferences and navigates to the main map activity.
     */
    private void enterMainMap() {
        // Clears track_pause, posts IntBox.of(1) to the default EventBus and turns ignore-login
        // off, all before starting the map activity.
        this.preferences.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.track_pause, false);
        EventBus.getDefault().post(IntBox.of(1));
        LoginPrefs.setIgnoreLogin(LoginActivity.this, false);
        Intent mainIntent = new Intent(LoginActivity.this, MapFragmentActivity.class);
        startActivity(mainIntent);
        // Finishes the activities the application object tracks, including this one, which was
        // added in onCreate.
        MapApplication.getApplication().finishAllActivities();
    }

    /**
     * Handles verification failure: increments fail count and conditionally
     * reveals the captcha layer after {@value #PASSWORD_FAIL_THRESHOLD} attempts.
     */
    private void onVerifyFailed() {
        // Trace: failures one and two only hide the dialog; the third makes failCount 3, loads a
        // captcha and reveals its row. Every later failure loads a new captcha, because the count
        // only grows.
        this.loadingDialog.dismiss();
        this.failCount = (1 + this.failCount);
        if (this.failCount >= PASSWORD_FAIL_THRESHOLD) {
            refreshCaptcha();
            verifyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        this.loadingDialog.dismiss();
    }

    /**
     * The isShowing guard keeps a single dialog on screen for the verifyCode then requestLogin
     * chain, which calls this twice.
     */
    public void showLoading() {
        if (!this.loadingDialog.isShowing())
            this.loadingDialog.show();
    }

    /** Verifies the captcha code with the backend. */
    public void verifyCode(String code) {
        showLoading();

        // The captcha endpoints use AppUrlConfig.getUserUrl() as their base, while the login and
        // account-check requests use UrlConstants.baseUrl.
        final String url = AppUrlConfig.getUserUrl() + UrlConstants.checkValidateCodePath;
        Map<String, String> param = new HashMap<String, String>();
        param.put("vCode", code);

        // The callbacks never touch views; they set toastMessage and send a code so the handler
        // does the UI work on the main thread.
        LocationProvider.post(url, new HttpCallbackListener() {
            @Override
            public void failure(Exception e) {
                toastMessage = "校验码错误！";
                handler.sendEmptyMessage(LoginActivity.LOGIN_INVALID);
            }

            @Override
            public void success(byte[] bs) {
                try {
                    ResponseParser parser = new ResponseParser().parse(bs, false);
                    // A null parse result, a code other than "0", or a thrown exception each end
                    // the attempt. The first two count as failures through LOGIN_INVALID; the
                    // exception only hides the dialog through code 4.
                    if (parser == null) {
                        toastMessage = "校验码错误！";
                        handler.sendEmptyMessage(LoginActivity.LOGIN_INVALID);
                        return;
                    } else {
                        errorCode = parser.getCode();
                        parser.getId();
                        // The id from the response is stored whether or not the code is accepted.
                        LoginPrefs.saveId(parser.getId(), MapApplication.getContext());

                        if (!"0".equals(errorCode)) {
                            toastMessage = "校验码错误！";
                            handler.sendEmptyMessage(LoginActivity.LOGIN_INVALID);
                        } else {
                            // 校验码正确后，直接登录
                            toastMessage = null;
                            // The toast is set to null so no earlier message is shown before the
                            // password request repeats.
                            handler.sendEmptyMessage(LoginActivity.LOGIN_AGAIN);
                        }
                    }
                } catch (Exception e) {
                    toastMessage = "服务器发生异常。";
                    handler.sendEmptyMessage(4);
                }
            }
        }, param);
    }

    /**
     * Checks if the account (phone/email) is already registered.
     * If not registered, tells the user so.
     */
    public void checkAccount(String phone) {

        // Runs when the password field gains focus, before any login, and does not show the
        // loading dialog.
        final String url = UrlConstants.baseUrl + UrlConstants.checkUsernamePath;
        Map<String, String> param = new HashMap<String, String>();

        param.put("username", phone);

        LocationProvider.post(url, new HttpCallbackListener() {
            @Override
            public void failure(Exception e) {
                toastMessage = "服务器发生异常。";
                handler.sendEmptyMessage(4);
            }

            @Override
            public void success(byte[] bs) {
                try {
                    ResponseParser parser = new ResponseParser().parse(bs, false);
                    if (parser == null) {
                        toastMessage = "服务器发生异常。";
                        handler.sendEmptyMessage(4);
                    } else {
                        errorCode = parser.getCode();
                        parser.getId();
                        LoginPrefs.saveId(parser.getId(), MapApplication.getContext());

                        String message = parser.getCode();

                        // Code "0" triggers the not-registered toast, and any other code lets the
                        // user continue. Code 4 here only dismisses the dialog.
                        if ("0".equals(message)) {
                            toastMessage = "帐号尚未注册,请检查是否有误！";
                            handler.sendEmptyMessage(4);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, param);
    }

    /** Loads a new captcha image from the validate code endpoint. */
    public void refreshCaptcha() {

        // Sent with no parameters; the response body is decoded directly as the image.
        final String url = AppUrlConfig.getUserUrl() + UrlConstants.validateCodePath;

        LocationProvider.post(url, new HttpCallbackListener() {
            @Override
            public void failure(Exception e) {
                toastMessage = "验证码获取失败!";
                // NET_WORK_INVALID reaches onCaptchaError, which does nothing, so the user sees
                // only the toast and can tap the image to request another captcha.
                handler.sendEmptyMessage(LoginActivity.NET_WORK_INVALID);
            }

            @Override
            public void success(byte[] bs) {

                ByteArrayInputStream b = new ByteArrayInputStream(bs);
                // BitmapFactory returns null when the bytes are not a decodable image, which then
                // clears the image view.
                captchaBitmap = decodeBitmap(b);
                // Posted with runOnUiThread so the view update happens on the main thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        verificationImage.setImageBitmap(captchaBitmap);
                    }
                });

            }
        }, null);
    }

    /** Decodes a bitmap from the captcha input stream. */
    public Bitmap decodeBitmap(InputStream input) {
        return BitmapFactory.decodeStream(input);
    }

    /** Initiates asynchronous login HTTP request with password. */
    public void requestLogin(String account, final String pwd) {

        showLoading();

        final String url = UrlConstants.baseUrl + UrlConstants.loginPath;
        String pwdEnc;

        Map<String, String> param = new HashMap<String, String>();

        try {
            // The password is sent RSA-encrypted with a built-in key; if encryption throws, the
            // request is still sent, with a null password value.
            pwdEnc = RsaUtil.encryptWithBuiltinKey(pwd);
        } catch (Exception e) {
            e.printStackTrace();
            pwdEnc = null;
        }

        param.put("username", account);
        param.put("password", pwdEnc);
        param.put("logintype", account.contains("@") ? "2" : "3");

        LocationProvider.post(url, new HttpCallbackListener() {
            @Override
            public void failure(Exception e) {
                toastMessage = "服务器发生异常。";
                handler.sendEmptyMessage(4);
            }

            @Override
            public void success(byte[] bs) {
                try {
                    ResponseParser parser = new ResponseParser().parse(bs, true);

                    if (parser == null) {
                        toastMessage = "服务器发生异常。";
                        handler.sendEmptyMessage(4);
                    } else {
                        errorCode = parser.getCode();

                        if ("0".equals(errorCode)) {
                            // On success the id, a false Rseat flag, the login info (email or an
                            // empty string, the password and false) and the mobile are stored
                            // before navigation.
                            LoginPrefs.saveId(parser.getId(), MapApplication.getContext());
                            LoginPrefs.setRseat(false, MapApplication.getContext());

                            LoginPrefs.saveLoginInfo(
                                    LoginPrefs.isNotEmpty(parser.getEmail()) ? parser.getEmail() : "",
                                    pwd, false);

                            LoginPrefs.saveMobile(MapApplication.getContext(), parser.getMobile());
                            // A non-empty mobile goes straight to the map with a success toast; an
                            // empty one sends code 7, which opens the phone-binding screen
                            // instead.
                            if (!"".equals(parser.getMobile())) {
                                toastMessage = "登录成功!";
                                handler.sendEmptyMessage(LoginActivity.LOGIN_FIRST);
                            } else {
                                toastMessage = null;
                                handler.sendEmptyMessage(7);
                            }

                        } else {
                            // Wrong credentials send LOGIN_INVALID, which moves failCount toward
                            // the captcha threshold.
                            toastMessage = "账号或者密码错误!";
                            handler.sendEmptyMessage(LOGIN_INVALID);
                        }

                    }
                } catch (Exception e) {
                    toastMessage = "服务器发生异常。";
                    handler.sendEmptyMessage(4);
                }
            }
        }, param);
    }

    /** Navigates to phone-binding activity after login. */
    private void bindPhone() {
        // Only the dialog is dismissed; this activity stays open under the phone-binding screen.
        loadingDialog.dismiss();
        Intent intent = new Intent(LoginActivity.this, BandMobileActivity.class);
        startActivity(intent);
    }

    /** Called when the captcha image request fails. */
    public void onCaptchaError() {
    }

    /**
     * Returning true marks every key on the loading dialog as handled, so back cannot close the
     * dialog during a pending request.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Created in a field initializer while the activity is constructed, so it binds to the main
     * looper and handleMessage runs on the UI thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // The toast is shown before dispatch for every code, including -1, which no case
            // handles.
            if (toastMessage != null) {
                ToastHelper.showToast(toastMessage);
            }

            // Codes 0 to 3 have named constants; 4 hides the dialog after server errors, 5 and 6
            // move focus, and 7 opens phone binding.
            switch (msg.what) {
                case LOGIN_FIRST:
                    onLoginSuccess();
                    break;
                case LOGIN_INVALID:
                    onVerifyFailed();
                    break;
                case LOGIN_AGAIN:
                    loginWithPassword();
                    break;
                case NET_WORK_INVALID:
                    onCaptchaError();
                    break;
                case 4:
                    hideLoading();
                    break;
                case 5:
                    pwdEdit.requestFocus();
                    break;
                case 6:
                    mailEdit.requestFocus();
                    break;
                case 7:
                    bindPhone();
                    break;
            }
            return true;
        }
    });
}
