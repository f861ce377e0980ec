/*
 * Backs a search-result ListView with either PoiItem results or BusStationItem results, one list
 * at a time, with POIs taking precedence whenever that list is non-empty. The fragment supplies
 * the context and resources, and the constructor loads and sizes the icons and colors once for all
 * rows. Every row uses one layout whose views are cached in a holder kept in the view's tag, and
 * getView fills it according to the view type and rewires the map, route, nearby, call and detail
 * actions. Each row or button click stores the row position in the clicked view's tag and forwards
 * to a listener given through the matching setter, so the receiver reads the position from that
 * tag.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.model.GeoPoint;
import com.ixravik.map.R;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.poisearch.PoiItem;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * These values match what getItemViewType returns and the literal case labels in getView;
     * MAX_VIEW_TYPE equals the highest of them.
     */
    private final int TYPE_DEFAULT = 0;
    private final int TYPE_POI = 1;
    private final int TYPE_BUS_STATION = 2;
    private final int MAX_VIEW_TYPE = 2;

    private NodeFragment fragment;            // fragment
    private List<PoiItem> poiItems;            // POI
    /**
     * Only used when poiItems is null or empty, since every count, item and type check tries the
     * POI list first.
     */
    private List<BusStationItem> busStations; // 公交站

    private final LayoutInflater inflater;                    // LayoutInflater，用来加载 layout
    /**
     * Loaded and sized once in the constructor and shared by every row the adapter binds.
     */
    Drawable callIcon, callDisabledIcon;
    Drawable gomapIcon;
    int grayColor;
    int disabledGrayColor;

    /**
     * Starts without a POI list; data arrives later through setPoiItems or setBusStations.
     */
    public SearchResultAdapter(NodeFragment fragment) {
        this(fragment,null);
    }

    public SearchResultAdapter(NodeFragment fragment, List<PoiItem> poiItems) {
        this.fragment   = fragment;
        this.poiItems   = poiItems;
        // The fragment's context and resources are read here at construction, so they must be
        // available when the adapter is created.
        inflater        = LayoutInflater.from(this.fragment.getContext());

        resources = this.fragment.getResources();
        callIcon = resources.getDrawable(R.drawable.search_result_call);
        callDisabledIcon = resources.getDrawable(R.drawable.search_result_call_disable);
        gomapIcon = resources.getDrawable(R.drawable.search_result_gomap);

        // Bounds are set because setCompoundDrawables draws each drawable at its own bounds rather
        // than its intrinsic size; without them the call icon would not appear at its proper size.
        callIcon.setBounds(0, 0, callIcon.getMinimumWidth(), callIcon.getMinimumHeight());
        callDisabledIcon.setBounds(0, 0, callDisabledIcon.getMinimumWidth(), callDisabledIcon.getMinimumHeight());
        gomapIcon.setBounds(0, 0, gomapIcon.getMinimumWidth(), gomapIcon.getMinimumHeight());

        grayColor = resources.getColor(R.color.gary);
        disabledGrayColor = resources.getColor(R.color.gray_disabled);
    }

    /**
     * Replaces the list reference without notifying the ListView, so the caller refreshes the
     * adapter afterwards.
     */
    public void setPoiItems(List<PoiItem> poiItems) {
        this.poiItems = poiItems;
    }

    public void setBusStations(List<BusStationItem> busStations) {
        this.busStations = busStations;
    }

    private View.OnClickListener onMapClickListener;
    private View.OnClickListener onItemClickListener;
    private View.OnClickListener onNaviClickListener;
    private View.OnClickListener onNearbyClickListener;
    private View.OnClickListener onDetailClickListener;
    Resources resources;

    public void setOnMapClickListener(View.OnClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }
    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public void setOnNaviClickListener(View.OnClickListener onNaviClickListener) {
        this.onNaviClickListener = onNaviClickListener;
    }
    public void setOnNearbyClickListener(View.OnClickListener onNearbyClickListener) {
        this.onNearbyClickListener = onNearbyClickListener;
    }
    public void setOnDetailClickListener(View.OnClickListener onDetailClickListener) {
        this.onDetailClickListener = onDetailClickListener;
    }

    @Override
    public int getCount() {
        // The count comes from the POI list when it has items, otherwise from the bus stations,
        // otherwise 0.
        if(this.poiItems != null && this.poiItems.size() > 0) {
            return this.poiItems.size();
        }
        if(this.busStations!=null && this.busStations.size() > 0){
            return this.busStations.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Follows the same choice of list as getCount; with both lists null the boxed position
        // itself is returned.
        if(this.poiItems != null && this.poiItems.size() > 0) {
            return this.poiItems.get(position);
        }else if(this.busStations!=null){
            return this.busStations.get(position);
        }
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultHolder holder;
        // getItemViewType ignores the position, so every row of one data set gets the same type.
        int itemViewType = getItemViewType(position);
        if (convertView == null) {
            holder = new SearchResultHolder();
            // Every view type inflates this same layout, so a recycled convertView's holder fits
            // whichever type is bound next.
            convertView = inflater.inflate(R.layout.search_poi_item_layout, null);

            holder.poiName = (TextView) convertView.findViewById(R.id.poiName);
            holder.poiAddr = (TextView) convertView.findViewById(R.id.poiAddr);
            holder.poiDistance = (TextView) convertView.findViewById(R.id.poiDisNum);
            holder.sep = convertView.findViewById(R.id.sep);
            holder.mapLayout = convertView.findViewById(R.id.btn_to_map_rl);
            holder.mapButton = convertView.findViewById(R.id.btn_to_map);
            holder.bottomSep = convertView.findViewById(R.id.bottom_sep);
            holder.naviLayout = convertView.findViewById(R.id.btn_to_navi_rl);
            holder.naviButton = (Button) convertView.findViewById(R.id.btn_to_navi);
            holder.bottomSepTwo = convertView.findViewById(R.id.bottom_sep_two);
            holder.nearbyLayout = convertView.findViewById(R.id.btn_to_nearby_rl);
            holder.nearbyButton = (Button) convertView.findViewById(R.id.btn_to_nearby);

            holder.bottomSepThree = convertView.findViewById(R.id.bottom_sep_three);
            holder.callLayout = convertView.findViewById(R.id.btn_to_call_rl);
            holder.callButton = (Button) convertView.findViewById(R.id.btn_to_call);

            holder.bottomSepFour = convertView.findViewById(R.id.bottom_sep_four);
            holder.detailLayout = convertView.findViewById(R.id.btn_to_detail_rl);
            holder.detailButton = (Button) convertView.findViewById(R.id.btn_to_detail);

            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.main_layout);

            convertView.setTag(holder);
        } else {
            holder = (SearchResultHolder) convertView.getTag();
        }
        // Cases 0 and 1 share the POI binding; type 0 arises only when both lists are empty, when
        // getCount is also 0 and no row is requested.
        switch(itemViewType){
            case 1://POI
            case 0://默认
                // Titles get a 1-based index, e.g. position 0 with title "Park" shows "1.Park";
                // the distance below is the item's value with the 米 suffix, e.g. 250 shows "250米".
                final PoiItem item = this.poiItems.get(position);
                // 序号、名称
                holder.poiName.setText((position+1)+"."+item.getTitle());
                // 地址
                if(!TextUtils.isEmpty(item.getSnippet())){
                    holder.poiAddr.setText(item.getSnippet());
                    holder.poiAddr.setVisibility(View.VISIBLE);
                }else{
                    // Every visibility is set on both branches because rows are recycled between
                    // items.
                    holder.poiAddr.setVisibility(View.GONE);
                }
                // 距离
                holder.poiDistance.setText(String.valueOf(item.getDistance()) + "米");

                holder.sep.setVisibility(View.VISIBLE);

                /*
                 * 条目点击
                 */
                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The listener is recreated on each bind, so a recycled row reports its
                        // current position; the tag is written just before forwarding so the
                        // shared listener can tell which row was tapped.
                        arg0.setTag(position);
                        // Called without a null check, so each matching setter must be called
                        // before the rows can be clicked.
                        onItemClickListener.onClick(arg0);
                    }
                });

                /*
                 * 地图
                 */
                holder.mapLayout.setVisibility(View.VISIBLE);
                // With focus off on the inner button, the click goes to the enclosing layout,
                // whose listener is set next.
                holder.mapButton.setFocusable(false);
                holder.mapLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        arg0.setTag(position);
                        onMapClickListener.onClick(arg0);
                    }
                });

                holder.bottomSep.setVisibility(View.VISIBLE);

				/*
				 * 路径
				 */
                holder.naviLayout.setVisibility(View.VISIBLE);
                holder.naviButton.setFocusable(false);
                holder.naviLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        arg0.setTag(position);
                        onNaviClickListener.onClick(arg0);
                    }
                });

                holder.bottomSepTwo.setVisibility(View.VISIBLE);

				/*
				 * 电话 与 周边检索
				 */
                String tel = item.getTel();
                // A phone number shows the call button and hides nearby search; no number does the
                // reverse. The icon, color and enabled state are reset each time since a recycled
                // row may have shown another item.
                if(tel != null && !"".equals(tel)){
                    holder.callLayout.setVisibility(View.VISIBLE);
                    holder.callButton.setFocusable(false);
                    holder.callButton.setCompoundDrawables(callIcon, null, null, null);
                    holder.callButton.setTextColor(grayColor);
                    holder.callLayout.setEnabled(true);
                    holder.nearbyLayout.setVisibility(View.GONE);        //周边检索不显示
                } else {
                    holder.callLayout.setVisibility(View.GONE);
                    holder.nearbyLayout.setVisibility(View.VISIBLE);
                    holder.nearbyButton.setFocusable(false);
                }

                // Attached whether or not the nearby layout is visible; a hidden layout receives
                // no clicks.
                holder.nearbyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        arg0.setTag(position);
                        onNearbyClickListener.onClick(arg0);
                    }
                });

                holder.callLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The number is read again at click time from the item captured for this
                        // row.
                        String tel = item.getTel();
                        String typeDes = item.getTypeDes();

                        if(tel == null || "".equals(tel)){
                            return;
                        }
                        else {
                            // 多个号码时只拨打第一个
                            if(tel.indexOf(";")>0){
                                // Only text before the first ";" is dialed when that ";" is past
                                // index 0, e.g. "123;456" dials "123"; a string starting with ";"
                                // is dialed whole.
                                PhoneUtils.dial(fragment.getContext(),tel.substring(0,tel.indexOf(";")));
                            }else{
                                PhoneUtils.dial(fragment.getContext(),tel);
                            }
                        }
                    }
                });

                holder.bottomSepFour.setVisibility(View.VISIBLE);

				/*
				 * 详情
				 */
                holder.detailLayout.setVisibility(View.VISIBLE);
                // This listener is set on the detail button itself, while the other actions listen
                // on their enclosing layouts.
                holder.detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        arg0.setTag(position);
                        onDetailClickListener.onClick(arg0);
                    }
                });
                break;
            case 2://公交站
                // Bus station rows have no address line; their distance is computed from the
                // current location instead of being read from the item.
                final BusStationItem item1=this.busStations.get(position);
                // 序号、名称
                holder.poiName.setText((position+1)+"."+item1.getBusStationName());
                // 地址
                holder.poiAddr.setVisibility(View.GONE);
                // 距离
                try {
                    // Stays 0 when the station has no coordinates, which shows "0米".
                    double realDistance = 0;
                    // If anything in this block throws, the error is logged and the distance text
                    // is cleared.
                    GeoPoint location = LocationProvider.getLocation(5);
                    LatLonPoint latLonPoint = item1.getLatLonPoint();
                    if (latLonPoint != null) {
                        // Distance in meters from the current location to the station, truncated
                        // when shown, e.g. 152.9 shows "152米".
                        realDistance = SearchDialogHelper.distanceMeters(location.getLatitude(),
                                location.getLongitude(), latLonPoint.getLatitude(),
                                latLonPoint.getLongitude());
                        LogHelper.logVerbose("@@@", "realDistance = " + realDistance);
                    }
                    holder.poiDistance.setText(String.valueOf((int)(realDistance))+"米");
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.poiDistance.setText("");
                    LogHelper.logError("@@@",e.getMessage());
                }
                // The remaining actions are wired exactly as for POI rows, forwarding the position
                // through the clicked view's tag.
                holder.sep.setVisibility(View.VISIBLE);

                /*
                 * 条目点击
                 */
                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        arg0.setTag(position);
                        onItemClickListener.onClick(arg0);
                    }
                });

                /*
                 * 地图
                 */
                holder.mapLayout.setVisibility(View.VISIBLE);
                holder.mapButton.setFocusable(false);
                holder.mapLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        arg0.setTag(position);
                        onMapClickListener.onClick(arg0);
                    }
                });

                holder.bottomSep.setVisibility(View.VISIBLE);

				/*
				 * 路径
				 */
                holder.naviLayout.setVisibility(View.VISIBLE);
                holder.naviButton.setFocusable(false);
                holder.naviLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        arg0.setTag(position);
                        onNaviClickListener.onClick(arg0);
                    }
                });

                holder.bottomSepTwo.setVisibility(View.VISIBLE);

				/*
				 * 电话 与 周边检索
				 */
                holder.nearbyLayout.setVisibility(View.VISIBLE);
                // Bus stations have no phone number here, so nearby search is always shown and the
                // call button and its separator are always hidden.
                holder.nearbyButton.setFocusable(false);
                holder.nearbyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        arg0.setTag(position);
                        onNearbyClickListener.onClick(arg0);
                    }
                });
                holder.bottomSepThree.setVisibility(View.GONE);        //电话按钮隐藏。
                holder.callLayout.setVisibility(View.GONE);
                holder.callButton.setFocusable(false);

                holder.bottomSepFour.setVisibility(View.VISIBLE);

				/*
				 * 详情
				 */
                holder.detailLayout.setVisibility(View.VISIBLE);
                holder.detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        arg0.setTag(position);
                        onDetailClickListener.onClick(arg0);
                    }
                });
            break;
        }
        return convertView;
    }
    @Override
    public int getItemViewType(int position){
        // The type depends only on which list has items: 1 for POIs, 2 for bus stations, 0 when
        // neither does.
        if(this.poiItems != null && this.poiItems.size() > 0) {
            return 1;
        }
        if(this.busStations!=null && this.busStations.size() > 0){
            return 2;
        }
        return 0;
    }

    // 默认、POI、公交站三种类型
    @Override
    public int getViewTypeCount() {
        // ListView keeps recycled views per type index, so this must exceed the largest type; 3
        // covers types 0 through 2.
        return 3;
    }
    // custom content ViewHolder
    public final class SearchResultHolder {

        /**
         * Each field is looked up once per inflated row of search_poi_item_layout and reused while
         * the row is recycled.
         */
        public TextView poiName;
        public TextView poiAddr;
        public TextView poiDistance;
        /**
         * Separators sit between the action layouts and are shown or hidden along with them in
         * getView.
         */
        public View sep;
        public View mapLayout;
        public View mapButton;
        public View bottomSep;
        public View naviLayout;
        public Button naviButton;
        public View bottomSepTwo;
        public View nearbyLayout;
        public Button nearbyButton;
        public View bottomSepThree;
        public View callLayout;
        public Button callButton;
        public View bottomSepFour;
        public View detailLayout;
        public Button detailButton;
        public LinearLayout mainLayout;

    }
}
