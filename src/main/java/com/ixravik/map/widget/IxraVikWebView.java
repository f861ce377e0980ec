/*
 * Container view that stacks a thin horizontal progress bar above an inner WebView and forwards
 * the base class's calls to that WebView. The constructor runs initViews, which fills the
 * inherited context, handler, progress bar, progress dialog and webView fields. The forwarding
 * methods all read webView, so they rely on initViews having run first. The resume and pause hooks
 * do nothing here.
 */
package com.ixravik.map.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import unnamed.ProgressDialog2;

@SuppressLint("NewApi")
public class IxraVikWebView extends AbstractBaseWebView {

    public IxraVikWebView(final Context context, final AttributeSet attrs) {
	super(context, attrs);
	initViews(context);
    }

    protected void initViews(Context context) {
	this.context = context;
	handler = new Handler();

	progressBar = new ProgressBar(this.context, null,
		android.R.attr.progressBarStyleHorizontal);
	// A set id lets the web view's BELOW rule name the bar as its anchor.
	progressBar.setId(520093696);
	progressBar.setVisibility(View.GONE);

	// Full width and 4 pixels high, pinned to the top of this container.
	RelativeLayout.LayoutParams progressBarparam = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.FILL_PARENT, 4);

	progressBarparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	addView(progressBar, progressBarparam);

	// The context is cast to Activity, so building this view with any other kind of context throws
	// ClassCastException.
	progressDialog = new ProgressDialog2((Activity) context, "正在载入...");
	progressDialog.setCancelable(true);
	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    @Override
	    public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	    }
	});

	webView = new WebView(this.context);
	webView.setContentDescription("NormalWebView");

	RelativeLayout.LayoutParams webViewparam = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

	webViewparam.addRule(RelativeLayout.BELOW, progressBar.getId());
	// With alignWithParent set, a missing or GONE anchor makes the web view align to the parent's
	// top, so it fills the whole space while the bar is hidden.
	webViewparam.alignWithParent = true;
	addView(webView, webViewparam);
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
	webView.setDownloadListener(listener);
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void onPauseHook() {

    }

    @Override
    public WebView getWebView() {
	return this.webView;
    }

    @Override
    public String getUrl() {
	return webView.getUrl();
    }

    @Override
    public boolean getPageFinished() {
	return pageFinished;
    }

    @Override
    public int getContentHeight() {
	return webView.getContentHeight();
    }

    @Override
    public void destroy() {
	this.webView.destroy();
    }

    @Override
    public void setOnWebViewEventListener(OnWebViewEventListener listener) {
	this.eventListener = listener;
    }

    @Override
    public void setResId(int id) {
	webView.setId(id);
    }

    @Override
    public void setFocusable(boolean focusable) {
	// Keeps the inherited flag and the inner web view's focusability in step.
	this.focusable = focusable;
	webView.setFocusable(focusable);
    }

    /**
     * Touch listeners attach to the inner web view, not to this container.
     */
    @Override
    public void setOnTouchListener(OnTouchListener v) {
	webView.setOnTouchListener(v);
    }

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

	@Override
	public boolean onLongClick(View view) {
	    return true;
	}
    };

}
