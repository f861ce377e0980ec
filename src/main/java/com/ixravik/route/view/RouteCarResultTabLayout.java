/*
 * Shows up to three checkable tags, one for each car route in a NavigationResult, and reports
 * which route the user picks. setData reads the path count, gives each visible tag its route index
 * through setTag, fills in labels and data, and then highlights the focused route. Highlighting
 * goes through setCheckedCarTag, which clears every tag before checking one and choosing divider
 * line types for the left and right tags. A tap reaches checkListener, which maps the tapped view
 * to its stored index, calls the OnTabChangeListener, and re-runs setCheckedCarTag so only that
 * tag stays checked.
 */
package com.ixravik.route.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixravik.map.R;
import com.ixravik.route.model.ICarRouteResult;
import com.ixravik.route.model.NavigationResult;
import com.ixravik.route.view.RouteCarTagView.LineType;

import org.json.JSONObject;

import unnamed.ErrorLogger;

/**
 * The tab layout for car route result to tab different results.
 */
public class RouteCarResultTabLayout extends LinearLayout {

	/**
	 * Kept from setData so the check listener can read the path count of the current result later.
	 */
	protected ICarRouteResult		routeResult;
	private int maxTagWidth = 130;
	
	private RouteCarTagView leftTag, centerTag, rightTag;
	private OnTabChangeListener tabChangeListener;

	/**
	 * True after setData sees two or three paths; callers read it through hasMultiplePaths().
	 */
	private boolean hasMultiplePaths = false;
	/**
	 * True only for three paths; setCheckedCarTag uses it to tell whether index 1 belongs to the
	 * center tag or the right tag.
	 */
	private boolean hasThreeTags = false;
	
	public RouteCarResultTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public RouteCarResultTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true makes the three tags children of this layout, and the
		// returned view is this layout itself.
		View view = inflater.inflate(R.layout.route_car_result_tab_layout, this,
				true);

		leftTag = (RouteCarTagView)view.findViewById(R.id.car_tag_left);
		centerTag = (RouteCarTagView)view.findViewById(R.id.car_tag_center);
		rightTag = (RouteCarTagView)view.findViewById(R.id.car_tag_right);

		// All three tags share one listener, which tells them apart by view id.
		leftTag.setOnCheckListener(checkListener);
		centerTag.setOnCheckListener(checkListener);
		rightTag.setOnCheckListener(checkListener);
	}

	/**
	 * Set current tab.
	 * 
	 * @param index The index of the tab.
	 */
	public void setCurrentTab(int index) {
		setCheckedCarTag(index);
	}

	/**
	 * Set TabChange listener
	 * 
	 * @param listener
	 * The OnTabChangeListener interface to set.
	 */
	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.tabChangeListener = listener;
	}

	public interface OnTabChangeListener{
		void onTabChanged(int Item);
	}

	/**
	 * Set the data for tabs
	 * @param routeResult
	 */
	public void setData(ICarRouteResult routeResult){
		this.routeResult = routeResult;
		NavigationResult navigationResult = routeResult.getNaviResultData();
		// A count other than 1, 2 or 3 leaves the tags as an earlier call set them, but the
		// focused tab is still applied below.
		switch (navigationResult.pathNum){
			// A single route hides the whole layout, since there is nothing to choose between.
			case 1:
				leftTag.setTag(0);
				leftTag.setMethod(this.routeResult.genMethodStr(0));
				leftTag.setVisibility(View.GONE);
				centerTag.setVisibility(View.GONE);
				rightTag.setVisibility(View.GONE);
				setVisibility(View.GONE);
				this.maxTagWidth  = 85;
				hasMultiplePaths = false;
				hasThreeTags = false;
			break;

			case 2:
				// With two routes the right tag carries index 1, so index 1 later checks the right
				// tag while the center tag stays hidden.
				leftTag.setTag(0);
				rightTag.setTag(1);
				leftTag.setMethod(this.routeResult.genMethodStr(0));
				rightTag.setMethod(this.routeResult.genMethodStr(1));
				leftTag.setData(navigationResult.paths[0]);
				rightTag.setData(navigationResult.paths[1]);
				leftTag.setVisibility(View.VISIBLE);
				centerTag.setVisibility(View.GONE);
				rightTag.setVisibility(View.VISIBLE);
				setVisibility(View.VISIBLE);
				this.maxTagWidth  = 130;
				hasMultiplePaths = true;
				hasThreeTags = false;
				break;

			case 3:
				leftTag.setTag(0);
				centerTag.setTag(1);
				rightTag.setTag(2);
				leftTag.setData(navigationResult.paths[0]);
				centerTag.setData(navigationResult.paths[1]);
				rightTag.setData(navigationResult.paths[2]);
				// Three routes get fixed labels here instead of labels from genMethodStr.
				leftTag.setMethod("速度最快");
				centerTag.setMethod("避免收费");
				rightTag.setMethod("距离最短");
				leftTag.setVisibility(View.VISIBLE);
				centerTag.setVisibility(View.VISIBLE);
				rightTag.setVisibility(View.VISIBLE);
				this.maxTagWidth  = 130;
				hasMultiplePaths = true;
				setVisibility(View.VISIBLE);
				hasThreeTags = true;
				break;
			default:
				break;
		}		
		// Example: two paths with focus index 1 take the two-tag branch for index 1, which gives
		// the left tag AUTOFIT and NOLINE lines and checks the right tag.
		this.setCheckedCarTag(routeResult.getFocusRouteIndex());

	}

	/**
	 * Check whether current route has multiple routes or not.
	 * 
	 * @return {@code True} if has multiple routes. {@code False} if not.
	 */
	public boolean hasMultiplePaths(){
		return hasMultiplePaths;
	}

	/**
	 * Set the current tag view as checked which is shown as highlight than other tabs in the layout
	 * @param index
	 */
	private void setCheckedCarTag(int index){

		// Clearing all three first keeps at most one tag checked; an index outside 0 to 2 leaves
		// none checked.
		leftTag.setChecked(false);
		centerTag.setChecked(false);
		rightTag.setChecked(false);
		switch (index){

			case 0:
				leftTag.setLineTypes(LineType.AUTOFIT, LineType.FILLPARENT);
				if (this.hasThreeTags)
					rightTag.setLineTypes(LineType.AUTOFIT, LineType.AUTOFIT);
				else
					rightTag.setLineTypes(LineType.FILLPARENT, LineType.AUTOFIT);
				leftTag.setChecked(true);
				break;

			case 1:
				if (this.hasThreeTags){
					leftTag.setLineTypes(LineType.AUTOFIT, LineType.FILLPARENT);
					rightTag.setLineTypes(LineType.FILLPARENT, LineType.AUTOFIT);
					centerTag.setChecked(true);
				}
				else{
					leftTag.setLineTypes(LineType.AUTOFIT, LineType.NOLINE);
					rightTag.setLineTypes(LineType.FILLPARENT, LineType.AUTOFIT);
					rightTag.setChecked(true);
				}
				break;
			case 2:
				leftTag.setLineTypes(LineType.AUTOFIT, LineType.AUTOFIT);
				rightTag.setLineTypes(LineType.FILLPARENT, LineType.AUTOFIT);
				rightTag.setChecked(true);
				break;
			}
	}

	private RouteCarTagView.OnCheckListener checkListener = new RouteCarTagView.OnCheckListener() {
		@Override
		public void onCheck(View v) {
			int viewId = v.getId();
			// Exceptions from any branch, such as a failed cast of a tag, are logged by the outer
			// catch instead of leaving the click handler.
			try {
				JSONObject jsonTouchResult = new JSONObject();
				JSONObject jsonData  = new JSONObject();
				int index = -1;
				// Each branch falls back to the tag's position when no index was stored, notifies
				// the listener before checking the tag, and puts the index into local JSON
				// objects.
				if (viewId == leftTag.getId()) {
					Object tag = leftTag.getTag();
					// The cast expects the Integer that setData stored with setTag.
					index = (tag == null ? 0 : (Integer) tag);
					if (tabChangeListener != null){
						tabChangeListener.onTabChanged(index);
					}
					leftTag.setChecked(true);
					try {
						jsonData.put("itemid", index);
						jsonTouchResult.put("ItemId", index);
					} catch (Exception e) {
						ErrorLogger.logException(e);
					}
				} else if (viewId == centerTag.getId()) {
					Object tag = centerTag.getTag();
					index = (tag == null ? 1
							: (Integer) tag);
					if (tabChangeListener != null){
						tabChangeListener.onTabChanged(index);
					}
					centerTag.setChecked(true);
					try {
						jsonData.put("itemid", index);
						jsonTouchResult.put("ItemId", index);
					} catch (Exception e) {
						ErrorLogger.logException(e);
					}
				} else if (viewId == rightTag.getId()) {
					if (rightTag.getTag() == null) {
						switch (routeResult.getNaviResultData().pathNum) {
						case 3:
							index = 2;
							break;
						case 2:
							index = 1;
							break;
						default:
							break;
						}
					}
					index = (Integer) rightTag.getTag();
					if (tabChangeListener != null){
						tabChangeListener.onTabChanged(index);
					}
					rightTag.setChecked(true);
					try {
						jsonData.put("itemid", index);
						jsonTouchResult.put("ItemId", index);
					} catch (Exception e) {
						ErrorLogger.logException(e);
					}
				}
	
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
			
			// Re-running setCheckedCarTag unchecks the other tags and redraws the divider lines
			// for the chosen index; a view with no stored index keeps the earlier checks as they
			// were.
			if (v.getTag() != null) {
				int selectedTabIndex = (Integer)v.getTag();
				setCheckedCarTag(selectedTabIndex);
			}
		}
	};
	
}
