/*
 * Offline map download page: an ExpandableListView fed by DownloadAdapter, plus a batch bar. The
 * bar's buttons depend on whether the multi-select covers downloaded cities or downloading ones.
 * The adapter reports row actions by sending Messages to handler, and the callback passes them to
 * tabFragment's single-city operations or updates the bar. Batch buttons show a progress dialog
 * through baseHandler and start the adapter's batch operation. dissmiss closes the dialog once the
 * pending city map is empty. Engine callbacks for download progress, update checks and network
 * state are passed to every row in adapter.cityViews. Most other events end in needRresh, which
 * posts a full rebuild.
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
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nordafen.library.util.NetworkUtil;
import com.ixravik.map.R;

import java.util.Map;

import unnamed.DownloadAdapter;
import unnamed.DownloadCallback;
import unnamed.MapStateCache;
import unnamed.OfflineMapDownloadManager;

/**
 * 下载管理页：推荐、正在下载、下载完成三段列表，多选时底部显示批量操作按钮。
 * 数据来自 tabFragment.baseDataManager。
 */
public class DowloadFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 正在进行的批量操作：-1 没有，1 删除下载中的城市，2 批量下载，3 批量暂停，4 检查更新，5 删除已下载的城市
     */
    public int pitchSure = -1;

    /**
     * Set only by the one-argument constructor. With the no-argument constructor it stays null and
     * needRresh does nothing.
     */
    private TabFragment tabFragment;
    private ExpandableListView downloadList;
    private DownloadAdapter adapter;
    private View batchBar;
    private TextView tvStart, tvPause, tvUpdate, tvDelete;
    /**
     * true：多选的是已下载的城市（检查更新、删除）；false：多选的是下载中的城市（开始、暂停、删除）
     */
    private boolean childEdit;

    public DowloadFragment() {
    }

    public DowloadFragment(TabFragment tabFragment) {
        this.tabFragment = tabFragment;
    }

    private Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 下载中的行被点击：正在下载或等待中就暂停，否则继续
                    if (msg.arg1 == 0 || msg.arg1 == 2) {
                        tabFragment.pauseItem((String) msg.obj);
                    } else {
                        tabFragment.startItem((String) msg.obj);
                    }
                    // Every single-city action ends with needRresh so the row shows the new state.
                    needRresh();
                    break;
                case 1: // 进入多选
                    // msg.obj must be a Boolean. It chooses which button set showBatchBar shows.
                    childEdit = (Boolean) msg.obj;
                    showBatchBar(true);
                    break;
                case 2: // 退出多选
                    showBatchBar(false);
                    break;
                case 3: // 加入下载列表
                    tabFragment.singleClick((String) msg.obj);
                    needRresh();
                    break;
                case 4: // 下载中或等待中，点击暂停
                    tabFragment.pauseItem((String) msg.obj);
                    needRresh();
                    break;
                case 5: // 已暂停，点击继续
                    tabFragment.startItem((String) msg.obj);
                    needRresh();
                    break;
                // Messages 9 to 11 enable batch buttons as the selection changes; 11 enables
                // update and delete together.
                case 9:
                    tvStart.setEnabled((Boolean) msg.obj);
                    break;
                case 10:
                    tvPause.setEnabled((Boolean) msg.obj);
                    break;
                case 11:
                    tvUpdate.setEnabled((Boolean) msg.obj);
                    tvDelete.setEnabled((Boolean) msg.obj);
                    break;
                case 13: // 删除一个已下载的城市
                    // arg1 and arg2 go to stopItem unchanged.
                    tabFragment.stopItem((String) msg.obj, msg.arg1, msg.arg2);
                    needRresh();
                    break;
                case 16: // 检查更新结束，之前的下载已恢复
                    needRresh();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Tied to the looper of the thread that creates the fragment, so the adapter's messages and
     * needRresh's posts run on that thread.
     */
    Handler handler = new Handler(callback);

    @Nullable
    @Override
    protected View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_offline_download_fragment, container, false);
        downloadList = (ExpandableListView) view.findViewById(R.id.download_list);
        // Null removes the default expand arrow.
        downloadList.setGroupIndicator(null);
        batchBar = view.findViewById(R.id.ll_batch_bar);
        tvStart = (TextView) view.findViewById(R.id.tv_batch_start);
        tvPause = (TextView) view.findViewById(R.id.tv_batch_pause);
        tvUpdate = (TextView) view.findViewById(R.id.tv_batch_update);
        tvDelete = (TextView) view.findViewById(R.id.tv_batch_delete);
        tvStart.setOnClickListener(this);
        tvPause.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        adapter = new DownloadAdapter(getActivity(), handler);
        downloadList.setAdapter(adapter);
        showBatchBar(false);
        return view;
    }

    /**
     * Each call disables start, pause and update until messages 9 to 11 enable them again. Delete
     * starts enabled only when downloading cities are selected. Its visibility is never changed
     * here.
     */
    private void showBatchBar(boolean show) {
        batchBar.setVisibility(show ? View.VISIBLE : View.GONE);
        tvStart.setVisibility(childEdit ? View.GONE : View.VISIBLE);
        tvPause.setVisibility(childEdit ? View.GONE : View.VISIBLE);
        tvUpdate.setVisibility(childEdit ? View.VISIBLE : View.GONE);
        tvStart.setEnabled(false);
        tvPause.setEnabled(false);
        tvUpdate.setEnabled(false);
        tvDelete.setEnabled(childEdit ? false : true);
    }

    @Override
    public void onClick(View v) {
        OfflineMapDownloadManager manager = tabFragment.baseDataManager;
        // The progress dialog is requested for every batch button before the operation starts.
        Message message = baseHandler.obtainMessage(DIALOG_SHOW_MESSAGE, "正在处理...");
        message.sendToTarget();
        switch (v.getId()) {
            case R.id.tv_batch_start:
                adapter.downloadSelected(this, manager.offlineMapManager);
                break;
            case R.id.tv_batch_pause:
                adapter.pauseSelected(this, manager.offlineMapManager);
                break;
            case R.id.tv_batch_update:
                adapter.loadDownloadingCities(manager.offlineMapManager);
                // Loads the downloading cities into the adapter first, then starts the update
                // check on the selected cities.
                adapter.checkUpdateSelected(this, manager.offlineMapManager);
                break;
            case R.id.tv_batch_delete:
                if (childEdit) {
                    adapter.deleteSelectedChildren(this, manager.offlineMapManager);
                } else {
                    adapter.deleteSelected(this, manager.offlineMapManager);
                    // 删除键在下载中的多选里一直可点：没选城市时批量操作立即结束
                    dissmiss(MapStateCache.getInstance().cityNames);
                }
                break;
            default:
                break;
        }
        // The selection is cleared and the bar hidden right after the batch starts. The batch
        // keeps running and ends through dissmiss.
        adapter.resetSelection();
        showBatchBar(false);
    }

    /**
     * 批量操作中每个城市有了结果，TabFragment 从对应的表里去掉它后调用；表空了批量操作就结束
     */
    public void dissmiss(Map<String, String> pendingNames) {
        // A non-empty map means cities are still pending, so the dialog stays. A null or empty map
        // ends the batch, sets pitchSure back to -1 and closes the dialog.
        if (pendingNames != null && pendingNames.size() > 0) {
            return;
        }
        pitchSure = -1;
        baseHandler.sendEmptyMessage(DIALOG_DIMISS_MESSAGE);
    }

    @Override
    public void onDismissProgressDlg() {
        needRresh();
    }

    /**
     * 按管理器当前的数据重建列表，可以在任何线程调用
     */
    @Override
    public void needRresh() {
        // The rebuild runs on handler's thread. The null checks happen when the runnable runs, not
        // when it is posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter == null || tabFragment == null) {
                    return;
                }
                OfflineMapDownloadManager manager = tabFragment.baseDataManager;
                adapter.refreshData(manager.getIdleProvinceCount(), manager.getDownloadingCount(),
                        manager.getDownloadedCount(), manager.displayList, downloadList);
            }
        });
    }

    @Override
    public void loadDataComplete() {
        needRresh();
    }

    @Override
    public void reloadCityList() {
        needRresh();
    }

    @Override
    public void pageSwitch(int position) {
        needRresh();
    }

    @Override
    public void onDownload(int s, int p, String cityName) {
        if (adapter == null) {
            return;
        }
        // The manager's stored progress is updated first. Then every row callback gets the event,
        // not only the row for cityName.
        tabFragment.baseDataManager.updateProgress(cityName, s, p);
        for (DownloadCallback callback : adapter.cityViews.values()) {
            if (callback != null) {
                callback.onCityProgress(s, p, cityName);
            }
        }
        // Only state 4 passes the city to the adapter as a finished download.
        if (s == 4) {
            adapter.onCityDownloadFinished(cityName, tabFragment.baseDataManager.offlineMapManager);
        }
    }

    @Override
    public void onCheckUpdate(boolean u, String cityName) {
        if (adapter == null) {
            return;
        }
        for (DownloadCallback callback : adapter.cityViews.values()) {
            if (callback != null) {
                callback.onResult(u, cityName);
            }
        }
    }

    @Override
    public void onRemove(boolean success, String cityCode, String cityName) {
        if (adapter == null) {
            return;
        }
        // Removes the row view for the city code and then calls tabFragment.pitch, whatever the
        // value of success.
        adapter.removeCityView(cityCode);
        tabFragment.pitch();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast is turned into a network code and handled like onNetChanged.
        onNetChanged(NetworkUtil.getCheckNetWork(context));
    }

    /**
     * 网络变化告诉每一行；回到 Wi-Fi 时恢复下载中的城市
     */
    @Override
    public void onNetChanged(int free) {
        if (adapter == null) {
            return;
        }
        for (DownloadCallback callback : adapter.cityViews.values()) {
            if (callback != null) {
                callback.onStateChanged(free);
            }
        }
        // Only code 1 resumes the manager's downloads; other codes only update the rows.
        if (free == 1) {
            tabFragment.baseDataManager.resumeDownloads();
        }
    }

    @Override
    public void itemDowloadingClick(String cityName) {
    }
}
