/*
 * Holds the route query form: start, optional middle and end place inputs, a swap button, an
 * add/remove-midpoint button and a preference label. Clicks on the inputs and the preference label
 * are forwarded to a ContentListener. The swap and midpoint buttons change this view's own state.
 * Each setter stores a POI, writes its name into the matching input and then calls
 * updateSearchState. That method reports to the listener through dataChange whether the form is
 * complete. setRouteType shows or hides the midpoint controls by route type, and only the CAR type
 * accepts a midpoint.
 */
package com.ixravik.route.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordafen.library.container.annotation.ViewInjector;
import com.ixravik.map.R;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.RouteType;
import com.ixravik.map.model.SelectPoiFromMapBean;

import unnamed.RouteHelper;

public class RouteFragmentContentView extends LinearLayout {
	/**
	 * Optional. When it is null, clicks and completeness changes are silently dropped.
	 */
	private ContentListener contentListener;
	private RouteType routeType;

	public void setOnRouteFragmentConentListener(ContentListener listener) {
		contentListener = listener;
	}

	public RouteFragmentContentView(Context context) {
		super(context);
		initViews();
	}

	public RouteFragmentContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Rotations for the swap icon, 0 to -180 degrees and back, alternated by clickCount.
	 */
	AnimationSet expandAnim, collapseAnim;

	/**
	 * Animations are built before bindViews registers the click handlers that use them.
	 * updatePreferText needs preferView, so it runs last.
	 */
	private void initViews() {
		initAnimations();
		bindViews();
		updatePreferText();
	}

	public View getStartInputView() {
		return startInput;
	}

	public View getEndInputView() {
		return endInput;
	}

	private POI startPoi, endPoi, midPoi;
	/**
	 * Names of the chosen POIs, compared against "我的位置" to keep that name in at most one slot. A
	 * keyword typed through setStartKeyword does not update startKeyword.
	 */
	private String startKeyword = "", endKeyword = "", midKeyword = "";
	private View startIcon, endIcon, fromToIconLayout,midDivider;
	private ImageView actionIcon;
	private TextView preferView, endInput, startInput,midInput;

	/**
	 * The layout is inflated into this view before any findViewById call. The preference label
	 * starts hidden, and no method in this class shows it again.
	 */
	private void bindViews() {
	
		inflate(getContext(), R.layout.route_fragment_content_layout, this);
		startInput = (TextView) findViewById(R.id.from_keyword);
		startInput.setOnClickListener(startClick);
		endInput = (TextView) findViewById(R.id.to_keyword);
		endInput.setOnClickListener(endClick);
		midInput = (TextView) findViewById(R.id.mid_keyword);
		midInput.setOnClickListener(midClick);
		preferView = (TextView) findViewById(R.id.btn_prefer);
		preferView.setVisibility(View.GONE);
		preferView.setOnClickListener(preferClick);
		actionIcon = (ImageView) findViewById(R.id.left_action);
		actionIcon.setOnClickListener(clearMidClick);
		fromToIconLayout = findViewById(R.id.from_to_icon_layout);
		startIcon = findViewById(R.id.route_start_icon);
		endIcon = findViewById(R.id.route_end_icon);
		midDivider=findViewById(R.id.mid_pos_divider);
		View swapPoi = findViewById(R.id.right_action);
		swapPoi.setOnClickListener(swapClick);
		
		ViewInjector.inject(this);
	}

	/**
	 * Each moves its input by its own height: start from one height below, end from one height
	 * above, and mid from one width to the right. All end at rest.
	 */
	private TranslateAnimation startSlideAnim, endSlideAnim,midSlideAnim;

	private void initAnimations() {
		startSlideAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		endSlideAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		midSlideAnim=new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		midSlideAnim.setDuration(300);
		endSlideAnim.setDuration(300);
		startSlideAnim.setDuration(300);

		RotateAnimation animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		// An AnimationSet with false lets each child use its own interpolator. setFillAfter keeps
		// the icon at its end angle, so the next rotation starts where the last one stopped.
		expandAnim = new AnimationSet(false);

		expandAnim.getAnimations().clear();
		expandAnim.addAnimation(animation);
		expandAnim.setFillAfter(true);

		expandAnim.setDuration(300);
		expandAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		animation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		collapseAnim = new AnimationSet(false);
		collapseAnim.getAnimations().clear();
		collapseAnim.addAnimation(animation);
		collapseAnim.setFillAfter(true);

		collapseAnim.setDuration(300);
		collapseAnim.setInterpolator(new AccelerateDecelerateInterpolator());

	}
	
	private int clickCount;
	private View.OnClickListener swapClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			v.clearAnimation();
			// Even counts rotate to -180 and odd counts rotate back to 0, so the icon alternates
			// between the two positions.
			if(clickCount%2==0){
				v.startAnimation(expandAnim);
			}else{
				v.startAnimation(collapseAnim);
			}
			clickCount++;
			swapPois();
			
		}
	};
	/**
	 * The old end is saved before setEndPoi overwrites it. Trace with start "我的位置" and end X:
	 * setEndPoi("我的位置") sees the start also named that and clears it. setStartPoi(X) then fills
	 * the start, which leaves start X and end "我的位置".
	 */
	private void swapPois() {
		startInput.startAnimation(startSlideAnim);
		endInput.startAnimation(endSlideAnim);
		POI poi=endPoi;
		setEndPoi(startPoi);
		setStartPoi(poi);
	}

	private OnClickListener startClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (contentListener != null) {
				contentListener.onStartPOIClick();
			}
		}
	}, endClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (contentListener != null) {
				contentListener.onEndPOIClick();
			}
		}
	};
	private View.OnClickListener midClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (contentListener != null) {
				contentListener.onMidPOIClick();
			}
		}
	};
	private OnClickListener preferClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (contentListener != null) {
				contentListener.onPreferItemClick();
			}
		}
	},clearMidClick=new OnClickListener() {
		
		// Toggles the midpoint row. In both directions the row's text and midPoi are cleared
		// first, so reopening it always shows an empty input. updateSearchState then re-evaluates
		// completeness, since a visible empty midpoint blocks it.
		@Override
		public void onClick(View v) {
			midInput.setText("");
			midPoi=null;
			if(midInput.getVisibility()==View.VISIBLE){
				midInput.setVisibility(View.GONE);
				midDivider.setVisibility(View.GONE);
				actionIcon.setImageResource(R.drawable.directions_addpoi);
			}else {
				midInput.setVisibility(View.VISIBLE);
				midDivider.setVisibility(View.VISIBLE);
				actionIcon.setImageResource(R.drawable.directions_deletepoi);
			}
			updateSearchState();
		}
	};
	private int blueColorCache;

	/**
	 * Loads the R.color.black value once and reuses it. A value of 0 counts as not loaded yet.
	 */
	private int getBlueColor() {
		if (blueColorCache == 0) {
			blueColorCache = getResources().getColor(R.color.black);
		}
		return blueColorCache;
	};

	/**
	 * Only CAR can show the midpoint and the action icon. BUS and ONFOOT hide the same set of
	 * views.
	 */
	public void setRouteType(RouteType type) {
		this.routeType = type;
		switch (type) {
		case CAR:
			showForCar();
			break;
		case BUS:
			hideForBus();
			break;
		case ONFOOT:
			hideForWalk();
			break;
		default:
			break;
		}
	}

	private void hideForWalk() {
		midDivider.setVisibility(View.GONE);
		midInput.setVisibility(View.GONE);
		fromToIconLayout.setVisibility(View.GONE);
		actionIcon.setVisibility(View.GONE);
		preferView.setVisibility(View.GONE);
		startIcon.setVisibility(View.GONE);
		endIcon.setVisibility(View.GONE);
	}

	/**
	 * The midpoint row is visible only when a midpoint POI is set, and the action icon switches
	 * between add and delete to match.
	 */
	private void showForCar() {
		if(midPoi!=null){
			midInput.setVisibility(View.VISIBLE);
			midDivider.setVisibility(View.VISIBLE);
			actionIcon.setImageResource(R.drawable.directions_deletepoi);
		}else{
			midDivider.setVisibility(View.GONE);
			midInput.setVisibility(View.GONE);
			actionIcon.setImageResource(R.drawable.directions_addpoi);
		}
		fromToIconLayout.setVisibility(View.GONE);
		startIcon.setVisibility(View.GONE);
		endIcon.setVisibility(View.GONE);
		actionIcon.setVisibility(View.VISIBLE);
	}

	private void hideForBus() {
		midDivider.setVisibility(View.GONE);
		midInput.setVisibility(View.GONE);
		fromToIconLayout.setVisibility(View.GONE);
		actionIcon.setVisibility(View.GONE);
		preferView.setVisibility(View.GONE);
		startIcon.setVisibility(View.GONE);
		endIcon.setVisibility(View.GONE);
	}

	/**
	 * Setting a POI named "我的位置" clears any other slot holding that name. The nested setter takes
	 * its null branch, so the recursion stops after one level.
	 */
	public void setStartPoi(POI startPoi) {
		this.startPoi = startPoi;
		if (this.startPoi != null) {
			startInput.setText(this.startPoi.getName());
			startInput.setTextColor(getBlueColor());
			startKeyword = this.startPoi.getName();
			if("我的位置".equals(startKeyword)){
				if("我的位置".equals(endKeyword)){
					setEndPoi(null);
				}
				if("我的位置".equals(midKeyword)){
					setMidPoi(null);
				}
			}
		} else {
			startInput.setText("");
			startKeyword = "";
		}
		updateSearchState();
	}

	/**
	 * An empty keyword leaves the input as it is, but completeness is still re-evaluated.
	 */
	public void setStartKeyword(String startKeyword) {
		if (!TextUtils.isEmpty(startKeyword)) {
			startPoi = null;
			startInput.setText(startKeyword);
		}
		updateSearchState();
	}

	public void setEndPoi(POI endPoi) {
		this.endPoi = endPoi;
		if (this.endPoi != null) {
			endInput.setText(this.endPoi.getName());
			endInput.setTextColor(getBlueColor());
			endKeyword = this.endPoi.getName();
			if("我的位置".equals(endKeyword)){
				if("我的位置".equals(startKeyword)){
					setStartPoi(null);
				}
				if("我的位置".equals(midKeyword)){
					setMidPoi(null);
				}
			}
		} else {
			this.endKeyword = "";
			endInput.setText("");
		}
		updateSearchState();
	}
	/**
	 * midPoi is stored for every route type, but for any type other than CAR the input and keyword
	 * are left untouched and completeness is not re-evaluated.
	 */
	public void setMidPoi(POI midPoi){
		this.midPoi=midPoi;
		if(!RouteType.CAR.equals(routeType)){
			return;
		}
		if (this.midPoi != null) {
			midInput.setTextColor(getBlueColor());
			midInput.setText(this.midPoi.getName());
			midKeyword = this.midPoi.getName();
			if("我的位置".equals(midKeyword)){
				if("我的位置".equals(startKeyword)){
					setStartPoi(null);
				}
				if("我的位置".equals(endKeyword)){
					setEndPoi(null);
				}
			}
			midInput.setVisibility(View.VISIBLE);
		} else {
			this.midPoi=null;
			midInput.setText("");
		}
		updateSearchState();
		
	}

	public void updateSearchState() {
		// The form is complete when start and end have text and the midpoint either has text or is
		// not visible. For example, start A, end B and a hidden empty midpoint give true; the same
		// with a visible empty midpoint gives false.
		boolean state =!TextUtils.isEmpty(startInput.getText())
				&& (!TextUtils.isEmpty(midInput.getText())||midInput.getVisibility()!=View.VISIBLE||midInput.getVisibility()==View.GONE)&& !TextUtils.isEmpty(endInput.getText());
		notifyDataChange(state);

	}

	private void notifyDataChange(boolean state) {
		if (contentListener != null) {
			contentListener.dataChange(state);
		}

	}

	/**
	 * 更新偏好设置
	 */
	public void updatePreferText() {
		// The stored method string is checked for the characters '7', '5' and '0'. Each one found
		// adds a string resource, joined by '/' in that order, so "57" gives the no_block text,
		// then '/', then the no_highway text. A null or empty string, or one with none of these
		// characters, shows "偏好".
		String method = RouteHelper.loadCarMethod();
		if (method == null || method.length() == 0) {
			preferView.setText("偏好");
		} else {
			StringBuilder sb = new StringBuilder();
			if (method.contains("7")) {
				sb.append(getResources().getString(R.string.car_method_no_block));
			}
			if (method.contains("5")) {
				if (sb.length() > 0) {
					sb.append("/");
					sb.append(getResources().getString(R.string.car_method_no_highway));
				} else {
					sb.append(getResources().getString(R.string.car_method_no_highway));
				}
			}
			if (method.contains("0")) {
				if (sb.length() > 0) {
					sb.append("/");
					sb.append(getResources().getString(R.string.car_method_no_fee));
				} else {
					sb.append(getResources().getString(R.string.car_method_no_fee));
				}
			}
			if (sb.length() == 0) {
				sb.append("偏好");
			}
			preferView.setText(sb.toString());
			preferView.requestFocus();
		}
	}

	public interface ContentListener {
		public void onStartPOIClick();

		public void onPreferItemClick();

		public void onEndPOIClick();

		public void onMidPOIClick();

		public void dataChange(boolean change);

	}

	public POI getStartPOI() {
		return startPoi;
	}

	public POI getEndPOI() {
		return endPoi;
	}
	
	public POI getMidPOI(){
		return midPoi;
	}
	public String getStartKeyword() {
		return textOf(startInput);
	}
	
	public String getMidKeyword(){
		return textOf(midInput);
	}

	public String getEndKeyword() {
		return textOf(endInput);
	}

	/**
	 * Returns null only when the input view is null. An empty input gives "".
	 */
	private String textOf(TextView view) {
		if (view != null) {
			return view.getText().toString();
		}
		return null;

	}

	/**
	 * Only the start and end POIs are copied into the bean; any midpoint is not included.
	 */
	public SelectPoiFromMapBean getSelectPoiFromMapBean() {
		SelectPoiFromMapBean bean = new SelectPoiFromMapBean();
		bean.setFromPOI(startPoi);
		bean.setToPOI(endPoi);
		return bean;
	}

}
