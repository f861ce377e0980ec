/*
 * Fills a place-detail page from one of five optional inputs passed as node arguments: a map POI,
 * a search PoiItem, a BusStationItem, or the "complex" PoiItem and BusStationItem variants.
 * onNodeCreate reads the inputs, and onViewCreated binds the views and then runs setData, which
 * handles every non-null input in a fixed order, so a later input overwrites the texts an earlier
 * one set. For stations it builds one row per transit line, and each row starts an asynchronous
 * line search by id. BusLineResultListener turns the first line found into a Bus and opens
 * BusLineToMapFragment. The route button builds an end POI from the first non-null input and opens
 * RouteFragment.
 */
package com.ixravik.search.fragment;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordafen.library.container.LaunchMode;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapNodeFragment;
import com.ixravik.map.model.POI;
import com.ixravik.route.RouteFragment;
import com.ixravik.search.model.Bus;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.services.busline.BusLineItem;
import com.qualelin.api.services.busline.BusLineQuery;
import com.qualelin.api.services.busline.BusLineResult;
import com.qualelin.api.services.busline.BusLineSearch;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.poisearch.PoiItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.HalfWidthConverter;
import unnamed.LogHelper;
import unnamed.LocationProvider;
import unnamed.PoiFactory;
import unnamed.SearchDialogHelper;

public class PoidetailFragment extends MapNodeFragment implements LaunchMode.launchModeSingleInstance{

    /**
     * Keys into mPoi's extra map. The line-info entry must hold an ArrayList of Bus. The line-type
     * entry must hold a numeric String, because setData casts it to String and parses it with
     * Integer.parseInt.
     */
    public static final String QUALELIN_LINE_INFO_KEY = "qualelin_line_info";
    public static final String QUALELIN_LINE_TYPE_KEY = "qualelin_line_type";
	/**
	 * Each of the five input fields below is read once in onNodeCreate and may be null. setData
	 * and gotoRoute branch on whichever ones are set.
	 */
	private POI mPoi;
	private TextView tv_poiName;
	private TextView tv_poiDisNum;
	private TextView tv_poiDisAddr;
	private BusStationItem busStationItem;
	private PoiItem poiItem;
	private View view_title_btn_left;
	private View view_buslinetitle;
	private View view_busline_scrollview;
	private LinearLayout ll_busline_data_container;
    private ImageButton btn_route_qualelin;
    private ImageView iv_detail;
    private TextView tv_busline_type;
    private BusStationItem busStationItemComplex;
    private PoiItem poiItemComplex;
    /**
     * Created at the start of setData, before any row listener exists. Click handlers and
     * BusLineResultListener still null-check it before they show or dismiss the searching dialog.
     */
    private SearchDialogHelper dialogUtil;


    @Override
    public void onNodeCreate(Bundle savedInstanceState) {
        super.onNodeCreate(savedInstanceState);
        // Every argument is optional, and a missing key simply leaves its field null. Each input
        // is stored under its own key, and "poi" is read as a Serializable rather than as an
        // object.
        poiItem = (com.qualelin.api.services.poisearch.PoiItem) getNodeFragmentArguments().getObject("poiDetail");
        busStationItem = (BusStationItem) getNodeFragmentArguments().getObject("busDetail");
        poiItemComplex = (PoiItem) getNodeFragmentArguments().getObject("poiDetail_complex");
        busStationItemComplex = (BusStationItem) getNodeFragmentArguments().getObject("busDetail_complex");
        mPoi = (POI) getNodeFragmentArguments().getSerializable("poi");
    }


    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's XML layout parameters are not applied
        // at this point.
        return inflater.inflate(R.layout.search_detail_dlg_qualelin, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		// initView must run before setData, because setData writes into every view field that
		// initView assigns.
		initView(view);
		setData();
    }


    /**
     * The ids must exist in search_detail_dlg_qualelin. setData uses these fields without null
     * checks, except ll_busline_data_container.
     */
    private void initView(View view) {
        view_title_btn_left = view.findViewById(R.id.title_btn_left);
        tv_poiName = (TextView) view.findViewById(R.id.poiName);
        tv_poiDisNum = (TextView) view.findViewById(R.id.poiDisNum);
        btn_route_qualelin = (ImageButton)view.findViewById(R.id.btn_route_qualelin);
        tv_poiDisAddr = (TextView) view.findViewById(R.id.poiDisAddr);
        view_buslinetitle = view.findViewById(R.id.qualelin_buslinetitle);
        view_busline_scrollview = view.findViewById(R.id.busline_scroll_view);
        ll_busline_data_container = (LinearLayout) view.findViewById(R.id.busline_data_container);
        iv_detail = (ImageView) view.findViewById(R.id.imageDetail);
        tv_busline_type = (TextView) view.findViewById(R.id.tv_busline_type);
    }


    private void setData() {
        // The helper is built here rather than in onNodeCreate, so it exists only once the view is
        // in place.
        dialogUtil = new SearchDialogHelper(this);
        if (mPoi != null) {
            tv_poiName.setText(mPoi.getName());

            // A positive stored distance in meters is shown directly. For example, 2360 shows as
            // "2.4公里" and 800 as "800米". Exactly 1000 shows as "1000米", because the test is
            // strictly greater than. Zero or a negative value falls through to showDistance, which
            // measures from the current location instead.
            if(mPoi.getDistance() >0){
                tv_poiDisNum.setVisibility(View.VISIBLE);
                if(mPoi.getDistance() > 1000){
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    tv_poiDisNum.setText(decimalFormat.format(mPoi.getDistance() / 1000.0)+"公里");
                }else{
                    tv_poiDisNum.setText(mPoi.getDistance()+"米");
                }
            }else{
                showDistance(tv_poiDisNum, mPoi);
            }

            // TextUtils.isEmpty treats null and "" alike, so either one hides the address row.
            if (TextUtils.isEmpty(mPoi.getAddr())) {
                tv_poiDisAddr.setVisibility(View.GONE);
            } else {
                tv_poiDisAddr.setVisibility(View.VISIBLE);
                tv_poiDisAddr.setText(mPoi.getAddr());
            }

            // 公交路线显示
            if (mPoi.getType() != null && "bus".equals(mPoi.getType())) {
                tv_poiDisAddr.setVisibility(View.GONE);
                @SuppressWarnings("unchecked")
                ArrayList<Bus> mBusListBean = (ArrayList<Bus>) mPoi.getPoiExtra().get(QUALELIN_LINE_INFO_KEY);
                // Put as the station's type string ("0", "1"). 0 selects the bus-station icon and
                // label and 1 the metro ones. Any other value keeps the layout's default icon and label.
                int lineType = Integer.parseInt((String) mPoi.getPoiExtra().get(QUALELIN_LINE_TYPE_KEY));
                TextView tvbusline;
                if (lineType == 0) {
                    iv_detail.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(
                            getResources(), R.drawable.poidetail_busstation)));
                    tv_busline_type.setText("途径公交路线");
                } else if (lineType == 1) {
                    iv_detail.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(
                            getResources(), R.drawable.poidetail_railway)));
                    tv_busline_type.setText("途径地铁路线");
                }
                // A null or empty line list hides both the line title and the scroll area, leaving
                // only the name and distance.
                if (mBusListBean != null && mBusListBean.size() > 0) {
                    view_buslinetitle.setVisibility(View.VISIBLE);
                    view_busline_scrollview.setVisibility(View.VISIBLE);
                    if (ll_busline_data_container != null) {
                        // Rows from an earlier fill are cleared. The container stays GONE until
                        // the loop has added at least one row.
                        ll_busline_data_container.removeAllViews();
                        ll_busline_data_container.setVisibility(View.GONE);
                        for (int i = 0; i < mBusListBean.size(); i++) {
                            // 地铁线路两两一组，第二条显示在同一行的rl_busline_2中
                            if (lineType == 1 && (i + 1) % 2 == 0 ) {
                                continue;
                            }else {
                                // A fresh row is inflated for each kept index. It is added to the
                                // container only at the end of the iteration, after its texts and
                                // listeners are set.
                                LayoutInflater li = LayoutInflater.from(getActivity());
                                View view = li.inflate(R.layout.search_busline_detail, null);
                                tvbusline = (TextView) view.findViewById(R.id.tv_buslineName);
                                View rl_busline1 = view.findViewById(R.id.rl_busline_);
                                View rl_busline2 = view.findViewById(R.id.rl_busline_2);
                                // Both views are looked up inside rl_busline1, so the same ids
                                // inside rl_busline2 are left for the second line of the pair.
                                final TextView tv_busline_from = (TextView) rl_busline1.findViewById(R.id.tv_busline_from);
                                final TextView tv_busline_to = (TextView) rl_busline1.findViewById(R.id.tv_busline_to);
                                // The line label is the text before the first full-width "（", or the
                                // whole name without one. The
                                // bracketed part is reserved for the direction shown below.
                                tvbusline.setText(HalfWidthConverter.toHalfWidth(lineLabel(mBusListBean.get(i).name)));

                                // 地铁上下行
                                if (TextUtils.isEmpty(mBusListBean.get(i).startName)) {
                                    if (hasDirection(mBusListBean.get(i).name)) {
                                        // With no start station, the direction comes from between
                                        // the first full-width "（" and the last "）" of the name.
                                        // With a start station, "start → end" is shown instead.
                                        // The inner if only skips the direction text; the label
                                        // above it handles a missing bracket itself.
                                        tv_busline_from.setText(HalfWidthConverter.toHalfWidth(mBusListBean.get(i).name.substring(mBusListBean.get(i).name.indexOf("（") + 1, mBusListBean.get(i).name.lastIndexOf("）"))));
                                    }
                                } else {
                                    // A non-empty start station overrides the bracketed direction.
                                    // The row then reads "start → end", using the Bus endName as
                                    // given, which may be null.
                                    tv_busline_from.setText(mBusListBean.get(i).startName + " → " + mBusListBean.get(i).endName);
                                }
                                // Only the from-text carries the line's extent in these rows, so
                                // the to-text is always hidden.
                                tv_busline_to.setVisibility(View.GONE);

                                // Copied into finals for the listener. cityId comes from the map
                                // centre when the row is built, not when it is clicked.
                                final String id = mBusListBean.get(i).id;
                                final String cityId = getMapViewCenter().getCity();
                                final String lineName = mBusListBean.get(i).name;
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Each click builds a new query and search object by line
                                        // id within cityId. The result arrives later in a new
                                        // BusLineResultListener, which dismisses the dialog shown
                                        // here.
                                        if(dialogUtil != null){
                                            dialogUtil.showSearching(lineName);
                                        }
                                        BusLineQuery query = new BusLineQuery(id, BusLineQuery.SearchType.BY_LINE_ID, cityId);
                                        BusLineSearch busLineSearch = new BusLineSearch(getActivity(), query);
                                        busLineSearch.setOnBusLineSearchListener(new BusLineResultListener());
                                        busLineSearch.searchBusLineAsyn();
                                    }
                                });

                                if (lineType == 1 && mBusListBean.size() - 1 > i) {
                                    rl_busline2.setVisibility(View.VISIBLE);
                                    final TextView tv_busline_from2 = (TextView) rl_busline2.findViewById(R.id.tv_busline_from);
                                    final TextView tv_busline_to2 = (TextView) rl_busline2.findViewById(R.id.tv_busline_to);

                                    // 地铁上下行
                                    if (TextUtils.isEmpty(mBusListBean.get(i + 1).startName)) {
                                        if (hasDirection(mBusListBean.get(i + 1).name)) {
                                            tv_busline_from2.setText(HalfWidthConverter.toHalfWidth(mBusListBean.get(i + 1).name.
                                                    substring(mBusListBean.get(i + 1).name.indexOf("（") + 1, mBusListBean.get(i + 1).name.lastIndexOf("）"))));
                                        }
                                    } else {
                                        tv_busline_from2.setText(mBusListBean.get(i + 1).startName + " → " + mBusListBean.get(i + 1).endName);
                                    }
                                    tv_busline_to2.setVisibility(View.GONE);

                                    final String id2 = mBusListBean.get(i+1).id;
                                    final String lineName2 = mBusListBean.get(i+1).name;
                                    rl_busline2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(dialogUtil != null){
                                                dialogUtil.showSearching(lineName2);
                                            }
                                            BusLineQuery query = new BusLineQuery(id2, BusLineQuery.SearchType.BY_LINE_ID, cityId);
                                            BusLineSearch busLineSearch = new BusLineSearch(getActivity(), query);
                                            busLineSearch.setOnBusLineSearchListener(new BusLineResultListener());
                                            busLineSearch.searchBusLineAsyn();
                                        }
                                    });

                                }else{
                                    rl_busline2.setVisibility(View.GONE);
                                }

                                // The row joins the container even when its second half is hidden.
                                ll_busline_data_container.addView(view);
                            }
                        }
                        // The container is shown only when at least one row was added. Every kept
                        // index adds one row, so this holds whenever the list is non-empty.
                        if (ll_busline_data_container.getChildCount() > 0) {
                            ll_busline_data_container.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A non-empty list with a null container skips the rows but leaves the title
                    // and scroll area visible. An empty list hides both here.
                    view_buslinetitle.setVisibility(View.GONE);
                    view_busline_scrollview.setVisibility(View.GONE);
                }
            } else {
                // A POI that is not a bus station never shows a line list.
                view_buslinetitle.setVisibility(View.GONE);
                view_busline_scrollview.setVisibility(View.GONE);
            }
        }
        // A search PoiItem uses its snippet as the address. Because this block runs after the mPoi
        // block, it overwrites the name and address if both inputs are set.
        if (poiItem != null) {
        	tv_poiName.setText(poiItem.getTitle());
        	if(TextUtils.isEmpty(poiItem.getSnippet())){
        		tv_poiDisAddr.setVisibility(View.GONE);
        	}else{
        		tv_poiDisAddr.setVisibility(View.VISIBLE);
        		tv_poiDisAddr.setText(poiItem.getSnippet());
        	}

            // Same distance rule as above: meters come from the item, more than 1000 is shown in
            // kilometers with one decimal, and 0 or less falls back to a computed distance.
            if(poiItem.getDistance()>0){
                tv_poiDisNum.setVisibility(View.VISIBLE);
                if(poiItem.getDistance() > 1000){
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    tv_poiDisNum.setText(decimalFormat.format(poiItem.getDistance() / 1000.0)+"公里");
                }else{
                    tv_poiDisNum.setText(poiItem.getDistance()+"米");
                }
            }else{
                showDistance(tv_poiDisNum, poiItem);
            }

        	view_buslinetitle.setVisibility(View.GONE);
        	view_busline_scrollview.setVisibility(View.GONE);
        }
        // A plain station always gets the bus icon. Every line gets its own row with no metro
        // pairing, and the whole row is clickable.
        if (busStationItem != null) {
        	iv_detail.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.poidetail_busstation)));
        	tv_poiName.setText(busStationItem.getBusStationName());
        	showDistance(tv_poiDisNum, busStationItem);
        	tv_poiDisAddr.setVisibility(View.GONE);
        	view_buslinetitle.setVisibility(View.VISIBLE);
        	view_busline_scrollview.setVisibility(View.VISIBLE);
        	if(ll_busline_data_container != null){
        		ll_busline_data_container.removeAllViews();
        		ll_busline_data_container.setVisibility(View.GONE);
        		// The line list is used without a null check, so the station item must carry one.
        		List<BusLineItem> lineItems = busStationItem.getBusLineItems();

        		for (int i = 0; i < lineItems.size(); i++) {
        			LayoutInflater li = LayoutInflater.from(getActivity());
        			View view = li.inflate(R.layout.search_busline_detail, null);
        			TextView tvbusline = (TextView) view.findViewById(R.id.tv_buslineName);
        			// Here the from- and to-text are looked up from the row root, and rl_busline2
        			// is never touched, so its visibility stays as the layout declares.
        			final TextView tv_busline_from = (TextView) view.findViewById(R.id.tv_busline_from);
        			final TextView tv_busline_to = (TextView) view.findViewById(R.id.tv_busline_to);
        			tvbusline.setText(HalfWidthConverter.toHalfWidth(lineLabel(lineItems.get(i).getBusLineName())));

        			if (TextUtils.isEmpty(lineItems.get(i).getOriginatingStation())) {
        				if (hasDirection(lineItems.get(i).getBusLineName())) {
        					tv_busline_from.setText(HalfWidthConverter.toHalfWidth(lineItems.get(i).getBusLineName().substring(lineItems.get(i).getBusLineName().indexOf("（") + 1, lineItems.get(i).getBusLineName().lastIndexOf("）"))));
        				}
        			} else {
        				// Example: an originating station A and a terminal station B show as "A →
        				// B".
        				tv_busline_from.setText(lineItems.get(i).getOriginatingStation() + " → " + lineItems.get(i).getTerminalStation());
        			}
        			tv_busline_to.setVisibility(View.GONE);

                    final String id = lineItems.get(i).getBusLineId();
                    // The city is read on each iteration, but it stays the same while the map
                    // centre does not move.
                    final String cityId = getMapViewCenter().getCity();

                    final String lineName = lineItems.get(i).getBusLineName();
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(dialogUtil != null){
                                dialogUtil.showSearching(lineName);
                            }
                            BusLineQuery query = new BusLineQuery(id, BusLineQuery.SearchType.BY_LINE_ID, cityId);
                            BusLineSearch busLineSearch = new BusLineSearch(getActivity(), query);
                            busLineSearch.setOnBusLineSearchListener(new BusLineResultListener());
                            busLineSearch.searchBusLineAsyn();
                        }
                    });
        			ll_busline_data_container.addView(view);
        		}
        		if (ll_busline_data_container.getChildCount() > 0) {
        			ll_busline_data_container.setVisibility(View.VISIBLE);
        		}
        	}

        }
        // Same handling as poiItem. It runs later, so its texts win if both are set.
        if(poiItemComplex != null){
            tv_poiName.setText(poiItemComplex.getTitle());
            if(poiItemComplex.getDistance() >0){
                tv_poiDisNum.setVisibility(View.VISIBLE);
                if(poiItemComplex.getDistance() > 1000){
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    tv_poiDisNum.setText(decimalFormat.format(poiItemComplex.getDistance() / 1000.0)+"公里");
                }else{
                    tv_poiDisNum.setText(poiItemComplex.getDistance()+"米");
                }
            }else{
                showDistance(tv_poiDisNum, poiItemComplex);
            }
            if (TextUtils.isEmpty(poiItemComplex.getSnippet())) {
                tv_poiDisAddr.setVisibility(View.GONE);
            } else {
                tv_poiDisAddr.setVisibility(View.VISIBLE);
                tv_poiDisAddr.setText(poiItemComplex.getSnippet());
            }
            view_buslinetitle.setVisibility(View.GONE);
            view_busline_scrollview.setVisibility(View.GONE);
        }

        // The station type string picks the icon and label: "0" gives bus and "1" gives metro. Any
        // other value keeps the layout defaults. Calling equals on the type requires it to be
        // non-null.
        if (busStationItemComplex != null) {
            if( busStationItemComplex.getBusStationType().equals("0") ){
                iv_detail.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(
                        getResources(), R.drawable.poidetail_busstation)));
                tv_busline_type.setText("途径公交路线");
            }else if( busStationItemComplex.getBusStationType().equals("1") ){
                iv_detail.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(
                        getResources(), R.drawable.poidetail_railway)));
                tv_busline_type.setText("途径地铁路线");
            }
            tv_poiName.setText(busStationItemComplex.getBusStationName());
            showDistance(tv_poiDisNum, busStationItemComplex);
            tv_poiDisAddr.setVisibility(View.GONE);
            view_buslinetitle.setVisibility(View.VISIBLE);
            view_busline_scrollview.setVisibility(View.VISIBLE);

            if (ll_busline_data_container != null) {
                ll_busline_data_container.removeAllViews();
                ll_busline_data_container.setVisibility(View.GONE);
                List<BusLineItem> lineItems = busStationItemComplex.getBusLineItems();
                for (int i = 0; i < lineItems.size(); i++) {
                    // 地铁线路两两一组，第二条显示在同一行的rl_busline_2中
                    if( busStationItemComplex.getBusStationType().equals("1") && (i + 1) % 2 == 0 ){
                        continue;
                    }

                    LayoutInflater li = LayoutInflater.from(getActivity());
                    View view = li.inflate(R.layout.search_busline_detail, null);
                    TextView tvbusline = (TextView) view.findViewById(R.id.tv_buslineName);
                    final View rl_busline1 = view.findViewById(R.id.rl_busline_);
                    View rl_busline2 = view.findViewById(R.id.rl_busline_2);
                    final TextView tv_busline_from = (TextView) rl_busline1.findViewById(R.id.tv_busline_from);
                    final TextView tv_busline_to = (TextView) rl_busline1.findViewById(R.id.tv_busline_to);
                    tvbusline.setText(HalfWidthConverter.toHalfWidth(lineLabel(lineItems.get(i).getBusLineName())));
                    // 地铁上下行
                    if (TextUtils.isEmpty(lineItems.get(i).getOriginatingStation())) {
                        if (hasDirection(lineItems.get(i).getBusLineName())) {
                            tv_busline_from.setText(HalfWidthConverter.toHalfWidth(lineItems.get(i).getBusLineName().substring(lineItems.get(i).getBusLineName().indexOf("（") + 1, lineItems.get(i).getBusLineName().lastIndexOf("）"))));
                        }
                    } else {
                        tv_busline_from.setText(lineItems.get(i).getOriginatingStation() + " → " + lineItems.get(i).getTerminalStation());
                    }
                    tv_busline_to.setVisibility(View.GONE);

                    final String id = lineItems.get(i).getBusLineId();
                    final String cityId = getMapViewCenter().getCity();

                    final String lineName = lineItems.get(i).getBusLineName();
                    // The click goes on rl_busline1 rather than the whole row, so each half of a
                    // metro pair starts the search for its own line.
                    rl_busline1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(dialogUtil != null){
                                dialogUtil.showSearching(lineName);
                            }
                            BusLineQuery query = new BusLineQuery(id, BusLineQuery.SearchType.BY_LINE_ID, cityId);
                            BusLineSearch busLineSearch = new BusLineSearch(getActivity(), query);
                            busLineSearch.setOnBusLineSearchListener(new BusLineResultListener());
                            busLineSearch.searchBusLineAsyn();
                        }
                    });

                    // The pairing rule matches the mPoi branch. A last unpaired line gets its own
                    // row with rl_busline2 hidden.
                    if( busStationItemComplex.getBusStationType().equals("1") && lineItems.size() -1 > i ){
                        rl_busline2.setVisibility(View.VISIBLE);
                        final TextView tv_busline_from2 = (TextView) rl_busline2.findViewById(R.id.tv_busline_from);
                        final TextView tv_busline_to2 = (TextView) rl_busline2.findViewById(R.id.tv_busline_to);

                        // 地铁上下行
                        if (TextUtils.isEmpty(lineItems.get(i + 1).getOriginatingStation())) {
                            if (hasDirection(lineItems.get(i + 1).getBusLineName())) {
                                tv_busline_from2.setText(HalfWidthConverter.toHalfWidth(lineItems.get(i + 1).getBusLineName().substring(lineItems.get(i + 1).getBusLineName().indexOf("（") + 1, lineItems.get(i + 1).getBusLineName().lastIndexOf("）"))));
                            }
                        } else {
                            tv_busline_from2.setText(lineItems.get(i+1).getOriginatingStation() + " → " + lineItems.get(i+1).getTerminalStation());
                        }
                        tv_busline_to2.setVisibility(View.GONE);
                        final String id2 = lineItems.get(i + 1).getBusLineId();
                        final String lineName2 = lineItems.get(i + 1).getBusLineName();
                        rl_busline2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(dialogUtil != null){
                                    dialogUtil.showSearching(lineName2);
                                }
                                BusLineQuery query = new BusLineQuery(id2, BusLineQuery.SearchType.BY_LINE_ID, cityId);
                                BusLineSearch busLineSearch = new BusLineSearch(getActivity(), query);
                                busLineSearch.setOnBusLineSearchListener(new BusLineResultListener());
                                busLineSearch.searchBusLineAsyn();
                            }
                        });
                    }else{
                        // Non-metro stations, and the last odd metro line, keep only the first
                        // half of the row.
                        rl_busline2.setVisibility(View.GONE);
                    }

                    ll_busline_data_container.addView(view);
                }
                if (ll_busline_data_container.getChildCount() > 0) {
                    ll_busline_data_container.setVisibility(View.VISIBLE);
                }
            }
        }
        // Both buttons get separate instances of the same listener class, which tells them apart
        // by view id.
        btn_route_qualelin.setOnClickListener(new ButtonClickListener());
        view_title_btn_left.setOnClickListener(new ButtonClickListener());
    }

    /**
     * Only the parent is notified. The input fields are not reread from the new bundle, so the
     * page keeps showing its earlier data.
     */
    @Override
    protected void onNewNodeFragmentBundle(NodeFragmentBundle newBundle) {
        super.onNewNodeFragmentBundle(newBundle);

    }

    @Override
    public void onNodeResume() {
        super.onNodeResume();
    }

    @Override
    public void onNodePause() {
        super.onNodePause();
	}

    /**
     * Dispatches by comparing the clicked view's id with each button's id. Any other view does
     * nothing.
     */
    class ButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(v.getId() == btn_route_qualelin.getId()){
                gotoRoute();
            }else if( v.getId() == view_title_btn_left.getId() ) {
                finishFragment();
            }
        }
    }

    /**
     * Receives every line search started from a row click and opens the first line found on the
     * map.
     */
    class BusLineResultListener implements BusLineSearch.OnBusLineSearchListener{
        @Override
        public void onBusLineSearched(BusLineResult result, int rCode) {
            // The dialog is dismissed before rCode is checked, so it closes on failure too.
            if(dialogUtil != null){
                dialogUtil.dismissDialog();
            }

            // Only rCode 0 goes on. Any other code shows a toast, and a null result or a query of
            // another category is ignored silently.
            if (rCode == 0) {
                if (result != null && result.getQuery() != null
                        && result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_ID) {
                    List<BusLineItem> lineItems = result.getBusLines();
                    // Only the first line of the result is used, and the list must hold at least
                    // one item.
                    BusLineItem lineItem = lineItems.get(0);

                    // 从BusLineItem到Bus结构的转换封装
                    Bus bus = new Bus();
                    bus.id = lineItem.getBusLineId();
                    bus.name = lineItem.getBusLineName();
                    bus.startName = lineItem.getOriginatingStation();
                    bus.endName = lineItem.getTerminalStation();
                    bus.areacode = lineItem.getAdcode();
                    // Both prices are divided by 100 and stored as text. For example, a value of
                    // 250 becomes "2.5".
                    bus.basic_price = String.valueOf(lineItem.getBasicPrice() / 100f);
                    bus.total_price = String.valueOf(lineItem.getTotalPrice() / 100f);
                    bus.company = lineItem.getBusCompany();
                    bus.interval = lineItem.getInterval();
                    bus.isRealTime = false;
                    bus.key_name = lineItem.getKeyName();
                    // The line length is truncated to int, so 1234.9 becomes 1234.
                    bus.length = (int)lineItem.getDistance();
                    bus.point_num = lineItem.getStationNum();
                    // Each coordinate goes through GeoPoint to get its integer x and y. coordX and
                    // coordY are index-aligned with the points.
                    List<LatLonPoint> latLonPoints = lineItem.getDirectionsCoordinates();
                    bus.coordX = new int[latLonPoints.size()];
                    bus.coordY = new int[latLonPoints.size()];
                    for(int j=0;j<latLonPoints.size();j++){
                        GeoPoint point = new GeoPoint(latLonPoints.get(j).getLongitude(), latLonPoints.get(j).getLatitude());
                        bus.coordX[j] = point.x;
                        bus.coordY[j] = point.y;
                    }
                    List<BusStationItem> stationItems = lineItem.getBusStations();
                    // Per index j, stations, stationX and stationY describe the same station. Each
                    // station's LatLonPoint must be non-null.
                    bus.stationIds = new String[stationItems.size()];
                    bus.stations = new String[stationItems.size()];
                    bus.stationX = new int[stationItems.size()];
                    bus.stationY = new int[stationItems.size()];
                    for(int j=0;j<stationItems.size();j++){
                        bus.stations[j] = stationItems.get(j).getBusStationName();
                        GeoPoint point = new GeoPoint(stationItems.get(j).getLatLonPoint().getLongitude(), stationItems.get(j).getLatLonPoint().getLatitude());
                        bus.stationX[j] = point.x;
                        bus.stationY[j] = point.y;
                    }
                    // The line type string must parse as an integer.
                    bus.type = Integer.valueOf(lineItem.getBusLineType());

                    // Both the converted Bus and the original line item are handed to the map
                    // fragment.
                    NodeFragmentBundle bundle = new NodeFragmentBundle();
                    bundle.putObject(BusLineToMapFragment.ARGUMENTS_KEY_BUS_QUALELIN, bus);
                    bundle.putObject(BusLineToMapFragment.ARGUMENTS_KEY_BUSITEM_QUALELIN, lineItem);
                    startFragment(BusLineToMapFragment.class, bundle);
                }
            } else {
                ToastHelper.showToast(" 线路查询异常！");
            }
        }
    }

    /**
     * Returns a default GeoPoint when there is no map holder, so callers always get an object
     * whose getCity result they use as the search city.
     */
    private GeoPoint getMapViewCenter(){
        GeoPoint gp = new GeoPoint();
        if(getMapHolder() != null){
            LatLng latLng = getMapHolder().getMapCenter();
            gp = new GeoPoint(latLng.longitude,latLng.latitude);
        }
        return gp;
    }

    /**
     * Cuts the name at the first full-width "（". For example, "10路（东站—西站）" gives "10路", and a name
     * without that bracket is returned unchanged.
     */
    private static String lineLabel(String name) {
        int index = name.indexOf("（");
        return index >= 0 ? name.substring(0, index) : name;
    }

    /** Whether the name holds a direction: a full-width "（" with a "）" after it. */
    private static boolean hasDirection(String name) {
        // Requiring the last "）" to lie after the first "（" keeps the callers' substring begin
        // index at or before its end. For example, "A）B（C" returns false, so no reversed substring
        // is attempted.
        int open = name.indexOf("（");
        return open >= 0 && name.lastIndexOf("）") > open;
    }

	/**
	 * 路线详细
	 */
	private void gotoRoute() {
		// Picks the first non-null input in the order mPoi, poiItem, busStationItem,
		// poiItemComplex, busStationItemComplex. setData lets the last one win, so both agree only
		// when a single input is set. With no input, a null end POI is still put in the bundle.
		NodeFragmentBundle bundle = new NodeFragmentBundle();
        POI poi = null;
		if (mPoi != null) {
            poi = mPoi.as(POI.class);
        } else if (poiItem != null) {
            poi = PoiFactory.createPoi(poiItem.getTitle(), new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
            poi.setDistance(poiItem.getDistance());
            poi.setId(poiItem.getPoiId());
            poi.setAddr(poiItem.getSnippet());
            poi.setPhone(poiItem.getTel());
            poi.setType(poiItem.getTypeDes());
        } else if (busStationItem != null) {
            poi = PoiFactory.createPoi(busStationItem.getBusStationName(), new GeoPoint(busStationItem.getLatLonPoint().getLongitude(), busStationItem.getLatLonPoint().getLatitude()));
            // For stations, the distance is computed from the current location. Any failure is
            // logged and leaves the distance unset, while the id, codes and empty address and
            // phone below are still applied.
            try {
                // 获取当前位置信息  setDistance
                GeoPoint currentCenter = LocationProvider.locate(5);
                LatLonPoint tempLatLon = busStationItem.getLatLonPoint();
                // A station without coordinates keeps the POI's default distance. The GeoPoint
                // built just above already read those coordinates, though.
                if(tempLatLon != null){
                    double distance = SearchDialogHelper.distanceMeters(currentCenter.getLatitude(),currentCenter.getLongitude(),tempLatLon.getLatitude(), tempLatLon.getLongitude());
                    poi.setDistance((int)distance);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.logError("@@@", e.getMessage());
            }
            poi.setId(busStationItem.getBusStationId());
            // Stations carry no address or phone, so both are set to empty strings rather than
            // left unset.
            poi.setAddr("");
            poi.setPhone("");
            poi.setAdCode(busStationItem.getAdCode());
            poi.setCityCode(busStationItem.getCitycode());
        } else if( poiItemComplex != null ) {
            poi = PoiFactory.createPoi(poiItemComplex.getTitle(), new GeoPoint(poiItemComplex.getLatLonPoint().getLongitude(),
                    poiItemComplex.getLatLonPoint().getLatitude()));
            poi.setDistance(poiItemComplex.getDistance());
            poi.setId(poiItemComplex.getPoiId());
            poi.setAddr(poiItemComplex.getSnippet());
            poi.setPhone(poiItemComplex.getTel());
            poi.setType(poiItemComplex.getTypeDes());
        } else if(busStationItemComplex != null){
            // Same conversion as the plain station branch, reading from busStationItemComplex.
            poi = PoiFactory.createPoi(busStationItemComplex.getBusStationName(), new GeoPoint(busStationItemComplex.getLatLonPoint().getLongitude(), busStationItemComplex.getLatLonPoint().getLatitude()));
            try {
                // 获取当前位置信息  setDistance
                GeoPoint currentCenter = LocationProvider.locate(5);
                LatLonPoint tempLatLon = busStationItemComplex.getLatLonPoint();
                if(tempLatLon != null){
                    double distance = SearchDialogHelper.distanceMeters(currentCenter.getLatitude(),currentCenter.getLongitude(),tempLatLon.getLatitude(), tempLatLon.getLongitude());
                    poi.setDistance((int)distance);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.logError("@@@", e.getMessage());
            }
            poi.setId(busStationItemComplex.getBusStationId());
            poi.setAddr("");
            poi.setPhone("");
            poi.setAdCode(busStationItemComplex.getAdCode());
            poi.setCityCode(busStationItemComplex.getCitycode());
        }
        // The end point goes under "bundle_key_poi_end". The true flag under
        // "bundle_key_auto_route" asks RouteFragment to start routing on its own.
        bundle.putObject("bundle_key_poi_end", poi);
        bundle.putBoolean("bundle_key_auto_route", true);
        startFragment(RouteFragment.class, bundle);
    }


    /**
     * Measures the straight-line distance from the current location to a POI, PoiItem or
     * BusStationItem, using each type's own coordinate getter. Distance stays 0 when the location,
     * the coordinates or a matching type is missing. Any exception hides the text.
     */
    private void showDistance(TextView tv_poi_distance, Object poiItem) {
        double distance = 0;
        try {
            GeoPoint currentCenter = LocationProvider.locate(5);
            if (currentCenter != null) {
                if (poiItem instanceof POI) {
                    GeoPoint tempGeoPoint = ((POI) poiItem).getPoint();
                    if (tempGeoPoint != null) distance = SearchDialogHelper.distanceMeters(currentCenter.getLatitude(), currentCenter.getLongitude(), tempGeoPoint.getLatitude(), tempGeoPoint.getLongitude());
                } else if (poiItem instanceof com.qualelin.api.services.poisearch.PoiItem) {
                    LatLonPoint tempLatLon = ((com.qualelin.api.services.poisearch.PoiItem) poiItem).getLatLonPoint();
                    if (tempLatLon != null) {
                        distance = SearchDialogHelper.distanceMeters(currentCenter.getLatitude(), currentCenter.getLongitude(), tempLatLon.getLatitude(), tempLatLon.getLongitude());
                    }
                } else if (poiItem instanceof BusStationItem) {
                    LatLonPoint tempLatLon = ((BusStationItem) poiItem).getLatLonPoint();
                    if (tempLatLon != null) {
                        distance = SearchDialogHelper.distanceMeters(currentCenter.getLatitude(), currentCenter.getLongitude(), tempLatLon.getLatitude(), tempLatLon.getLongitude());
                    }
                } else if (poiItem instanceof com.qualelin.api.services.poisearch.PoiItem) {
                    LatLonPoint tempLatLon = ((com.qualelin.api.services.poisearch.PoiItem) poiItem).getLatLonPoint();
                    if (tempLatLon != null) {
                        distance = SearchDialogHelper.distanceMeters(currentCenter.getLatitude(), currentCenter.getLongitude(), tempLatLon.getLatitude(), tempLatLon.getLongitude());
                    }
                } else if (poiItem instanceof BusStationItem) {
                    LatLonPoint tempLatLon = ((BusStationItem) poiItem).getLatLonPoint();
                    if (tempLatLon != null) {
                        distance = SearchDialogHelper.distanceMeters(currentCenter.getLatitude(), currentCenter.getLongitude(), tempLatLon.getLatitude(), tempLatLon.getLongitude());
                    }
                }
            }
            // Example: 1500.7 m shows as "1.5公里", and 999.9 m as "999米", because the int cast
            // truncates. 0 hides the text.
            if (distance > 1000) {
                tv_poi_distance.setVisibility(View.VISIBLE);
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                tv_poi_distance.setText(decimalFormat.format(distance / 1000) + "公里");
            } else if (distance > 0) {
                tv_poi_distance.setVisibility(View.VISIBLE);
                tv_poi_distance.setText((int) distance + "米");
            } else {
                // INVISIBLE rather than GONE, so the distance keeps its space in the layout.
                tv_poi_distance.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logError("@@@", e.getMessage());
            tv_poi_distance.setVisibility(View.INVISIBLE);
        }
    }
}
