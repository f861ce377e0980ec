/*
 * Drives phone-number sign-up: the user types a mobile number, asks for an SMS code, types a
 * password and submits, and the screen then logs in on its own. Each network reply arrives in an
 * HttpCallbackListener. The listener writes the text to show into the shared toastMessage field
 * and posts a message code to handler. handleMessage shows and clears that text first, then runs
 * the UI step for the code. The verify button path runs checkPhoneAvailable, then
 * requestVerifyCode plus the 60-second VerifyCodeTimer. The submit path runs submitForm,
 * submitRegister, loginAfterRegister and loginAccount, then gotoMainActivity or gotoQuickLogin.
 */
package com.ixravik.settings.login;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import com.ixravik.map.util.MapSharePreference.SharePreferenceKeyEnum;
import com.ixravik.map.util.MapSharePreference.SharePreferenceName;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import unnamed.IntBox;
import unnamed.LoadingDialog;
import unnamed.LoginPrefs;
import unnamed.ResponseParser;
import unnamed.RsaUtil;
import unnamed.LocationProvider;
import unnamed.UrlConstants;

/**
 * 注册界面
 */
public class RregisterActivity extends IMPluginActivity implements OnKeyListener, OnClickListener{
	
	/**弹出提示信息*/
	private String toastMessage;
	
	/**注册成功*/
	private static final int REGISTER_REQUEST_SUCCESS = 0;
	/**加载完成*/
	private static final int LOAD_FINISH = 1;
	/**获取验证码*/
	private static final int MSG_GET_PHONE_VERIFY_BTN = 2;
	/**倒计时完毕*/
	private static final int MSG_TIMER_FINISH = 5;
	/**验证码校验未通过,重新聚焦验证码输入框*/
	private static final int MSG_CHECK_CODE_VALID = 7;
	/**注册成功自动登陆*/
	private static final int REGISTER_REQUEST_SUCCESS_LOGIN = 8;
	/**注册成功自动登陆  ui初始化*/
	private static final int REGISTER_REQUEST_SUCCESS_LOGIN_SUCCESS = 9;
	/**自动登录失败*/
	private static final int REGISTER_REQUEST_SUCCESS_LOGIN_FAIL = 10;
	/**手机号不可用,恢复验证码按钮*/
	private static final int MSG_FIXED_PHONE_UNAVAILABLE = 3;

	/**注册按钮*/
	private LinearLayout agreeLayout;
	/**邮箱输入框*/
	private EditText mailEdit;
	/**密码输入框*/
	private EditText passwordEdit;
	/**密码隐藏显示*/
	private ImageView pwdShow;
	/**用户协议阅读*/
	private TextView protocolView;
	/**验证码输入*/
	private EditText codeEdit;
	/**验证码按钮*/
	private TextView verifyButton;
	/**返回按钮*/
	private ImageView backButton = null;
	/**加载等待界面*/
	private LoadingDialog loadingDialog;
	/**验证码计时*/
	private VerifyCodeTimer verifyTimer;
	/**清除验证码按钮*/
	private ImageView verifyClear;
	/**清除用户号输入按钮*/
	private ImageView userNameClear;
	/**为true时密码处于隐藏状态*/
	private boolean passwordVisible=true;
	/**
	 * Sized square in initViews through LoginPrefs.setSquareImageSize; no listener is attached to
	 * it.
	 */
	private ImageView connTestView;
	/**输入框监听器*/
	private TextWatcher userNameWatcher;
	/**输入框监听器*/
	private TextWatcher codeWatcher;
	/**输入框监听器*/
	private TextWatcher pwdWatcher;
	/**
	 * Built in initViews; the password listener also starts the server check of the SMS code once
	 * the phone and code fields hold text.
	 */
	private OnFocusChangeListener pwdFocusListener;
	private OnFocusChangeListener userNameFocusListener;
	private OnFocusChangeListener codeFocusListener;
	/**
	 * Opened in onCreate after initViews; gotoMainActivity writes the track_pause flag through it.
	 */
	private MapSharePreference sharePreference;
	/**
	 * Dispatches every message posted by the network callbacks and by loginAfterRegister. Any
	 * pending toastMessage is shown and cleared before the switch, so a code that matches no case,
	 * such as the -1 sent after a failed input check, only flushes the text.
	 */
	private Handler.Callback callback = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message message) {
			if(toastMessage != null){
				/**打印信息*/
				ToastHelper.showToast(toastMessage);
				toastMessage = null;
			}
			switch (message.what) {
			case REGISTER_REQUEST_SUCCESS:
				/**自动登陆*/
				loginAfterRegister();
				break;
			case LOAD_FINISH:
				dismissLoading();
				break;
			case MSG_GET_PHONE_VERIFY_BTN:
				verifyButton.setTextColor(getResources().getColor(
						R.color.red_qualelin));
				// restart clears the cancelled flag and starts a fresh 60-second countdown, which
				// keeps the button unclickable and shows the remaining seconds.
				verifyTimer.restart();
				break;
				
			case MSG_CHECK_CODE_VALID:
				codeEdit.requestFocus();
				break;
				/**请求注册成功登陆*/
			case REGISTER_REQUEST_SUCCESS_LOGIN:
				// Reads the mobile and password back through LoginPrefs. saveCredentials writes
				// them in loginAfterRegister just before this message is posted, so that call must
				// stay ahead of the send.
				loginAccount(LoginPrefs.getMobile(MapApplication.getApplication()), LoginPrefs.getPassword(MapApplication.getApplication()));
				break;
				/**注册登陆成功*/
			case REGISTER_REQUEST_SUCCESS_LOGIN_SUCCESS:
				/**跳转到主界面*/
				gotoMainActivity();
				break;
				/**注册成功 自动登陆失败*/
			case REGISTER_REQUEST_SUCCESS_LOGIN_FAIL:
				// The account was created but auto-login failed, so the user is sent to the
				// quick-login screen to sign in by hand.
				dismissLoading();
				/**跳转到快速登陆界面*/
				gotoQuickLogin();
				break;
			// Posted on every failed or negative availability check, so the verify button, greyed
			// out before the request, can be pressed again.
			case MSG_FIXED_PHONE_UNAVAILABLE:
				verifyButton.setClickable(true);
				verifyButton.setTextColor(getResources().getColor(
						R.color.red_qualelin));
				break;
			/**倒计时完毕,重新获取验证码*/
			case MSG_TIMER_FINISH:
				// cancel on a CountDownTimer does not run onFinish, so onFinish is called directly
				// to reset the label to 获取验证码 and make the button clickable.
				verifyTimer.cancelTimer();
				verifyTimer.onFinish();
				break;
			default:
				break;
			}
			return true;
		}
	};
	/**
	 * Created without a Looper argument, so messages run on the looper of the thread that
	 * constructs the activity, where the views may be touched.
	 */
	private Handler handler = new Handler(callback);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_login_register_activity);
		initViews();
		sharePreference = new MapSharePreference(
				SharePreferenceName.SharedPreferences);
		MapApplication.getApplication().addActivityLegacy(this);
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so the countdown no longer writes to verifyButton after the screen
		// is gone.
		if (verifyTimer != null) {
			verifyTimer.cancelTimer();
		}
		super.onDestroy();
	}
	
	/**
	 * Binds the views, then calls initWatchers before attaching any listener, because initWatchers
	 * is what fills the watcher and focus-listener fields. Attaching first would register null.
	 * The timer counts 60 000 ms in 1 000 ms steps on verifyButton.
	 */
	public void initViews() {
		/**邮箱输入框*/
		mailEdit = (EditText) findViewById(R.id.ed_mail);
		/**密码输入框*/
		passwordEdit = (EditText) findViewById(R.id.ed_pwd);
		/**注册按钮*/
		agreeLayout = (LinearLayout) findViewById(R.id.ll_agree);
		/**用户协议*/
		protocolView = (TextView) findViewById(R.id.tv_user_protocol);
		/**验证码输入*/
		codeEdit = (EditText) findViewById(R.id.ed_code);
		/**验证码按钮*/
		verifyButton = (TextView) findViewById(R.id.iphone_verify);
		/**返回按钮*/
		backButton = (ImageView) findViewById(R.id.img_back);
		connTestView = (ImageView) findViewById(R.id.img_con_test);
		userNameClear = (ImageView)findViewById(R.id.userName_clear);
		verifyClear = (ImageView)findViewById(R.id.iphone_verify_clear);
		pwdShow = (ImageView)findViewById(R.id.pwd_show);
		/**初始化输入框监听*/
		initWatchers();
		/**添加监听*/
		mailEdit.addTextChangedListener(userNameWatcher);
		codeEdit.addTextChangedListener(codeWatcher);
		passwordEdit.addTextChangedListener(pwdWatcher);
		mailEdit.setOnFocusChangeListener(userNameFocusListener);
		codeEdit.setOnFocusChangeListener(codeFocusListener);
		passwordEdit.setOnFocusChangeListener(pwdFocusListener);
		/**按钮监听*/
		agreeLayout.setOnClickListener(this);
		pwdShow.setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		verifyClear.setOnClickListener(this);
		userNameClear.setOnClickListener(this);
		protocolView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		/**注册等待界面*/
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setOnKeyListener(this);
		LoginPrefs.setSquareImageSize(connTestView, this);
		/**初始化验证码计时器*/
		verifyTimer = new VerifyCodeTimer(60 * 1000, 1000, verifyButton);
	}
	/**
	 * Every click goes to handleRegisterPageOnClick; its return value only says whether the view
	 * id was one of the handled ones.
	 */
	@Override
	public void onClick(View v) {
		// 处理注册界面的监听事件
		if (handleRegisterPageOnClick(v)) {
			return;
		}
	}
	/**处理注册界面的监听事件*/
	private boolean handleRegisterPageOnClick(View v){
		// Returns true for handled ids, including the early return when there is no network, and
		// false for any other view.
		switch (v.getId()) {
		
		/**点击注册*/
		case R.id.ll_agree:
			submitForm();
			
			break;
		/**返回按钮*/
		case R.id.img_back:
			finish();
			break;
		/**密码显示隐藏切换*/
		case R.id.pwd_show:
			// passwordVisible true means the text is currently masked, so this branch unmasks it.
			if(passwordVisible){
				//设置EditText文本为可见的
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				passwordVisible=false;
				// Changing the input type moves the caret, so it is put back at the end of the
				// current text.
				passwordEdit.setSelection(passwordEdit.getText().toString().length());
				pwdShow.setBackgroundResource(R.drawable.open);
			}else{
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordVisible=true;
				passwordEdit.setSelection(passwordEdit.getText().toString().length());
				pwdShow.setBackgroundResource(R.drawable.close);
			}
			break;
		/**邮箱清除按钮*/
		case R.id.userName_clear:
		    mailEdit.setText("");
			break;

		/**获取验证码*/
		case R.id.iphone_verify:
			
			/**判断是否有网络*/
			if (!NetworkUtil.isNetworkConnected(MapApplication.getContext())) {
				toastMessage="当前无可用网络,请检查后重试。";
				// -1 matches no case in the callback; it only makes handleMessage show the toast.
				handler.sendEmptyMessage(-1);
				return true;
			}
			
			// The button is disabled and greyed before the request so a second tap cannot start
			// another check. MSG_FIXED_PHONE_UNAVAILABLE or the timer's onFinish makes it
			// clickable again.
			if (isPhoneValid(mailEdit.getText().toString())) {
				/**获取验证码按钮灰色不可点击状态*/
				verifyButton.setClickable(false);
				verifyButton.setTextColor(getResources().getColor(R.color.gary));
				/**验证手机是否可用*/
				checkPhoneAvailable(mailEdit.getText().toString());
			} else {
				toastMessage="手机号码格式错误,请重新输入！";
				handler.sendEmptyMessage(-1);
			}
			break;
		/**清除验证码按钮*/
		case R.id.iphone_verify_clear:
			codeEdit.setText("");
			break;
		/**跳转到用户协议*/
		case R.id.tv_user_protocol:
			startActivity(new Intent(this, RegisterIntroduceActivity.class));
			break;
		default:
			return false;
		}
		return true;
	}
	/**
	 * Empty or null input is rejected before VerifyUtil.isMobile is consulted.
	 */
	private boolean isPhoneValid(String phoneNum) {
		if (TextUtils.isEmpty(phoneNum)) {
			return false;
		}
		return VerifyUtil.isMobile(phoneNum);
	}
	
	// 初始化输入框监听器
	private void initWatchers() {
		userNameWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int arg1,
					int arg2, int arg3) {
				if (!"".equals(charSequence.toString())) {
					userNameClear.setVisibility(View.VISIBLE);
				} else {
					userNameClear.setVisibility(View.INVISIBLE);
				}
				// Only an entry of exactly 11 characters enables the verify button; 10 or 12
				// characters leave it disabled and grey. This checks length only, and the format
				// check happens on click.
				if(charSequence.length() == 11)
				{
					verifyButton.setEnabled(true);
					verifyButton.setTextColor(getResources().getColor(R.color.red_qualelin));
				}
				else
				{
					verifyButton.setEnabled(false);
					verifyButton.setTextColor(getResources().getColor(R.color.gary));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		
		codeWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int arg1,
					int arg2, int arg3) {
				if (!"".equals(charSequence.toString())) {
					verifyClear.setVisibility(View.VISIBLE);
				} else {
					verifyClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		
		
		pwdWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int arg1,
					int arg2, int arg3) {
				if (!"".equals(charSequence.toString())) {
					pwdShow.setVisibility(View.VISIBLE);
				} else {
					pwdShow.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		
		/**密码监听*/
		pwdFocusListener =new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final String userName = mailEdit.getText().toString();
				final String code = codeEdit.getText().toString();
				final String pwd = passwordEdit.getText().toString();
				// Visibility follows passwordEdit.hasFocus() rather than the hasFocus argument;
				// both describe the same view here.
				if (passwordEdit.hasFocus() && !"".equals(pwd)) {
					pwdShow.setVisibility(View.VISIBLE);
				} else {
					pwdShow.setVisibility(View.INVISIBLE);
				}
				// Entering the password field with a phone number and code filled sends the code
				// for checking; leaving the field sends nothing.
				if (passwordEdit.hasFocus() && !"".equals(code) && !"".equals(userName)) {
					//检测网络
					if (!NetworkUtil.isNetworkConnected(MapApplication.getContext())) {
						toastMessage="当前无可用网络,请检查后重试。";
						handler.sendEmptyMessage(-1);
						return;
					}
					checkVerifyCode(code,userName);
				}
			}
		};
		/**邮箱账号监听*/
		userNameFocusListener = new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final String userName = mailEdit.getText().toString();
				if (mailEdit.hasFocus() && !"".equals(userName)) {
					userNameClear.setVisibility(View.VISIBLE);
				} else {
					userNameClear.setVisibility(View.INVISIBLE);
				}
			}
		};
		/**验证码监听*/
		codeFocusListener = new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final String code = codeEdit.getText().toString();
				if (codeEdit.hasFocus() && !"".equals(code)) {
					verifyClear.setVisibility(View.VISIBLE);
				} else {
					verifyClear.setVisibility(View.INVISIBLE);
				}
			}
		};
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Checks the network first, then lets LoginPrefs.checkLoginInput vet the trimmed account, the
	 * trimmed password and the untrimmed code. Nothing is sent when that check returns false.
	 */
	public void submitForm() {
		/**判断是否有网络*/
		if (!NetworkUtil.isNetworkConnected(MapApplication.getContext())) {
			toastMessage="当前无可用网络,请检查后重试。";
			handler.sendEmptyMessage(-1);
			return;
		}
		/**读取填写的用户名密码*/
		String accountStr = mailEdit.getText().toString().trim();
		String passwordStr = passwordEdit.getText().toString().trim();
		String codeStr = codeEdit.getText().toString();
		if (LoginPrefs.checkLoginInput(accountStr, passwordStr, codeStr)) {
			submitRegister(accountStr, passwordStr, codeStr);
		}
	}
	/**
	 * Shows the loading dialog, which stays up until LOAD_FINISH or the success chain dismisses
	 * it. The mobile number and password pass through RsaUtil.encryptWithBuiltinKey, the code is
	 * sent as typed, and isApp is fixed at "1".
	 */
	public void submitRegister(String accountStr, String password, String validCode) {
		/**显示等待界面*/
		loadingDialog.show();
		/**密码加密*/
		String encrPwd = null;
		String encrUser = null;
		try {
			encrPwd = RsaUtil.encryptWithBuiltinKey(password);
			encrUser = RsaUtil.encryptWithBuiltinKey(accountStr);
		} catch (Exception e1) {
		}
		String url = UrlConstants.baseUrl+ UrlConstants.registerPath;
		
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("mobile", encrUser);
		parames.put("password", encrPwd);
		parames.put("vCode", validCode);
		parames.put("isApp", "1");
		LocationProvider.post(url, new HttpCallbackListener() {
			/**请求服务器失败*/
			@Override
			public void failure(Exception e) {
				toastMessage="服务器发生异常。";
				handler.sendEmptyMessage(LOAD_FINISH);
			}
			@Override
			public void success(byte[] data) {
				try {
					ResponseParser response = new ResponseParser()
							.parse(data, false);
					if (response == null) {
						toastMessage="服务器发生异常。";
						handler.sendEmptyMessage(LOAD_FINISH);
						return;
					}
					// The server's message becomes the toast for any non-"0" code; on "0" it is
					// replaced by the success text.
					toastMessage=(response.getMessage());
					if ("0".equals(response.getCode())) {
						toastMessage="注册成功！";
						
						// The dialog stays up here; loginAfterRegister dismisses it, and
						// loginAccount shows it again.
						handler.sendEmptyMessage(REGISTER_REQUEST_SUCCESS);
					} else {
						handler.sendEmptyMessage(LOAD_FINISH);
					}
				} catch (Exception e) {
					toastMessage="服务器发生异常。";
					handler.sendEmptyMessage(LOAD_FINISH);
					
				}
				
			}
		}, parames);
		
	}
	// 检测该手机号是否可用
	private void checkPhoneAvailable(String phoneNum) {
		final String userPhone = phoneNum;
		String url = UrlConstants.baseUrl+ UrlConstants.checkMobilePath;

		Map<String, String> parames = new HashMap<String, String>();
		parames.put("mobile", phoneNum);
		
		LocationProvider.post(url, new HttpCallbackListener() {
			/**请求服务器失败*/
			@Override
			public void failure(Exception e) {
				toastMessage="服务器发生异常。";
				handler.sendEmptyMessage(MSG_FIXED_PHONE_UNAVAILABLE);
			}
			@Override
			public void success(byte[] data) {
				try {
					ResponseParser response = new ResponseParser()
							.parse(data, false);
					if (response == null) {
						toastMessage="服务器发生异常。";
						handler.sendEmptyMessage(MSG_FIXED_PHONE_UNAVAILABLE);
						return;
					}
					
					// Status 0 with code "0" means the number is free, so the SMS request goes out
					// and the countdown starts. Status 0 with any other code is reported as
					// already registered. Any other status shows the server's message.
					if (response.getStatus() == 0) {
						if ("0".equals(response.getCode())) {
							toastMessage="验证码将以短信形式发送到您手机！";
							requestVerifyCode(userPhone);
							// Posted right after the SMS request is sent, not when it answers; if
							// that request later fails, MSG_TIMER_FINISH stops the countdown.
							handler.sendEmptyMessage(MSG_GET_PHONE_VERIFY_BTN);
						} else {
							toastMessage="手机号码已被注册！";
							handler.sendEmptyMessage(MSG_FIXED_PHONE_UNAVAILABLE);
						}
					} else {
						toastMessage=response.getMessage();
						handler.sendEmptyMessage(MSG_FIXED_PHONE_UNAVAILABLE);
					}
				} catch (Exception e) {
					toastMessage="服务器发生异常。";
					handler.sendEmptyMessage(MSG_FIXED_PHONE_UNAVAILABLE);
					
				}
			}
		}, parames);
	}

	/**
	 * 请求短信验证码
	 */
	private void requestVerifyCode(String phoneNum) {
		// Sends a GET with the encrypted number appended as the tel query parameter and no body
		// map. A failure ends the countdown early through MSG_TIMER_FINISH so the user can ask
		// again. A "0" code leaves the countdown running.
		String url = UrlConstants.baseUrl+UrlConstants.validCodePath;
		String encrPhone = null;
		try {
			encrPhone = RsaUtil.encryptWithBuiltinKey(phoneNum);
		} catch (Exception e) {

		}
		url = url+"?tel="+encrPhone;
		LocationProvider.get(url, new HttpCallbackListener() {
			/**请求服务器失败*/
			@Override
			public void failure(Exception e) {
				// No toastMessage is set on this path, so only the button reset is visible.
				handler.sendEmptyMessage(MSG_TIMER_FINISH);
			}
			
			@Override
			public void success(byte[] data) {
				try {
					ResponseParser response = new ResponseParser()
							.parse(data, false);
					if (response == null) { 
						toastMessage="服务器发生异常。";
						handler.sendEmptyMessage(MSG_TIMER_FINISH);
						return;
					}
					if(!"0".equals(response.getCode())){
						toastMessage="验证码获取太频繁,请稍后再试！";
						handler.sendEmptyMessage(MSG_TIMER_FINISH);
					}
				} catch (Exception e) {
				}
			}
			
		}, null);
	}
	/**验证验证码*/
	private void checkVerifyCode(String code, String phoneNum) {
		// Posts the phone number and code as typed. A non-"0" code, an unparseable reply or a
		// request failure refocuses codeEdit; a "0" code posts nothing.
		String url = UrlConstants.baseUrl+UrlConstants.checkValidCodePath;
		HashMap<String, String> parames = new HashMap<String, String>();
		parames.put("tel", phoneNum);
		parames.put("code", code);

		LocationProvider.post(url, new HttpCallbackListener() {
			/**请求服务器失败*/
			@Override
			public void failure(Exception e) {
				toastMessage="服务器发生异常。";
				handler.sendEmptyMessage(MSG_CHECK_CODE_VALID);
			}
			
			@Override
			public void success(byte[] data) {
				try {
					ResponseParser response = new ResponseParser()
							.parse(data, false);
					if (response == null) {
						toastMessage="服务器发生异常。";
						handler.sendEmptyMessage(MSG_CHECK_CODE_VALID);
						return;
					}
					if(!"0".equals(response.getCode())){
						toastMessage="验证码错误,请输新输入！";
						handler.sendEmptyMessage(MSG_CHECK_CODE_VALID);
					}
				} catch (Exception e) {
					toastMessage="服务器发生异常。";
					handler.sendEmptyMessage(MSG_CHECK_CODE_VALID);
					
				}
			}
			
		}, parames);
	}
	
	
	/**注册完毕自动登陆*/
	public void loginAfterRegister() {
		// Runs on the handler's looper after a "0" register code. It dismisses the dialog, stores
		// the credentials and queues REGISTER_REQUEST_SUCCESS_LOGIN. Handling that message shows
		// 正在为您登录帐号 and starts loginAccount.
		dismissLoading();
		/**保存账号密码*/
		saveCredentials();
		toastMessage = "正在为您登录帐号...";
		handler.sendEmptyMessage(REGISTER_REQUEST_SUCCESS_LOGIN);
	}
	/**保存账号密码*/
	private void saveCredentials() {
		// Saves an empty account name with the trimmed password, and the trimmed phone field as
		// the mobile, for the login step to read back.
		String username = mailEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		LoginPrefs.saveAccount("", password,
				MapApplication.getApplication());
		LoginPrefs.saveMobile(
				MapApplication.getApplication(), username);
	}
	/**登陆请求*/
	public void loginAccount(String username, final String password) {
		// Re-shows the dialog that loginAfterRegister closed. Failures lead to
		// REGISTER_REQUEST_SUCCESS_LOGIN_FAIL, and a "0" code leads to
		// REGISTER_REQUEST_SUCCESS_LOGIN_SUCCESS.
		loadingDialog.show();
		String url = UrlConstants.baseUrl
				+ UrlConstants.loginPath;

		Map<String, String> parames = new HashMap<String, String>();
		String encrPwd = null;
		try {
			/**加密密码*/
			encrPwd = RsaUtil.encryptWithBuiltinKey(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		parames.put("username", username);
		parames.put("password", encrPwd);
		// A name containing @ is sent with type "2", any other with "3"; for example, an 11-digit
		// mobile gives "3".
		parames.put("logintype",
				username.contains("@") ? "2" : "3");

		LocationProvider.post(url,
				new HttpCallbackListener() {
					/**请求服务器失败*/
					@Override
					public void failure(Exception e) {
						toastMessage="服务器发生异常。";
						handler.sendEmptyMessage(REGISTER_REQUEST_SUCCESS_LOGIN_FAIL);
					}
					@Override
					public void success(byte[] data) {
						try {
							ResponseParser response = new ResponseParser()
									.parse(data, true);
							if (response == null) {
								toastMessage="服务器发生异常。";
								handler.sendEmptyMessage(REGISTER_REQUEST_SUCCESS_LOGIN_FAIL);
								return;
							}
							if ("0".equals(response.getCode())) {
								// On code "0" the returned id is stored. The login info is saved
								// under the reply's email, or under an empty name when the email
								// is empty.
								LoginPrefs.saveId(response.getId(), MapApplication.getApplication());
								LoginPrefs.setRseat(false, MapApplication.getApplication());
								String username = LoginPrefs.isNotEmpty(response.getEmail()) ? response.getEmail() : "";
								LoginPrefs.saveLoginInfo(username, password, false);
								toastMessage="登录成功!";
								handler.sendEmptyMessage(REGISTER_REQUEST_SUCCESS_LOGIN_SUCCESS);
							} else {
								toastMessage=response.getMessage();
								handler.sendEmptyMessage(REGISTER_REQUEST_SUCCESS_LOGIN_FAIL);
							}
						} catch (Exception e) {
							toastMessage="服务器发生异常。";
							handler.sendEmptyMessage(REGISTER_REQUEST_SUCCESS_LOGIN_FAIL);
							
						}
					}
				}, parames);
	}
	/**关闭等待界面*/
	private void dismissLoading() {
		loadingDialog.dismiss();
	}
	
	/**跳转到application界面*/
	public void gotoMainActivity() {
		// Marks the user as logged in and not in quick-login mode, clears track_pause and posts
		// IntBox.of(1) on the default EventBus. It then opens MapFragmentActivity and asks the
		// application to finish all activities.
		LoginPrefs.setLogin(MapApplication.getApplication(), true);
		LoginPrefs.setQuickLogin(MapApplication.getApplication(),false);
		//跳转到application界面,取消标记
		sharePreference.putBooleanValue(SharePreferenceKeyEnum.track_pause, false);
		EventBus.getDefault().post(IntBox.of(1));
		//跳转到application界面
		dismissLoading();
		/**注册登陆成功*/
		LoginPrefs.setIgnoreLogin(this, false);
		/**跳转到主界面*/
		startActivity(new Intent(this, MapFragmentActivity.class));
		/**关闭所有界面*/
		MapApplication.getApplication().finishAllActivities();
	}

	/**
	 * Consumes every key on the loading dialog, including Back, so the dialog cannot be closed by
	 * key while a request is running.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
	/**
	 * Drives the verify button's countdown label. For example, a tick with 42 500 ms left shows
	 * "42s", because integer division drops the remainder.
	 */
	class VerifyCodeTimer extends CountDownTimer {
		private TextView textView;

		private boolean cancelled;

		public VerifyCodeTimer(long millisInFuture, long countDownInterval,
				TextView view) {
			super(millisInFuture, countDownInterval);
			textView = view;
		}

		/**
		 * The flag is reset before start; otherwise every tick after an earlier cancelTimer would
		 * stay suppressed.
		 */
		public void restart() {
			cancelled = false;
			this.start();
		}

		/**
		 * The flag is set before cancel, so a tick still delivered afterwards returns without
		 * relabelling the button.
		 */
		public void cancelTimer() {
			this.cancelled = true;
			cancel();
		}

		@Override
		public void onFinish() {
			textView.setText("获取验证码");
			textView.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (cancelled) {
				return;
			}
			textView.setClickable(false);
			textView.setText((millisUntilFinished / 1000) + "s");
		}

	}
	
	/**
	 * Finishes this screen after opening quick login, so Back does not return to the registration
	 * form.
	 */
	private void gotoQuickLogin() {
		startActivity(new Intent(this,QucikLoginActivity.class));
		finish();
	}
}
