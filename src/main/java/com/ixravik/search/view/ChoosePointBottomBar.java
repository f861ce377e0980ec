/*
 * Shows a bottom bar for a picked map point. reverseGeocode resets the bar to a waiting text, then
 * asks the geocoder asynchronously for the point's address. The geocoder reports back through
 * onRegeocodeSearched, which passes either the result or an unknown-location text to the handler.
 * The handler writes the name text and, on success, stores the address that the submit button
 * later passes to OnPointSubmitListener.
 */
package com.ixravik.search.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.model.GeoPoint;
import com.ixravik.map.R;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.geocoder.GeocodeResult;
import com.qualelin.api.services.geocoder.GeocodeSearch;
import com.qualelin.api.services.geocoder.RegeocodeQuery;
import com.qualelin.api.services.geocoder.RegeocodeResult;

@SuppressLint("HandlerLeak")
public class ChoosePointBottomBar extends RelativeLayout implements GeocodeSearch.OnGeocodeSearchListener{
	private OnPointSubmitListener listener;
	private LayoutInflater inflater;
	private View rootView;
	private TextView nameView,addressView;
	private Button submitButton;
	private Context context;
	private String address;
	/**
	 * Shown in place of a name when the reverse geocode returns a non-zero code.
	 */
	private String unknowLocation="未知地点";
	
	public interface OnPointSubmitListener{
		public void onClick(View view,String address);
	}
	public ChoosePointBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public ChoosePointBottomBar(Context context,OnPointSubmitListener listener) {
		super(context);
		this.listener=listener;
		init(context);
	}
	public ChoosePointBottomBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public void setListener(OnPointSubmitListener listener){
		this.listener=listener;
	}
	private void init(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
		this.setTag("ChoosePointView");
		initViews();
	}
	private void initViews(){
		// Passing this as the parent attaches the inflated layout to the bar, so rootView is the
		// bar itself.
		rootView = inflater.inflate(R.layout.route_choose_point_detail, this);
		nameView = (TextView) rootView.findViewById(R.id.text_name);
		addressView = (TextView) rootView.findViewById(R.id.text_address);
		submitButton=(Button) rootView.findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener must be set by the constructor or setListener first, and address is
				// null until a geocode succeeds.
				listener.onClick(v,address);
			}
		});
	}
	//对坐标点做逆地理编码，结果在onRegeocodeSearched中返回
	public void reverseGeocode(GeoPoint point){
		reset();
		GeocodeSearch geocoderSearch=new GeocodeSearch(context);
		geocoderSearch.setOnGeocodeSearchListener(this);
		LatLonPoint latLonPoint=new LatLonPoint(point.getLatitude(), point.getLongitude());
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint);
		query.setShowPoi(false);
		geocoderSearch.getFromLocationAsyn(query);
		
	}
	private void reset(){
		
		nameView.setText(R.string.ic_loc_wait_position);
		addressView.setVisibility(View.GONE);
		// Clearing address means a submit while a lookup is pending passes null.
		address=null;
		
	}
	
	/**
	 * Bound to the looper of the thread that builds this view, so the text updates run on that
	 * thread.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1005:
				// Takes the first entry's formatted address, the same entry onRegeocodeSearched
				// checked exists.
				String addressEnd=((RegeocodeResult)msg.obj).getRegeocodeAddressList().get(0).getFormatAddress();
				nameView.setText(addressEnd);
				address=addressEnd;
				break;
			case 1006:
				nameView.setText((CharSequence)msg.obj);
				break;

			default:
				break;
			}
		}
		
	};
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
		
	}
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 0 counts as success; with code 0 but an empty or null list nothing is sent,
		// and the waiting text stays.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddressList() != null
					&& result.getRegeocodeAddressList().size() > 0) {
				
				String address=result.getRegeocodeAddressList().get(0).getFormatAddress()+"附近";
				Message msg=handler.obtainMessage(1005);
				address.length();
				msg.obj=result;
				handler.sendMessage(msg);
			}
		} else {
			// Failure sets only the name text, so address stays null from reset.
			String msg=unknowLocation;
			Message message=handler.obtainMessage(1006);
			message.obj=msg;
			handler.sendMessage(message);
		}
		
	}

	
}
