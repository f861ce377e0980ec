/*
 * Runs the screen that binds a mobile number to the stored account id, with SMS verification-code
 * request, countdown and bind submission. Clicks go through onClick: the code button checks the
 * network and number format and then calls requestVerifyCode, and the bind area calls submitLogin,
 * validateAndLogin and requestLogin. Every network callback writes the shared errorMessage field
 * first and then posts a what-code to handler, and messageCallback shows the toast and acts on
 * that code. A successful bind saves the number, resumes track recording and replaces the activity
 * stack with the map screen.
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
import android.util.Log;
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

import java.util.HashMap;

import unnamed.IntBox;
import unnamed.LoadingDialog;
import unnamed.LocationProvider;
import unnamed.LoginPrefs;
import unnamed.ResponseParser;
import unnamed.RsaUtil;
import unnamed.UrlConstants;

/**
 * Doubles as the key listener for the loading dialog and as the click listener for every clickable
 * view wired in initViews.
 */
public class BandMobileActivity extends IMPluginActivity
implements DialogInterface.OnKeyListener, View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_login_activity_qucik);
		initViews();

		status = 0;
		MapApplication.getApplication().addActivityLegacy(this);
	}
	
	@Override
	public void onClick(View view){
		// The back icon reports the exit, sets the track-pause flag and posts event 2 before
		// finishing, the reverse of what goToMain does on success.
		if (view.getId() == R.id.img_back) {// 退出页面
			reportExit();
			// 令轨迹录制暂停
			sharePreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.track_pause, true);
			EventBus.getDefault().post(IntBox.of(2));
			finish();
		} else if (view.getId() == R.id.ll_qucik_login) {
			onLoginClick();
		} else if (view.getId() == R.id.userName_clear) {
			userNameInput.setText("");
		} else if (view.getId() == R.id.verify_clear) {
			verifyCodeInput.setText("");
		} else if (view.getId() == R.id.verify_code) {
			// The error text is stored before sending -1 because messageCallback reads
			// errorMessage, not the message, to decide what to toast.
			if (!NetworkUtil.isNetworkConnected(MapApplication.getContext())) {
				errorMessage = "\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc,\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5\u3002";
				handler.sendEmptyMessage(-1);
				return;
			}
			// Unlike submitLogin, this check uses the untrimmed text, so a number with surrounding
			// spaces goes through VerifyUtil as typed.
			if (isValidMobile(userNameInput.getText().toString())) {
				requestVerifyCode(userNameInput.getText().toString());
			} else {
				errorMessage = "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u9519\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165\uff01";
				handler.sendEmptyMessage(-1);
			}
		}
	}
	
	
	
	/**
	 * 登录按钮点击回调
	 */
	public void onLoginClick() {
		
		submitLogin();
	}
	
	/**
	 * Empty or null input returns false before VerifyUtil.isMobile is consulted.
	 */
	private boolean isValidMobile(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		return VerifyUtil.isMobile(mobile);
	}
	
	public void submitLogin() {
		
		// Both fields are trimmed here, so " 123 " is sent as "123".
		String account = userNameInput.getText().toString().trim();
		String code = verifyCodeInput.getText().toString().trim();
		
		validateAndLogin(account, code);
	}
	
	public void validateAndLogin(String account, String code) {
		// When LoginPrefs rejects the pair, no request is made and no loading dialog appears.
		if (LoginPrefs.checkAccountAndCode(account, code)) {
			requestLogin(account, code);
		}
	}
	
	private void onLoginSuccess() {
		loadingDialog.dismiss();
		goToMain();
	}
	
	/**
	 * Clears the track-pause flag and posts event 1 so recording resumes, then starts the map
	 * screen before asking the application to finish its activities.
	 */
	private void goToMain() {
		// 重新激活轨迹录制
		sharePreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.track_pause, false);
		EventBus.getDefault().post(IntBox.of(1));
		LoginPrefs.setIgnoreLogin(this, false);
		Intent intent = new Intent(this, MapFragmentActivity.class);
		startActivity(intent);
		MapApplication.getApplication().finishAllActivities();
	}

	public void showLoading() {
		// Prevents a second show call when the dialog is already up.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	
	
//下面全是网络请求	
	private void reportExit() {
		// The exit report ignores both outcomes; nothing on this screen waits for or depends on
		// its reply.
		HttpCallbackListener reportListener = new HttpCallbackListener() {

			@Override
			public void success(byte[] data) {

			}

			@Override
			public void failure(Exception e) {

			}
		};
		String url = UrlConstants.baseUrl + UrlConstants.logoutPath;
		LocationProvider.get(url, reportListener, null);
	}
	
	private void reportPhone(String mobile) {

		HttpCallbackListener reportListener = new HttpCallbackListener() {
			@Override
			public void success(byte[] data) {

			}

			@Override
			public void failure(Exception e) {

			}
		};

		// Sends the number RSA-encrypted with the built-in key as the "tel" query parameter to the
		// valid-code path, with an empty listener.
		String url = UrlConstants.baseUrl + UrlConstants.validCodePath;
		String encodeMobile = null;
		try {
			encodeMobile = RsaUtil.encryptWithBuiltinKey(mobile);
		} catch (Exception e1) {
		}
		url = url + "?" + "tel" + "=" + encodeMobile;

		LocationProvider.get(url, reportListener, null);
	}
	
	/**
	 * Posts the plain number to the check-mobile path; this request shows no loading dialog, so
	 * the screen stays usable while it runs.
	 */
	private void requestVerifyCode(final String mobile) {

		HttpCallbackListener requestListener = new HttpCallbackListener() {

			@Override
			public void success(byte[] data) {
				try {
					ResponseParser parser = new ResponseParser();
					parser = parser.parse(data, false);
					if (parser == null) {
						errorMessage = "\u670d\u52a1\u5668\u53d1\u751f\u5f02\u5e38\u3002";
						handler.sendEmptyMessage(3);
						return;
					}
					// Only status 0 leads to either branch; within it, error code "0" counts as
					// success and any other code gets the "already registered" style message and
					// code 3.
					if (parser.getStatus() == 0) {
						if ("0".equals(parser.getErrorCode())) {
							errorMessage = "\u9a8c\u8bc1\u7801\u5c06\u4ee5\u77ed\u4fe1\u5f62\u5f0f\u53d1\u9001\u5230\u60a8\u624b\u673a\uff01";
							// The encrypted number report goes out before code 2 starts the
							// 60-second countdown on the code button.
							reportPhone(mobile);
							handler.sendEmptyMessage(2);
						} else {
							errorMessage = "\u624b\u673a\u53f7\u7801\u5df2\u88ab\u6ce8\u518c\uff01";
							handler.sendEmptyMessage(3);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = "\u670d\u52a1\u5668\u53d1\u751f\u5f02\u5e38\u3002";
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void failure(Exception e) {
				errorMessage = "\u670d\u52a1\u5668\u53d1\u751f\u5f02\u5e38\u3002";
				handler.sendEmptyMessage(3);
			}

		};

		String url = UrlConstants.baseUrl + UrlConstants.checkMobilePath;
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("mobile", mobile);
		LocationProvider.post(url, requestListener, params);
	}
	
	public void requestLogin(final String account, String code) {
		// The dialog stays up until messageCallback handles code 0 or 1; since onKey consumes
		// every key, only those paths can close it.
		showLoading();
		String loginUrl = UrlConstants.baseUrl + UrlConstants.bindMobilePath;
		Log.e("url1 is", loginUrl);
		HttpCallbackListener requestListener = new HttpCallbackListener() {

			@Override
			public void success(byte[] data) {
				try {
					ResponseParser parser = new ResponseParser();
					parser = parser.parse(data, false);
					if (parser == null) {
						errorMessage = "\u670d\u52a1\u5668\u53d1\u751f\u5f02\u5e38\u3002";
						handler.sendEmptyMessage(1);
						return;
					}
					// Any error code other than "0", including null, is treated as failure and the
					// server's own message text is toasted.
					if (!"0".equals(parser.getErrorCode())) {
						errorMessage = parser.getMessage();
						handler.sendEmptyMessage(1);
					} else {
						// 绑定成功保存手机号码
						LoginPrefs.saveMobile(MapApplication.getApplication(), account);
						// Clearing errorMessage means the success message shows no toast, since
						// messageCallback only toasts non-null text.
						errorMessage = null;
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					errorMessage = "\u670d\u52a1\u5668\u53d1\u751f\u5f02\u5e38\u3002";
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void failure(Exception e) {
				errorMessage = "\u670d\u52a1\u5668\u53d1\u751f\u5f02\u5e38\u3002";
				handler.sendEmptyMessage(1);
			}
		};
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		// The account id comes from LoginPrefs, so the bind targets whichever account is stored
		// there, together with the entered number and code.
		params.put("id", LoginPrefs.getId(MapApplication.getApplication()));
		params.put("mobile", account);
		params.put("vCode", code);
		
		LocationProvider.post(loginUrl, requestListener, params);
	}
	
	private LinearLayout quickLoginLayout;
	private EditText userNameInput;
	private ImageView userNameClear;
	private TextWatcher userNameWatcher;
	private EditText verifyCodeInput;
	private ImageView verifyCodeClear;
	private TextWatcher verifyCodeWatcher;
	private TextView verifyCodeButton;
	private VerifyCodeTimer countDownTimer;
	private TextView quickLoginButton;
	private ImageView backButton;
	private ImageView testImage;
	private TextView titleView;
	private MapSharePreference sharePreference;
	private TextView commitView;

	private View.OnFocusChangeListener verifyCodeFocusListener;
	private View.OnFocusChangeListener userNameFocusListener;

	private void initViews() {
		userNameInput = (EditText) findViewById(R.id.ed_userName);
		quickLoginLayout = (LinearLayout) findViewById(R.id.ll_qucik_login);
		userNameClear = (ImageView) findViewById(R.id.userName_clear);
		verifyCodeClear = (ImageView) findViewById(R.id.verify_clear);
		quickLoginButton = (TextView) findViewById(R.id.quick_login);
		verifyCodeButton = (TextView) findViewById(R.id.verify_code);
		verifyCodeInput = (EditText) findViewById(R.id.ed_code);
		backButton = (ImageView) findViewById(R.id.img_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		testImage = (ImageView)findViewById(R.id.img_con_test);
		commitView = (TextView) findViewById(R.id.commit);
		
		initWatchers();

		userNameInput.addTextChangedListener(userNameWatcher);
		verifyCodeInput.addTextChangedListener(verifyCodeWatcher);

		userNameInput.setOnFocusChangeListener(userNameFocusListener);
		verifyCodeInput.setOnFocusChangeListener(verifyCodeFocusListener);

		// 为各个控件置监听器相关
		userNameClear.setOnClickListener(this);
		verifyCodeClear.setOnClickListener(this);
		quickLoginLayout.setOnClickListener(this);
		verifyCodeButton.setOnClickListener(this);
		
		// 隐藏快速登录按钮
		quickLoginButton.setVisibility(View.INVISIBLE);
		// 绑定页面不显示忘记密码
		findViewById(R.id.tv_forget).setVisibility(View.GONE);
		backButton.setOnClickListener(this);

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setOnKeyListener(this);

		titleView.setText("\u7ed1\u5b9a\u624b\u673a\u53f7");
		commitView.setText("\u7ed1\u5b9a");
		
		LoginPrefs.setSquareImageSize(testImage, this);

		// Counts down 60000 ms in 1000 ms steps, so the code button stays locked for about a
		// minute.
		countDownTimer = new VerifyCodeTimer(60000, 1000, verifyCodeButton);
		// Created last, but only the click handlers and goToMain use it, and those can run only
		// after initViews returns.
		sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
	}

	private void initWatchers() {
		userNameWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 输入有内容后显示删除按钮
				if (!"".equals(s.toString())) {
					userNameClear.setVisibility(View.VISIBLE);
				} else {
					userNameClear.setVisibility(View.INVISIBLE);
				}

				// Exactly 11 characters enable the code button; 10 or 12 disable it and grey it
				// out.
				if (s.length() == 11) {
					verifyCodeButton.setEnabled(true);
					verifyCodeButton.setTextColor(getResources().getColor(R.color.red_qualelin));
				} else {
					verifyCodeButton.setEnabled(false);
					verifyCodeButton.setTextColor(getResources().getColor(R.color.gary));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		verifyCodeWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 输入有内容后显示删除按钮
				if (!"".equals(s.toString())) {
					verifyCodeClear.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		// Shows the clear icon only while the code field has focus and text, so moving focus away
		// hides it even when the field is filled.
		verifyCodeFocusListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String verifyCode = verifyCodeInput.getText().toString();
				if (verifyCodeInput.hasFocus() && !"".equals(verifyCode)) {
					// 验证码有内容后显示删除按钮
					verifyCodeClear.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClear.setVisibility(View.INVISIBLE);
				}
			}
		};

		// Same rule as the code field: the clear icon is visible only for a focused, non-empty
		// number field.
		userNameFocusListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				String account = userNameInput.getText().toString();

				if (userNameInput.hasFocus() && !"".equals(account)) {
					// 帐号有内容后显示删除按钮
					userNameClear.setVisibility(View.VISIBLE);
				} else {
					userNameClear.setVisibility(View.INVISIBLE);
				}

			}
		};

	}

	/**
	 * Shared between network callbacks and messageCallback: it is written just before each
	 * sendEmptyMessage and read when the message is handled.
	 */
	private String errorMessage = null;
	private static final int EXIT = -1;
	private static final int LOGIN_INFO_ERROR = 1;
	private static final int LOGIN_SUCCESS_FIRST = 0;
	private static final int REQUEST_VERIFY_CODE_SUCCESS = 2;
	private static final int REQUEST_VERIFY_CODE_ERROR = 3;
	/**
	 * 外部状态
	 */
	private int status = 0;
	/**
	 * 自定义等待框
	 */
	private LoadingDialog loadingDialog = null;
	private int retryCount = 0;

	/**
	 * Maps what-codes -1 to 3 onto UI reactions: 0 finishes the bind, 1 only closes the dialog, 2
	 * starts the countdown, 3 moves focus back to the number field, and -1 only toasts.
	 */
	private Handler.Callback messageCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// The toast is decided before the switch, so every code with a non-null errorMessage
			// shows one, including code 2's success text.
			if (errorMessage != null) {
				ToastHelper.showToast(errorMessage);
			}
			switch (msg.what) {

			case EXIT:
				break;
			case LOGIN_SUCCESS_FIRST:
				onLoginSuccess();
				break;
			case LOGIN_INFO_ERROR:
				loadingDialog.dismiss();
				break;
			case REQUEST_VERIFY_CODE_SUCCESS:
				countDownTimer.start();
				break;
			case REQUEST_VERIFY_CODE_ERROR:
				userNameInput.requestFocus();
				break;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Built during field initialisation, which happens on the main thread, so messageCallback runs
	 * there and can touch views.
	 */
	Handler handler = new Handler(messageCallback);

	/**
	 * 监听返回键
	 */
	@Override
	public void onBackPressed() {
		// Lets the default back handling finish the activity, then sends only the exit report.
		super.onBackPressed();
		reportExit();
	}

	/**
	 * Drives the verification-code button: each tick locks it and shows the remaining seconds, and
	 * the finish restores its text and makes it clickable again.
	 */
	class VerifyCodeTimer extends CountDownTimer {

		private TextView codeButton;

		public VerifyCodeTimer(long millisInFuture, long countDownInterval, TextView verifyCodeButton) {
			super(millisInFuture, countDownInterval);
			this.codeButton = verifyCodeButton;
		}

		@Override
		public void onFinish() {
			codeButton.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
			codeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			codeButton.setClickable(false);
			// Integer division truncates, so 42500 ms left shows "42s" and 999 ms left shows "0s".
			codeButton.setText(millisUntilFinished / 1000 + "s");
		}

	}

	// 等待框显示时屏蔽所有按键
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consuming every key, back included, keeps the loading dialog from being cancelled by the
		// user.
		return true;
	}
	
}
