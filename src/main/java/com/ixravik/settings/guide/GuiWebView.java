/*
 * Shows a bundled HTML guide page in a FrameLayout that stacks a WebView under an inflated
 * progress/error layer. Callers construct it, call setupWebView to install settings, the JS bridge
 * and the clients, then call loadGuide. PageClient drives showState through page start (spinner),
 * error (message) and finish (WebView shown). The shared loadFailed flag keeps an errored load
 * from being revealed when the page finishes. Page script can read the identity field through the
 * "jsObj" bridge.
 */
package com.ixravik.settings.guide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixravik.map.R;

public class GuiWebView extends FrameLayout {
    private WebView mWebView;//加载引导页面的WebView
    private ProgressBar mProgressBar;//加载时候进度
    private TextView mMsg;//加载时候的文字显示
    private TextView mAdditionalMsg;//加载失败时的信息显示

    private String mGuidUrl = "file:///android_asset/guide/phoneSelect1.html";//引导页面路径
    private Context mContext;

    /**
     * Returned to page script on each getIdentificate call, so a change made with setIdentity is
     * seen at the next call.
     */
    public int identity = 1;
    protected boolean builtInZoom = false;
    /**
     * Set by onReceivedError and cleared by onPageStarted; onPageFinished reads it to decide
     * whether to reveal the page.
     */
    public boolean loadFailed = false;//加载失败的标志

    String errorMsg = "";//加载失败显示的文字

    public GuiWebView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public GuiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public GuiWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    /**
     * The WebView is added first, so the control layer at index 1 draws above it; both fill the
     * frame. The WebView starts GONE and is shown only by showState(3).
     */
    private void initViews() {
        //网页View
        mWebView = new WebView(mContext);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mWebView, params);
        //控制View
        View controlView = LayoutInflater.from(mContext).inflate(R.layout.setting_guide_trace_pro, null);
        mProgressBar = (ProgressBar) controlView.findViewById(R.id.progressbar);
        mMsg = (TextView) controlView.findViewById(R.id.msg);
        mAdditionalMsg = (TextView) controlView.findViewById(R.id.additional_msg);
        addView(controlView, params);
        mWebView.setVisibility(View.GONE);
    }

    /**
     * Must run before loadGuide. Without it no PageClient is installed, so showState is never
     * called and the WebView stays hidden.
     */
    public void setupWebView(boolean enableCache, boolean builtInZoom, Context context) {
        if (mWebView == null) {
            return;
        }
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // These two values are provisional: the zoom branch sets the wide viewport again, and
        // overview mode is switched to true further down.
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        if (enableCache) {
            webSettings.setAppCacheEnabled(true);// 开启应用程序缓存功能
            // 配置缓存大小，单位是byte
            webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setAppCacheEnabled(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        }
        webSettings.setDatabaseEnabled(true);  //开启数据库缓存
        // Mode 0 is Context.MODE_PRIVATE, so the WebView database lives in the app's private
        // "databases" directory.
        webSettings.setDatabasePath(context.getDir("databases", 0).getPath());
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);

        if (builtInZoom) {
            webSettings.setBuiltInZoomControls(true);// 显示缩放按钮
            webSettings.setSupportZoom(true);// 支持缩放
            webSettings.setUseWideViewPort(true);
        } else {
            //去缩放按钮
            webSettings.setBuiltInZoomControls(false);// 隐藏缩放按钮
            webSettings.setSupportZoom(false);// 不支持缩放
            webSettings.setUseWideViewPort(false);
        }
        //单列布局
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        //网页与Java交换数据
        mWebView.addJavascriptInterface(new JsBridge(), "jsObj");
        // 取消滚动条白边效果
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebViewClient(new PageClient());
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {

                // The JS alert text is used as both the dialog title and its message.
                AlertDialog.Builder b = new AlertDialog.Builder(mContext)
                        .setTitle(message)
                        .setMessage(message)
                        .setPositiveButton("ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                });
                // Non-cancelable, so the only way out is the ok button, which confirms the
                // JsResult. Returning true tells the WebView the alert has been handled.
                b.setCancelable(false);
                b.create();
                b.show();
                return true;
            }

        });
    }

    public void loadGuide() {
        if (mWebView == null) {
            return;
        }
        // Only the fixed asset URL is loaded; the visible state then follows the PageClient
        // callbacks.
        mWebView.loadUrl(mGuidUrl);
    }

    /**
     * State 1 shows the spinner and loading text, 2 shows msg as an error, and 3 shows the page;
     * any other value hides everything. It returns early if the inflated layout lacks any of the
     * three control views.
     */
    public void showState(int state, String msg) {
        if (mAdditionalMsg == null) {
            return;
        }
        if (mProgressBar == null) {
            return;
        }
        if (mMsg == null) {
            return;
        }

        // Everything is hidden first, so at most one group is visible after the switch.
        mProgressBar.setVisibility(GONE);
        mMsg.setVisibility(GONE);
        mAdditionalMsg.setVisibility(GONE);
        mWebView.setVisibility(GONE);

        switch (state) {
            case 1:
                mProgressBar.setVisibility(VISIBLE);
                mMsg.setVisibility(VISIBLE);
                break;
            case 2:
                mAdditionalMsg.setText(msg);
                mAdditionalMsg.setVisibility(VISIBLE);
                break;
            case 3:
                mWebView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    public class JsBridge {
        /**
         * js调用java方法，获取身份标识(js需要调用的方法需要加上 @JavascriptInterface 注解)
         *
         * @return 身份标识
         */
        @JavascriptInterface
        public int getIdentificate() {
            return identity;
        }
    }

    public class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clearing the flag on each start lets a new load after an earlier error still reveal
            // the page.
            showState(1, null);
            loadFailed = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside this WebView; returning true stops the system from
            // handling the URL as well.
            view.loadUrl(url);
            return true;
        }

        /*** 加载失败的回调 */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error code and description are ignored; a fixed message is shown.
            errorMsg = "发生错误，请检查相关配置！";
            loadFailed = true;
            showState(2, errorMsg);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // onPageFinished also fires after an error, so this check keeps the error message from
            // being covered by the failed page.
            if (!loadFailed) {
                showState(3, null);
            }
        }
    }
}
