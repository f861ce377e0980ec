/*
 * Implements login with a phone number and an SMS verification code. Tapping the code button
 * checks the network and the number format, then posts the number to a check endpoint. For a
 * registered number it fires a second code request and starts a 60-second countdown on the button.
 * Submitting posts the number and code; on success it stores the account data, opens the map
 * screen and finishes the other registered activities. Network callbacks do not touch views: they
 * set the shared toastMessage field and send a message code to handler, whose callback shows the
 * toast, closes the loading dialog and acts on the code.
 */
package com.ixravik.settings.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.util.MapSharePreference;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import unnamed.LoadingDialog;
import unnamed.ResponseParser;
import unnamed.UrlConstants;
import unnamed.IntBox;
import unnamed.LoginPrefs;
import unnamed.RsaUtil;
import unnamed.LocationProvider;

/**
 * 快速登录界面
 */
public class QucikLoginActivity extends IMPluginActivity implements DialogInterface.OnKeyListener, View.OnClickListener {

	private EditText userNameEdit;
	private LinearLayout quickLoginLayout;
	private ImageView userNameClear, verifyClear;
	private TextView quickLoginButton, verifyCodeButton;
	private EditText codeEdit;
	private TextWatcher userNameWatcher, codeWatcher;
	private TextView titleView;
	private TextView forgetView;

	private View.OnFocusChangeListener userNameFocusListener;
	private View.OnFocusChangeListener codeFocusListener;

	private MapSharePreference sharePreference;

	private int loginState = 0;
	/**
	 * Written by click handling and network callbacks just before a handler message is sent;
	 * handleMessage shows it when non-null, and it is not reset afterwards.
	 */
	private String toastMessage = null;
	private Bitmap captchaBitmap = null;
	private ImageView backButton = null;
	private LoadingDialog loadingDialog = null;
	/**
	 * Holds the code of the latest login response, overwritten on each successful parse.
	 */
	private String resultCode = null;
	/**
	 * Drives the seconds countdown on the code button; created in initViews and cancelled in
	 * onDestroy.
	 */
	private VerifyCodeTimer verifyTimer;
	private ImageView connTestButton = null;

	/**
	 * Message codes: 0 finishes login, 1 follows a failed login, 2 starts the countdown, 4 closes
	 * the dialog, 5 stops the countdown and re-enables the button; other codes such as -1 and 3
	 * only show the toast and close the dialog.
	 */
	private Handler.Callback messageCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (null != toastMessage) {
				ToastHelper.showToast(toastMessage);
			}

			// Runs for every message code, so each result of loginWithCode closes the loading
			// dialog it opened.
			loadingDialog.dismiss();
			switch (msg.what) {
			case 0:
				onLoginSuccess();
				break;
			case 1:
				verifyCodeButton.requestFocus();
				break;
			case 2:
				verifyTimer.startTimer();
				break;
			case 4:
				dismissLoading();
				break;
			case 5:
				verifyTimer.cancelTimer();
				// CountDownTimer.cancel does not call onFinish, so it is called here to restore
				// the button text and clickability at once.
				verifyTimer.onFinish();
				break;
			}
			return true;
		}
	};
	/**
	 * Built during activity construction on the main thread, so it uses the main looper and
	 * messages sent from network callbacks are handled on the UI thread.
	 */
	Handler handler = new Handler(messageCallback);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_login_activity_qucik);
		initViews();
		initData();
		loginState = 0;
		// Registers the screen so finishAllActivities in enterMap also closes it.
		MapApplication.getApplication().addActivityLegacy(this);
	}

	/**
	 * 获得所有空间
	 */
	private void initViews() {
		userNameEdit = (EditText) findViewById(R.id.ed_userName);
		quickLoginLayout = (LinearLayout) findViewById(R.id.ll_qucik_login);
		userNameClear = (ImageView) findViewById(R.id.userName_clear);
		verifyClear = (ImageView) findViewById(R.id.verify_clear);
		quickLoginButton = (TextView) findViewById(R.id.quick_login);
		verifyCodeButton = (TextView) findViewById(R.id.verify_code);
		codeEdit = (EditText) findViewById(R.id.ed_code);
		backButton = (ImageView) findViewById(R.id.img_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		connTestButton = (ImageView) findViewById(R.id.img_con_test);
		forgetView = (TextView) findViewById(R.id.tv_forget);

		initWatchers();
		userNameEdit.addTextChangedListener(userNameWatcher);
		codeEdit.addTextChangedListener(codeWatcher);

		userNameEdit.setOnFocusChangeListener(userNameFocusListener);
		codeEdit.setOnFocusChangeListener(codeFocusListener);

		userNameClear.setOnClickListener(this);
		verifyClear.setOnClickListener(this);
		quickLoginLayout.setOnClickListener(this);
		verifyCodeButton.setOnClickListener(this);
		quickLoginButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		forgetView.setOnClickListener(this);

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setOnKeyListener(this);
		titleView.setText("登录");
		LoginPrefs.setSquareImageSize(connTestButton, this);
		// 60000 ms in total with a tick every 1000 ms, so the button shows the remaining seconds
		// until onFinish resets it.
		verifyTimer = new VerifyCodeTimer(60 * 1000, 1000, verifyCodeButton);

		// A stored mobile of "0" counts as no number, so the field stays empty; initData repeats
		// this same prefill.
		String username = LoginPrefs.getMobile(MapApplication.getApplication());
		if (LoginPrefs.isNotEmpty(username)
				&& !"0".equals(username)) {
			userNameEdit.setText(username);
		}

	}

	/**
	 * 初始化输入监听
	 */
	private void initWatchers() {

		/** 用户名输入框监听 */
		userNameWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(s.toString())) {
					userNameClear.setVisibility(View.VISIBLE);
				} else {
					userNameClear.setVisibility(View.INVISIBLE);
				}

				// Only the length enables the code button, for example 11 digits; the number
				// format itself is checked on click by isValidPhone.
				if (s.length() == 11) {
					verifyCodeButton.setEnabled(true);
					verifyCodeButton.setTextColor(getResources().getColor(
							R.color.red_qualelin));
				} else {
					verifyCodeButton.setEnabled(false);
					verifyCodeButton.setTextColor(getResources().getColor(
							R.color.gary));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		/** 验证码输入监听 */
		codeWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(s.toString())) {
					verifyClear.setVisibility(View.VISIBLE);
				} else {
					verifyClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		// Unlike the text watchers, which show the clear icon whenever the field is non-empty,
		// these focus listeners also hide it while the field is not focused.
		codeFocusListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String content = codeEdit.getText().toString();
				if (codeEdit.hasFocus() && !"".equals(content)) {
					verifyClear.setVisibility(View.VISIBLE);
				} else {
					verifyClear.setVisibility(View.INVISIBLE);
				}
			}
		};

		userNameFocusListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String content = userNameEdit.getText().toString();
				if (userNameEdit.hasFocus() && !"".equals(content)) {
					userNameClear.setVisibility(View.VISIBLE);
				} else {
					userNameClear.setVisibility(View.INVISIBLE);
				}
			}
		};
	}

	private void initData() {
		sharePreference = new MapSharePreference(
				MapSharePreference.SharePreferenceName.SharedPreferences);
		String username = LoginPrefs
				.getMobile(MapApplication.getApplication());
		if (LoginPrefs.isNotEmpty(username) && !"0".equals(username)) {
			userNameEdit.setText(LoginPrefs.getMobile(MapApplication
					.getApplication()));
		}

		// A caller that passes isRegister=true gets the screen without the forgotten-password
		// link.
		boolean isRegister = getIntent().getBooleanExtra("isRegister", false);
		if (isRegister) {
			forgetView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		// The layout submits the code login; the quick_login text instead opens LoginActivity and
		// closes this screen.
		case R.id.ll_qucik_login:
			submit();
			break;

		case R.id.quick_login:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;

		case R.id.tv_forget:
			Intent intent = new Intent(this, FindPwdByMobileActivity.class);
			// The typed number is passed on as the "account" extra, even when empty.
			intent.putExtra("account", userNameEdit.getText().toString());
			startActivity(intent);
			break;

		case R.id.userName_clear:
			userNameEdit.setText("");
			break;

		case R.id.verify_clear:
			codeEdit.setText("");
			break;

		case R.id.verify_code:
			// Message -1 has no case in the callback, so it only shows the toast and closes the
			// dialog.
			if (!NetworkUtil.isNetworkConnected(MapApplication.getContext())) {
				toastMessage = "当前无可用网络,请检查后重试。";
				handler.sendEmptyMessage(-1);
				return;
			}
			if (isValidPhone(userNameEdit.getText().toString())) {
				requestSmsCode(userNameEdit.getText().toString());
			} else {
				toastMessage = "手机号码格式错误,请重新输入！";
				handler.sendEmptyMessage(-1);
			}
			break;
		}
	}

	/**
	 * 提交
	 */
	public void submit() {
		submitForm();
	}

	private boolean isValidPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return false;
		}

		return VerifyUtil.isMobile(phone);

	}

	/**
	 * Both values are trimmed before validation, so surrounding spaces never reach the server.
	 */
	public void submitForm() {
		validateAndLogin(userNameEdit.getText().toString().trim(), codeEdit
				.getText().toString().trim());
	}

	/**
	 * 校验用户的输入
	 */
	public void validateAndLogin(String account, String code) {
		// Nothing is sent when LoginPrefs.checkAccountAndCode returns false.
		if (LoginPrefs.checkAccountAndCode(account, code)) {
			loginWithCode(account, code);
		}
	}

	/**
	 * 登录成功
	 */
	private void onLoginSuccess() {
		enterMap();
	}

	/**
	 * Clears the track_pause flag, posts IntBox 1 on the EventBus, clears the ignore-login flag,
	 * starts the map screen and then finishes all registered activities, this one included.
	 */
	public void enterMap() {
		sharePreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.track_pause, false);

		EventBus.getDefault().post(IntBox.of(1));
		loadingDialog.dismiss();
		LoginPrefs.setIgnoreLogin(this, false);
		startActivity(new Intent(this,MapFragmentActivity.class));
		MapApplication.getApplication().finishAllActivities();
	}

	public void dismissLoading() {
		loadingDialog.dismiss();
	}

	public void showLoading() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The loading dialog cannot be dismissed by key presses
		return true;
	}

	/**
	 * Called only after the check endpoint accepts the number; the phone is encrypted with
	 * RsaUtil's built-in key and appended as the tel query parameter of a GET request.
	 */
	private void requestVoiceCode(String phone) {
		StringBuilder url = new StringBuilder();
		url.append(UrlConstants.baseUrl);
		url.append(UrlConstants.validCodePath);

		String tel = null;
		try {
			tel = RsaUtil.encryptWithBuiltinKey(phone);
		} catch (Exception e1) {
		}

		LocationProvider.doGet(url.toString() + "?tel=" + tel,
				new HttpCallbackListener() {

					@Override
					public void failure(Exception exception) {

					}

					@Override
					public void success(byte[] response) {
						ResponseParser voiceResponse = null;
						try {
							voiceResponse = new ResponseParser();
							voiceResponse = voiceResponse.parse(
									response, false);
						} catch (Exception e) {
							e.printStackTrace();
							voiceResponse = null;
						}

						// A parse exception and a null result both land here and show a server
						// error through message 3.
						if (null == voiceResponse) {
							toastMessage = "服务器发生异常。";
							handler.sendEmptyMessage(3);
							return;
						}

						// A code other than "0" means too many requests; code 5 stops the
						// countdown so the button can be used again.
						if (!"0".equals(voiceResponse.getCode())) {
							toastMessage = "验证码获取太频繁,请稍后再试！";
							handler.sendEmptyMessage(5);
						}
 					}
				}, null);
	}

	/**
	 * Posts the number under the "mobile" key; requestVoiceCode and the countdown run only when
	 * the response has status 0 and a code other than "0".
	 */
	private void requestSmsCode(final String phone) {
		StringBuilder url = new StringBuilder();
		url.append(UrlConstants.baseUrl);
		url.append(UrlConstants.checkMobilePath);

		Map<String, String> data = new HashMap<String, String>();
		data.put("mobile", phone);

		LocationProvider.doPost(url.toString(),
				new HttpCallbackListener() {

					@Override
					public void failure(Exception exception) {
						toastMessage = "服务器发生异常。";
						handler.sendEmptyMessage(3);
					}

					@Override
					public void success(byte[] response) {
						// Parse errors show a server error, and a non-zero status gives no feedback.
						try {
							ResponseParser registerResponse = new ResponseParser();
							registerResponse = registerResponse.parse(response, false);
							if (null == registerResponse) {
								toastMessage = "服务器发生异常。";
								handler.sendEmptyMessage(3);
								return;
							}

							if (registerResponse.getStatus() == 0) {
								// Status 0 with code "0" means the number is not registered, so
								// no code is sent and the countdown does not start.
								if ("0".equals(registerResponse.getCode())) {
									toastMessage = "手机号尚未注册,请检查是否有误！";
									handler.sendEmptyMessage(3);

								} else {
									// The toast text is set before the second request is issued,
									// and message 2 is sent at once without waiting for that
									// request; a later failing code from it sends 5 to undo the
									// countdown.
									toastMessage = "验证码将以短信形式发送到您手机！";

									requestVoiceCode(phone);
									handler.sendEmptyMessage(2);
								}
							}
						} catch (Exception e) {
							toastMessage = "服务器发生异常。";
							handler.sendEmptyMessage(3);
						}
					}
				}, data);
	}

	/**
	 * Adds a cancelled flag so ticks already queued after cancelTimer do not overwrite the
	 * restored button text.
	 */
	class VerifyCodeTimer extends CountDownTimer {
		private TextView button;
		private boolean cancelled;

		public VerifyCodeTimer(long millisInFuture, long countDownInterval,
				TextView button) {
			super(millisInFuture, countDownInterval);
			this.button = button;
		}

		public void startTimer() {
			// The flag is reset before start, so a restart after a cancel shows ticks again.
			cancelled = false;
			start();
		}

		public void cancelTimer() {
			cancelled = true;
			cancel();
		}

		@Override
		public void onFinish() {
			button.setText("获取验证码");
			button.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (cancelled)
				return;
			button.setClickable(false);
			// Integer division drops the remainder, for example 45300 ms left shows "45s".
			button.setText((millisUntilFinished / 1000) + "s");
		}

	}

	/**
	 * 登录
	 */
	public void loginWithCode(String username, String vCode) {
		// Every callback path below sends message 0 or 1, and the handler closes this dialog for
		// both.
		showLoading();
		StringBuilder url = new StringBuilder();
		url.append(UrlConstants.baseUrl);
		url.append(UrlConstants.loginPath);

		Map<String, String> data = new HashMap<String, String>();
		data.put("username", username);
		data.put("vCode", vCode);
		data.put("logintype", "4");

		LocationProvider.doPost(url.toString(),
				new HttpCallbackListener() {

					@Override
					public void failure(Exception exception) {
						toastMessage = "服务器发生异常。";
						handler.sendEmptyMessage(1);
					}

					@Override
					public void success(byte[] response) {
						try {
							ResponseParser loginResponse = new ResponseParser();
							loginResponse = loginResponse.parse(
									response, true);

							if (null == loginResponse) {
								toastMessage = "服务器发生异常。";
								handler.sendEmptyMessage(1);
								return;
							}
							// Kept in a field as well as used locally; a code of "0" means
							// success.
							resultCode = loginResponse.getCode();

							if ("0".equals(resultCode)) {
								LoginPrefs.saveId(loginResponse.getId(), MapApplication.getApplication());
								LoginPrefs.setRseat(false, MapApplication.getApplication());
								LoginPrefs.saveMobile(MapApplication.getApplication(),loginResponse.getMobile());
								// An empty e-mail is saved as "", together with an empty second
								// argument and true.
								LoginPrefs.saveLoginInfo(LoginPrefs.isNotEmpty(loginResponse.getEmail())?loginResponse.getEmail():"", "", true);
								toastMessage = "登录成功!";
								handler.sendEmptyMessage(0);
							} else {
								// The default text is replaced by the server's message whenever
								// one is present.
								toastMessage = "校验码错误！";
								if (!TextUtils.isEmpty(loginResponse.getMessage()))
									toastMessage = loginResponse.getMessage();
								handler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							// On a parse exception a server error is shown and the loading dialog
							// is closed.
							e.printStackTrace();
							toastMessage = "服务器发生异常。";
							handler.sendEmptyMessage(1);
						}
					}
				}, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps ticks from reaching the button after the activity is destroyed.
		verifyTimer.cancelTimer();

	}
}
