/*
 * Shows one driving-route choice as a checkable tab with a method label, a travel time and a
 * distance, plus left, right and bottom divider lines. init reads the tag style from XML, inflates
 * the tab layout, hides side lines for that style, loads the line heights and starts the tab
 * unchecked. A click flips the checked state and then notifies the OnCheckListener. setChecked
 * restyles the background, text colours and lines, then calls highlightTime to rebuild the time
 * text from the path given to setData.
 */
package com.ixravik.route.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.util.CalculateUtil;
import com.nordafen.library.util.DateTimeUtil;
import com.ixravik.map.R;
import com.ixravik.route.model.NavigationPath;

import unnamed.ErrorLogger;

/**
 * 参考布局layout/route_car_result_tag.xml
 *
 */
public class RouteCarTagView extends LinearLayout {
	private OnCheckListener checkListener;
	private View tabRoot;
	private TextView tagText;

	private TextView timeText;
	private TextView lengthText;
	private View leftLine;
	private View rightLine;
	private View bottomLine;
	/**
	 * Pixel heights read from dimension resources in initialize; they stay 0 until initialize
	 * runs.
	 */
	private int fullLineHeight;
	private int autoLineHeight;
	private NavigationPath navigationPath;

	/**
	 * Height choice for a side line in setLineTypes: the full tab height, the shorter line height,
	 * or a 0x0 line.
	 */
	public static enum LineType {
		FILLPARENT, AUTOFIT, NOLINE;
	}

	public interface OnCheckListener {
		public void onCheck(View view);
	}

	public RouteCarTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RouteCarTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Values of the first styleable attribute; each picks which side lines updateLines hides.
	 */
	private static final int zeroMode = 0;
	private static final int oneMode = zeroMode + 1;
	private static final int twoMode = zeroMode + 2;

	private int tagStyle = zeroMode;

	/**
	 * The inflate call attaches the layout to this view, so the findViewById calls on content find
	 * the children directly under this tab.
	 */
	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ty = context.obtainStyledAttributes(attrs,
					R.styleable.RouteCarTagView);
			// Index 0 is the first attribute of the RouteCarTagView styleable; a missing attribute
			// keeps zeroMode.
			tagStyle = ty.getInteger(0, zeroMode);
			ty.recycle();
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.route_car_result_tag, this,
				true);
		tabRoot = content.findViewById(R.id.tab_root);
		tagText = (TextView) content.findViewById(R.id.tv_tag);
		timeText = (TextView) content.findViewById(R.id.tv_timedes);
		lengthText = (TextView) content.findViewById(R.id.tv_lengthdes);
		leftLine = content.findViewById(R.id.line_left);
		rightLine = content.findViewById(R.id.line_right);
		bottomLine = content.findViewById(R.id.line_bottom);

		tabRoot.setOnClickListener(clickListener);
		// updateLines must run before setChecked(false), because the unchecked branch sizes the
		// side lines from fullLineHeight and autoLineHeight, which initialize sets inside
		// updateLines.
		updateLines();
		setChecked(false);
	}

	/**
	 * Mode 0 hides the left line, mode 1 hides both, mode 2 hides the right line, and any other
	 * value hides none. A GONE line stays hidden even when setLineTypes later resizes it.
	 * Exceptions are logged, not rethrown.
	 */
	private void updateLines() {
		try {
			switch (tagStyle) {
			case zeroMode:
				leftLine.setVisibility(View.GONE);
				break;
			case oneMode:
				leftLine.setVisibility(View.GONE);
				rightLine.setVisibility(View.GONE);
				break;
			case twoMode:
				rightLine.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			initialize(tagStyle);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private boolean checked = false;
	private View.OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean temp=checked;
			// The state is flipped before the listener runs, so onCheck sees the new checked
			// value.
			setChecked(!checked);
			if (checkListener != null) {
				checkListener.onCheck(RouteCarTagView.this);
			}
		}
	};

	/**
	 * 读取左右边线的高度
	 * 
	 * @param style
	 */
	private void initialize(int style) {
		// getDimension returns a float in pixels; the cast truncates it, so 48.7 becomes 48.
		fullLineHeight = (int) getResources().getDimension(
				R.dimen.car_tab_height);
		autoLineHeight = (int) getResources().getDimension(
				R.dimen.car_tab_line_height);

	}

	/**
	 * Sets each side line's size independently. FILLPARENT and AUTOFIT make a 1 px wide line, and
	 * NOLINE collapses it to 0x0.
	 */
	public void setLineTypes(LineType left, LineType right) {

		switch (left) {
		case FILLPARENT:
			// The cast requires the line's parent to be a RelativeLayout, or a ClassCastException
			// is thrown here.
			RelativeLayout.LayoutParams leftFullParams = (RelativeLayout.LayoutParams) leftLine
					.getLayoutParams();
			leftFullParams.height = fullLineHeight;
			leftFullParams.width = 1;
			leftLine.setLayoutParams(leftFullParams);
			break;
		case AUTOFIT:
			RelativeLayout.LayoutParams leftAutoParams = (RelativeLayout.LayoutParams) leftLine
					.getLayoutParams();
			leftAutoParams.height = autoLineHeight;
			leftAutoParams.width = 1;
			leftLine.setLayoutParams(leftAutoParams);
			break;
		case NOLINE:
			RelativeLayout.LayoutParams leftNoParams = (RelativeLayout.LayoutParams) leftLine
					.getLayoutParams();
			leftNoParams.height = 0;
			leftNoParams.width = 0;
			leftLine.setLayoutParams(leftNoParams);
			break;

		default:
			break;
		}
		switch (right) {
		case FILLPARENT:
			RelativeLayout.LayoutParams rightFullParams = (RelativeLayout.LayoutParams) rightLine
					.getLayoutParams();
			rightFullParams.height = fullLineHeight;
			rightFullParams.width = 1;
			rightLine.setLayoutParams(rightFullParams);
			break;
		case AUTOFIT:
			RelativeLayout.LayoutParams rightAutoParams = (RelativeLayout.LayoutParams) rightLine
					.getLayoutParams();
			rightAutoParams.height = autoLineHeight;
			rightAutoParams.width = 1;
			rightLine.setLayoutParams(rightAutoParams);
			break;
		case NOLINE:
			RelativeLayout.LayoutParams rightNoParams = (RelativeLayout.LayoutParams) rightLine
					.getLayoutParams();
			rightNoParams.height = 0;
			rightNoParams.width = 0;
			rightLine.setLayoutParams(rightNoParams);
			break;
		default:
			break;
		}
	}

	/**
	 * Only the unchecked branch resets the side lines to AUTOFIT. Checking leaves whatever sizes
	 * were last set and hides the bottom line.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		if (checked) {
			tabRoot.setBackgroundResource(R.drawable.route_type_selected);
			tagText.setTextColor(getResources().getColorStateList(
					R.color.red_qualelin));
			timeText.setTextColor(getResources().getColorStateList(
					R.color.red_qualelin));
			lengthText.setTextColor(getResources().getColorStateList(
					R.color.red_qualelin));
			bottomLine.setVisibility(View.GONE);

		} else {
			tabRoot.setBackgroundResource(R.drawable.car_tab_selected);
			tagText.setTextColor(getResources().getColorStateList(
					R.color.car_tab_text_gray));
			timeText.setTextColor(getResources().getColorStateList(
					R.color.black));
			lengthText.setTextColor(getResources().getColorStateList(
					R.color.car_tab_text_gray));
			setLineTypes(LineType.AUTOFIT, LineType.AUTOFIT);
			bottomLine.setVisibility(View.VISIBLE);

		}
		// Re-runs the time styling so the digit colour matches the new state.
		highlightTime(checked);
	}

	/**
	 * Rebuilds the time text so that each digit or '.' is coloured, enlarged 1.5 times and bolded.
	 * It is blue when show is true and gray otherwise, with other characters left plain. For a
	 * string such as "1.5h", indices 0, 1 and 2 each get three one-character spans and 'h' gets
	 * none.
	 */
	private void highlightTime(boolean show) {
		// Before setData supplies a path, the time text is left unchanged.
		if(navigationPath==null){
			return;
		}
		String timeStr = DateTimeUtil.getTimeStr(navigationPath.costTime);
		SpannableString styledString = new SpannableString(timeStr);
		try {
			if (!TextUtils.isEmpty(timeStr)) {
				char[] temp = timeStr.toCharArray();
				for (int i = 0, len = temp.length; i < len; i++) {

					if (Character.isDigit(temp[i]) || temp[i] == '.') {
						if (show) {
							styledString.setSpan(new ForegroundColorSpan(Color
									.argb(255, 0, 145, 255)), i, i + 1,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							styledString.setSpan(new ForegroundColorSpan(Color
									.argb(255, 160, 160, 160)), i, i + 1,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						styledString.setSpan(new RelativeSizeSpan(1.5f), i,
								i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						styledString.setSpan(new StyleSpan(Typeface.BOLD), i,
								i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
			// An empty time string still gets set, which shows blank text.
			timeText.setText(styledString);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public void setMethod(String method) {
		tagText.setText(method);
	}

	/**
	 * A null path is ignored, so the previous values stay. The time is set as plain text here, and
	 * the digit styling only appears on the next setChecked call.
	 */
	public void setData(NavigationPath navigationPath) {
		if(navigationPath!=null){
			this.navigationPath=navigationPath;
			timeText.setText(DateTimeUtil.getTimeStr(navigationPath.costTime));
			lengthText.setText(CalculateUtil.getLengDesc(navigationPath.pathlength));
		}
	}

	public void setOnCheckListener(OnCheckListener listener) {
		checkListener = listener;
	}
	
}
