/*
 * Bubble shown on the map for one point of interest. It shows the name, the address, up to three
 * icons and action buttons. setPoi refreshes the icons, the phone button and the route and
 * navigation buttons from a POI. The around, route, navigation and phone buttons route their
 * clicks through onClick to a PoiActionHelper that shares this view's POI. The GPS, geocode and
 * mark flags are kept in this view, passed on to the helper, and sent with the POI in an intent
 * when the body or toggle opens the detail page. reset clears the view so it can be reused.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.model.GeoPoint;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapInteractiveFragment;
import com.ixravik.map.model.IPoiSearchResult;
import com.ixravik.map.model.POI;
import com.qualelin.api.maps.model.LatLng;

/**
 * 兴趣点的单点气泡
 * 
 */
public class PoiDetailView extends RelativeLayout implements OnClickListener {

	private POI poi;
	/**
	 * These three flags are each forwarded to the helper by their setters and sent as extras by
	 * openPoiDetail.
	 */
	private boolean gpsPoint;
	private boolean geoCode;
	private boolean markPoi;
	private boolean fromChannel;
	private boolean cantMove;
	private boolean hidden;
	private boolean back;
	private String channelDetailUrl;
	private String channelDetailTitle;

	View poiDetailView;
	View detailToggleView;
	private View contentView;

	/**
	 * Three icon slots. setPoi hides all three and then may show slot 0 for a group POI.
	 */
	private final ImageView[] poiImages = new ImageView[3];
	private RatingBar ratingBar;
	private TextView avgPriceView, nameView, addressView, telView;
	private View aroundButton, routeButton, naviButton, telButton;
	TextView routeTextView;

	OnClickListener clickListener;

	private String address;
	private String mainTitle;
	private NodeFragment fragment;
	private LayoutInflater inflater;
	private PoiActionHelper poiController;
	Drawable telDrawable;

	private IPoiSearchResult searchResult = null;// 传给详情页的列表对象 
	
	public PoiDetailView(NodeFragment frg) {
		super(frg.getContext());
		fragment = frg;
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		poiController = new PoiActionHelper(fragment);
		// The helper receives this view as its callback, so it must exist before initViews wires
		// up the buttons.
		poiController.setCallback(this);
		initViews();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		// Inflating with a null root drops the XML root's layout params, so explicit params are
		// supplied when the view is added below.
		contentView = inflater.inflate(R.layout.map_poi_detail, null);

		routeTextView = (TextView) contentView.findViewById(R.id.tv_luxian);

		poiImages[0] = (ImageView) contentView.findViewById(R.id.poi_iv_1);
		poiImages[1] = (ImageView) contentView.findViewById(R.id.poi_iv_2);
		poiImages[2] = (ImageView) contentView.findViewById(R.id.poi_iv_3);
		ratingBar = (RatingBar) contentView.findViewById(R.id.rating_bar);
		avgPriceView = (TextView) contentView.findViewById(R.id.avgprice);
		nameView = (TextView) contentView.findViewById(R.id.text_name);
		addressView = (TextView) contentView.findViewById(R.id.text_addr);
		aroundButton = contentView.findViewById(R.id.search_around);
		routeButton = contentView.findViewById(R.id.search_route);
		naviButton = contentView.findViewById(R.id.search_navi);
		telButton = contentView.findViewById(R.id.search_tel);
		telView = (TextView) telButton.findViewById(R.id.tv_tel);
		aroundButton.setOnClickListener(this);
		routeButton.setOnClickListener(this);
		naviButton.setOnClickListener(this);
		telButton.setOnClickListener(this);

		poiDetailView = contentView.findViewById(R.id.poi_detail);
		detailToggleView = contentView.findViewById(R.id.detail_btn_toggle);

		telDrawable = MapApplication.getContext().getResources().getDrawable(R.drawable.tips_tel);
		// setCompoundDrawables uses the drawable's current bounds, so the bounds must be set here
		// or the phone icon would draw with empty bounds.
		telDrawable.setBounds(0, 0, telDrawable.getMinimumWidth(), telDrawable.getMinimumHeight());
		bindClickListeners();
		RelativeLayout.LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.poi_detail_view_height));
		addView(contentView, params);
	}

	/**
	 * Both the detail body and the toggle open the same detail page.
	 */
	public void bindClickListeners() {
		clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				openPoiDetail(v);
			}
		};
		poiDetailView.setOnClickListener(clickListener);
		detailToggleView.setOnClickListener(clickListener);
	}

	public void openPoiDetail(View v) {
		// setPackage limits this implicit intent to the app's own package.
		Intent intent = new Intent("com.search.Poidetail");
		intent.setPackage(AppManager.getContext().getPackageName());
		// After reset this poi is null, so the detail page then receives a null POI.
		intent.putExtra("poi", poi);

		intent.putExtra("isGeoCode", getGeoCode());
		intent.putExtra("isGPSPoint", getGpsPoint());
		intent.putExtra("isMarkPoint", getMarkPoi());
		intent.putExtra("isBack", back);
		
		intent.putExtra("poi_search_result", searchResult);

		AppManager.startActivity(intent);
	}

	/**
	 * Stores the POI without refreshing any views, unlike setPoi.
	 */
	public void setPoiData(POI poi) {
		this.poi = poi;
	}

	/**
	 * The POI is stored as the result of poi.as(POI.class), and the helper receives that same
	 * object.
	 */
	public void setPoi(POI poi) {
		this.poi = poi.as(POI.class);
		// Hides every icon first so icons from a previously shown POI do not linger.
		for (final ImageView curImg : poiImages) {
			curImg.setVisibility(View.GONE);
		}

		boolean isGroupPoi = false;
		int iconCount = 0;

		poiController.setPoi(this.poi);

		// Only the string "1" under "group_flag" counts. A missing extras map, a missing key or
		// any other value leaves the icons hidden.
		if (this.poi.getPoiExtra() != null
				&& this.poi.getPoiExtra().containsKey("group_flag")
				&& "1".equals((String) this.poi.getPoiExtra().get("group_flag"))) {
			isGroupPoi = true;
			iconCount++;
			poiImages[0].setImageResource(R.drawable.poi_group);
			poiImages[0].setVisibility(View.VISIBLE);
		}

		if (isGroupPoi) {
			limitTitleWidth(iconCount, contentView, poiImages[0], nameView);
		}
		// 电话按钮的显示
		updateTel(this.poi);

		// Failures are logged so the station text below is still hidden.
		try {
			updateRouteButton();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		TextView stationTxt = (TextView) contentView.findViewById(R.id.stationTxt);
		stationTxt.setVisibility(View.GONE);
	}

	/**
	 * Max width is the screen width minus the icons minus twice the toggle's natural width, so
	 * 1080 - 1*48 - 2*100 = 832.
	 */
	private void limitTitleWidth(int iconCount, View datailView, ImageView poiImage, TextView nameView) {
		if (datailView != null && poiImage != null && nameView != null) {
			detailToggleView.measure(0, 0);
			// 计算所有图标的宽度
			int icons_width = iconCount * poiImage.getDrawable().getIntrinsicWidth();
			nameView.setMaxWidth(getContext().getResources().getDisplayMetrics().widthPixels - icons_width
					- detailToggleView.getMeasuredWidth() * 2);
		}
	}

	public POI getPoi() {
		return poi;
	}

	public void setMainTitle(String newTitle) {
		nameView.setText(newTitle + "");
		mainTitle = newTitle;

		// The rename applies only while the POI still has the generic map-point name and the new
		// title is not the "getting address" placeholder. The placeholder title therefore never
		// replaces the name, but the first resolved title does.
		if (!getResources().getString(R.string.is_getting_address_des).equals(newTitle) && poi != null
				&& poi.getName().equals(getResources().getString(R.string.map_point))) {
			// newPoi is the same object as poi, so setName changes the current POI before the
			// clone is taken and handed to the helper.
			POI newPoi = poi;
			newPoi.setName(newTitle);
			poi = newPoi.clone();
			poiController.setPoi(poi);
		}
	}

	private void updateRouteButton() {
		// The navigation button is hidden for a GPS point and shown otherwise.
		if (gpsPoint) {
			naviButton.setVisibility(View.GONE);
		} else {
			naviButton.setVisibility(View.VISIBLE);
		}

		// onClick compares the route button's text with this string before starting a route, so
		// this label keeps routing enabled.
		routeTextView.setText(R.string.route);
		routeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tips_route, 0, 0, 0);
	}

	public void setAddress(String address) {
		this.address = address;
		// A null address clears the text. An empty address clears it only while isSaveEnabled() is
		// true, and otherwise falls through and is shown as empty.
		if (address == null || ("".equals(address) && isSaveEnabled())) {
			addressView.setText("");
		} else {
			if (ratingBar.getVisibility() == View.GONE && avgPriceView.getVisibility() == View.GONE) {
			}
			addressView.setVisibility(View.VISIBLE);
			addressView.setText(address + "");
		}
	}

	@Override
	public void onClick(View view) {

		if (view == aroundButton) {
			// 在该点周边查找
			poiController.searchCategory(poi);

		} else if (view == routeButton) {
			// 到这去
			if (routeTextView.getText().toString().equals(getResources().getString(R.string.route))) {
				poiController.startRoute(poi);
			}
		} else if (view == naviButton) {
			// 点导航
			POI start = PoiFactory.createPoi();
			GeoPoint startPoint;
			// When getCachedLocation(5) returns null, the start point falls back to the map
			// center. That center is itself null unless the fragment is a MapInteractiveFragment.
			if (AppManager.getCachedLocation(5) == null) {
				startPoint = getMapCenter2();
			} else {
				startPoint = AppManager.getLatestPosition();
				start.setName(getResources().getString(R.string.my_location));
			}
			start.setPoint(startPoint);
			// The saved car method is read, turned into a drive strategy and saved back unchanged.
			String defaultValue = RouteHelper.loadCarMethod();
			int defPreference = CategoryHelper.toDriveStrategy(defaultValue);
			RouteHelper.saveCarMethod(defaultValue);
			// The launcher runs only while the fragment is attached to an activity, but startNavi
			// runs in either case.
			if (fragment.getActivity() != null) {
				CarNaviLauncher.launch(fragment.getActivity(), start, null, poi, null, -1,
						defPreference, 1, false);
			}
			CarNaviLauncher.startNavi(poi);
		} else if (view == telButton) {
			// 有多个电话时拨打第一个
			callPhone();
		}
	}

	private void callPhone() {
		telButton.getTag().toString();
		// Dials only when the tag equals the phone label that updateTel sets.
		if (telButton.getTag() != null
				&& getResources().getString(R.string.button_text_phone).equals(
						telButton.getTag().toString())) {
			String phones = poi.getPhone();
			if (phones != null && !"".equals(phones)) {
				// Only the part before the first ";" or "|" is dialled, so "123;456" dials "123".
				// The check uses > 0, so a separator at position 0 leaves the whole string.
				if (phones.indexOf(";") > 0) {
					PhoneUtils.dial(fragment.getContext(),
							phones.substring(0, phones.indexOf(";")));
				} else if (phones.indexOf("|") > 0) {
					PhoneUtils.dial(fragment.getContext(),
							phones.substring(0, phones.indexOf("|")));
				} else {
					PhoneUtils.dial(fragment.getContext(), phones);
				}
			}
		}
	}

	public boolean getGpsPoint() {
		return gpsPoint;
	}

	public void setGPSPoint(boolean gpsPoint) {
		this.gpsPoint = gpsPoint;
		poiController.setStartPoint(gpsPoint);
	}

	public boolean getGeoCode() {
		return geoCode;
	}

	public void setGeoCode(boolean geoCode) {
		this.geoCode = geoCode;
		poiController.setEndPoint(geoCode);
	}

	public boolean getMarkPoi() {
		return markPoi;
	}

	public void setMarkPoi(boolean markPoi) {
		this.markPoi = markPoi;
		poiController.setPassPoint(markPoi);
	}

	public void setFromChannel(boolean fromChannel) {
		this.fromChannel = fromChannel;
	}

	public void setCantMove(boolean cantMove) {
		this.cantMove = cantMove;
	}

	public void setChannelDetailUrl(String detailUrl) {
		this.channelDetailUrl = detailUrl;
	}

	public void setChannelDetailTitle(String detailTitle) {
		this.channelDetailTitle = detailTitle;
	}

	/**
	 * Shows the phone button, with its label, tag and icon, only when the POI has a non-empty
	 * phone number, and hides it otherwise.
	 */
	public void updateTel(POI itemData) {
		if (itemData != null && !TextUtils.isEmpty(itemData.getPhone())) {
			final String tel = getResources().getString(R.string.button_text_phone);
			telView.setText(tel);
			telButton.setTag(tel);
			telView.setCompoundDrawables(telDrawable, null, null, null);
			telButton.setVisibility(VISIBLE);
		} else {
			telButton.setVisibility(GONE);
		}
	}

	public void setBack(boolean back) {
		this.back = back;
	}
	
	/**
	 * @return 返回地图中心点
	 */
	private GeoPoint getMapCenter2() {
		GeoPoint mapCenter = null;
		if (MapInteractiveFragment.class.isInstance(fragment)) {
			LatLng latLng = ((MapInteractiveFragment) fragment).getMapHolder().getMapCenter();
			// GeoPoint is built with longitude first and latitude second.
			mapCenter = new GeoPoint(latLng.longitude, latLng.latitude);
		}
		return mapCenter;
	}

	/**
	 * 重置所有数据
	 */
	public void reset() {
		// Clears the flags, texts and POI and restores the placeholder name and address. back and
		// searchResult keep their values.
		gpsPoint = false;
		geoCode = false;
		markPoi = false;
		fromChannel = false;
		cantMove = false;
		hidden = false;
		channelDetailUrl = null;
		channelDetailTitle = null;
		mainTitle = null;
		poi = null;
		for (ImageView imageView : poiImages) {
			if (imageView != null)
				imageView.setVisibility(View.GONE);
		}
		if (ratingBar != null) {
			ratingBar.setVisibility(View.GONE);
		}
		if (avgPriceView != null) {
			avgPriceView.setVisibility(View.GONE);
		}
		nameView.setText(R.string.poidetail_name);
		addressView.setText(R.string.poidetail_address);
		aroundButton.setVisibility(View.VISIBLE);
		naviButton.setVisibility(View.VISIBLE);
		routeButton.setVisibility(View.VISIBLE);
		routeButton.setVisibility(VISIBLE);
	}
	
	public void setSearchResultData(IPoiSearchResult data){
		searchResult = data ;
	}

}
