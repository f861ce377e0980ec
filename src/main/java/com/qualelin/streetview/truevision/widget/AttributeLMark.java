/*
 * RelativeLayout holding a single wrap-content TextView label with white text on a blue
 * background. Every constructor runs the same setup, which builds the label and adds it as a
 * child; no label text is set in this class.
 */
package com.qualelin.streetview.truevision.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualelin.streetview.util.CommonUtil;

public class AttributeLMark extends RelativeLayout{
	
	private TextView label;
	private Context context;
	
	public AttributeLMark(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AttributeLMark(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public AttributeLMark(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * Shared by all three constructors, so the label exists however the view is created or
	 * inflated.
	 */
	private void init() {
		setupLabel();
	}
	
	private void setupLabel() {
		label = new TextView(context);
		CommonUtil.dp2px(context, 2.0F);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		label.setTextColor(Color.parseColor("#ffffff"));
		label.setBackgroundColor(Color.BLUE);
		this.addView(label, params2);
	}
}
