/*
 * Shows a grouped grid of search categories and starts a nearby search for the tapped item. On
 * each start, the center point comes from the last known location or the map center, chosen by the
 * "from_page" argument. A category description is then read from an asset file and parsed into a
 * BusLineResponse. CategoryLoadListener.handleResult builds the view through createGrid and
 * initGrid, and showGrid puts it into the scroll area. When opened from NearbyFragment, a title
 * row shows the current address, which is fetched by asynchronous reverse geocoding and posted to
 * its TextView. onViewCreated must bind the views before onNodeStart uses them.
 */
package com.ixravik.search.nearby.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ResUtil;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapNodeFragment;
import com.ixravik.map.model.POI;
import com.ixravik.search.fragment.SearchFragment;
import com.ixravik.search.net.OnTaskEventListener;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.geocoder.GeocodeResult;
import com.qualelin.api.services.geocoder.GeocodeSearch;
import com.qualelin.api.services.geocoder.RegeocodeAddress;
import com.qualelin.api.services.geocoder.RegeocodeQuery;
import com.qualelin.api.services.geocoder.RegeocodeResult;

import java.util.ArrayList;

import unnamed.BusLineResponse;
import unnamed.ErrorLogger;
import unnamed.LoadingDialog;
import unnamed.LocationProvider;
import unnamed.PoiFactory;
import unnamed.ResultGroup;
import unnamed.RouteItem;
import unnamed.SearchDispatcher;

public class AroundSearchFromMoreFragment extends MapNodeFragment implements View.OnClickListener {
    /**
     * Asset file name; readLocalData reads the category text from it on every node start.
     */
    public static final String FILE_NAME = "arround_search_from_more_cache";
    /**
     * Category groups behind the grid. On the parsed-and-valid path, handleResult replaces this
     * list only while it is null or empty, so a later start keeps the first list.
     */
    ArrayList<ResultGroup> categoryList = new ArrayList<ResultGroup>();
    private View view_parent;
    private LinearLayout ll_categoryRootLayout;
    private ScrollView sc;
    /**
     * Rebuilt on every onNodeStart; its point is the search center for each category click, and it
     * may hold a null point when neither a location nor a map holder is available.
     */
    private POI centerPoi;
    public View view_btnBack;
    private ImageButton ibt_close;
    private TextView tv_titleName;

    @Override
    public void onNodeStart() {
        super.onNodeStart();
        // Resets the scroll position so a returning user starts at the first group.
        sc.scrollTo(0, 0);
        centerPoi = PoiFactory.createPoi();
        NodeFragmentBundle bundle = getNodeFragmentArguments();
        String fromPage = bundle.getString("from_page");
        if (NearbyFragment.class.getSimpleName().equals(fromPage)) { //来自周边页面
            GeoPoint rst = null;
            // When a location fix exists, the last location is used, with the map center as a
            // fallback if it is null. Without a fix, the nested branch again tries the location
            // and then the map center.
            if (LocationProvider.getLocation(5) != null) {
                rst = LocationProvider.getLastLocation();
                if (rst != null) {
                    PoiFactory.getCityCode("", rst);
                    centerPoi.setPoint(rst);
                } else {
                    GeoPoint geoPoint = null;
                    if (getMapHolder() != null) {
                        LatLng latLng = getMapHolder().getMapCenter();
                        geoPoint = new GeoPoint(latLng.longitude, latLng.latitude);
                    }
                    centerPoi.setPoint(geoPoint);
                }
            } else {
                GeoPoint geoPoint = null;
                if (LocationProvider.getLocation(5) != null) {
                    geoPoint = LocationProvider.getLastLocation();
                } else if (getMapHolder() != null) {
                    LatLng latLng = getMapHolder().getMapCenter();
                    geoPoint = new GeoPoint(latLng.longitude, latLng.latitude);
                }
                centerPoi.setPoint(geoPoint);
            }
            // Only the nearby origin shows the address row and asks for the address right away.
            view_title_gps.setVisibility(View.VISIBLE);
            getMyLocateAddr();
        } else if (SearchFragment.class.getSimpleName().equals(fromPage)) {//来自搜索页面
            GeoPoint geoPoint = null;
            if (LocationProvider.getLocation(5) != null) {
                geoPoint = LocationProvider.getLastLocation();
            } else if (getMapHolder() != null) {
                LatLng latLng = getMapHolder().getMapCenter();
                geoPoint = new GeoPoint(latLng.longitude, latLng.latitude);
            }
            centerPoi.setPoint(geoPoint);
            view_title_gps.setVisibility(View.GONE);
        }
        // Runs for any origin, including a "from_page" that matches neither page; in that case
        // centerPoi keeps whatever point createPoi gave it.
        readLocalData();
    }

    @Override
    public void onNodeResume() {
        super.onNodeResume();
        // Repeats the origin check on every resume, so the address row is refreshed after
        // returning from a pushed screen.
        getLocationAddr();
    }

    public void readLocalData() {
        // The asset text is turned into bytes in the platform default charset before parsing.
        // handleResult and showGrid are then called directly, in the same order a task would call
        // onFinish and then onUICallback.
        String filedata = ResUtil.readStringFromAsets(getContext(), FILE_NAME);
        BusLineResponse response = new BusLineResponse();
        response.parseResponse(filedata.getBytes());
        CategoryLoadListener listener = new CategoryLoadListener();
        listener.handleResult(response);
        listener.showGrid(response);
    }

    @Override
    public View onNodeCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so the root element's XML layout parameters are not
        // applied.
        view_parent = inflater.inflate(R.layout.search_arround_from_more, null);
        return view_parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view that onNodeStart and getMyLocateAddr use is bound here, so this must run
        // before the node starts.
        ll_categoryRootLayout = (LinearLayout) view_parent.findViewById(R.id.total_holder);
        view_btnBack = view_parent.findViewById(R.id.title_btn_left);
        ibt_close = (ImageButton) view_parent.findViewById(R.id.title_btn_right);
        tv_titleName = (TextView) view_parent.findViewById(R.id.title_text_name);
        tv_titleName.setText("更多");
        view_btnBack.setOnClickListener(this);
        sc = (ScrollView) view_parent.findViewById(R.id.scroll);
        ibt_close.setVisibility(View.GONE);
        view_title_gps = view_parent.findViewById(R.id.title_gps);
        tv_title_text_gps = (TextView) view_parent.findViewById(R.id.title_text_gps);
        // Placeholder that stays until a successful reverse-geocode callback replaces it.
        tv_title_text_gps.setText("未获取到当前位置");
    }

    private LoadingDialog progressDialog;

    private void getLocationAddr() {
        NodeFragmentBundle bundle = getNodeFragmentArguments();
        String fromPage = bundle.getString("from_page");
        if (NearbyFragment.class.getSimpleName().equals(fromPage)) { //来自周边页面
            view_title_gps.setVisibility(View.VISIBLE);
            getMyLocateAddr();
        } else if (SearchFragment.class.getSimpleName().equals(fromPage)) {//来自搜索页面
            view_title_gps.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the container first, so a rebuilt grid replaces the old one instead of stacking under
     * it.
     */
    private void refrashGrid(View view) {
        ll_categoryRootLayout.removeAllViews();
        ll_categoryRootLayout.addView(view);
    }


    @Override
    public void onClick(View v) {
        if (v == view_btnBack) {
            finishFragment();
        }
    }


    /**
     * Built once per grid item by initGrid. It captures the item whose searchName and displayName
     * drive the search.
     */
    class CategoryClickListener implements View.OnClickListener {
        private RouteItem item;
        private ImageView markIcon;
        String keyword = "";

        CategoryClickListener(RouteItem item, ImageView iv, String keyword) {
            this.item = item;
            markIcon = iv;
            this.keyword = keyword;
        }

        @Override
        public void onClick(View v) {
            // The origin is read again at click time. A "from_page" that matches neither page
            // makes the click do nothing, and the two origins differ only in the last
            // SearchDispatcher argument (1 from the nearby page, 0 from the search page).
            NodeFragmentBundle bundle = getNodeFragmentArguments();
            String fromPage = bundle.getString("from_page");
            if (NearbyFragment.class.getSimpleName().equals(fromPage)) { //来自周边页面
                SearchDispatcher searchDispatcher = new SearchDispatcher(
                        AroundSearchFromMoreFragment.this, item.displayName, 1);
                searchDispatcher.searchNearby(
                        centerPoi.getPoint(), item.searchName, 0, null);
            } else if (SearchFragment.class.getSimpleName().equals(fromPage)) {//来自搜索页面
                SearchDispatcher searchDispatcher = new SearchDispatcher(
                        AroundSearchFromMoreFragment.this, item.displayName, 0);
                searchDispatcher.searchNearby(
                        centerPoi.getPoint(), item.searchName, 0, null);
            }
        }
    }

    /**
     * Works as a task listener (onFinish, then onUICallback) or is called directly, as
     * readLocalData does.
     */
    class CategoryLoadListener implements OnTaskEventListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish(Object bs) {
            handleResult((BusLineResponse) bs);
        }

        @Override
        public void onUICallback(Object item) {
            showGrid((BusLineResponse) item);
        }

        /**
         * The parsed flag is reused as a "grid ready" marker. Example: on the first start
         * categoryList is empty, so a parsed, valid response gets parsed = false plus a new view,
         * and showGrid displays it. On the next start the list is filled, parsed stays true and
         * view stays null, so the grid already shown is kept. A parsed but invalid response
         * changes nothing.
         */
        public void handleResult(BusLineResponse rsp) {
            if (rsp.parsed && rsp.valid) {
                byte[] rawData = rsp.rawData;
                if (rsp.categories != null) {
                    int sz = rsp.categories.size();
                }
                if (categoryList == null || categoryList.size() == 0) {
                    rsp.parsed = false;
                    categoryList = rsp.categories;
                    rsp.view = createGrid();
                }
            } else if (rsp.parsed == false) {
                categoryList = rsp.categories;
                rsp.view = createGrid();
            }
        }

        /**
         * Displays only responses that handleResult marked with parsed = false and gave a view.
         */
        public void showGrid(BusLineResponse rsp) {
            if (rsp.parsed == false && rsp.view != null) {
                refrashGrid(rsp.view);
                closeProgressDialog();
            }
        }
    }

    /**
     * Builds one block per group with initGrid; the first group gets a different keyword from the
     * rest. An exception in one group is logged and that group is skipped, so the others still
     * appear. Returns null when there is no category list.
     */
    public View createGrid() {
        if (categoryList != null) {
            LinearLayout ll = new LinearLayout(getContext());
            LayoutParams para = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            ll.setLayoutParams(para);
            ll.setOrientation(LinearLayout.VERTICAL);

            for (int i = 0; i < categoryList.size(); i++) {
                String keyword = "分类";
                if (i == 0)
                    keyword = "推荐";
                try {
                    initGrid(ll, categoryList.get(i), keyword);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            return ll;
        }
        return null;
    }

    /**
     * Clears the field after dismissing, so a second call does nothing.
     */
    private void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private RegeocodeAddress regeocodeAddress;
    private View view_title_gps;
    private TextView tv_title_text_gps;

    /**
     * Returns without a query when there is no location fix. Otherwise it sends an asynchronous
     * reverse-geocode request with POIs included, and the listener updates the title.
     */
    private void getMyLocateAddr() {
        if (LocationProvider.getLocation(5) == null) return;
        GeoPoint latLng = LocationProvider.getLocation(5);
        if (latLng == null) return;
        GeocodeSearch geocoderSearch = new GeocodeSearch(getActivity());
        LatLonPoint point = new LatLonPoint(latLng.getLatitude(), latLng.getLongitude());
        RegeocodeQuery query = new RegeocodeQuery(point);
        query.setShowPoi(true);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult rc, int errorCode) {
                // Only error code 0 with at least one address and a non-empty formatted address
                // changes the text; every other outcome leaves the placeholder.
                if (errorCode == 0) {
                    if (rc != null && rc.getRegeocodeAddressList() != null && rc.getRegeocodeAddressList().size() > 0) {
                        regeocodeAddress = rc.getRegeocodeAddressList().get(0);
                        if (!TextUtils.isEmpty(regeocodeAddress.getFormatAddress())) {
                            final String address = regeocodeAddress.getFormatAddress();
                            // Posting through the view means the view is touched on the UI
                            // thread, whatever thread delivers the callback.
                            tv_title_text_gps.post(new Runnable() {
                                @Override
                                public void run() {
                                    tv_title_text_gps.setText(address);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

            }
        });
        // The call returns at once; the result arrives later in onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * Inflates one group block, sets its left icon by looking up the resource named by
     * resultgroup.code, and fills the right side with rows. Each row takes items until their
     * columns add up to resultgroup.type. Example: type 4 with columns [2,1,1,2,2] gives row one
     * with items 0–2 (j = 2, 3, 4) and row two with items 3–4 (j = 2, 4), and the loop stops when
     * position reaches 5.
     */
    private void initGrid(LinearLayout ll, ResultGroup resultgroup, String keyword) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(
                R.layout.search_categary_gridview_common, null);
        ImageView mImageView_left_Top = (ImageView) gridView
                .findViewById(R.id.left_top);
        ImageView mImageView_left_Bottom = (ImageView) gridView
                .findViewById(R.id.left_bottom);

        int left_top = ResUtil.getResourceByReflect(getContext(),
                resultgroup.code);
        mImageView_left_Top.setImageResource(left_top);
        ll.addView(gridView);

        LinearLayout rightLl = (LinearLayout) gridView
                .findViewById(R.id.right_layout);
        int type = resultgroup.type;
        int position = 0;
        // each row holds items until their weights fill the group's row width
        while (true) {
            LinearLayout ll_row = new LinearLayout(getContext());
            LayoutParams paraRow = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            ll_row.setOrientation(LinearLayout.HORIZONTAL);
            ll_row.setLayoutParams(paraRow);

            for (int j = 0; j < type; ) {
                // position runs across all rows, so each item is placed exactly once. A group with
                // no items throws here, and createGrid catches it.
                RouteItem item = resultgroup.items.get(position);
                int weight = item.columns;

                // Zero width plus the columns weight makes each item's share of the row
                // proportional to its column count.
                LayoutParams para = new LayoutParams(0,
                        LayoutParams.WRAP_CONTENT);
                para.weight = item.columns;
                View v = inflater.inflate(
                        R.layout.search_categary_common_item, null);
                v.setLayoutParams(para);
                TextView textview = (TextView) v
                        .findViewById(R.id.item_tv);
                // When tips are present, they are appended to the name and colored from the end of
                // the name to the end of the text.
                if (!TextUtils.isEmpty(item.tips)) {
                    String ss = item.displayName + item.tips;
                    SpannableString span = new SpannableString(ss);
                    int index = item.displayName.length();
                    span.setSpan(new ForegroundColorSpan(getContext().getResources()
                                    .getColor(R.color.nearbyOrange)), index,
                            ss.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textview.setText(span);
                } else
                    textview.setText(item.displayName);

                // The first item of a row hides its leading separator.
                if (j == 0)
                    v.findViewById(R.id.sep).setVisibility(View.INVISIBLE);

                ImageView markIcon = (ImageView) v.findViewById(R.id.item_iv);
                // The mark icon is set to visible only for "new" or "hot"; any other value leaves
                // its layout default.
                if (!TextUtils.isEmpty(item.tipsIconType)) {
                    if (item.tipsIconType.equals("new")) {
                        markIcon.setImageResource(R.drawable.ico_mark_new);
                        markIcon.setVisibility(View.VISIBLE);
                    } else if (item.tipsIconType.equals("hot")) {
                        markIcon.setImageResource(R.drawable.ico_mark_hot);
                        markIcon.setVisibility(View.VISIBLE);
                    }
                }

                v.setTag(item.actionType);
                v.setOnClickListener(new CategoryClickListener(item, markIcon, keyword));
                ll_row.addView(v);
                position++;
                // j grows by the item's columns, not by one, so wide items use up more of the row.
                j += weight;
                if (position == resultgroup.items.size())
                    break;
            }
            // A separator view goes between rows, never before the first row.
            if (rightLl.getChildCount() > 0) {
                rightLl.addView(inflater.inflate(R.layout.search_categary_common_sep, null));
            }
            rightLl.addView(ll_row);
            if (position == resultgroup.items.size())
                break;
        }


    }


}
