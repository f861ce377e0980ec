/*
 * Shows the chosen bus route plan on the map, with a footer where the user can switch between
 * plans. onViewCreated reads the route result and the per-plan title and info arrays from the
 * fragment arguments. initView binds the views, and initData builds one pager page and one radio
 * button per plan, then focuses the current plan. Swiping the pager and checking a radio button
 * both lead to setcurrentPoint, which syncs the other control and calls changeMapRouteView to
 * redraw after a delay. The route is drawn on every resume and cleared on every pause, and on
 * destroy a non-zero chosen plan index is returned as the fragment result.
 */
package com.ixravik.route.bus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordafen.library.Callback;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapInteractiveFragment;
import com.ixravik.route.model.IBusRouteResult;
import com.ixravik.route.view.ViewPagerAdapter;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.services.route.BusStep;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvoidDoubleClickListener;
import unnamed.ErrorLogger;
import unnamed.RouteCameraController;
import unnamed.RouteHolder;
import unnamed.RouteHelper;
import unnamed.FixedLabelWheelAdapter;
import unnamed.BusRouteOverlay;

public class RouteBusResultMapFragment extends MapInteractiveFragment implements Callback<FixedLabelWheelAdapter>{

	 public static final String BUNDLE_KEY_RESULT = "bundle_key_result";
	 /**
	  * Request code for the detail fragment started from the detail-layout click.
	  */
	 private static final int REQUET_CODE_ROUTE_BUS_DETAIL = 1009;
	
	 private IBusRouteResult busRouteResult;
	 private BusRouteOverlay routeBusResultController;

	
	 /**
	  * Slides the footer up from one full view height below its place to its resting position; it
	  * is built in onNodeCreate and started at the end of initData.
	  */
	 private TranslateAnimation bottomInAnimation;// 底部入场动画
	 private RadioGroup rg_footerTitle;
	 private HorizontalScrollView scrollView;
	 private String[] itemTitle;
	 private String[] itemInfo;
	 /**
	  * Created lazily in initData. The addBusRouteToMap callbacks read and reset its focusIndex
	  * around each drawRoute call.
	  */
	 public RouteCameraController routeOperateLineStation;

	private TextView tv_titleTextFromView;
	
	private TextView tv_titleTextToView;
	   
	
	 private ViewPager viewPager;
	    private ViewPagerAdapter viewPagerAdapter;
	    private View view_footer;
	    private ArrayList<View> views = null;
	    /**
	     * Holds one entry per plan title, added in initData; its size is the upper bound
	     * setcurrentPoint accepts.
	     */
	    private List<String> strings = new ArrayList<String>();
	    /**
	     * Every delayed redraw and zoom is posted through this handler, so onNodePause can cancel
	     * all pending ones with a single call.
	     */
	    private Handler handler = new Handler();
	    /**
	     * Plan index last synced by setcurrentPoint. It starts at 0, and onNodeDestroy reports it
	     * back only when it differs from 0.
	     */
	    private int currentSelected = 0;

		/**
		 * Dispatches clicks by view id. The detail layout opens RouteBusResultDetailFragment with
		 * the overlay's station points, both text arrays and the result, so the detail screen
		 * shows the plan focused here.
		 */
		View.OnClickListener mAvoidDoubleClickListener = new AvoidDoubleClickListener() {
			@Override
			public void onAvoidDoubleClick(View v) {
				int id = v.getId();
				if (id == R.id.bus_footer_title) {
					if (busRouteResult != null) {
						finishFragment();
					}
				} else if(id == R.id.title_btn_left_new){
					// 返回结果列表
					finishFragment();
				}else if (id == R.id.map_line_detail_layout) {
					// 查看公交详情
					
					NodeFragmentBundle args = new NodeFragmentBundle();
					busRouteResult.setFocusBusPathIndex(busRouteResult.getFocusBusPathIndex());
					args.putObject("listData", routeBusResultController.points);
					args.putObject("itemTitle", itemTitle);
					args.putObject("itemInfo", itemInfo);
					args.putObject("key_result", busRouteResult);
					startFragmentForResult(RouteBusResultDetailFragment.class, args,REQUET_CODE_ROUTE_BUS_DETAIL);
				}
			}
		};
		
		
	@Override
	public void onNodeCreate(Bundle savedInstanceState) {
		super.onNodeCreate(savedInstanceState);

		// The Y offset runs from 1.0 to 0.0 of the view's own height, so the footer enters from
		// below while X stays fixed.
		bottomInAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				bottomInAnimation.setDuration(200);
	}
	

	@Override
	public void onAttach(Activity activity) {			
		super.onAttach(activity);	
	}	
	
	@Override
	@SuppressLint("InflateParams")
	public View onNodeCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.route_bus_result_map_fragment, null);

		return view;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		NodeFragmentBundle args = getNodeFragmentArguments();
		// The result and both string arrays must be present. initView indexes itemTitle and
		// itemInfo by the result's focus path index, so each array needs more entries than that
		// index.
		busRouteResult = (IBusRouteResult)args.get(BUNDLE_KEY_RESULT);
		itemTitle = (String[])args.getObject("itemTitle");
		itemInfo = (String[])args.getObject("itemInfo");

		getMapCustomizeManager().enableView(-449);

		
		initView(view);
		
		initData(busRouteResult);
	}	
		
		
		private void initView(View view) {
			
			view_footer = view.findViewById(R.id.mapBottomInteractiveView);
			
			view.findViewById(R.id.title_btn_left_new).setOnClickListener(mAvoidDoubleClickListener);
			
			view.findViewById(R.id.map_line_detail_layout).setOnClickListener(mAvoidDoubleClickListener);
			
			TextView line_name_tv = (TextView) view.findViewById(R.id.line_name);
			// The card shows the focused plan on entry; changeMapRouteView rewrites these two
			// views whenever the plan changes.
			line_name_tv.setText(itemTitle[busRouteResult.getFocusBusPathIndex()]);
			
			TextView line_time_tv = (TextView) view.findViewById(R.id.line_time);
			line_time_tv.setText(itemInfo[busRouteResult.getFocusBusPathIndex()]);
			
			tv_titleTextFromView = (TextView) view.findViewById(R.id.title_text_name_from);
			tv_titleTextToView = (TextView) view.findViewById(R.id.title_text_name_to);
			
			rg_footerTitle = (RadioGroup) view_footer.findViewById(R.id.fromto_bus_footer_layout);
			scrollView = (HorizontalScrollView) view_footer.findViewById(R.id.fromto_bus_footer_scrollview);
			viewPager = (ViewPager) view_footer.findViewById(R.id.footer_viewpager);
		
		}
		
		/**
		 * Creates the overlay and camera controller even when result is null, then returns early
		 * in that case, so no footer pages or radio buttons exist for a null result.
		 */
		private void  initData(IBusRouteResult result){
			
			   if (routeBusResultController == null) {
				   routeBusResultController = new BusRouteOverlay(result, getContext(), getMapHolder());
				    } else {
				    	routeBusResultController.setRouteResult(result);
				     }
				    if (routeOperateLineStation == null) {
				    	routeOperateLineStation = new RouteCameraController(getMapHolder());
				    	// Left, top, right and bottom padding of 100, 180, 100, 180 keep the
				    	// zoomed route clear of the title bar and the footer.
				    	routeOperateLineStation.setPadding(100, 180, 100, 180);
				    }
			
				    if(result == null){
				    	return;
				    }

				    tv_titleTextFromView.setText(RouteHelper.buildTitleSpan("从 ", RouteHolder.startPOI.getName()));
				    tv_titleTextToView.setText(RouteHelper.buildTitleSpan("到 ", RouteHolder.endPOI.getName()));
				    
				    views = new ArrayList<View>();
				    // One page per path, showing that path's lines, with a radio button tagged with
				    // the path index and an entry in strings.
				    for (int i = 0; i < itemTitle.length; i++) {
				    	// For each plan i, the radio label is 1-based while the tag is 0-based, so
				    	// i = 0 gets label 方案1 and tag 0, which mTagChangeListener uses as the
				    	// pager index.
				    	TextView page = new TextView(getContext());
				    	page.setText(itemTitle[i]);
				    	views.add(page);
				    	RadioButton rb = new RadioButton(getContext());
				    	rb.setText("方案" + (i + 1));
				    	rb.setTag(i);
				    	// RadioGroup gives an id to each RadioButton added without one, which
				    	// setcurrentPoint relies on when it calls check(rb.getId()).
				    	rg_footerTitle.addView(rb);
				    	strings.add(itemTitle[i]);
				    }
					viewPagerAdapter = new ViewPagerAdapter(views);
					viewPager.setAdapter(viewPagerAdapter);
					viewPager.setVisibility(View.VISIBLE);
					
					// A focus index of 0 or 1 scrolls the footer to its start and an index above 3
					// scrolls it to its end; for example, 4 scrolls to the end, while 2 or 3 leave
					// the scroll as it is.
					int currentPathIndex = result.getFocusBusPathIndex();
					
					// 滚动到起点
					if (currentPathIndex >= 0 && currentPathIndex <= 1) {
						scrollToStart(rg_footerTitle);
					} else if (currentPathIndex > 3) {
						// 滚动到终点
						 scrollToEnd(rg_footerTitle);
					}
					
					rg_footerTitle.setOnCheckedChangeListener(mTagChangeListener);
		
					viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						
						@Override
						public void onPageSelected(int arg0) {
							setcurrentPoint(arg0);//改变当前选中
						}
						
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
							
						}
						
						@Override
						public void onPageScrollStateChanged(int arg0) {
							
						}
					});
					// The page listener is set first, so a non-zero focus index fires
					// onPageSelected here, which checks that plan's radio button and schedules a
					// redraw. Without animation, the pager jumps straight to the page.
					viewPager.setCurrentItem(currentPathIndex, false);

					view_footer.startAnimation(bottomInAnimation);
					
					routeBusResultController.setPathIndex(result.getFocusBusPathIndex());

					
				}
				
				
    
	@Override
	public ON_BACK_TYPE onBackPressed() {
				// The pager is hidden before the base class handles the back press.
				viewPager.setVisibility(View.GONE);
		return super.onBackPressed();
	}
	
    @Override
    public void onNodeResume() {
          super.onNodeResume();
          drawLines();
    }
    
    @Override
    public void onNodePause() {
        	// Pending redraws and zooms are dropped before the overlay is cleared, so none of them
        	// can repaint the map after the fragment leaves; onNodeResume draws it again.
        	handler.removeCallbacksAndMessages(null);
        	getMapHolder().getOverlayManager().clearOverlay(true);
    	super.onNodePause();
    }
    
	private void scrollToStart(final View target) {
		// Posting to a fresh Handler defers the scroll until the current layout pass has run, so
		// the measured widths are set. These posts are not cancelled in onNodePause.
		new Handler().post(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(10);
                    int offsetx = scrollView.getWidth()
    						- target.getMeasuredWidth();
                    scrollView.smoothScrollTo(offsetx, 0);
                } catch (Exception e) {
                	ErrorLogger.log(e); 
                }
                
            }
        });
	}
	/**
	 * 滚动到终点
	 */
	private void scrollToEnd(final View target) {
		new Handler().post(new Runnable() {
			public void run() {
			    try {
			        Thread.sleep(10);
			        // For a group 1000 px wide in a 720 px scroll view, the offset is 280. For a
			        // 600 px group it would be -120, which is clamped to 0.
			        int offsetx = target.getMeasuredWidth()
							- scrollView.getWidth();
					if (offsetx < 0) {
						offsetx = 0;
					}
					scrollView.smoothScrollTo(offsetx, 0);
			    } catch (Exception ex) {
			    	ErrorLogger.log(ex); 
			    }
			}
		});
	}

	/**
	 * 改变当前选中标记
	 * 
	 * @param position
	 */
	private void setcurrentPoint(int position) {
		try {
			// Rejects indexes outside the plan list and the index already selected. The second
			// check also stops the loop where check() fires the radio listener, which moves the
			// pager and calls back here.
			if (position < 0 || position > strings.size() - 1
					|| currentSelected == position) {
				return;
			}
			currentSelected = position;
			// Expects the group's child at position to be the button tagged with that position, as
			// initData adds them in plan order.
			View rb = rg_footerTitle.getChildAt(
					currentSelected);
			rg_footerTitle.check(rb.getId());
			changeMapRouteView(currentSelected);// 画地图
		} catch (Exception ex) {
			ErrorLogger.log(ex); 
		}

	}
	/**
	 * The focus index and the card text change at once, but the map redraw waits 200 ms on the
	 * shared handler, after the pager animation.
	 */
	private void changeMapRouteView(int index){
		busRouteResult.setFocusBusPathIndex(index);
		routeBusResultController.setPathIndex(index);
		// The card above the footer names the path now shown, as initView set it for the first.
		((TextView) getView().findViewById(R.id.line_name)).setText(itemTitle[index]);
		((TextView) getView().findViewById(R.id.line_time)).setText(itemInfo[index]);
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The previous path's lines, markers and station points go before the new path
				// is drawn.
				getMapHolder().getOverlayManager().clearOverlay(true);
				routeBusResultController.points.clear();
				busRouteResult.setFocusStationIndex(-1);
				addBusRouteToMap(busRouteResult,true);
			}
		}, 200);
		
	}
	
	/**
	 * In portrait (orientation 1) the top padding is 180; in landscape it is 130, with the other
	 * sides unchanged.
	 */
	public void addBusRouteToMap(IBusRouteResult result, boolean needRedraw) {
        if (1 == getResources().getConfiguration().orientation) {
        	routeOperateLineStation.setPadding(100, 180, 100, 180);
        } else {
        	routeOperateLineStation.setPadding(100, 130, 100, 180);
        }
        // Truncates the camera zoom, so 15.7 is passed to drawRoute as 15.
        int currentZoom = (int) getMapHolder().getMapController().getCameraPosition().zoom;
        // drawLines and changeMapRouteView both pass true, so focusIndex keeps its current value
        // for this draw and is reset to 0 300 ms later.
        if(!needRedraw){
			routeOperateLineStation.focusIndex = 2;
		}
        routeBusResultController.drawRoute(true, currentZoom, routeOperateLineStation.focusIndex, false);
        // Reads the focus path index when the callback runs, not when it is posted, so it zooms to
        // the plan focused at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              int i = busRouteResult.getFocusBusPathIndex();
    			// Steps are read from RouteHolder.busRouteResult, not from the busRouteResult
    			// field, so both must list the same paths in the same order for index i to match.
    			List<BusStep> steps = RouteHolder.busRouteResult
    					.getPaths().get(i).getSteps();
    			  routeOperateLineStation.zoomToBusSteps(steps);
            }
          }, 300);

        if(needRedraw){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	routeOperateLineStation.focusIndex  = 0;
            }
          }, 300);
          
        }
        
    }

	 private void drawLines() {
		 // Clears any focused station so the whole route is drawn and framed, rather than a single
		 // stop.
		 busRouteResult.setFocusStationIndex(-1);
		 addBusRouteToMap(busRouteResult,true);
	    }
	 
		@Override
		public void onNodeDestroy() {
			// Plan 0 produces no result, so the caller keeps its own selection unless the user
			// moved to another plan.
			if (currentSelected != 0) {
				NodeFragmentBundle bundle = new NodeFragmentBundle();
				bundle.putInt(BUNDLE_KEY_INDEX, currentSelected);
				bundle.putInt(BUNDLE_KEY_CHANGE_TYPE, CHANGE_TYPE_INDEX);
				setResult(NodeFragment.ResultType.OK, bundle);
			}
			super.onNodeDestroy();
		}

		/* ------------------------ for infoWindow ---------------------------*/
		
		@Override
		public View getInfoWindow(Marker marker) {
			// Both info-window callbacks inflate the same tip layout and fill it through
			// renderMarkerTip; a null marker gets no view.
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (marker == null) {
				return null;
			}
			View view = inflater.inflate(R.layout.route_station_tip_left_bottom_new_layout, null);
			renderMarkerTip(marker, view);
			return view;
		}
		
		@Override
		public View getInfoContents(Marker marker) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (marker == null) {
				return null;
			}
			View view = inflater.inflate(R.layout.route_station_tip_left_bottom_new_layout, null);
			renderMarkerTip(marker, view);
			return view;
		}
		
		private void renderMarkerTip(Marker marker, View view) {
			TextView title_name = (TextView) view.findViewById(R.id.title_name);
			TextView title_des = (TextView) view.findViewById(R.id.title_des);
			View line = view.findViewById(R.id.line);
			
			String title = marker.getTitle();
			String text = marker.getSnippet();
			// TextUtils.isEmpty treats null and "" alike, so a missing title or snippet hides its
			// view instead of showing blank text.
			boolean hasTitle = !TextUtils.isEmpty(title);
			boolean hasText = !TextUtils.isEmpty(text);
			
			if(!hasTitle){
				title_name.setVisibility(View.GONE);
			}else{
				title_name.setText(title);
			}
			
			if(!hasText){
				title_des.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}else{
				int iconId = 0;
				// A snippet starting with 地铁 gets the subway icon, and any other snippet gets the
				// bus icon.
				if (text.startsWith("地铁")) {
					iconId = R.drawable.fromto_bus_result_item_subway_icon_hl;
				} else {
					iconId = R.drawable.fromto_bus_result_item_bus_icon_hl;
				}
				if (iconId > 0) {
					Drawable drawable = getContext().getResources().getDrawable(iconId);
					// setCompoundDrawables draws with the drawable's own bounds, so they are set
					// to its minimum size first.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					title_des.setCompoundDrawables(drawable, null, null, null);
				}
				title_des.setText(text);
				title_des.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
			}
		}
		
		/* ------------------------ for infoWindow ---------------------------*/
		
		
		 private final RadioGroup.OnCheckedChangeListener mTagChangeListener = new RadioGroup.OnCheckedChangeListener() {

		        // The checked button's tag moves the pager with animation, and setcurrentPoint is
		        // reached through onPageSelected. Tag 3 scrolls the footer to its end and tag 1 to
		        // its start.
		        public void onCheckedChanged(RadioGroup group, int checkedId) {
		        	
					RadioButton rb = (RadioButton) group.findViewById(checkedId);
					if (rb == null) {
						return;
					}
					if (rb.isChecked()) {
						int index = (Integer) rb.getTag();
						viewPager.setCurrentItem(index, true);

						if (index == 3) {// 终点
							scrollToEnd(group);
						} else if (index == 1) {
							scrollToStart(group);
						}
					}
		        }
		    };
		    
			@Override
			public void callback(FixedLabelWheelAdapter result) {
				
				
			}
			
			@Override
			public void error(Throwable e, boolean fromCache) {
			}
			
			/**
			 * Result keys set in onNodeDestroy: BUNDLE_KEY_INDEX carries the chosen plan and
			 * BUNDLE_KEY_CHANGE_TYPE is set to CHANGE_TYPE_INDEX.
			 */
			public static final String BUNDLE_KEY_CHANGE_TYPE = "bundle_key_change_type";
			public static final String BUNDLE_KEY_INDEX = "bundle_key_index";
			public static final String BUNDLE_KEY_BOOL_FAVORITES = "key_favorites";
			public static final int CHANGE_TYPE_ENDPOI = 1;
			public static final int CHANGE_TYPE_INDEX = 2;
	
}
