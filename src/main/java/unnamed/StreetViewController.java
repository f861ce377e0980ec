/*
 * Runs a street-view overlay on a map fragment: a centre icon with its shadow, a popup text, and
 * station lookups at the map centre. Whether street view is on comes from one of two places,
 * chosen by enabled: a shared preference when enabled, or the in-memory streetViewUnsaved flag
 * when disabled. initView must run before the other view methods, because they use the views and
 * streetView without null checks. Camera changes and toggles call queryStreetView. Its results
 * come back through getStationInfo and error, which update the popup on the UI thread. Tapping the
 * popup opens StreetViewFragment, and release finishes the StreetView.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapInteractiveFragment;
import com.ixravik.map.fragment.StreetViewFragment;
import com.ixravik.map.util.MapSharePreference;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.streetview.listener.StationInfoListener;
import com.qualelin.streetview.moudle.StationInfo;
import com.qualelin.streetview.truevision.StreetView;

import java.util.List;

public class StreetViewController implements StationInfoListener
{
	private MapInteractiveFragment mapFragment;
	private StreetView streetView;
	private boolean enabled;
	public boolean getEnabled(){return enabled;}
	public void setEnabled(boolean enableStreetView) {this.enabled = enableStreetView;}
	/**
	 * On/off state used only while disabled; it is kept in memory and never written to
	 * preferences.
	 */
	private boolean streetViewUnsaved = false;
	public boolean getStreetViewUnsaved(){return this.streetViewUnsaved;}
	private void setStreetViewUnsaved(boolean value){this.streetViewUnsaved=value;}
	
	private ImageView centerImage, shadowImage;//街景图标及其阴影
	private TextView popText;//加载中、查看全景、当前位置无数据
	/**
	 * Starts enabled, so the saved preference governs until setEnabled(false) is called.
	 */
	public StreetViewController(MapInteractiveFragment mapFragment)
	{
		this.enabled=true;
		this.mapFragment = mapFragment;
	}
	
	public void initView(View view, Bundle savedInstanceState)
	{
		//街景图标
		centerImage = (ImageView) view.findViewById(R.id.iv_center);
		shadowImage = (ImageView) view.findViewById(R.id.iv_shadow);
		centerImage.setImageResource(R.drawable.bubble_streetview);
		
		popText = (TextView) view.findViewById(R.id.txt_pop);//弹窗提示框
		popText.setVisibility(View.GONE);
		popText.setOnClickListener(popClickListener);
		
		// When disabled, the map layer is switched off without saving, but the icon's visibility
		// is not touched and stays as the layout defines it.
		if (getEnabled())
			this.setStreetViewIconVisible(isStreetViewSaved());
		else
			mapFragment.getMapHolder().setStreetViewStateWithNoSave(false);
		
		// Created after the views are bound; registering this object as listener routes query
		// results to getStationInfo and error.
		streetView = new StreetView(mapFragment.getActivity());
		streetView.setStationInfoListener(this);
	}
	
	/**
	 * Has no effect while enabled; when disabled it clears the in-memory flag, turns the layer off
	 * unsaved and hides the icon.
	 */
	public void resetStreetView() {
		if (!this.getEnabled()) {
			this.setStreetViewUnsaved(false);
			this.mapFragment.getMapHolder().setStreetViewStateWithNoSave(false);
			this.setStreetViewIconVisible(this.getStreetViewUnsaved());
		}
	}
	
	public void onBundleReceived(NodeFragmentBundle nodeFragmentBundle)
	{
	}
	
	public void onResume()
	{
	}
	
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
	}
	
	public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	}
    
    /**
     * Sets streetView to null, so a second call does nothing, and initView must run again before
     * any further query.
     */
    public void release()
    {
    	if (streetView != null)
        {
        	streetView.finish();
        	streetView = null;
        }
    }
	
    /**
     * Zoom is read from the controller's current camera, not from the cameraPosition argument, and
     * is truncated: 9.9 becomes 9 and hides everything. At 12.5 it becomes 12, and with street
     * view on the layer and icon are shown and a query follows.
     */
    public void onCameraChange(CameraPosition cameraPosition)
    {
    	//更改地图中心街景气泡的显隐
    	final int zoom = (int) this.mapFragment.getMapController().getCameraPosition().zoom;
    	
    	AppContextHolder.getCurrentFragment().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (zoom >= 10) 
				{
					// The street layer is shown at zoom 10 and above even when street view is off;
					// only the icon depends on the on/off state.
					mapFragment.getMapHolder().setStreetVisible(true);
					if (isStreetViewOn())
						setStreetViewIconVisible(true);
				} else  
				{
					mapFragment.getMapHolder().setStreetVisible(false);
					setStreetViewIconVisible(false);
				}
			}
		});
    	
    	// Posted after the visibility update, so the icon state is settled before the loading text
    	// appears.
    	if (isStreetViewOn() && zoom>=10)
        	AppContextHolder.getCurrentFragment().getActivity().runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				queryStreetView();
    			}
    		});
    }
    
    /**
     * Both animations are built on first use and reused for later gestures.
     */
    TranslateAnimation pressAnimation = null;
    TranslateAnimation releaseAnimation = null;
    /**
     * Set on the first MOVE so the lift animation plays once per drag, and cleared on UP so the
     * next drag lifts again.
     */
    private boolean pressed = false;
    
    public void onMapTouch(MotionEvent motionEvent)
    {
    	//中心图片的动画效果
    	int zoom = (int) mapFragment.getMapController().getCameraPosition().zoom;
    	
    	if(isStreetViewOn() && zoom>=10)
    	{
	    	if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) 
	    	{
	            if (!pressed) 
	            {
	            	if (pressAnimation == null) {
			            // Moves the icon from Y 0 to -50 pixels over 500 ms; fillAfter keeps it
			            // raised until the release animation brings it back.
			            pressAnimation =  new TranslateAnimation(
			        			TranslateAnimation.ABSOLUTE, 0f, 
			        			TranslateAnimation.ABSOLUTE, 0f, 
			        			TranslateAnimation.ABSOLUTE, 0f, 
			        			TranslateAnimation.ABSOLUTE, -50f);
			        	pressAnimation.setDuration(500);
			        	pressAnimation.setFillAfter(true);
		            }
		            
		            if (centerImage != null) {
						centerImage.startAnimation(pressAnimation);
						pressAnimation.startNow();
					}
	            	
	            	pressed = true;
	            }
	            
	        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) 
	        {
		        pressed = false;
		        if(releaseAnimation == null){
		        	// Mirrors the press animation, from -50 back to 0.
		        	releaseAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, 
		        			TranslateAnimation.ABSOLUTE, 0f, 
		        			TranslateAnimation.ABSOLUTE, -50f, 
		        			TranslateAnimation.ABSOLUTE, 0f);
		        	releaseAnimation.setDuration(500);
		        	releaseAnimation.setFillAfter(true);
		        }
		        
		        if (centerImage != null) {
					centerImage.startAnimation(releaseAnimation);
					releaseAnimation.startNow();
				}
	        }
	    	
	    	// 手指一按地图 收回底部视图
	    	if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
	    		if(mapFragment.getMapHolder().getOverlayManager().isFooterVisible())
	    			mapFragment.dimissViewFooter();
	        }
    	}
    }
    
    private boolean isStreetViewOn()
    {
    	if (getEnabled())
    		return isStreetViewSaved();
    	else 
    		return this.getStreetViewUnsaved();
    }
    
    /**
     * Reads a fresh preference object on every call and treats a missing key as off.
     */
    private boolean isStreetViewSaved() {
    	MapSharePreference sharedData=new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
    	return sharedData.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.streetview,false);
    }
    
    /**
     * Hiding also clears the animation so a raised icon does not stay offset, and hides the popup;
     * showing leaves the popup as it is.
     */
    private void setStreetViewIconVisible(boolean isVisible)
    {
    	if (isVisible) {
    		centerImage.setVisibility(View.VISIBLE);
    		shadowImage.setVisibility(View.VISIBLE);
    	} else {
    		centerImage.clearAnimation();
    		centerImage.setVisibility(View.GONE);
    		shadowImage.setVisibility(View.GONE);
    		popText.setVisibility(View.GONE);
    	}
    }
    
    public void toggleStreetView()
    {
		if (getEnabled()) {
			// After requesting the inverted state, the preference is read again, and the icon and
			// query follow whatever ends up stored, not the requested value.
			mapFragment.getMapHolder().setStreetViewState(!isStreetViewSaved());

			this.setStreetViewIconVisible(isStreetViewSaved());
			if (isStreetViewSaved())
				queryStreetView();
		}
		else {
			// The in-memory flag takes the value returned by the map holder, not simply the
			// negated old value.
			this.setStreetViewUnsaved(mapFragment.getMapHolder().setStreetViewStateWithNoSave(!this.getStreetViewUnsaved()));
			
			this.setStreetViewIconVisible(this.getStreetViewUnsaved());
			if (this.getStreetViewUnsaved())
				queryStreetView();
		}
    }
    
    private void queryStreetView() {
    	LatLng latlng = mapFragment.getMapController().getCameraPosition().target;
    	// The loading text is made unclickable so a tap cannot open the panorama before a station
    	// is found.
    	popText.setVisibility(View.VISIBLE);
    	popText.setText("加载中...");
    	popText.setClickable(false);
    	// 按地图中心位置查询
    	streetView.getStreetQueryProtocol().getStreetViewByPosition(latlng.longitude, latlng.latitude);
    }
    
    //查看全景弹窗
    private final View.OnClickListener popClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			AppContextHolder.getCurrentFragment().startFragment(StreetViewFragment.class);
		}
	};
    //街景
    @Override
	public void error(final int errorViewType, String message, final int detailCode)
	{
    	mapFragment.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (errorViewType) 
				{
					case 0:
			    		  if (popText.getVisibility() == View.VISIBLE)
			    			  popText.setVisibility(View.GONE);
			    		  ToastHelper.showToast("网络异常，请稍后重试");
			    		  
			    		  break;
					case 3:
						if (detailCode == 100)
						{
							popText.setVisibility(View.GONE);
							ToastHelper.showToast("网络异常，请稍后重试");
						}
							
						break;
					default:
						break;
				}
			}
    		
    	});
	}
    /**
     * Reads the camera target when the callback arrives, so a follow-up search uses the current
     * centre. Only the first station is examined, and a null station or an id that is empty or the
     * literal string "null" counts as no station.
     */
    @Override
    public void getStationInfo(int errorViewType, List<StationInfo> stationInfos)
    {
    	final LatLng latlng = mapFragment.getMapController().getCameraPosition().target;
    	
    	switch (errorViewType) 
		{
		case 0://请求图区站点信息成功，如果有站点id，弹窗显示‘查看全景’，
				//如果没有站点id，重新以当前地图中心点为中心，以更大的半径发起周边请求
			if (stationInfos == null || stationInfos.size() == 0) 
			{		
				// A failed position lookup falls through to a nearby search with radius 500, whose
				// answer returns here as case 3.
				streetView.getStreetQueryProtocol().getNearStreeView(latlng.longitude, latlng.latitude, 500);
			} 
			else
			{
				StationInfo stationInfo = stationInfos.get(0);
				if (stationInfo == null || TextUtils.isEmpty(stationInfo.getStationId()) || stationInfo.getStationId().equals("null")) 
					streetView.getStreetQueryProtocol().getNearStreeView(latlng.longitude, latlng.latitude, 500);
				else
				{
					mapFragment.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// 判断全景总开关是否开启
							if (isStreetViewOn()) {
								
								popText.setVisibility(View.VISIBLE);
								popText.setText("查看全景 >");
								popText.setClickable(true);
							}
						}
			    		
			    	});
				}
				
			}
			break;
		case 2:
			break;
		case 3://周边请求结果，有站点则移到该站点
			if (stationInfos == null || stationInfos.size() == 0) 
			{
				mapFragment.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						popText.setVisibility(View.GONE);
						ToastHelper.showToast("当前位置无全景数据，请移动至蓝色路网");
					}
				});
			}
			else{
				StationInfo stationInfo = stationInfos.get(0);
				if (stationInfo == null || TextUtils.isEmpty(stationInfo.getStationId()) || stationInfo.getStationId().equals("null")) 
				{
					mapFragment.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							popText.setVisibility(View.GONE);
							ToastHelper.showToast("当前位置无全景数据，请移动至蓝色路网");
						}
					});
				}
				else
				{
					// GeoPoint takes longitude first, while LatLng takes latitude first, so the
					// arguments are swapped when converting.
					GeoPoint geoPoint = new GeoPoint(stationInfo.getLon(), stationInfo.getLat());
					//移到站点位置
					mapFragment.getMapController().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(geoPoint.getLatitude(),geoPoint.getLongitude())));
					
					mapFragment.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// 判断全景总开关是否开启
							if (isStreetViewOn()) {
								
									popText.setVisibility(View.VISIBLE);
									popText.setText("查看全景 >");
									popText.setClickable(true);
							}
						}
			    		
			    	});
				}
			}
			break;
		}
    }
}
