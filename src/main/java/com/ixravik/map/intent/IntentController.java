/*
 * Routes incoming Intents to pages of the hosting activity and drives update checks through the
 * UpdateManager singleton. handleIntent tests each intent against three independent cases: an
 * update-check action, an androidishowmap URI whose owner extra is "from_owner", and an action
 * listed in ACTION_PAGES. One intent can therefore trigger more than one of them. Pages are added
 * or cleared only when the activity implements FragmentContainerDelegater; otherwise those steps
 * do nothing. The start and exit hooks bundle update scheduling, the guide service start and
 * update teardown.
 */
package com.ixravik.map.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nordafen.library.container.FragmentContainer;
import com.nordafen.library.container.FragmentContainerDelegater;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.ixravik.map.fragment.FirstFragment;
import com.ixravik.navi.fragment.EndFragment;
import com.ixravik.route.RouteFragment;
import com.ixravik.search.fragment.BusLineToMapFragment;
import com.ixravik.search.fragment.PoidetailFragment;
import com.ixravik.search.fragment.SearchCategoryFromTipFragment;
import com.ixravik.search.fragment.SearchFragment;
import com.ixravik.settings.controller.UpdateManager;
import com.ixravik.settings.service.UserGuideService;

import java.util.HashMap;
import java.util.Map;

import unnamed.DownloadNotifier;

public class IntentController {
    /**
     * Features a scheme URI may request; the last path segment must match a constant name exactly,
     * case included.
     */
    public enum BaseMapAction {
        MY_LOCATION
    };
    private final Activity activity;
    /**
     * Owner tag read from the intent extra. It is only refreshed when the intent carries data,
     * which the scheme check also requires, so that check always sees the current intent's value.
     */
    private String owner;
    private static String openFeatureHost = "openFeature";
    private DownloadNotifier downloadNotifier;

    /**
     * 应用内 action 对应的页面。
     */
    private static final Map<String, Class<? extends NodeFragment>> ACTION_PAGES =
            new HashMap<String, Class<? extends NodeFragment>>();
    static {
        // Keys are exact action strings; an action not listed here opens no page.
        ACTION_PAGES.put("com.route.entry", RouteFragment.class);
        ACTION_PAGES.put("com.search.Search", SearchFragment.class);
        ACTION_PAGES.put("com.search.Poidetail", PoidetailFragment.class);
        ACTION_PAGES.put("com.search.SearchCategoryFromTip", SearchCategoryFromTipFragment.class);
        ACTION_PAGES.put("com.search.BusLineToMap", BusLineToMapFragment.class);
    }

    public IntentController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Synchronized so concurrent intents cannot interleave their writes and reads of owner; a null
     * intent is ignored.
     */
    public synchronized void handleIntent(Intent intent) {
        if (intent == null)
            return;
        Uri data = intent.getData();
        String action = intent.getAction();
        if (data != null) {
            owner = intent.getStringExtra("owner");
        }
        if (action!=null && action.equals("action.qualelin.checkappupdate")) {
            UpdateManager.getInstance().startAutoUpdate(activity);
            UpdateManager.getInstance().checkUpdate();
        }
        // The scheme compare is case-sensitive and needs a hierarchical URI, so an opaque form
        // such as androidishowmap:x is skipped.
        if (data != null && data.isHierarchical() && data.getScheme() != null &&
                data.getScheme().equals("androidishowmap") && "from_owner".equals(owner)) {
            handleOpenFeature(intent);
        }
        if (action != null && ACTION_PAGES.containsKey(action)) {
            openActionPage(ACTION_PAGES.get(action), intent.getExtras());
        }
    }

    /**
     * 打开 action 对应的页面，Intent 的 extras 原样放进页面参数。
     */
    private void openActionPage(Class<? extends NodeFragment> clazz, Bundle extras) {
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        if (extras != null) {
            // Every extra is copied under its own key as an untyped object; with no extras the
            // page gets an empty bundle.
            for (String key : extras.keySet()) {
                bundle.putObject(key, extras.get(key));
            }
        }
        addFragment(clazz, bundle);
    }

    /**
     * Returns null when the activity does not implement FragmentContainerDelegater, and callers
     * then treat the step as nothing to do.
     */
    private FragmentContainer getFragmentContainer() {
        if (activity instanceof FragmentContainerDelegater) {
            return ((FragmentContainerDelegater)activity).getFragmentContainer();
        }
        return null;
    }

    private void addFragment(Class<? extends NodeFragment> clazz, NodeFragmentBundle bundle) {
        if (getFragmentContainer() != null)
            getFragmentContainer().addFragment(clazz, bundle, -1, true, false);
    }

    private void removeAllFragments() {
        FragmentContainer fc = getFragmentContainer();
        if (fc != null) {
            // Pages above the root are cleared while the root itself stays.
            fc.removeAllFragmentsWithoutRoot();
        }
    }

    /**
     * 处理 androidishowmap:// 调起的地址。
     * @param intent
     * @return 总是返回 true
     */
    private boolean handleOpenFeature(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            // A missing host becomes "", which never equals openFeature, so the earlier pages are
            // cleared.
            String path = data.getHost() != null ? data.getHost() : "";

            //如果不是打开"打开功能"那么要先进行removeAllFragments把之前的页面清掉
            if (!path.equalsIgnoreCase(openFeatureHost)) {
                removeAllFragments();
            }

            if (path.equals("")) {

            }
            // androidishowmap://openFeature/MY_LOCATION：在首页执行该功能
            if (path.equalsIgnoreCase(openFeatureHost) && data.getLastPathSegment() != null) {
                for (BaseMapAction feature : BaseMapAction.values()) {
                    if (feature.name().equals(data.getLastPathSegment())) {
                        NodeFragmentBundle bundle = new NodeFragmentBundle();
                        // FirstFragment receives the action marker together with the enum constant
                        // itself.
                        bundle.putString("key_action", "action_base_map_scheme");
                        bundle.putObject("key_scheme_feature", feature);
                        addFragment(FirstFragment.class, bundle);
                    }
                }
            }
        }
        // handleIntent does not read this result.
        return true;
    }



    public void cancelDownloadNotification() {
        // This is a no-op while no notifier is set.
        if (downloadNotifier != null) {
            downloadNotifier.cancel();
        }
    }

    public void release() {
        // Any running download is cancelled before the manager is released.
        UpdateManager.getInstance().cancelDownload();
        UpdateManager.getInstance().release();
    }

    public void scheduleUpdate() {
        UpdateManager.getInstance().startAutoUpdate(activity);
        UpdateManager.getInstance().scheduleAutoCheck();
    }

    /**
     * 检查新版本。
     */
    public void checkUpdate() {
        UpdateManager.getInstance().startAutoUpdate(activity);
        // Periodic checks are scheduled only when checkForceUpdate returns false.
        if (!UpdateManager.getInstance().checkForceUpdate()) {
            UpdateManager.getInstance().scheduleAutoCheck();
        }
    }

    public void openEndFragment(NodeFragmentBundle bundle) {
        addFragment(EndFragment.class, bundle);
    }

    /**
     * 导航结束：打开导航结束页。
     */
    public void handleNaviResult(NodeFragmentBundle bundle) {
        openEndFragment(bundle);
    }

    /**
     * 首次启动：安排自动检查更新。
     */
    public void onFirstStart() {
        scheduleUpdate();
    }

    /**
     * 非首次启动：检查新版本，显示地图引导页。
     */
    public void onNormalStart() {
        checkUpdate();
        // Guide page id 1 is passed to the service as an extra.
        activity.startService(new Intent(activity, UserGuideService.class).putExtra("guidepage_id", 1));
    }

    /**
     * 退出应用：取消下载通知，停止更新。
     */
    public void onAppExit() {
        // The notification is cancelled first, then update work is torn down.
        cancelDownloadNotification();
        release();
    }
}
