/*
 * Shows one bus line on the map with a swipeable pager of cards underneath: card 0 summarises the
 * whole line and card k is station k-1. getBusData reads the Bus and BusLineItem from the node
 * arguments when the view is created. Each onNodeResume then runs fillData, which redraws the line
 * overlay, rebuilds the cards and restores the map viewport. Selecting a card moves the camera,
 * either fitting the whole line or centring on that station. Tapping a station marker selects the
 * matching card through getMarkerIndex. curStationIndex holds the selected page index and is
 * shared by the pager listener, fillData and the station card buttons.
 */
package com.ixravik.search.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.container.LaunchMode;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapInteractiveFragment;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.RouteType;
import com.ixravik.route.RouteFragment;
import com.ixravik.search.model.Bus;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.Poi;
import com.qualelin.api.maps.model.Polyline;
import com.qualelin.api.services.busline.BusLineItem;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

import unnamed.CustomBusLineOverlay;
import unnamed.HalfWidthConverter;
import unnamed.LogHelper;
import unnamed.MapViewportHelper;
import unnamed.PoiFactory;

/**
 * Runs as a single-instance node and hooks into the map's click, touch and marker callbacks from
 * MapInteractiveFragment.
 */
public class BusLineToMapFragment extends MapInteractiveFragment implements LaunchMode.launchModeSingleInstance
{
	/**
	 * Argument key whose object is read as the Bus model; getBusData reads it only when the
	 * BUSITEM key is also present.
	 */
	public final static String ARGUMENTS_KEY_BUS_QUALELIN = BusLineToMapFragment.class.getName() + ".BUS_QUALELIN";
	/**
	 * Argument key for the BusLineItem; its presence is what makes getBusData load any data at
	 * all.
	 */
	public final static String ARGUMENTS_KEY_BUSITEM_QUALELIN = BusLineToMapFragment.class.getName() + ".BUSITEM_QUALELIN";

	private ImageButton ibt_close;
	protected View headerView;
	protected View footerView;
	private ViewPager horizontalPager;
	private Button bt_busList;
	private MapViewportHelper lineOperation;
	/**
	 * Index of the selected pager page, not of a station: page 0 is the summary card, so station =
	 * curStationIndex - 1. It stays -1 until the user selects a page, and fillData treats -1 as
	 * page 0.
	 */
	private int curStationIndex = -1;
	private CustomBusLineOverlay busLineOverlay;
	private boolean isShowNearByBubble = false;
	@Override
	public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.search_busline_tomap_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, android.os.Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// 不需要显示定位信息
		getMapHolder().getGpsController().setNeedShowGpsDetail(false);
		headerView = view.findViewById(R.id.mapTopInteractiveView);
		footerView = view.findViewById(R.id.mapBottomInteractiveView);
		horizontalPager = (ViewPager)footerView.findViewById(R.id.horizontal_pager);
		lineOperation = new MapViewportHelper(getMapHolder());
		// Passes the padding that MapViewportHelper uses when zoomToBusLine fits the line into
		// view.
		lineOperation.setPadding(40, 140, 40, 140);
		
		horizontalPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int index)
			{
				// Stored before the camera moves so that fillData on a later resume and the card
				// buttons see the new page.
				curStationIndex = index;
				if(index == 0)
				{
					showAllLine();
				}
				else
				{
					// Pages are shifted by one for the summary card; for example, page 3 centres
					// on station index 2.
					onStationIndexChanged(index - 1);
				}
				isShowNearByBubble = false;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
		
		ibt_close = (ImageButton)headerView.findViewById(R.id.title_btn_left);
		ibt_close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finishFragment();
			}
		});
		bt_busList = (Button)headerView.findViewById(R.id.title_btn_right);
		bt_busList.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finishFragment();
			}
		});
		// The right title button is wired to close the fragment, but it stays hidden.
		bt_busList.setVisibility(View.GONE);
		
		// Loads the arguments here, once per view creation, so that fillData in onNodeResume
		// already has curBus and the line items.
		getBusData();
		isShowNearByBubble = true;
	}
	
	@Override
	public void onNodePause()
	{
		super.onNodePause();
	}
	
	@Override
	public void onNodeResume()
	{
		super.onNodeResume();
		
		fillData();
	}

	
	@Override
	public void onNodeDestroy() {
		// Takes the drawn line off the map before the base class tears down, because the overlay
		// was added to a map that outlives this node.
		if(busLineOverlay != null) {
			busLineOverlay.removeFromMap();
		}
		super.onNodeDestroy();
	}

	/**
	 * 添加数据到界面
	 */
	private void fillData() {
		// Without a Bus from the arguments nothing is drawn and the pager keeps no adapter.
		if(curBus == null) {
			return;
		}
		
		// The line drawn at an earlier resume is taken off before it is drawn again.
		if(busLineOverlay != null) {
			busLineOverlay.removeFromMap();
		}
		// Draws the overlay from a copy of the app item made by getlBusLineItem. If both items
		// were set, the sdk branch below would replace busLineOverlay, and only the later overlay
		// would be removed afterwards.
		if(busLineItem_app != null) {
			BusLineItem busLineItem = getlBusLineItem(busLineItem_app);
			busLineOverlay = new CustomBusLineOverlay(getActivity(), getMapController(), busLineItem);
			busLineOverlay.addToMap();
		}
		if(busLineItem_sdk != null) {
			busLineOverlay = new CustomBusLineOverlay(getActivity(), getMapController(), busLineItem_sdk);
			busLineOverlay.addToMap();
		}

		TextView txtTitle = (TextView)headerView.findViewById(R.id.txtTitle);
		txtTitle.setText(curBus.key_name + "详情");
		
		// The card list is rebuilt on every resume, so it is cleared first; otherwise cards would
		// pile up on each resume. The count is the station count plus one for the summary card,
		// for example 12 stations give 13 pages.
		mBusListDetailView.clear();
		if(curBus != null && curBus.stations != null) {
			addStationView(curBus.stations.length + 1);
		}
		
		// A new adapter is set on each fill, so the pager asks for every page again from the
		// freshly built views.
		horizontalPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount()
			{
				return mBusListDetailView.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				// Guards removal against positions past the end of the list, for example pages the
				// pager still holds after the list has shrunk.
				if(position <= mBusListDetailView.size() - 1) 
				{
					container.removeView(mBusListDetailView.get(position));
				}
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				View view = mBusListDetailView.get(position);
				TextView tv = (TextView)view.findViewById(R.id.busline_station_time_textview);

				// getStationTime returns an empty string for every index, so station cards take
				// the INVISIBLE branch below, and the summary card hides the time view instead.
				String timeString = getStationTime(position);
				if (position == 0)
				{
					tv.setVisibility(View.GONE);
				}
				else if (TextUtils.isEmpty(timeString))
				{
					tv.setVisibility(View.INVISIBLE);
				}
				else
				{
					tv.setVisibility(View.VISIBLE);
					tv.setText(timeString);
				}

				container.addView(view);
				return view;
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			// Refreshes the station-time text only on the pages the pager keeps alive. With
			// current page 5 and an offscreen limit of 1, only pages 4 to 6 are updated. The loop
			// starts at 1 to skip the summary card.
			@Override
			public void notifyDataSetChanged()
			{
				final int count = getCount();
				int currentIndex = horizontalPager.getCurrentItem();
				int offscreenPageLimit = horizontalPager.getOffscreenPageLimit();
				for(int i = 1; i < count; i++) 
				{
					if(i < currentIndex - offscreenPageLimit || i > currentIndex + offscreenPageLimit) 
					{
						continue;
					}
					View view = mBusListDetailView.get(i);
					TextView tv = (TextView)view.findViewById(R.id.busline_station_time_textview);
					String timeString = getStationTime(i);
					if(TextUtils.isEmpty(timeString))
					{
						tv.setVisibility(View.INVISIBLE);
					}
					else
					{
						tv.setVisibility(View.VISIBLE);
						tv.setText(timeString);
					}
				}
				super.notifyDataSetChanged();
			}
			
		});

		// Restores the page that was selected before the pause, with -1 meaning the summary card.
		horizontalPager.setCurrentItem(curStationIndex == -1 ? 0 : curStationIndex, true);

		// Repeats the camera move that onPageSelected would make, because setCurrentItem does not
		// call the listener when the page does not change.
		if(curStationIndex > 0) 
		{
			setStationMapCenter(curStationIndex - 1);
		}
		else 
		{
			showAllLine();
		}
	}

	/**
	 * 定位当前到所有路线
	 */
	private void showAllLine() 
	{
		if(lineOperation == null) {
			return;
		}
		if(busLineItem_app != null)
		{
			BusLineItem busLineItem = getlBusLineItem(busLineItem_app);
			lineOperation.zoomToBusLine(busLineItem);
		}
		if(busLineItem_sdk != null) {
			lineOperation.zoomToBusLine(busLineItem_sdk);
		}
	}

	/**
	 * 获取BusLineItem
	 * 
	 * @param src
	 */
	private BusLineItem getlBusLineItem(BusLineItem src)
	{
		BusLineItem item = new BusLineItem();
		if (src != null)
		{
			item.setAdcode(src.getAdcode());
			item.setBasicPrice(src.getBasicPrice());
			item.setBusCompany(src.getBusCompany());
			item.setBusLineId(src.getBusLineId());
			item.setBusLineName(src.getBusLineName());
			item.setBusLineType(src.getBusLineType());
			List<BusStationItem> busStations = src.getBusStations();
			List<BusStationItem> listCopy = new ArrayList<>();
			for (int i = 0; i < busStations.size(); i++)
			{
				BusStationItem stationItem = busStations.get(i);
				BusStationItem itemCopy = new BusStationItem();
				itemCopy.setAdCode(stationItem.getAdCode());
				itemCopy.setBusStationId(stationItem.getBusStationId());
				itemCopy.setBusStationName(stationItem.getBusStationName());
				itemCopy.setCity(stationItem.getCity());
				itemCopy.setCitycode(stationItem.getCitycode());
				itemCopy.setIsTransfer(stationItem.isTransfer());
				itemCopy.setLatLonPoint(stationItem.getLatLonPoint());
				itemCopy.setOrder(stationItem.getOrder());
				listCopy.add(itemCopy);
			}
			item.setBusStations(listCopy);
			item.setCityCode(src.getCityCode());
			item.setCityName(src.getCityName());
			item.setInterval(src.getInterval());
			item.setDirectionsCoordinates(src.getDirectionsCoordinates());
			item.setDistance(src.getDistance());
			item.setFirstBusTime(src.getFirstBusTime());
			item.setIsLoop(src.isLoop());
			item.setKeyName(src.getKeyName());
			item.setLastBusTime(src.getLastBusTime());
			item.setOriginatingStation(src.getOriginatingStation());
			item.setStationNum(src.getStationNum());
			item.setTerminalStation(src.getTerminalStation());
			item.setTotalPrice(src.getTotalPrice());
			
		}
		return item;
	}
	

	/**
	 * stationIndex is zero-based into the BusLineItem station list and must be in range, because
	 * get() is called on it without a check. If neither item is set, latlng stays null when the
	 * camera is set.
	 */
	public void setStationMapCenter(int stationIndex)
	{
		if (curBus == null)
		{
			return;
		}
		LatLng latlng = null;
		
		if(busLineItem_app != null)
		{
			BusStationItem stationItem = busLineItem_app.getBusStations().get(stationIndex);
			LatLonPoint point = stationItem.getLatLonPoint();
			latlng = new LatLng(point.getLatitude() , point.getLongitude());
		}
		
		// This branch runs after the app branch, so if both items were set the sdk station's
		// position would be used.
		if(busLineItem_sdk != null) {
			BusStationItem stationItem = busLineItem_sdk.getBusStations().get(stationIndex);
			LatLonPoint point = stationItem.getLatLonPoint();
			latlng = new LatLng(point.getLatitude(), point.getLongitude());
		}
		
		// Zooms to three levels below the map's maximum zoom, close enough to see the area around
		// the station.
		getMapHolder().setMapCamera(0f, 0f, getMapHolder().getMaxZoomLevel() - 3, latlng);
	}

	public void onStationIndexChanged(int stationIndex)
	{
		getMapHolder().getGpsController().setGpsState(1);
		setStationMapCenter(stationIndex);
	}
	
	/**
	 * Maps a tapped marker back to a station index by comparing coordinates with exact double
	 * equality. It returns the first station whose LatLonPoint equals the marker position, or -1
	 * when none does or the marker is null. Only one item is searched, and the app item is
	 * preferred.
	 */
	private int getMarkerIndex(Marker marker){
		if(marker == null){
			return -1;
		}
		int markerIndex = -1;
		LatLng position = null;
		LatLonPoint llp = null;
		List<BusStationItem> itemList = null;
		if(busLineItem_app != null){
			itemList = busLineItem_app.getBusStations();
			for(int i = 0; i<itemList.size(); i++){
				position = marker.getPosition();
				llp = itemList.get(i).getLatLonPoint();
				if(position.latitude == llp.getLatitude() && position.longitude == llp.getLongitude()){
					markerIndex = i;
					break;
				}
			}
		}else if(busLineItem_sdk != null){
			itemList = busLineItem_sdk.getBusStations();
			for(int i = 0; i<itemList.size(); i++){
				position = marker.getPosition();
				llp = itemList.get(i).getLatLonPoint();
				if(position.latitude == llp.getLatitude() && position.longitude == llp.getLongitude()){
					markerIndex = i;
					break;
				}
			}
		}
		
		return markerIndex;
	}

	/**
	 * 从参数中获取公交数据
	 */
	private void getBusData()
	{
		NodeFragmentBundle bundles = getNodeFragmentArguments();
		// The BUSITEM key decides whether anything is read. curBus comes from the BUS key, and the
		// item is stored only if it is a BusLineItem.
		if(bundles != null && bundles.containsKey(ARGUMENTS_KEY_BUSITEM_QUALELIN))
		{
			NodeFragmentBundle nodeFragmentBundle = getNodeFragmentArguments();
			curBus = (Bus)nodeFragmentBundle.getObject(BusLineToMapFragment.ARGUMENTS_KEY_BUS_QUALELIN);
			Object busItem = getNodeFragmentArguments().getObject(ARGUMENTS_KEY_BUSITEM_QUALELIN);
			if (busItem != null)
			{
				if(busItem instanceof BusLineItem) {
					busLineItem_app = (BusLineItem)busItem;
				}else if(busItem instanceof BusLineItem) {
					busLineItem_sdk = (BusLineItem)busItem;
				}
			}
		}
	}
	
	/**
	 * Builds cnt card views in page order. Index 0 becomes the summary card and each later index i
	 * shows curBus.stations[i - 1], so cnt must not exceed stations.length + 1.
	 */
	private void addStationView(int cnt) {
		if(curBus == null) {
			return;
		}
		for (int i = 0; i < cnt; i++)
		{
			View convertView = getActivity().getLayoutInflater().inflate(R.layout.search_busline_flipper, null);

			TextView busline_staticon_info_textview = (TextView)convertView.findViewById(R.id.busline_staticon_info_textview);
			TextView busline_station_time_textview = (TextView)convertView.findViewById(R.id.busline_station_time_textview);
			LinearLayout busline_station_info_layout = (LinearLayout)convertView.findViewById(R.id.busline_station_info_layout);
			final LinearLayout busline_station_search_layout = (LinearLayout)convertView.findViewById(R.id.busline_station_search_layout);
			View busline_station_viewdivline = convertView.findViewById(R.id.busline_station_viewdivline);
			if (i == 0)
			{
				busline_station_search_layout.setVisibility(View.GONE);
				busline_station_viewdivline.setVisibility(View.GONE);
				busline_station_time_textview.setVisibility(View.GONE);

				// With no start name, the text between the first "（" and the last "）" of the bus
				// name is shown, converted to half-width. If the brackets are missing or out of
				// order, the label keeps its layout text.
				if (TextUtils.isEmpty(curBus.startName)){
					if (curBus.name.indexOf("（") >= 0 && curBus.name.lastIndexOf("）") > curBus.name.indexOf("（")){
						busline_staticon_info_textview.setText(
								HalfWidthConverter.toHalfWidth(curBus.name.substring(curBus.name.indexOf("（")+1, curBus.name.lastIndexOf("）"))));
					}
				}else
				{
					busline_staticon_info_textview.setText(curBus.startName + " -> " + curBus.endName);
				}

				TextView busline_station_timestart_textview = (TextView)convertView.findViewById(R.id.busline_station_timestart_textview);
				TextView busline_station_timeend_textview = (TextView)convertView.findViewById(R.id.busline_station_timeend_textview);
				int firstTime = curBus.startTime;
				int lastTime = curBus.endTime;
				if (firstTime <= 0)
				{
					busline_station_timestart_textview.setVisibility(View.GONE);
				}
				else
				{
					// Times are integers in the form HHMM, split by /100 and %100. For example 630
					// gives "6:30" and 1805 gives "18:05".
					busline_station_timestart_textview.setText(firstTime / 100 + ":" + getMinute(firstTime % 100));
					busline_station_timestart_textview.setVisibility(View.VISIBLE);
					busline_station_info_layout.setVisibility(View.VISIBLE);
				}

				if (lastTime <= 0)
				{
					busline_station_timeend_textview.setVisibility(View.GONE);
				}
				else
				{
					busline_station_timeend_textview.setText(lastTime / 100 + ":" + getMinute(lastTime % 100));
					busline_station_timeend_textview.setVisibility(View.VISIBLE);
					busline_station_info_layout.setVisibility(View.VISIBLE);
				}
				// When a BusLineItem is present, its first and last bus time strings overwrite the
				// HHMM text. Both views are then made visible whatever the checks above decided.
				if(busLineItem_app != null) {
					busline_station_timestart_textview.setText(busLineItem_app.getFirstBusTime());
					busline_station_timeend_textview.setText(busLineItem_app.getLastBusTime());
				}
				if(busLineItem_sdk != null) {
					busline_station_timestart_textview.setText(busLineItem_sdk.getFirstBusTime());
					busline_station_timeend_textview.setText(busLineItem_sdk.getLastBusTime());
				}
				busline_station_timestart_textview.setVisibility(View.VISIBLE);
				busline_station_timeend_textview.setVisibility(View.VISIBLE);
				busline_station_info_layout.setVisibility(View.VISIBLE);

				TextView busline_station_price_textview = (TextView)convertView.findViewById(R.id.busline_station_price_textview);
				String price = curBus.getTicketDesc();
				if (!TextUtils.isEmpty(price))
				{
					busline_station_price_textview.setText(price);
					busline_station_price_textview.setVisibility(View.VISIBLE);
					busline_station_info_layout.setVisibility(View.VISIBLE);
				}
				else
				{
					busline_station_price_textview.setVisibility(View.GONE);
				}
			}
			else
			{
				busline_station_info_layout.setVisibility(View.GONE);
				busline_station_viewdivline.setVisibility(View.VISIBLE);
				busline_station_time_textview.setVisibility(View.VISIBLE);

				busline_staticon_info_textview.setText(curBus.stations[i - 1]);
				busline_station_search_layout.setVisibility(View.VISIBLE);
				// This field is overwritten on each loop pass, so afterwards it holds only the
				// last station card's view; each listener is attached to its own card's view.
				view_busLineSearchAround = (RelativeLayout)convertView.findViewById(R.id.busline_search_around);
				view_busLineSearchAround.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
					    if(curBus == null) {
					        return;
					    }
					    if(curBus.stationX != null && 
					            curBus.stationY != null && 
					            curBus.stations != null) {
	                        NodeFragmentBundle bundle = new NodeFragmentBundle();
	                        
	                        POI poi = PoiFactory.createPoi("", new GeoPoint());
	                        poi.setAdCode(curBus.areacode);
	                        // Uses the page selected when the button is tapped, curStationIndex -
	                        // 1, and not the loop index i. The tapped button is on the visible
	                        // page, so the two agree, and curStationIndex is at least 1 there. The
	                        // same index reads stationX, stationY and stations in parallel.
	                        poi.setPoint(new GeoPoint(curBus.stationX[curStationIndex - 1],
                                    curBus.stationY[curStationIndex - 1]));
	                        poi.setName(curBus.stations[curStationIndex - 1]);
	                        
	                        bundle.putObject("poi", poi);
                            
	                        startFragment(SearchCategoryFromTipFragment.class, bundle);
					    }
					}
				});
				
				view_busLineSearchRoute = (RelativeLayout)convertView.findViewById(R.id.busline_search_route);
				view_busLineSearchRoute.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
                        if(curBus == null) {
                            return;
                        }
                        if(curBus.stationX != null && 
                                curBus.stationY != null && 
                                curBus.stations != null) {
                            POI poi = PoiFactory.createPoi("", new GeoPoint());
                            poi.setAdCode(curBus.areacode);
                            poi.setPoint(new GeoPoint(curBus.stationX[curStationIndex - 1],
                                    curBus.stationY[curStationIndex - 1]));
                            poi.setName(curBus.stations[curStationIndex - 1]);

                            // Opens route planning by bus to this station, which is given as the
                            // end point with automatic route calculation turned on.
                            NodeFragmentBundle bundle = new NodeFragmentBundle();
                            bundle.putObject("bundle_key_route_type", RouteType.BUS);
                            bundle.putObject("bundle_key_poi_end", poi);
                            bundle.putBoolean("bundle_key_auto_route", true);
                            startFragment(RouteFragment.class, bundle);
                            return;
                        }
					}
				});
			}

			mBusListDetailView.add(convertView);
		}

	}
	
	private String getStationTime(int i)
	{
		return "";
	}
	
	/**
	 * Pads minutes to two digits; for example 5 gives "05" and 30 gives "30". Values of 10 or more
	 * are returned unchanged.
	 */
	private static String getMinute(int b)
	{
		String minute = "" + b;
		if (b < 10)
		{
			minute = "0" + minute;
		}
		return minute;
	}
	/**
	 * Set by getBusData and read by fillData, the card builders and the click handlers. Only these
	 * fields carry data between view creation and each resume.
	 */
	private Bus curBus = null;
	private BusLineItem busLineItem_app = null;
	private BusLineItem busLineItem_sdk = null;
	private View view_busLineSearchAround;
	private View view_busLineSearchRoute;
	/**
	 * One view per pager page, indexed by page position; the adapter hands these views to the
	 * pager.
	 */
	private List<View> mBusListDetailView = new ArrayList<View>();

	@Override
	public NodeFragment.ON_BACK_TYPE onBackPressed()
	{
		LogHelper.logError("@@@", "onBackPressed: ");
		return super.onBackPressed();
	}

	@Override
	public void onMapClick(LatLng arg0)
	{
		super.onMapClick(arg0);
		LogHelper.logError("@@@", "onMapClick: ");
	}

	@Override
	public void onTouch(MotionEvent arg0)
	{
		super.onTouch(arg0);
		LogHelper.logError("@@@", "onTouch: ");
	}

	@Override
	public boolean onMarkerClick(Marker arg0)
	{
		LogHelper.logError("@@@", "onMarkerClick: ");
		if(busLineOverlay != null) {
			// A match selects page markerIndex + 1, which calls onPageSelected and so centres the
			// map on that station. An unmatched marker leaves the pager where it is.
			int markerIndex = getMarkerIndex(arg0);
			if(markerIndex >= 0){
				horizontalPager.setCurrentItem(markerIndex + 1);
			}
		}
		return super.onMarkerClick(arg0);
	}

	@Override
	public void onPOIClick(Poi arg0)
	{
		super.onPOIClick(arg0);
		LogHelper.logError("@@@", "onPOIClick: ");
	}

	@Override
	public void onPolylineClick(Polyline arg0)
	{
		super.onPolylineClick(arg0);
		LogHelper.logError("@@@", "onPolylineClick: ");
	}
	
}
