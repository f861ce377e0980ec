/*
 * Feeds a ListView with search results kept in four lists and shown as one flat sequence:
 * districts first, then bus lines, then bus stations, then POIs. getCount, getItem and
 * getItemViewType all rely on that order, mapping a position to a list by subtracting the sizes of
 * the lists before it. getView inflates one of two row layouts, caches its child views in a
 * ViewHolder stored as the row's tag, and fills the row according to the item's type. Row clicks
 * go to listeners supplied by the caller, with the row position put in the clicked view's tag,
 * while the call part dials the POI's phone directly.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.model.GeoPoint;
import com.ixravik.map.R;
import com.qualelin.api.services.busline.BusLineItem;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.district.DistrictItem;
import com.qualelin.api.services.poisearch.PoiItem;

import java.text.DecimalFormat;
import java.util.List;

public class PoiListAdapter extends BaseAdapter {
	/**
	 * Row type codes returned by getItemViewType. Only 0 to 3 are ever returned, which keeps them
	 * below getViewTypeCount().
	 */
	private final int typeBusLine = 0;
	private final int typePoi = 1;
	private final int typeBusStation = 2;
	private final int typeDistrict = 3;
	private final int typeSpare = 4;
	/**
	 * Supplies the context for the inflater and for dialing, and the resources loaded in the
	 * constructor.
	 */
	private NodeFragment fragment;
	private SearchResultHolder dataSource;
	/**
	 * Each list may be null or empty. Every accessor treats both as size zero through isListEmpty
	 * and sizeOf.
	 */
	private List<DistrictItem> districtItems;
	private List<PoiItem> poiItems;
	private List<BusStationItem> busStationItems;
	private List<BusLineItem> busLineItems;
	private final LayoutInflater inflater;
	private OnClickListener mapClickListener;
	private OnClickListener naviClickListener;
	private OnClickListener nearbyClickListener;
	private OnClickListener detailClickListener;
	private OnClickListener itemClickListener;
	private Resources resources;
    /**
     * Loaded once in the constructor and reused by every POI row's call button.
     */
    Drawable callIcon;
    Drawable callDisabledIcon;
    Drawable mapIcon;
    int textColor;
    int disabledColor;
	
	/**
	 * Lists are read from dataSource before anything else. A null holder leaves every list null,
	 * so getCount is 0 until data is set.
	 */
	public PoiListAdapter(NodeFragment fragment,SearchResultHolder dataSource) {
		this.fragment = fragment;
        this.dataSource = dataSource;
        this.syncItems();
		inflater = LayoutInflater.from(fragment.getContext());
		resources = fragment.getResources();
		callIcon = resources.getDrawable(R.drawable.search_result_call);
		callDisabledIcon = resources.getDrawable(R.drawable.search_result_call_disable);
		mapIcon = resources.getDrawable(R.drawable.search_result_gomap);
		// Bounds are needed because getView uses setCompoundDrawables, which draws a drawable only
		// within bounds it already has. Each icon gets its minimum size.
		callIcon.setBounds(0, 0, callIcon.getMinimumWidth(), callIcon.getMinimumHeight());
		callDisabledIcon.setBounds(0, 0, callDisabledIcon.getMinimumWidth(), callDisabledIcon.getMinimumHeight());
		mapIcon.setBounds(0, 0, mapIcon.getMinimumWidth(),mapIcon.getMinimumHeight());
		textColor = resources.getColor(R.color.gary);
		disabledColor = resources.getColor(R.color.gray_disabled);
	}

    /**
     * Starts with no data. Lists arrive later through setDataSource or the individual setters.
     */
    public PoiListAdapter(NodeFragment fragment){
        this(fragment, null);
    }

    /**
     * Copies the four list references out of the holder. A null holder changes nothing, so any
     * earlier lists stay in place.
     */
    private void syncItems(){
        if(dataSource!=null){
            setDistrictItems(dataSource.getDistricts());
            setBusLineItems(dataSource.getBusLines());
            setBusStationItems(dataSource.getBusStations());
            setPoiItems(dataSource.getPoiItems());
        }
    }

    //更新列表的数据源
    public void setDataSource(SearchResultHolder dataSource){
        // Swaps the holder and reloads the lists, but nothing here makes the ListView redraw, so
        // callers need notifyDataSetChanged afterwards. Passing null keeps the previous lists.
        this.dataSource = dataSource;
        this.syncItems();
    }
	
	/**
	 * Keeps the caller's list itself rather than a copy, so getCount and getItem read it directly.
	 */
	public void setPoiItems(List<PoiItem> poiItems) {
		this.poiItems = poiItems;
	}
	
	public void setBusStationItems(List<BusStationItem> busStationItems) {
		this.busStationItems = busStationItems;
	}
	
	public void setDistrictItems(List<DistrictItem> districtItems) {
		this.districtItems = districtItems;
	}
	
	public void setBusLineItems(List<BusLineItem> busLineItems) {
		this.busLineItems = busLineItems;
	}
	
    /**
     * Each listener must be set before its matching row part is clicked, because the handlers in
     * getView call it without a null check.
     */
    public void setMapClickListener(OnClickListener mapClickListener) {
		this.mapClickListener  = mapClickListener;
	}
    
    public void setItemClickListener(OnClickListener itemClickListener) {
    	this.itemClickListener = itemClickListener;
    }

    public void setNaviClickListener(OnClickListener naviClickListener) {
    	this.naviClickListener = naviClickListener;
	}

    public void setNearbyClickListener(OnClickListener nearbyClickListener) {
    	this.nearbyClickListener = nearbyClickListener;
	 }

    public void setDetailClickListener(OnClickListener detailClickListener) {
    	this.detailClickListener = detailClickListener;
	 }
    
	@Override
	public int getCount() {
		// The row count is the sum of the four list sizes, with null or empty lists counting as
		// zero. For example, 2 districts, 1 bus line, no stations and 5 POIs give 8.
		return (!isListEmpty(districtItems)? districtItems.size():0) + 
			   (!isListEmpty(poiItems)? poiItems.size():0) +
			   (!isListEmpty(busStationItems)? busStationItems.size():0) +
			   (!isListEmpty(busLineItems)? busLineItems.size():0);
	}
	
	public boolean isListEmpty(List<?> list){
		if(list==null || list.size()<=0)return true;
		return false;
	}
	
	public int sizeOf(List<?> list){
		if(!isListEmpty(list))return list.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Walks the lists in display order, comparing position with the running total of sizes.
		// With 2 districts, 1 bus line, 3 stations and 5 POIs, position 4 fails the district (<2)
		// and bus line (<3) tests, passes the station test (<6) and returns
		// busStationItems.get(4-2-1), the second station.
		if(!isListEmpty(districtItems) && position<districtItems.size())
			return districtItems.get(position);
		if(!isListEmpty(busLineItems) && position<(sizeOf(busLineItems)+sizeOf(districtItems)))
			return busLineItems.get(position-sizeOf(districtItems));
		if(!isListEmpty(busStationItems) && position<(sizeOf(busStationItems)+sizeOf(busLineItems)+sizeOf(districtItems)))
			return busStationItems.get(position - sizeOf(districtItems) - sizeOf(busLineItems));
		if(!isListEmpty(poiItems) && position<(sizeOf(busStationItems)+sizeOf(busLineItems)+sizeOf(districtItems)+sizeOf(poiItems)))
			return poiItems.get(position - sizeOf(districtItems) - sizeOf(busLineItems) - sizeOf(busStationItems));
		// A position beyond every list comes back as the boxed position itself, which
		// getItemViewType maps to typePoi.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the item, when the lists
		// change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The type is read before the recycle check. ListView hands back a convertView only from
		// the same view type's pool, so a reused row always has the layout this type expects.
		int itemViewType = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();
			
			if(itemViewType == typeBusLine){
				// Bus lines use their own layout. Only mainLayout and the name, address, time and
				// price views are looked up, so the holder's other fields stay null for these
				// rows.
				convertView = inflater.inflate(R.layout.search_poi_item_bus_layout, null);
				holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.main_layout1); 
				holder.nameView = (TextView) convertView.findViewById(R.id.poiName1);  
				holder.addrView = (TextView) convertView.findViewById(R.id.poiAddr1);
				holder.startTimeView = (TextView) convertView.findViewById(R.id.timeStart1);
				holder.endTimeView = (TextView) convertView.findViewById(R.id.timeEnd1);
				holder.priceView = (TextView) convertView.findViewById(R.id.price1);
			}else{
				// Districts, bus stations and POIs share this layout, which carries the map,
				// navigation, nearby, call and detail parts. Each type case below decides which of
				// these parts to show.
				convertView = inflater.inflate(R.layout.search_poi_item_layout, null);
				//主体信息部分
				holder.nameView = (TextView) convertView.findViewById(R.id.poiName);  
				holder.addrView = (TextView) convertView.findViewById(R.id.poiAddr);
				holder.disNumView = (TextView) convertView.findViewById(R.id.poiDisNum);// 右侧距离信息,或者其他信息
				holder.sepView = convertView.findViewById(R.id.sep);
				//地图快捷按钮
				holder.mapRow =  convertView.findViewById(R.id.btn_to_map_rl);
				holder.mapButton = convertView.findViewById(R.id.btn_to_map);
				holder.bottomSepOne = convertView.findViewById(R.id.bottom_sep);
				//导航快捷按钮
				holder.naviRow = convertView.findViewById(R.id.btn_to_navi_rl);
				holder.naviButton = (Button) convertView.findViewById(R.id.btn_to_navi);
				holder.bottomSepTwo = convertView.findViewById(R.id.bottom_sep_two);
				//周边搜索快捷按钮
				holder.nearbyRow = convertView.findViewById(R.id.btn_to_nearby_rl);
				holder.nearbyButton = (Button) convertView.findViewById(R.id.btn_to_nearby);
				holder.bottomSepThree = convertView.findViewById(R.id.bottom_sep_three);
				//拨打电话快捷按钮
				holder.callRow = convertView.findViewById(R.id.btn_to_call_rl);
				holder.callButton = (Button) convertView.findViewById(R.id.btn_to_call);
				holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.main_layout);
				//搜索详情快捷按钮
				holder.bottomSepFour = convertView.findViewById(R.id.bottom_sep_four);
				holder.detailRow = convertView.findViewById(R.id.btn_to_detail_rl);
				holder.detailButton = (Button) convertView.findViewById(R.id.btn_to_detail);
			}
			// The holder is kept in the row's tag. Click handlers later tag the clicked child
			// views, never convertView, so this tag stays intact.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The cast in each case below matches the type already chosen for this position.
		Object object = getItem(position);

		switch (itemViewType) {
        case typeDistrict:
			{
				// Each handler stores the row position in the clicked view's tag just before
				// forwarding. The outer listener can then read it with getTag and pass it to
				// getItem.
				holder.mainLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setTag(position);
						itemClickListener.onClick(v);
					}
				});
				DistrictItem item = (DistrictItem) object;
				// The suffix marks the row as an administrative district, and the address line
				// shows its city.
				holder.nameView.setText(item.getName()+"(行政区划)");
				holder.addrView.setText(item.getCity());
				//右侧信息区
				holder.disNumView.setVisibility(View.GONE);
				// A district row hides the distance, the separator and the map, call, navigation
				// and nearby parts, leaving only the name and city.
				holder.mapRow.setVisibility(View.GONE);
				holder.callRow.setVisibility(View.GONE);
				holder.naviRow.setVisibility(View.GONE);
				holder.nearbyRow.setVisibility(View.GONE);
				//信息区分隔符
				holder.sepView.setVisibility(View.GONE);
				//设置焦点，不让按钮获取焦点，以便ListView响应点击事件
				holder.mapButton.setFocusable(false);
				holder.callButton.setFocusable(false);
			}
			break;
        case typeBusStation:
			{
				holder.mainLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setTag(position);
						itemClickListener.onClick(v);
					}
				});
				BusStationItem item = (BusStationItem) object;
				StringBuilder builder = new StringBuilder();
				// Stations are numbered from 1 once districts and bus lines are taken out. With 2
				// districts and 1 bus line, position 3 gets 3+1-2-1 = 1. The integer sum is worked
				// out before "." is appended, because + is evaluated left to right.
				builder.append(position+1-sizeOf(districtItems)-sizeOf(busLineItems)+".").append(item.getBusStationName());
				// Type "0" gets a bus-stop suffix and "1" a subway-station suffix. Any other value
				// leaves the name bare.
				if(item.getBusStationType().equals("0")){
					builder.append("(公交站)");
				}else if(item.getBusStationType().equals("1")){
					builder.append("(地铁站)");
				}
				holder.nameView.setText(builder.toString());
				// Station rows have no address line. The distance on the right comes from the
				// current location.
				holder.addrView.setVisibility(View.GONE);
				//右侧信息区
				holder.disNumView.setText(distanceText(item));
				//信息区分隔符
				holder.sepView.setVisibility(View.VISIBLE);
				//查询地图区
				holder.mapRow.setVisibility(View.VISIBLE);
				//设置焦点，不让按钮获取焦点，以便ListView响应点击事件
				holder.mapButton.setFocusable(false);
				holder.mapRow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.setTag(position);
						mapClickListener.onClick(v);
					}
				});
				//底部分隔符1
				holder.bottomSepOne.setVisibility(View.VISIBLE);
				// 导航区
				holder.naviRow.setVisibility(ViewGroup.VISIBLE);
        		// 设置焦点，不让按钮获取焦点，以便ListView响应点击事件
    			holder.naviButton.setFocusable(false);
        		holder.naviRow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.setTag(position);
						naviClickListener.onClick(v);
					}
				});
                // 底部分隔符2
                holder.bottomSepTwo.setVisibility(View.VISIBLE);
                // 周边搜索按钮区
				holder.nearbyRow.setVisibility(ViewGroup.VISIBLE);
    			// 设置焦点，不让按钮获取焦点，以便ListView响应点击事件
    			holder.nearbyButton.setFocusable(false);
        		holder.nearbyRow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.setTag(position);
						nearbyClickListener.onClick(v);
					}
				});
                // 底部分隔符3
                holder.bottomSepThree.setVisibility(View.VISIBLE);
                // 拨打电话按钮区
				holder.callRow.setVisibility(ViewGroup.GONE);
    			// 设置焦点，不让按钮获取焦点，以便ListView响应点击事件
    			holder.callButton.setFocusable(false);
				// 搜索详情按钮区
				holder.bottomSepFour.setVisibility(View.VISIBLE);
				holder.detailRow.setVisibility(ViewGroup.VISIBLE);
        		// Stations show the map, navigation, nearby and detail parts, and the call part
        		// stays hidden. The detail listener is set on the button itself, while the other
        		// parts listen on their whole row view.
        		holder.detailButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.setTag(position);
						detailClickListener.onClick(v);
					}
				});
			}
			break;
        case typeBusLine:
        	{
				holder.mainLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setTag(position);
						itemClickListener.onClick(v);
					}
				});
				BusLineItem item = (BusLineItem) object;
				// Type "1" is labelled as a bus line and "2" as a subway line. Other types show
				// the name alone.
				if(item.getBusLineType().equals("1")){
					holder.nameView.setText(new StringBuilder().append(item.getBusLineName()).append("(公交线)").toString());
				}else if(item.getBusLineType().equals("2")){
					holder.nameView.setText(new StringBuilder().append(item.getBusLineName()).append("(地铁线)").toString());
				}else{
					holder.nameView.setText(item.getBusLineName());
				}
				// The address line shows the originating station, an arrow, then the terminal
				// station.
				holder.addrView.setText(new StringBuilder().append(item.getOriginatingStation()).append(" → ").append(item.getTerminalStation()).toString());
				holder.startTimeView.setText(item.getFirstBusTime());
				holder.endTimeView.setText(item.getLastBusTime());
				float f1 = item.getBasicPrice();
				float f2 = item.getTotalPrice();
				// Both prices are divided by 100 before display. Basic 200 and total 350 show as
				// 2.0-3.5, since float-to-string conversion keeps at least one decimal place.
				f1 = f1/100;
				f2 = f2/100;
				holder.priceView.setText("票价:"+f1+"-"+f2+"元");
        	}
        	break;
        case typePoi:
			{
				//onclick时间响应代码 封装到外面作为接口提供给外部获取其数据源
				// 主体内监听
				holder.mainLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setTag(position);
						itemClickListener.onClick(v);
					}
				});
				// The item is final so the call handler below can read it at click time. POI
				// numbering subtracts districts and bus lines but not stations, so numbers carry
				// on after the stations: with 3 stations, the first POI is 4.
				final PoiItem item = (PoiItem) object;
				//主体信息区
				holder.nameView.setText(new StringBuilder().append(position+1-sizeOf(districtItems)-sizeOf(busLineItems)).
												append(".").append(item.getTitle()).toString());
				// The snippet fills the address line only when it is non-empty. The line is made
				// visible again explicitly because a recycled POI row may have hidden it.
				if (!TextUtils.isEmpty(item.getSnippet())) {
					holder.addrView.setText(item.getSnippet());
					holder.addrView.setVisibility(View.VISIBLE);
				} else {
					holder.addrView.setVisibility(View.GONE);
	        	}
				//右侧信息区
				holder.disNumView.setText(distanceText(item));
				//信息区分隔符
				holder.sepView.setVisibility(View.VISIBLE);
				//查询地图区
				holder.mapRow.setVisibility(View.VISIBLE);
				//设置焦点，不让按钮获取焦点，以便ListView响应点击事件
				holder.mapButton.setFocusable(false);
				holder.mapRow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.setTag(position);
						mapClickListener.onClick(v);
					}
				});
				//底部清单分隔符1
				holder.bottomSepOne.setVisibility(View.VISIBLE);
				//导航信息区
				holder.naviRow.setVisibility(ViewGroup.VISIBLE);
    			// 设置焦点，不让按钮获取焦点，以便ListView响应点击事件
    			holder.naviButton.setFocusable(false);
        		holder.naviRow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.setTag(position);
						naviClickListener.onClick(v);
					}
				});
                //底部清单分隔符2
                holder.bottomSepTwo.setVisibility(View.VISIBLE);
                //周边搜索信息区
            	String tel = item.getTel();
            	// Call and nearby take turns: with no phone the nearby part shows, and with a
            	// phone the call part shows instead. Null and "" both count as no phone.
            	if(tel == null || "".equals(tel)){
            		// 拨打电话区
    				holder.callRow.setVisibility(ViewGroup.GONE);
        			holder.nearbyRow.setVisibility(ViewGroup.VISIBLE);
        			// 设置焦点，不让按钮获取焦点，以便ListView响应点击事件
        			holder.nearbyButton.setFocusable(false);
            	}else{
    				holder.callRow.setVisibility(ViewGroup.VISIBLE);
        			// 设置焦点，不让按钮获取焦点，以便ListView响应点击事件
        			holder.callButton.setFocusable(false);
            		// The enabled icon, colour and state are reapplied on every bind that has a
            		// phone, so a recycled row always gets the enabled look.
            		holder.callButton.setCompoundDrawables(callIcon, null, null, null);
            		holder.callButton.setTextColor(textColor);
                    holder.callRow.setEnabled(true);
                    holder.nearbyRow.setVisibility(ViewGroup.GONE);
            	}
        		// The nearby listener is attached even when that part is hidden, so it is ready if
        		// a later bind shows it.
        		holder.nearbyRow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.setTag(position);
						nearbyClickListener.onClick(v);
					}
				});
                // 底部清单分隔符3
                holder.bottomSepThree.setVisibility(View.GONE);
                // 设置拨打电话按钮ClickListener
        		holder.callRow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
        	            // The number is read again at click time. When it holds ';' or '|', only
        	            // the part before the first separator is dialled, so "A;B" dials "A". ';'
        	            // is checked before '|', and a separator at index 0 fails the >0 test, so
        	            // the whole string is dialled.
        	            String phone = item.getTel();
        	            item.getTypeDes();
        	            if (phone != null && !"".equals(phone)) {
        	                // 电话中含分号或竖线时只拨打第一个号码
                		if(phone.indexOf(";")>0){
                			PhoneUtils.dial(fragment.getContext(), phone.substring(0, phone.indexOf(";")));
                		}else if(phone.indexOf("|") > 0){
                			PhoneUtils.dial(fragment.getContext(), phone.substring(0, phone.indexOf("|")));
                		}else{
        	                PhoneUtils.dial(fragment.getContext(), phone);
                		}
        	            }
					}
				});
                // 底部分隔符4
                holder.bottomSepFour.setVisibility(View.VISIBLE);
				// 搜索详情区
				holder.detailRow.setVisibility(ViewGroup.VISIBLE);
        		holder.detailButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.setTag(position);
						detailClickListener.onClick(v);
					}
				});
			}
			break;
		default:
			break;
		}
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The type comes from the runtime class of getItem's result, so the list order in getItem
		// decides it. Anything unmatched, including the boxed position past the end, falls back to
		// typePoi.
		Object object = getItem(position);
		if(object instanceof DistrictItem){
			return typeDistrict;
		}
		if(object instanceof BusLineItem){
			return typeBusLine;
		}
		if(object instanceof BusStationItem){
			return typeBusStation;
		}
		if(object instanceof PoiItem){
			return typePoi;
		}
		return typePoi;
	}
	
	@Override
	public int getViewTypeCount() {
		// Four view types, matching codes 0 to 3. ListView keeps a separate recycle pool for each
		// one.
		return 4;
	}
	
	/**
	 * 这是自定义ListView所使用的ViewHolder
	 */
	public final class ViewHolder {
		//Poi信息主体区
		public TextView  nameView;
        public TextView  addrView;
        public TextView  disNumView;// 右侧距离信息,也可以显示其他信息
        /**
         * Price and the two time views are filled only for bus-line rows and stay null in rows of
         * the shared layout.
         */
        public TextView  priceView;
        public TextView  startTimeView;
        public TextView  endTimeView;
        public View sepView;
        // 查询地图区
        public View mapRow;
        public View mapButton;
        public View bottomSepOne;
        // 导航区
        public View naviRow;
        /**
         * The buttons inside each part only have their focus turned off. Clicks are taken by the
         * surrounding row views, except for the detail button.
         */
        public Button naviButton;
        public View bottomSepTwo;
        // 周边区返回
        public View nearbyRow;
        public Button nearbyButton;
        public View bottomSepThree;
        // 拨打电话区
        public View callRow;
        public Button callButton;
        public LinearLayout mainLayout;
        //搜索详情区
        public View bottomSepFour;
        public View detailRow;
        public Button detailButton;
        
	}
	
    // 计算与当前位置的距离文本
    private String distanceText(Object object){
        // Returns "" for any object that is neither a PoiItem nor a BusStationItem.
        String dis= "";
        if(object instanceof PoiItem){
            PoiItem item = (PoiItem) object;
            // A positive distance supplied with the POI is used as is. Above 1000 it is shown in
            // kilometres with one decimal, so 2340 becomes 2.3. Exactly 1000 and below stay in
            // metres.
            if(item.getDistance()>0){
            	dis = item.getDistance()>1000?new DecimalFormat("0.0").format(item.getDistance()/1000.0)+"公里":item.getDistance()+"米";
            }else{
                GeoPoint gp = null;
                double realDistance = 0;
            	try{
            		// When the POI has no distance, it is measured from the location given by
            		// AppContextHolder to the POI's coordinates.
            		gp = AppContextHolder.getLocation(5);
            		LatLonPoint latLon = item.getLatLonPoint();
            		if(latLon != null && gp != null){
            			realDistance = SearchDialogHelper.distanceMeters(gp.getLatitude(), gp.getLongitude(), latLon.getLatitude(), latLon.getLongitude());
            			LogHelper.logVerbose("@@@", "realDistance = "+realDistance);
            		}
            	}catch(Exception e){
            		e.printStackTrace();
            		LogHelper.logError("@@@", e.getMessage());
            	}finally{
                    // The finally block formats whatever realDistance holds. A missing location,
                    // missing coordinates or a thrown exception all leave it at 0, giving "0米".
                    // Metres are truncated, so 530.9 shows as 530.
                    if(realDistance > 1000){
                    	dis = new DecimalFormat("0.0").format(realDistance/1000.0)+"公里";
                    }else{
                    	dis = (int)realDistance+"米";
                    }
            	}
            }
        }else if(object instanceof BusStationItem){
            // Bus stations are always measured from the current location, with the same fallback
            // to 0 and the same formatting as POIs.
            BusStationItem item = (BusStationItem) object;
            GeoPoint gp = null;
            double realDistance = 0;
        	try{
        		gp = AppContextHolder.getLocation(5);
        		LatLonPoint latLon = item.getLatLonPoint();
        		if(latLon != null && gp != null){
        			realDistance = SearchDialogHelper.distanceMeters(gp.getLatitude(), gp.getLongitude(), latLon.getLatitude(), latLon.getLongitude());
        			LogHelper.logVerbose("@@@", "realDistance = "+realDistance);
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        		LogHelper.logError("@@@", e.getMessage());
        	}finally{
                if(realDistance > 1000){
                	dis = new DecimalFormat("0.0").format(realDistance/1000.0)+"公里";
                }else{
                	dis = (int)realDistance+"米";
                }
        	}
        }
        return dis;
    }
}
