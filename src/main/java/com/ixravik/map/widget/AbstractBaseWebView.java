/*
 * Abstract RelativeLayout that groups a WebView with a progress bar, a progress dialog and
 * page-state fields, leaving creation, URL and height queries, resume and pause hooks and teardown
 * to subclasses. This class assigns none of the protected fields, so each stays null or false
 * until a subclass sets it.
 */
package com.ixravik.map.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import unnamed.ProgressDialog2;

/**
 * 网页控件的基类：一个 WebView 加上载入进度条和载入对话框，由子类创建。
 */
public abstract class AbstractBaseWebView extends RelativeLayout {

    protected Context context;
    protected Handler handler;
    protected ProgressBar progressBar;
    protected ProgressDialog2 progressDialog;
    protected WebView webView;
    protected boolean pageFinished;
    protected OnWebViewEventListener eventListener;
    protected boolean focusable;

    public AbstractBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setDownloadListener(DownloadListener listener);

    protected abstract void onResumeHook();

    protected abstract void onPauseHook();

    public abstract WebView getWebView();

    public abstract String getUrl();

    public abstract boolean getPageFinished();

    public abstract int getContentHeight();

    public abstract void destroy();

    public abstract void setOnWebViewEventListener(OnWebViewEventListener listener);

    public abstract void setResId(int id);

    /**
     * 网页事件的监听者。
     */
    public interface OnWebViewEventListener {
    }
}
