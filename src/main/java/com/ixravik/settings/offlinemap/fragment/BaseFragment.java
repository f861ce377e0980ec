/*
 * Abstract base for the offline-map pages. It declares the event hooks each page must implement
 * (download progress, update checks, removal, network changes, page switches, reloads) and
 * provides a shared loading dialog driven by messages on baseHandler. Subclasses post
 * DIALOG_SHOW_MESSAGE with a String in obj to show the dialog, and DIALOG_DIMISS_MESSAGE to hide
 * it, which then calls onDismissProgressDlg.
 */
package com.ixravik.settings.offlinemap.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.library.container.NodeFragment;
import com.ixravik.map.MapApplication;

import unnamed.FragmentRegistry;
import unnamed.SearchDialogHelper;

public abstract class BaseFragment extends NodeFragment {

    public static final int DIALOG_DIMISS_MESSAGE = 0x01;
    public static final int DIALOG_SHOW_MESSAGE = 0x00;
    /**
     * Bound to the looper of the thread that constructs the fragment, so messages posted from
     * worker threads run the dialog code on that thread.
     */
    public Handler baseHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDialog();
    }

    private SearchDialogHelper oDialogUtil;

    /**
     * Creates the helper at most once, even if the view is created again.
     */
    private void initDialog() {
        if (oDialogUtil == null)
            oDialogUtil = new SearchDialogHelper(this);
    }

    public BaseFragment() {
        // Instance field initializers run before this constructor body, so callback is already
        // assigned when the Handler is built.
        baseHandler = new Handler(callback);
    }

    private Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case DIALOG_DIMISS_MESSAGE: {
                    oDialogUtil.dismissDialog();
                    onDismissProgressDlg();
                }
                break;
                case DIALOG_SHOW_MESSAGE: {
                    String content = (String) msg.obj;
                    oDialogUtil.showLoading(content);
                }
                break;

            }

            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    };

    @Nullable
    @Override
    protected View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Pages without their own layout contribute no view; subclasses override this to inflate
        // one.
        return null;
    }

    public abstract void loadDataComplete();

    public abstract void onReceive(Context context, Intent intent);

    public abstract void onNetChanged(int free);

    /**
     * 监控下载进度
     *
     */
    public abstract void onDownload(int s, int p, String cityName);

    public abstract void onCheckUpdate(boolean u, String cityName);

    public abstract void onRemove(boolean success, String cityCode, String cityName);

    public abstract void onDismissProgressDlg();

    public abstract void pageSwitch(int position);

    public abstract void reloadCityList();

    public abstract void itemDowloadingClick(String location1);

    public abstract void needRresh();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the application registry when one exists.
        FragmentRegistry oRegistry = MapApplication.getConfig();
        if (null != oRegistry)
            oRegistry.unregister(this);
    }
}
