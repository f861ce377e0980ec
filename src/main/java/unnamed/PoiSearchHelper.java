/*
 * Runs an asynchronous composite search for bus stations and POIs and hands the chosen place to a
 * PoiSelectListener. search builds or reuses a query, shows a progress dialog and starts
 * ComplexSearch with a ComplexSearchCallback. The callback closes the dialog and copies the raw
 * result into a SearchResultHolder. It then turns that holder into an IPoiSearchResult of POI
 * objects. A single first-page hit goes straight to the listener, while anything else opens
 * SearchCallbackResultFragment so the user can pick. An empty search scoped to the map centre's
 * city is run once more nationwide before an empty-result toast is shown.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.MapApplication;
import com.ixravik.map.fragment.MapNodeFragment;
import com.ixravik.map.model.IPoiSearchResult;
import com.ixravik.map.model.POI;
import com.ixravik.search.fragment.SearchCallbackResultFragment;
import com.ixravik.search.model.Bus;
import com.ixravik.search.model.PoiSearchResultData;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.services.busline.BusLineItem;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.poisearch.ComplexSearch;
import com.qualelin.api.services.poisearch.ComplexSearchResult;
import com.qualelin.api.services.poisearch.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * POI 详细搜索实现类
 */
@SuppressLint("InflateParams")
public class PoiSearchHelper
{
	private String keyword;

	private MapNodeFragment mapFragment;
	

	private Context context;

	/**
	 * Read by openResultPage when results arrive, so set it before calling search.
	 */
	private String dialogTitle;

	private PoiSelectListener listener;
	
	boolean initialized = false;
	/**
	 * The listener must not be null, or the constructor throws a RuntimeException. The fragment
	 * must have an activity, which is used as the context.
	 */
	public PoiSearchHelper(MapNodeFragment mapFragment,PoiSelectListener listener)
	{
	    this.mapFragment = mapFragment;
	  
		this.context = mapFragment.getActivity();
		this.listener = listener;
		initialized = true;
		if (listener == null)
		{
			throw new RuntimeException("搜索结果回调监听器不能为空！");
		}
	}

	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	public void setDialogTitle(String dialogTitle)
	{
		this.dialogTitle = dialogTitle;
	}

	/**
	 * POI 复合搜索结果回调监听器
	 */
	public class ComplexSearchCallback implements ComplexSearch.OnComplexSearchListener
	{
		/**
		 * Taken from the original search's useMapCenter flag. When it is true, an empty or missing
		 * result starts one more search with useMapCenter false. That retry's callback has this
		 * flag false, so there is never more than one retry.
		 */
		private boolean retryWithoutFilter = true;
		private final ComplexSearch.Query query;
		private final NodeFragment fragment;
		private SearchDialogHelper progressHelper;
		private final String keyword;
		private boolean fromDetail = false;
		private PoiSearchHelper owner;

		/**
		 * Each search call builds its own callback, holding the query it sent so toResult can copy
		 * the query's region and paging details.
		 */
		private ComplexSearchCallback(String keyword, PoiSearchHelper owner, NodeFragment fragment, SearchDialogHelper progressHelper, ComplexSearch.Query query, boolean retryWithoutFilter,boolean fromDetail)
		{
			this.owner = owner;
			this.fragment = fragment;
			this.progressHelper = progressHelper;
			this.query = query;
			this.retryWithoutFilter = retryWithoutFilter;
			this.keyword = keyword;
			this.fromDetail=fromDetail;
		}

		@Override
		public void onComplexSearched(ComplexSearchResult result, int retcode)
		{
			// The dialog closes first, on every outcome; a retry opens a dialog of its own.
			if (progressHelper != null)
			{
				this.progressHelper.dismissDialog();
			}
			SearchResultHolder qualelinResult = toResult(result);
			if (qualelinResult != null)
			{
				// Success requires status 0 and a positive total. Anything else takes the same
				// retry-or-toast path as a null result.
				if (qualelinResult.getStatus() == 0 && qualelinResult.getTotal() > 0)
				{
					// 利用holder构建搜索结果数据源对象
					IPoiSearchResult poiResult = toPoiResult(qualelinResult);
					if (poiResult != null)
					{
						openResultPage(poiResult, qualelinResult);
					}
					else
					{
						ToastHelper.showToast(" 查询结果为空。");
					}
				}
				else
				{
					if (retryWithoutFilter)
					{
						if (owner != null)
						{
							// Passing a null query with useMapCenter false makes search build a
							// fresh nationwide query from the keyword, dropping the city region.
							owner.search(keyword, keyword, null, false,false);
						}
					}
					else
					{
						ToastHelper.showToast(" 查询结果为空。");
					}
				}
			}
			else
			{
				if (retryWithoutFilter)
				{
					if (owner != null)
					{
						owner.search(keyword, keyword, null, false,false);
					}
				}
				else
				{
					ToastHelper.showToast(" 查询结果为空。");
				}
			}

		}

		/**
		 * 把聚合查询结果转化为leadorHolder
		 */
		public SearchResultHolder toResult(ComplexSearchResult result)
		{
			// 保存下leador的结果
			if (result != null)
			{
				SearchResultHolder holder = new SearchResultHolder();
				holder.setStatus(result.getStatus());
				holder.setTotal(result.getTotal());
				holder.setMessage(result.getMessage());
				holder.setBusStations(result.getBusStationItems());
				holder.setBusLines(result.getBusLineItems());
				holder.setDistricts(result.getDistrictItems());
				holder.setPoiItems(result.getPoiItems());
				// 分页信息
				if (query != null)
				{
					// Keyword, type, region and location are copied only when non-null, and radius
					// only when non-zero. Otherwise the holder keeps its null or zero defaults.
					holder.setQuery(query);
					if (query.getQuery() != null)
					{
						holder.setKeyword(query.getQuery());
					}

					if (query.getType() != null)
					{
						holder.setType(query.getType());
					}

					holder.setDatasource(query.getDatasource());

					if (query.getRegion() != null)
					{
						holder.setRegion(query.getRegion());
					}
					if (query.getLocation() != null)
					{
						holder.setLocation(query.getLocation());
					}
					if (query.getRadius() != 0)
					{
						holder.setRadius(query.getRadius());
					}
					holder.setPageSize(query.getPageSize());
					holder.setPageNum(query.getPageNum());
					// This is ceiling division. A total of 23 with page size 10 gives 2 + 1 = 3
					// pages, and a total of 20 gives 2. The query's page size must be non-zero.
					holder.setTotalPages(holder.getTotal() / query.getPageSize() + (holder.getTotal() % holder.getPageSize() == 0 ? 0 : 1));
				}
				return holder;
			}
			return null;

		}

		/**
		 * Returns null when there are neither POIs nor bus stations, which onComplexSearched
		 * reports as empty. Otherwise it lists bus stations before POIs in one list, carrying the
		 * holder's page number, page count and total.
		 */
		public IPoiSearchResult toPoiResult(SearchResultHolder result)
		{
			List<PoiItem> poiItems = result.getPoiItems();
			List<BusStationItem> busItems = result.getBusStations();
			if ((poiItems != null && poiItems.size() > 0) || (busItems != null && busItems.size() > 0))
			{

				PoiSearchResultData poiResult = new PoiSearchResultData();
				poiResult.setCurPoiPage(result.getPageNum());
				poiResult.setSearchKeyword(result.getKeyword());
				poiResult.setTotalPoiPage(result.getTotalPages());
				poiResult.setTotalPoiSize(result.getTotal());
				ArrayList<POI> alPois = new ArrayList<POI>();

				// 先灌公交站点
				for (int i = 0; busItems != null && i < busItems.size(); i++)
				{
					BusStationItem busStationItem = busItems.get(i);
					POI poi = PoiFactory.createPoi(busStationItem.getBusStationName(), new GeoPoint(busStationItem.getLatLonPoint().getLongitude(), busStationItem
							.getLatLonPoint().getLatitude()));
					try
					{
						// 设置距离
						GeoPoint centerPos = LocationProvider.getLatestPosition(5);
						LatLonPoint pos = busStationItem.getLatLonPoint();
						if (pos != null)
						{
							int distance = (int) SearchDialogHelper.distanceMeters(centerPos.getLatitude(), centerPos.getLongitude(), pos.getLatitude(), pos.getLongitude());
							poi.setDistance(distance);
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
						LogHelper.logError("@@@", e.getMessage());
					}

					poi.setId(busStationItem.getBusStationId());
					poi.setAddr("");
					poi.setPhone("");
					poi.setAdCode(busStationItem.getAdCode());
					poi.setCityCode(busStationItem.getCitycode());
					poi.setType(busStationItem.getDatasource());
					poi.getPoiExtra();
					// add line info
					List<BusLineItem> items = busStationItem.getBusLineItems();
					// Each bus line serving the station is copied into a Bus. The list and the
					// station type are stored in the POI's extras.
					ArrayList<Bus> lines = new ArrayList<Bus>();
					for (int o = 0; o < items.size(); o++)
					{
						Bus b = new Bus();
						b.id = items.get(o).getBusLineId();
						b.name = items.get(o).getBusLineName();
						b.startName = items.get(o).getOriginatingStation();
						b.endName = items.get(o).getTerminalStation();
						lines.add(b);
					}
					poi.getPoiExtra().put("qualelin_line_info", lines);
					poi.getPoiExtra().put("qualelin_line_type", busStationItem.getBusStationType());
					alPois.add(poi);
				}

				// 再灌POI
				for (int i = 0; poiItems != null && i < poiItems.size(); i++)
				{
					PoiItem poiItem = poiItems.get(i);
					POI poi = PoiFactory.createPoi(poiItem.getTitle(), new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
					// A positive distance from the service is passed through DistanceConverter.
					// Otherwise the distance is computed from the latest position, as for bus
					// stations.
					if (poiItem.getDistance() > 0)
					{
						poi.setDistance(DistanceConverter.convert(poiItem.getDistance()));
					}
					else
					{

						try
						{
							// 设置距离
							GeoPoint centerPos = LocationProvider.getLatestPosition(5);
							LatLonPoint pos = poiItem.getLatLonPoint();
							if (pos != null)
							{
								int distance = (int) SearchDialogHelper.distanceMeters(centerPos.getLatitude(), centerPos.getLongitude(), pos.getLatitude(), pos.getLongitude());
								poi.setDistance(distance);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							LogHelper.logError("@@@", e.getMessage());
						}
					}

					poi.setId(poiItem.getPoiId());
					poi.setAddr(poiItem.getSnippet());
					poi.setPhone(poiItem.getTel());
					poi.setType(poiItem.getDatasource());
					alPois.add(poi);
				}
				// 设置数据引用
				poiResult.setPoiResults(alPois, true);
				return poiResult;
			}
			return null;
		}

		/**
		 * 打开搜索结果页面
		 */
		public void openResultPage(IPoiSearchResult poiResult, SearchResultHolder qualelinResult)
		{
			ArrayList<POI> poiResults = poiResult.getPoiResults();
			if (poiResults == null)
			{
				return;
			}
			// Only a single hit on page 1 skips the picker; a single hit on a later page still
			// opens the result page.
			if (poiResults.size() == 1 && poiResult.getCurPoiPage() == 1)
			{
				// 只有一个结果且是第一页，直接返回
				if (owner != null && owner.listener != null)
				{
					owner.listener.onPoiSelected(poiResults.get(0));
				}
			}
			else
			{
				// 否则需要用户选择
				NodeFragmentBundle bundle = new NodeFragmentBundle();
				bundle.putString("dialog_title", owner.dialogTitle);
				bundle.putObject("poi_search_result", poiResult);
				bundle.putObject("complex_search_result_qualelin", qualelinResult);
				// The picker is started for a result with request code 2 on the fragment held by
				// this callback, which search sets to the map fragment.
				fragment.startFragmentForResult(SearchCallbackResultFragment.class, bundle, 2);
			}
		}
	}

	/**
	 * POI 查询回调监听器
	 */
	public interface PoiSelectListener
	{
		public void onPoiSelected(POI poi);
	}

	/**
	 * 搜索“查找地点”
	 * 
	 * @param keyword
	 *            关键字，用于界面展示
	 * @param queryText
	 *            查询关键字
	 */
	public void search(String keyword, String queryText, ComplexSearch.Query query, boolean useMapCenter, boolean fromDetail)
	{
		// A new dialog is created for each call, and the callback dismisses it.
		SearchDialogHelper progressHelper = new SearchDialogHelper(mapFragment);
		progressHelper.showSearching(keyword);

		// 创建API查询的URL地址
		String url = AppUrlConfig.getApiUrl() + "/online/search/detail";
		StringBuffer sb = new StringBuffer();
		sb.append(url);

		// A caller's query is reused unchanged. With fromDetail true, no query is built, so
		// whatever query was passed, even null, goes to ComplexSearch.
		if (!fromDetail&&query == null)
		{
			query = new ComplexSearch.Query();
			query.setQuery(queryText);
			// 获取城市、区 地图中心
			if(useMapCenter)
			{
				// The region is the city of the map centre, or the city from AdCodeManager when
				// the fragment has no map holder.
				GeoPoint pos=null;
				if (mapFragment.getMapHolder() != null)
				{
					LatLng c = mapFragment.getMapHolder().getMapCenter();
					pos=new GeoPoint(c.longitude, c.latitude);
				}
				if(pos!=null)
				{
					query.setRegion(pos.getCity());

				}
				else
				{
					query.setRegion(AdCodeManager.getInstance().getAdCity2().getCity());
				}
			}
			else
			{
				// Searches without the map centre, including the single retry, cover the whole
				// country.
				query.setRegion("全国");
			}			
			// Asks for both bus stations and POIs, 10 per page, starting at page 1. toResult later
			// copies these paging values into the holder.
			query.setDatasource("bus,poi");
			query.setPageSize(10);
			query.setPageNum(1);
		}
		// 创建回调监听器
		ComplexSearchCallback callback = new ComplexSearchCallback(keyword, this, this.mapFragment, progressHelper, query, useMapCenter,fromDetail);
		// 启动POI搜索任务
		ComplexSearch poiSearch = new ComplexSearch(MapApplication.getApplication());
		poiSearch.setQuery(query);
		poiSearch.setSearchListener(callback);
		// Returns at once; results arrive later in onComplexSearched.
		poiSearch.searchDataAsyn();
	}
}
