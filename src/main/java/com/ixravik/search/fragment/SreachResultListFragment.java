/*
 * Shows one page of POI search results, or a list of bus stations, in a pull-to-refresh list. From
 * each row the user can open the map, a route, car navigation, a nearby search or a detail page.
 * Arguments are read in onNodeCreate, the views are wired in onViewCreated through initView and
 * then initData, and initData shows the first page with loadCurPage. Pulling down or up posts
 * showLastPage or showNextPage through mHandler. These change the page number on the
 * PoiSearch.Query shared with searchResultData and search again asynchronously.
 * SreachResultPoiSearchListener then either reloads the page through loadCurPage or restores the
 * page number with restorePageAfterFailedLoad.
 */
package com.ixravik.search.fragment;

import unnamed.RouteHelper;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nordafen.library.container.LaunchMode;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapNodeFragment;
import com.ixravik.map.model.IPoiSearchResult;
import com.ixravik.map.model.POI;
import com.ixravik.map.widget.pullToRefresh.PullToRefreshBase;
import com.ixravik.map.widget.pullToRefresh.PullToRefreshListView;
import com.ixravik.map.widget.pullToRefresh.internal.LoadingLayout;
import com.ixravik.route.RouteFragment;
import com.ixravik.search.view.SearchKeywordResultTitleView;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.busline.BusStationResult;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.poisearch.PoiItem;
import com.qualelin.api.services.poisearch.PoiResult;
import com.qualelin.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import unnamed.CarNaviLauncher;
import unnamed.CategoryHelper;
import unnamed.DistanceConverter;
import unnamed.LocationProvider;
import unnamed.LogHelper;
import unnamed.PoiFactory;
import unnamed.SearchDialogHelper;
import unnamed.SearchResultAdapter;

public class SreachResultListFragment extends MapNodeFragment implements LaunchMode.launchModeSingleInstance {

	public static final String POI_LIST_SHOW_PIC = "poi_list_show_pic";

	/**
	 * Direction of the latest page request: true when going to the previous page (top-in
	 * animation), false when going to the next page or on first load (bottom-in).
	 * restorePageAfterFailedLoad also reads it to undo the page change.
	 */
	private boolean animationIn = false;

	/**
	 * Map rectangle taken from the arguments and passed on unchanged to the map and around-search
	 * fragments.
	 */
	private Rect mapCenter = null;

	private Animation topInAnimation;

	private Animation bottomInAnimation;

	/**
	 * Passed to the map fragment under "res_poi_list"; this class adds nothing to it.
	 */
	private ArrayList<PoiItem> rePoiList = new ArrayList<PoiItem>();

	/**
	 * Current page of POI results. Its query object is mutated in place by showLastPage and
	 * showNextPage, so getPageNum on it reports the requested page even before the response
	 * arrives.
	 */
	private PoiResult searchResultData = null;

	/**
	 * Set in bus station mode, which has one page only: pull-up just ends the refresh and
	 * showLastPage never searches.
	 */
	private BusStationResult busStationResult = null;

	private PullToRefreshListView pullToRefreshListView = null;

	private ListView resultListView = null;

	private LoadingLayout footerLayout = null;

	private View recommendMoreFooter = null;

	private SearchKeywordResultTitleView searchKeywordResultTitleView = null;

	private SearchResultAdapter searchResultAdapter = null;

	/**
	 * Starts at -1, so the first scroll past row 1 always counts as a new page.
	 */
	private int mPreloadPage = -1;

	private int curListSection = 0;

	private boolean isNeedRefreshFilter = false;

	private boolean poiListShowPic = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Loaded here because loadCurPage starts one of these on the list after every load; top-in
		// is used for a previous page, bottom-in otherwise.
		topInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ishow_top_in);
		bottomInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ishow_bottom_in);
	}

	@Override
	public void onNodeCreate(Bundle savedInstanceState) {
		super.onNodeCreate(savedInstanceState);
		// These keys match the ones switchToMap puts in its bundle, so the map fragment can hand
		// the same objects back. Either result may be null, and if both are, initData leaves the
		// list empty.
		searchResultData = (PoiResult) getNodeFragmentArguments().getObject("poi_search_result_qualelin");
		mapCenter = (Rect) getNodeFragmentArguments().getObject("map_center_rect");
		isNeedRefreshFilter = getNodeFragmentArguments().getBoolean("refresh_filter", false);
		busStationResult = (BusStationResult) getNodeFragmentArguments().getObject("bus_search_result_qualelin");
	}

	@Override
	public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_result_list_fragment, null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run first, because initData uses the title view and the list that it looks
		// up.
		initView(view);
		initData();
	}

	@Override
	protected void onNewNodeFragmentBundle(NodeFragmentBundle arguments) {
		super.onNewNodeFragmentBundle(arguments);
	}

	@Override
	public void onNodeResume() {
		super.onNodeResume();
		// Depends on initView having assigned searchKeywordResultTitleView.
		searchKeywordResultTitleView.setActive(true);
	}

	@Override
	public void onNodePause() {
		curListSection = 0;
		super.onNodePause();
	}

	@Override
	public NodeFragment.ON_BACK_TYPE onBackPressed() {
		curListSection = 0;
		return super.onBackPressed();
	}

	@Override
	public void onNodeDestroy() {
		super.onNodeDestroy();
	}

	private SearchKeywordResultTitleView.OnSearchKeywordResultTitleViewListener mTitleViewListener = new SearchKeywordResultTitleView.OnSearchKeywordResultTitleViewListener() {

		@Override
		public void onBackClick() {
			finishFragment();
		}

		@Override
		public void onSearchClick() {
			NodeFragmentBundle bundle = new NodeFragmentBundle();
			int searchType = getNodeFragmentArguments().getInt("search_page_type", 0);
			// With only bus results there is no query, so the same fixed bus/subway station label
			// that initData shows is used as the keyword.
			String keyWord = searchResultData != null ? searchResultData.getQuery().getQueryString() : "公交地铁站";
			// search_page_type 2 opens the around search with the map rectangle and centre
			// drawing, 1 opens it without them, and any other value opens the general
			// SearchFragment.
			if (searchType == 2) {
				bundle.putString("keyWord", keyWord);
				bundle.putString("from_page", "220000");
				bundle.putObject("map_rect", mapCenter);
				bundle.putBoolean("draw_center", true);
				bundle.putInt("search_type", 1);
				startFragment(SearchFromArroundFragment.class, bundle);
			} else if (searchType == 1) {
				bundle.putString("keyWord", keyWord);
				bundle.putString("from_page", "620000");
				startFragment(SearchFromArroundFragment.class, bundle);
			} else {
				bundle.putString("keyWord", keyWord);
				startFragment(SearchFragment.class, bundle);
			}
		}

		@Override
		public void onMapClick(boolean isLoadListView) {
			// -1 keeps the focus index already stored in the poi_search_result argument.
			switchToMap(-1);
		}

		@Override
		public void onRefreshClick() {
		}

		@Override
		public void onFilterClick() {
		}

		@Override
		public void onClearClick() {
		}
	};

	private void initView(View view) {
		searchKeywordResultTitleView = (SearchKeywordResultTitleView) view.findViewById(R.id.mapTopInteractiveView);
		searchKeywordResultTitleView.setOnSearchKeywordResultTitleViewListener(mTitleViewListener);
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.vouchers_pull_refresh_list);
		// The wrapper's footer loading layout is removed; the list's own footer layout is attached
		// later as a ListView footer in initListViewFooter.
		pullToRefreshListView.refreshableViewWrapper.removeView(pullToRefreshListView.footerLoadingLayout);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setFootershowflag(false);
		resultListView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		resultListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Children of the list rows cannot take focus, so focus stays on the list itself.
		resultListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}

	private void initData() {
		// With no data at all, neither the refresh nor the scroll listener is installed.
		if (searchResultData == null && busStationResult == null) {
			return;
		}

		if (searchResultData != null) {
			searchKeywordResultTitleView.setKeyword(searchResultData.getQuery().getQueryString());
		}
		// Checked after the POI keyword, so if both results are present the bus label wins.
		if (busStationResult != null) {
			searchKeywordResultTitleView.setKeyword("公交地铁站");
		}
		searchKeywordResultTitleView.setTitleBackGround(R.color.search_red);
		searchKeywordResultTitleView.updateTitleStyle();
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			/**
			 * 下拉刷新
			 *
			 * @param refreshView
			 */
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// The 10 ms post runs the page request after this pull callback has returned.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						showLastPage();
					}
				}, 10L);
			}

			/**
			 * 上拉加载更多
			 *
			 * @param refreshView
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (searchResultData != null) {
					// Ends the pull without a request only when the last page is reached and the
					// total is under 10. For example, page 1 of 1 with 7 results: no search. Page
					// 3 of 3 with total 25 still sends a request, and an empty reply is undone by
					// restorePageAfterFailedLoad.
					if (searchResultData.getQuery().getPageNum() >= searchResultData.getPageCount() && searchResultData.getTotal() < 10) {
						if (pullToRefreshListView != null) {
							pullToRefreshListView.onRefreshComplete();
						}
					} else {
						mHandler.postDelayed(new Runnable() {
							public void run() {
								showNextPage();
							}
						}, 10L);
					}
				}
				// Bus results are never paged, so the pull is just closed.
				if (busStationResult != null) {
					if (pullToRefreshListView != null) {
						pullToRefreshListView.onRefreshComplete();
					}
				}
			}
		});

		resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (searchResultData != null) {
					// Once the first visible row passes index 1, the next page number is recorded.
					// The guard makes preLoad run once per page number rather than on every scroll
					// event.
					if (firstVisibleItem > 1) {
						if (mPreloadPage == searchResultData.getQuery().getPageNum() + 1) {
							return;
						}
						mPreloadPage = searchResultData.getQuery().getPageNum() + 1;
						preLoad();
					}
				}
			}
		});
		// animationIn is still false here, so the first page slides in from the bottom.
		loadCurPage(searchResultData, animationIn, busStationResult);
	}

	private void loadCurPage(PoiResult result, boolean animation, BusStationResult busStationResult) {

		// Both null means there is nothing to show; labels, list and animation are left as they
		// are.
		if (result == null && busStationResult == null) {
			return;
		}

		int curPage = 1;
		int totalPage = 1;

		if (result != null) {
			searchResultData = result;
			curPage = searchResultData.getQuery().getPageNum();
			totalPage = searchResultData.getPageCount();
		}

		// Runs after the POI block, so when both results are set the bus page numbers override the
		// POI ones. The bus query names its page getter getPageNumber.
		if (busStationResult != null) {
			this.busStationResult = busStationResult;
			curPage = this.busStationResult.getQuery().getPageNumber();
			totalPage = this.busStationResult.getPageCount();
		}

		// Labels and modes are set before the adapter gets the new rows, then the list is
		// animated.
		updatePullToRefreshListView(curPage, totalPage);
		initListViewData();
		resultListView.startAnimation(animation ? topInAnimation : bottomInAnimation);
	}

	private void updatePullToRefreshListView(int curPage, int totalPage) {
		// Any running refresh is ended before the labels and mode are changed under it.
		pullToRefreshListView.onRefreshComplete();
		final String loadingLabel = "正在加载…";

		if (footerLayout != null) {
			footerLayout.setVisibility(View.VISIBLE);
		}

		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.headerLoadingLayout.setRefreshingLabel(loadingLabel);

		// On page 1 there is no previous page, so pull-down only shows a notice and
		// setNeedRefreshing(false). On page 3, pull-down offers page 2 and pull-up offers page 4.
		if (curPage == 1) {
			pullToRefreshListView.onFirstPage();
			pullToRefreshListView.setNeedRefreshing(false);
			pullToRefreshListView.setPullDownLabels("当前第1页，没有上一页了", "当前第1页，没有上一页了", loadingLabel);
			pullToRefreshListView.setPullUpLabels("当前第1页，上拉加载下一页", "松开加载第2页", loadingLabel);
		} else {
			pullToRefreshListView.onOtherPage();
			pullToRefreshListView.setNeedRefreshing(true);
			pullToRefreshListView.setPullDownLabels("下拉加载第" + (curPage - 1) + "页", "松开加载第" + (curPage - 1) + "页", loadingLabel);
			pullToRefreshListView.setPullUpLabels("当前第" + curPage + "页，上拉加载下一页", "松开加载第" + (curPage + 1) + "页", loadingLabel);
		}

		// resetLayouts runs only when more pages are reported.
		if (curPage < totalPage) {
			pullToRefreshListView.resetLayouts();
		}

		// last page, or fewer than 10 results on this page: no next page
		if (searchResultData != null && (curPage >= totalPage || searchResultData.getPois().size() < 10)) {
			// For example, page 2 of 5 holding 8 POIs is treated as the end: pull-up is turned off
			// by switching to PULL_FROM_START.
			pullToRefreshListView.setPullUpLabels("当前第" + curPage + "页，没有下一页了", "当前第" + curPage + "页，没有下一页了", "加载中…");
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			pullToRefreshListView.onPageNotFull();
		}

		if (busStationResult != null) {
			// Bus results always get the single-direction mode, whatever the page numbers say.
			pullToRefreshListView.setPullUpLabels("当前第" + curPage + "页，没有下一页了", "当前第" + curPage + "页，没有下一页了", "加载中…");
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			pullToRefreshListView.onPageNotFull();
		}
	}

	private void initListViewData() {
		// The footer is re-attached on every load, before the rows change.
		initListViewFooter();
		if ((searchResultData != null && searchResultData.getPois().size() > 0) || (busStationResult != null && busStationResult.getBusStations().size() > 0)) {
			// The adapter and its five click listeners are set up once; later pages only replace
			// the item lists.
			if (searchResultAdapter == null) {
				searchResultAdapter = new SearchResultAdapter(this);
				if (searchResultData != null) {
					searchResultAdapter.setPoiItems(searchResultData.getPois());
				}
				if (busStationResult != null) {
					searchResultAdapter.setBusStations(busStationResult.getBusStations());
				}
				searchResultAdapter.setOnMapClickListener(btnMapClickListener);
				searchResultAdapter.setOnItemClickListener(itemClickListener);
				searchResultAdapter.setOnNaviClickListener(btnNaviClickListener);
				searchResultAdapter.setOnNearbyClickListener(btnNearByClickListener);
				searchResultAdapter.setOnDetailClickListener(btnDetailClickListener);
				resultListView.setAdapter(searchResultAdapter);

			} else {
				if (searchResultData != null) {
					searchResultAdapter.setPoiItems(searchResultData.getPois());
				}
				if (busStationResult != null) {
					searchResultAdapter.setBusStations(busStationResult.getBusStations());
				}
			}
			searchResultAdapter.notifyDataSetChanged();
			// Each new page starts scrolled to the top.
			resultListView.setSelection(0);
		} else {
			// An empty result leaves the adapter holding the previous rows.
			LogHelper.logVerbose("@@@", "搜索结果是空的");
		}
	}

	private void initListViewFooter() {
		// Both footers are removed before adding, so repeated loads keep a single copy of
		// footerLayout.
		if (footerLayout != null) {
			resultListView.removeFooterView(footerLayout);
		}
		if (recommendMoreFooter != null) {
			resultListView.removeFooterView(recommendMoreFooter);
		}
		if (footerLayout == null) {
			footerLayout = pullToRefreshListView.getListFooterLayout();
			footerLayout.setVisibility(View.VISIBLE);
		}
		// isSelectable false keeps the footer out of selection and clicks.
		resultListView.addFooterView(footerLayout, null, false);
	}

	private void showLastPage() {
		if (searchResultData != null) {

			int curPage = searchResultData.getQuery().getPageNum();
			// Page 1 or lower has no previous page, so the pull is just ended.
			if (curPage <= 1) {
				pullToRefreshListView.onRefreshComplete();
				return;
			}
			// Set before the request so the callback animates from the top and
			// restorePageAfterFailedLoad knows to add 1 back on failure.
			animationIn = true;
			PoiSearch.Query query = searchResultData.getQuery();
			// Mutates the query shared with searchResultData, so the onPoiSearched check that the
			// result's query equals searchResultData's query compares against this same object.
			query.setPageNum(curPage - 1);
			PoiSearch poiSearch = new PoiSearch(getActivity(), query);
			poiSearch.setOnPoiSearchListener(new SreachResultPoiSearchListener());
			poiSearch.searchPOIAsyn();
		}
		if (busStationResult != null) {

			int curPage = busStationResult.getQuery().getPageNumber();
			if (curPage <= 1) {
				pullToRefreshListView.onRefreshComplete();
				return;
			}
			// Bus pages above 1 are never requested; the pull only ends.
			pullToRefreshListView.onRefreshComplete();
		}
	}

	private void showNextPage() {
		animationIn = false;
		// Only reached from pull-up when searchResultData is non-null. For example, page 2 becomes
		// a request for page 3 on the shared query.
		int curPage = searchResultData.getQuery().getPageNum() + 1;
		PoiSearch.Query query = searchResultData.getQuery();
		query.setPageNum(curPage);
		PoiSearch poiSearch = new PoiSearch(getActivity(), query);
		poiSearch.setOnPoiSearchListener(new SreachResultPoiSearchListener());
		poiSearch.searchPOIAsyn();

	}

	private void restorePageAfterFailedLoad() {
		// The query is shared with searchResultData, so the page change made before the request
		// is undone here.
		PoiSearch.Query query = searchResultData.getQuery();
		// Worked example: on page 3, a pull-down sets the query to 2 with animationIn true; on
		// failure 2 + 1 gives back 3. A pull-up sets 4 with animationIn false, and 4 − 1 gives
		// back 3.
		query.setPageNum(query.getPageNum() + (animationIn ? 1 : -1));
		pullToRefreshListView.onRefreshComplete();
	}

	class SreachResultPoiSearchListener implements PoiSearch.OnPoiSearchListener {
		@Override
		public void onPoiItemSearched(List<PoiItem> poiItems, int rCode) {
		}

		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			// 0 is the success code. Every other code, and a null result or query, logs a label
			// and restores the page number; only the log text differs between them.
			if (rCode == 0) {
				if (result != null && result.getQuery() != null) {// 搜索poi的结果
					// A result whose query does not equal the current query is dropped with no
					// change to page number, data or refresh state.
					if (result.getQuery().equals(searchResultData.getQuery())) {
						// searchResultData is replaced and the list reloaded only when the page
						// has items, so an empty page keeps the earlier rows and data.
						List<PoiItem> poiItems = result.getPois();
						if (poiItems != null && poiItems.size() > 0) {
							searchResultData = result;
							// animationIn still holds the direction of this request, so the page
							// slides in from the matching side.
							loadCurPage(searchResultData, animationIn, busStationResult);
						} else {
							LogHelper.logVerbose("@@@", "no_result");
							restorePageAfterFailedLoad();
						}
					}
				} else {
					LogHelper.logVerbose("@@@", "no_result");
					restorePageAfterFailedLoad();
				}
			} else if (rCode == 21) {
				LogHelper.logVerbose("@@@", "error_network");
				restorePageAfterFailedLoad();
			} else if (rCode == 102) {
				LogHelper.logVerbose("@@@", "error_key");
				restorePageAfterFailedLoad();
			} else if (rCode == 105) {
				LogHelper.logVerbose("@@@", " 查询结果为空。");
				restorePageAfterFailedLoad();
			} else {
				LogHelper.logVerbose("@@@", "error_other");
				restorePageAfterFailedLoad();
			}
		}

	}
	
	private void preLoad() {
	}

	 
	/**
	 * position is the tapped row index from an item click, or -1 from the title bar's map button
	 * to keep the earlier focus.
	 */
	private void switchToMap(int position) {
		NodeFragmentBundle bundle = new NodeFragmentBundle();
		int searchType = getNodeFragmentArguments().getInt("search_page_type", 0);
		bundle.putInt("search_page_type", searchType);
		bundle.putObject("map_center_rect", mapCenter);
		bundle.putObject("res_poi_list", rePoiList);
		// Requires a poi_search_result argument. Its focus index is read before convertPoiResult
		// replaces its contents.
		IPoiSearchResult poiSearchResult = (IPoiSearchResult) getNodeFragmentArguments().getObject("poi_search_result");
		int focusPos = poiSearchResult.getFocusedPoiIndex();

		if (searchResultData != null) {
			// Only POI results are converted; in bus mode the map fragment gets busStationResult
			// directly.
			convertPoiResult(poiSearchResult, searchResultData);
		}

		if (position != -1) {
			poiSearchResult.setFocusedPoiIndex(position);
		} else {
			poiSearchResult.setFocusedPoiIndex(focusPos);
		}
		// Same keys that onNodeCreate reads, so returning here restores this data.
		bundle.putObject("poi_search_result_qualelin", searchResultData);
		bundle.putObject("poi_search_result", poiSearchResult);
		bundle.putObject("bus_search_result_qualelin", busStationResult);
		startFragment(SearchResultMapFragment.class, bundle);
	}

	private void convertPoiResult(IPoiSearchResult poiSearchResult, PoiResult poiResult) {
		// The current page is always set to 1, while the page count and total size come from the
		// POI result.
		poiSearchResult.setCurPoiPage(1);
		poiSearchResult.setSearchKeyword(poiResult.getQuery().getQueryString());
		poiSearchResult.setTotalPoiPage(poiResult.getPageCount());
		poiSearchResult.setTotalPoiSize(poiResult.getTotal());
		poiSearchResult.setRequest(poiSearchResult.getRequest());
		ArrayList<POI> poiResults = new ArrayList<POI>();
		for (int i = 0; i < poiResult.getPois().size(); i++) {
			PoiItem poiItem = poiResult.getPois().get(i);
			// GeoPoint takes longitude first, matching every other GeoPoint built in this class.
			POI poi = PoiFactory.createPoi(poiItem.getTitle(), new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
			// Distance is passed through DistanceConverter here, whereas the row click listeners
			// set the raw PoiItem distance.
			poi.setDistance(DistanceConverter.convert(poiItem.getDistance()));
			poi.setId(poiItem.getPoiId());
			poi.setAddr(poiItem.getSnippet());
			poi.setPhone(poiItem.getTel());
			poi.setType(poiItem.getTypeDes());
			poiResults.add(poi);
		}
		poiSearchResult.setPoiResults(poiResults, true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Only used for postDelayed; handleMessage handles no message codes. The no-argument Handler
	 * binds to the Looper of the thread that creates the fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		};
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The view tag holds the row index into the current page's POI or bus station list.
			int position = (Integer) view.getTag();
			switchToMap(position);
		}
	};

	/**
	 * Builds a destination POI for the tapped row and opens RouteFragment with automatic route
	 * planning.
	 */
	private View.OnClickListener btnMapClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			
			POI poi = null;
			if (searchResultData != null) {
				PoiItem poiItem = searchResultData.getPois().get(position);
				poi = PoiFactory.createPoi(poiItem.getTitle(), new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
				poi.setDistance(poiItem.getDistance());
				poi.setId(poiItem.getPoiId());
				poi.setAddr(poiItem.getSnippet());
				poi.setPhone(poiItem.getTel());
				poi.setType(poiItem.getTypeDes());
			}
			// Runs after the POI branch, so in bus mode the POI is rebuilt from the station.
			// Distance is computed from the current location, and if that lookup throws (for
			// example a null location), the error is logged and the POI keeps no distance.
			if (busStationResult != null) {
				BusStationItem busStationItem = busStationResult.getBusStations().get(position);
				poi = PoiFactory.createPoi(busStationItem.getBusStationName(), new GeoPoint(busStationItem.getLatLonPoint().getLongitude(), busStationItem.getLatLonPoint()
						.getLatitude()));
				try {
					GeoPoint point = LocationProvider.getLocation(5);
					LatLonPoint lp = busStationItem.getLatLonPoint();
					if (lp != null) {
						poi.setDistance((int) SearchDialogHelper.distanceMeters(point.getLatitude(), point.getLongitude(), lp.getLatitude(), lp.getLongitude()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogHelper.logError("@@@",e.getMessage());
				}
				poi.setId(busStationItem.getBusStationId());
				// Bus stations have no address or phone, so both are set to empty strings.
				poi.setAddr("");
				poi.setPhone("");
				poi.setAdCode(busStationItem.getAdCode());
				poi.setCityCode(busStationItem.getCitycode());
			}
			
			NodeFragmentBundle bundle = new NodeFragmentBundle();
			bundle.putObject("bundle_key_poi_end", poi);
			bundle.putBoolean("bundle_key_auto_route", true);
			startFragment(RouteFragment.class, bundle);
		}
	};

	/**
	 * Launches car navigation from the current location, or from the map centre, to the tapped
	 * row.
	 */
	private View.OnClickListener btnNaviClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();

			POI end = null;
			if (searchResultData != null) {
				PoiItem poiItem = searchResultData.getPois().get(position);

				GeoPoint endGeoPoint = new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude());
				end = PoiFactory.createPoi(poiItem.getTitle(), endGeoPoint);

				end.setDistance(poiItem.getDistance());
				end.setId(poiItem.getPoiId());
				end.setAddr(poiItem.getSnippet());
				end.setPhone(poiItem.getTel());
				end.setType(poiItem.getTypeDes());
			}

			if (busStationResult != null) {
				BusStationItem busStationItem = busStationResult.getBusStations().get(position);
				end = PoiFactory.createPoi(busStationItem.getBusStationName(), new GeoPoint(busStationItem.getLatLonPoint().getLongitude(), busStationItem.getLatLonPoint()
						.getLatitude()));
				try {
					GeoPoint point = LocationProvider.getLocation(5);
					LatLonPoint lp = busStationItem.getLatLonPoint();
					if (lp != null) {
						end.setDistance((int) SearchDialogHelper.distanceMeters(point.getLatitude(), point.getLongitude(), lp.getLatitude(), lp.getLongitude()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogHelper.logError("@@@",e.getMessage());
				}
				end.setId(busStationItem.getBusStationId());
				end.setAddr("");
				end.setPhone("");
				end.setAdCode(busStationItem.getAdCode());
				end.setCityCode(busStationItem.getCitycode());
			}

			POI start = PoiFactory.createPoi();
			GeoPoint startGeoPoint = new GeoPoint();
			GeoPoint location = LocationProvider.getLocation(5);
			// If there is no map holder either, the start keeps the empty GeoPoint it was created
			// with.
			if (location == null) {
				// no location fix: start from the map center
				if(getMapHolder() != null){
					LatLng latlng = getMapHolder().getMapCenter();
					startGeoPoint = new GeoPoint(latlng.longitude, latlng.latitude);
				}
			} else {
				// Uses LocationProvider.getLatestLocation for the point, not the location object
				// just checked for null.
				startGeoPoint = LocationProvider.getLatestLocation();
				start.setName("我的位置");
			}

			start.setPoint(startGeoPoint);
			String res = RouteHelper.loadCarMethod();
			// The stored car route method is turned into a drive strategy id before navigation
			// starts, and the destination is then saved.
			int strategyId = CategoryHelper.toDriveStrategy(res);
			CarNaviLauncher.startNavi(LocationProvider.getNaviContext(), start, null, end.as(POI.class), null, -1, strategyId, 1, false);
			CarNaviLauncher.saveDestination(end.as(POI.class));
		}
	};
	/**
	 * Builds a POI for the tapped row the same way as the route button and opens a category search
	 * around it.
	 */
	private View.OnClickListener btnNearByClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();

			POI poi = null;
			if (searchResultData != null) {
				PoiItem poiItem = searchResultData.getPois().get(position);
				poi = PoiFactory.createPoi(poiItem.getTitle(), new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
				poi.setDistance(poiItem.getDistance());
				poi.setId(poiItem.getPoiId());
				poi.setAddr(poiItem.getSnippet());
				poi.setPhone(poiItem.getTel());
				poi.setType(poiItem.getTypeDes());
			}
			if (busStationResult != null) {
				BusStationItem busStationItem = busStationResult.getBusStations().get(position);
				poi = PoiFactory.createPoi(busStationItem.getBusStationName(), new GeoPoint(busStationItem.getLatLonPoint().getLongitude(), busStationItem.getLatLonPoint()
						.getLatitude()));

				try {
					GeoPoint point = LocationProvider.getLocation(5);
					LatLonPoint lp = busStationItem.getLatLonPoint();
					if (lp != null) {
						poi.setDistance((int) SearchDialogHelper.distanceMeters(point.getLatitude(), point.getLongitude(), lp.getLatitude(), lp.getLongitude()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogHelper.logError("@@@",e.getMessage());
				}
				poi.setId(busStationItem.getBusStationId());
				poi.setAddr("");
				poi.setPhone("");
				poi.setAdCode(busStationItem.getAdCode());
				poi.setCityCode(busStationItem.getCitycode());
			}

			NodeFragmentBundle bundle = new NodeFragmentBundle();
			bundle.putObject("poi", poi);
			startFragment(SearchCategoryFromTipFragment.class, bundle);
		}
	};
	/**
	 * Passes the raw PoiItem under "poiDetail" or the BusStationItem under "busDetail", depending
	 * on which result is set.
	 */
	private View.OnClickListener btnDetailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			NodeFragmentBundle bundle = new NodeFragmentBundle();
			// In bus mode only busDetail is put, because searchResultData is null there.
			if (searchResultData != null) {
				PoiItem poiItem = searchResultData.getPois().get(position);
				bundle.putObject("poiDetail", poiItem);
			}
			if (busStationResult != null) {
				BusStationItem busStationItem = busStationResult.getBusStations().get(position);
				bundle.putObject("busDetail", busStationItem);
			}
			startFragment(PoidetailFragment.class, bundle);
		}
	};

}
