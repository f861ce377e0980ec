/*
 * Runs the offline-map screen as two tabs in a ViewPager: a downloads page at index 0 and a city
 * list page at index 1, both BaseFragment instances kept in fragmentList. It creates an
 * OfflineMapDownloadManager with itself as the download listener. Each download, update-check,
 * removal and reload callback is forwarded to every page in list order, and the shared
 * MapStateCache maps are then trimmed before the download page is asked to dismiss. Tab clicks
 * restyle both labels, move the pager without animation and tell each page the chosen index. A
 * connectivity receiver is registered two seconds after the view is created, and it is removed
 * along with the manager when the node is destroyed.
 */
package com.ixravik.settings.offlinemap.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.util.ToastHelper;
import com.nordafen.plugin.IMPluginManager;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.settings.offlinemap.OfflineSelectedFragment;
import com.ixravik.settings.offlinemap.adapter.TabPagerAdapter;
import com.ixravik.settings.track.TrackViewPage;
import com.qualelin.api.maps.QualelinException;
import com.qualelin.api.maps.offlinemap.OfflineMapManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.FragmentRegistry;
import unnamed.LogHelper;
import unnamed.MapStateCache;
import unnamed.OfflineMapDownloadManager;

public class TabFragment extends NodeFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
		OfflineMapManager.OfflineMapDownloadListener {

	private CityListFragment cityListFragment;
	private DowloadFragment dowloadFragment;
	
	private ImageButton iv_back;
	private TextView tv_all_city;
	private TextView tv_downloaded;
	private ImageButton ib_title_btn_right;
	
	private TrackViewPage vp_content;
	private TabPagerAdapter pageAdapter;
	/**
	 * The order of this list is the pager order: index 0 is dowloadFragment and index 1 is
	 * cityListFragment. That matches selectIndex and the ids passed to setSelectPage.
	 */
	private List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
	private boolean isRecommon = false;
	
	/**
	 * Holds the pager index of the current tab, 0 or 1. Only tabDowLoadPress and tabCityListPress
	 * write it.
	 */
	public int selectIndex = 0;
	
	/**
	 * Set in onViewCreated. Every callback and item action below dereferences it, so none of them
	 * can run before the view has been created.
	 */
	public OfflineMapDownloadManager baseDataManager;

	@Override
	public View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting_offline_map_tab_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogHelper.logError("@@@", "onViewCreated: ");

		super.onViewCreated(view, savedInstanceState);
		init(view);
		
		// Built after init, so fragmentList and dowloadFragment already exist when this manager
		// delivers its first callback.
		baseDataManager = new OfflineMapDownloadManager(IMPluginManager.getApplication(), this);
		
		registerReceiver();
	}

	private void init(View view) {
		
		tv_all_city = (TextView) view.findViewById(R.id.download_list_text);
		tv_downloaded = (TextView) view.findViewById(R.id.downloaded_list_text);
		
		iv_back = (ImageButton) view.findViewById(R.id.back_image_view);
		ib_title_btn_right = (ImageButton) view.findViewById(R.id.title_btn_right_new);
		
		iv_back.setOnClickListener(this);
		tv_all_city.setOnClickListener(this);
		tv_downloaded.setOnClickListener(this);
		ib_title_btn_right.setOnClickListener(this);

		vp_content = (TrackViewPage) view.findViewById(R.id.content_viewpage);
		// The pages are child fragments of this node, so they are managed by its child
		// FragmentManager.
		pageAdapter = new TabPagerAdapter(getChildFragmentManager());
		vp_content.setAdapter(pageAdapter);
		vp_content.setCurrentItem(0);
		vp_content.setOnPageChangeListener(this);
		
		dowloadFragment = new DowloadFragment(this);
		cityListFragment = new CityListFragment(this);
		
		fragmentList.add(dowloadFragment);
		fragmentList.add(cityListFragment);
		// The adapter only receives its pages here, after setCurrentItem(0) was already called on
		// the empty pager.
		pageAdapter.setUpateAdapter(fragmentList);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onClick(View view) {
		// The downloaded label opens page 0 and the all-cities label opens page 1. The right title
		// button starts OfflineSelectedFragment and still reports page 0 to the pages, and so does
		// any unknown id.
		switch (view.getId()) {
		case R.id.back_image_view:
			finishFragment();
			break;
		case R.id.downloaded_list_text:
			tabDowLoadPress();
			setSelectPage(0);
			break;
		case R.id.download_list_text:
			tabCityListPress();
			setSelectPage(1);
			break;
		case R.id.title_btn_right_new:
			startFragment(OfflineSelectedFragment.class);
			setSelectPage(0);
			break;
		default:
			setSelectPage(0);
			break;
		}
	}
	
	/**
	 * Only notifies the pages of the index; the tab-press methods move the pager itself. An empty
	 * list does nothing.
	 */
	private void setSelectPage(int id) {
		if (fragmentList.size()>0) {
			for (BaseFragment subFragment:fragmentList) {
				subFragment.pageSwitch(id);
			}
		}
	}

	@Override
	public void onDownload(int status, int completeCode, String downName) {
		// Callbacks with a null or empty name are dropped before any page or cache sees them.
		if (downName==null||"".equals(downName)) {
			return ;
		}
		if (status == 101){
			LogHelper.logError("@@@", this+"onDownload: EXCEPTION_NETWORK_LOADING");
		}
		if (status == 7){
			LogHelper.logError("@@@", this+"onDownload: NEW_VERSION");
		}
		if (status == 6){
			LogHelper.logError("@@@", this+"onDownload: CHECKUPDATES");
		}
		// The manager refreshes this city's entry first, and only then are the pages given the
		// same callback.
		updateSingeOffLine(downName);
		for (int i = 0; i < fragmentList.size(); i++) {
			BaseFragment base = fragmentList.get(i);
			base.onDownload(status, completeCode, downName);
		}
		// islead is true only for status 4 with completeCode 100. For example, status 4 with
		// completeCode 99 leaves checkedMap untouched and skips the rebuild.
		boolean islead=false;
		// 4: 下载完成
		if(status == 4&&completeCode==100){
			islead=true;
		}else{
			islead=false;
		}
		if (islead) {
			MapStateCache.getInstance().checkedMap.put(downName, false);
		}
		if (islead) {
			// pitch rebuilds all of the manager's data and asks the download page to refresh.
			pitch();
		}
		Map<String, String> infoMap = null;
		// pitchSure picks which cache map loses downName: 1 cityNames, 2 cityCodes, 3
		// provinceNames, 5 provinceCodes (the maps DownloadAdapter fills for each batch). Any other
		// value leaves infoMap null. Removal happens on every callback, not only on completion.
		switch (dowloadFragment.pitchSure) {
		case(1):
			infoMap = MapStateCache.getInstance().cityNames;
			break;
		case(2):
			infoMap = MapStateCache.getInstance().cityCodes;
			break;
		case(3):
			infoMap = MapStateCache.getInstance().provinceNames;
			break;
		case(5):
			infoMap = MapStateCache.getInstance().provinceCodes;
			break;
		}
		if (infoMap != null && downName != null) {
			infoMap.remove(downName);
		}
		// When pitchSure is -1 the callback ends here without dissmiss. For any other value,
		// dissmiss receives the trimmed map, or null when the value matched no case.
		if (dowloadFragment.pitchSure == -1) {
			return;
		}
		dowloadFragment.dissmiss(infoMap);
	}
	
	@Override
	public void onCheckUpdate(boolean isHasNewVersion, String cityName) {
		LogHelper.logVerbose("@@@", "onCheckUpdate: "+cityName+" "+isHasNewVersion);

		// The pages are told first; the cache update and automatic download follow.
		for (int i = 0; i < fragmentList.size(); i++) {
			BaseFragment base = fragmentList.get(i);
			base.onCheckUpdate(isHasNewVersion, cityName);
		}
		// cityStates loses the name on every result. cityIds gains it, as both key and value, only
		// when a new version exists; that version is then downloaded, as UpdateMapTotalVersion does.
		Map<String, String> infoMap = MapStateCache.getInstance().cityStates;
		if(isHasNewVersion){
			MapStateCache.getInstance().cityIds.put(cityName, cityName);
			// A QualelinException is printed and swallowed, so cityStates is still trimmed and
			// dissmiss still runs.
			try {
				baseDataManager.offlineMapManager.downloadByCityName(cityName);
			} catch (QualelinException e) {
				e.printStackTrace();
			}
		} else if (cityName != null) {
			ToastHelper.showToast(cityName + "已是最新版本");
		}
		if(infoMap!=null && cityName != null) {
			infoMap.remove(cityName);
		}
		// Called on every result, even when cityStates is null.
		dowloadFragment.dissmiss(infoMap);
	}
    
	@Override
	public void onRemove(boolean success, String cityName, String cityPinyin) {
		LogHelper.logError("@@@", this +"onRemove: "+cityName+" "+success);
		// Forwarded as-is; removal changes no cache map here.
		for (int i = 0; i < fragmentList.size(); i++) {
			BaseFragment base = fragmentList.get(i);
			base.onRemove(success, cityName, cityPinyin);
		}
	}
    
	@Override
	public void reloadCityList() {
		LogHelper.logError("@@@", this +"reloadCityList: ");

		// The refresh and every page's reloadCityList run on a new background thread, not on the
		// main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The lock is on the class, so reloads from any TabFragment instance, and
				// initData's thread, run one at a time.
				synchronized (TabFragment.class) {
					baseDataManager.refreshProvinces();

					for (int i = 0; i < fragmentList.size(); i++) {
						BaseFragment base = fragmentList.get(i);
						base.reloadCityList();
					}
				}

			}
		}).start();
	}
	
	public void tabDowLoadPress() {
		// Padding is read before the backgrounds change, because setting a background resource can
		// replace the view's padding with the drawable's. Both labels then get the downloaded
		// label's left as their left and right padding, and its top as their top and bottom
		// padding.
		int left = tv_downloaded.getPaddingLeft();
		int top = tv_downloaded.getPaddingTop();
		tv_all_city.setBackgroundResource(R.drawable.offlinearrow_tab2_normal);
		tv_downloaded.setBackgroundResource(R.drawable.offlinearrow_tab1_pressed);
		tv_downloaded.setPadding(left, top, left, top);
		tv_all_city.setPadding(left, top, left, top);
		selectIndex = 0;
		// false switches the page without a smooth-scroll animation.
		vp_content.setCurrentItem(selectIndex, false);
	}
	
	public void tabCityListPress() {
		// Same as tabDowLoadPress with the pressed and normal drawables swapped, except that the
		// padding is read from the all-cities label.
		int left = tv_all_city.getPaddingLeft();
		int top = tv_all_city.getPaddingTop();
		tv_all_city.setBackgroundResource(R.drawable.offlinearrow_tab2_pressed);
		tv_downloaded.setBackgroundResource(R.drawable.offlinearrow_tab1_normal);
		tv_downloaded.setPadding(left, top, left, top);
		tv_all_city.setPadding(left, top, left, top);
		selectIndex = 1;
		vp_content.setCurrentItem(selectIndex, false);
	}
	
	/**
	 * 初始化数据
	 */
	@Deprecated
	private void initData() {
		new Thread(new Runnable() {
				
				@Override
				public void run() {
					synchronized (TabFragment.class) {
						baseDataManager.refreshProvinces();
						loadDataComplete();				
					}
				}
			}).start();
	}

	/**
	 * 监听网络切换的广播
	 */
	private BroadcastReceiver continueDownloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Each connectivity broadcast is passed to every page, in list order.
			for (int i = 0; i < fragmentList.size(); i++) {
				BaseFragment base = fragmentList.get(i);
				base.onReceive(context, intent);
			}
		}
	};

	/**
	 * Created during construction, so it posts to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler();

	private Runnable runnable = new Runnable() {
		public void run() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.setPriority(1000);
			try{
				// Any exception is swallowed, so if no activity is attached when this runs, no
				// receiver is registered.
				getActivity().registerReceiver(continueDownloadReceiver, intentFilter);
			}catch (Exception e) {
			}
		}
	};

	private void registerReceiver() {

		// Registration waits 2000 ms after onViewCreated.
		handler.postDelayed(runnable, 2000);
	}

	private void unregister() {
		if(getActivity()!=null)
		{
			try{
				// Removing the pending runnable first stops a registration from happening after
				// destroy. If the receiver was never registered, unregisterReceiver throws and the
				// exception is swallowed.
				handler.removeCallbacks(runnable);
				getActivity().unregisterReceiver(continueDownloadReceiver);
			}catch (Exception e) {
			}
		}
	}
	
	@Deprecated
	private void loadDataComplete() {
		if(fragmentList.size()>0) {
			for (int i = 0; i < fragmentList.size(); i++) {
				BaseFragment base = fragmentList.get(i);
				base.loadDataComplete();
			}	
		}
	}

	public void singleClick(final String cityName) {
		try {
			LogHelper.logError("@@@", this+"singleClick: "+cityName);
			// Exceptions from startDownload are printed and not passed to the caller.
			baseDataManager.startDownload(cityName);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pitch() {
		baseDataManager.rebuildAll();
		dowloadFragment.needRresh();
	}

	public void updateSingeOffLine(final String cityName) {
		baseDataManager.refreshCity(cityName);
	}

	public void pauseItem(final String cityName) {
		baseDataManager.stopCity(cityName);
	}

	public void startItem(final String cityName) {
		baseDataManager.resumeCity(cityName);
	}

	public void stopItem(final String cityName, final int groupPositon, final int childPosition) {
		// The positions are passed through unchanged for the manager.
		baseDataManager.deleteCity(cityName, groupPositon, childPosition);
	}

	@Override
	public void onNodeDestroy() {
		LogHelper.logError("@@@", "onDestroy: ");

		// The manager is destroyed and the receiver removed before super.onNodeDestroy. The node
		// is then removed from the app's FragmentRegistry when one exists.
		baseDataManager.destroy();
		unregister();
		super.onNodeDestroy();
		FragmentRegistry config = MapApplication.getConfig();
		if (config != null) {
			config.unregister(this);
		}
	}
	
}
