/*
 * Shows the user agreement page in a WebView with JavaScript enabled, under a fixed title, and
 * closes when the back icon is tapped.
 */
package com.ixravik.settings.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordafen.plugin.app.IMPluginActivity;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;

/**
 * 注册描述界面
 */
public class RegisterIntroduceActivity extends IMPluginActivity implements View.OnClickListener{

	private TextView titleText;
	private WebView webView;
	private ImageView backImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_login_register_detial);
		initViews();
		// Registers the screen so a later finishAllActivities call also closes it.
		MapApplication.getApplication().addActivityLegacy(this);
	}
	
	public void initViews(){
		titleText = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.webview);
		backImage = (ImageView) findViewById(R.id.img_back);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true); 
		// The page loads from a fixed address over plain HTTP each time the screen is created.
		webView.loadUrl("http://app.mapvendor.example/doc/user_protocal.html");
		titleText.setText("用户协议");
		backImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}
	
}
