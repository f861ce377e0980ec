/*
 * Builds a compound control: a 35dp-tall strip centred in the widget, with a zoom-up button at its
 * left end and a zoom-down button at its right end, and a 70dp square direction pad centred over
 * it holding up, down, left and right buttons. Each button's background is a state drawable made
 * from two asset images. Each click passes a fixed index from 1 to 6 to the registered
 * OnIndexChangeListener. Both constructors build the view tree through initViews, whose step order
 * matters because later steps add children to views made by earlier ones.
 */
package com.qualelin.streetview.dmi;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qualelin.streetview.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;

public class DMIControlWidget extends RelativeLayout {
	
	private RelativeLayout directionPad,zoomUpArea,zoomDownArea;
	private Button upButton,leftButton,rightButton,downButton;
	private Button zoomUpButton,zoomDownButton;
	private Context context;
	private LinearLayout container;
	/**
	 * Null until setControlListener is called; every click handler checks it, so taps before then
	 * are dropped.
	 */
	private OnIndexChangeListener controlListener;
	public DMIControlWidget(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public DMIControlWidget(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		initViews();
	}
	
	/**
	 * initContainer must run before the two zoom-area steps, which add into container, and
	 * initCenterPad before initDirectionButtons, which adds into directionPad; swapping either
	 * pair throws a NullPointerException. directionPad is added after container, so it is drawn
	 * above the strip.
	 */
	private void initViews(){
		
		initContainer();
		initZoomUpArea();
		initZoomDownArea();
		initCenterPad();
		initDirectionButtons();
		
	}
	
	private void initContainer() {
		container = new LinearLayout(context);
		Bitmap bMap = CommonUtil.loadAssetBitmap(context,"bg.png");
		BitmapDrawable drawable = new BitmapDrawable(bMap);
		// setBackground only exists from API level 16, so older devices use setBackgroundDrawable;
		// every background below is set the same way.
		if(Build.VERSION.SDK_INT>=16){
			container.setBackground(drawable);
		}else{
			container.setBackgroundDrawable(drawable);
		}
		
		LayoutParams containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, CommonUtil.dpToPx(context,35));
		// -1 is RelativeLayout.TRUE, the value that turns a boolean rule on; each addRule call
		// here passes it.
		containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		this.addView(container,containerParams);
	}

	private void initZoomUpArea(){
		zoomUpArea = new RelativeLayout(context);
		LinearLayout.LayoutParams zoomUpAreaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Both zoom areas use MATCH_PARENT width with weight 1, so they split the strip's width
		// into equal left and right halves.
		zoomUpAreaParams.weight =1.0f;
		container.addView(zoomUpArea, zoomUpAreaParams);
		
		zoomUpButton = new Button(context);
		LayoutParams zoomUpButtonParams = new LayoutParams(CommonUtil.dpToPx(context,20), CommonUtil.dpToPx(context,20));
		zoomUpButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		// The 10dp left margin keeps the 20dp button off the strip's left edge; zoom-down mirrors
		// this with a right margin in the right half.
		zoomUpButtonParams.setMargins(CommonUtil.dpToPx(context,10), 0, 0, 0);
		zoomUpArea.addView(zoomUpButton, zoomUpButtonParams);
		
		StateListDrawable stateDrawable = createStateDrawable("zoom_up_normal.png", "zoom_up_select.png");
		if(Build.VERSION.SDK_INT>=16){
			zoomUpButton.setBackground(stateDrawable);
		}else{
			zoomUpButton.setBackgroundDrawable(stateDrawable);
		}
		
		zoomUpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(controlListener!=null){
					// The listener can tell the buttons apart only by this number: 1 zoom-up, 2
					// zoom-down, 3 up, 4 down, 5 left, 6 right.
					controlListener.onIndexChanged(1);
				}
			}
		});
		
	}

	private void initZoomDownArea(){
		zoomDownArea = new RelativeLayout(context);
		LinearLayout.LayoutParams zoomDownAreaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		zoomDownAreaParams.weight =1.0f;
		container.addView(zoomDownArea, zoomDownAreaParams);
		
		zoomDownButton = new Button(context);
		LayoutParams zoomDownButtonParams = new LayoutParams(CommonUtil.dpToPx(context,20), CommonUtil.dpToPx(context,20));
		zoomDownButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		zoomDownButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		zoomDownButtonParams.setMargins(0, 0, CommonUtil.dpToPx(context,10), 0);
		zoomDownArea.addView(zoomDownButton, zoomDownButtonParams);
		
		StateListDrawable stateDrawable = createStateDrawable("zoom_down_normal.png", "zoom_down_select.png");
		if(Build.VERSION.SDK_INT>=16){
			zoomDownButton.setBackground(stateDrawable);
		}else{
			zoomDownButton.setBackgroundDrawable(stateDrawable);
		}
		
		zoomDownButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(controlListener!=null){
					controlListener.onIndexChanged(2);
				}
			}
		});
	}

	private void initCenterPad(){
		directionPad = new RelativeLayout(context);
		// The 70dp pad and the 35dp strip are both centred, so the pad reaches past the strip
		// above and below.
		LayoutParams centerPadParams = new LayoutParams(CommonUtil.dpToPx(context,70),CommonUtil.dpToPx(context,70));
		centerPadParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);	
		Bitmap bMap = CommonUtil.loadAssetBitmap(context,"bgr.png");
		BitmapDrawable drawable = new BitmapDrawable(bMap);
		if(Build.VERSION.SDK_INT>=16){
			directionPad.setBackground(drawable);
		}else{
			directionPad.setBackgroundDrawable(drawable);
		}
		
		this.addView(directionPad,centerPadParams);
	}
	
	private void initDirectionButtons(){
		// Vertical arrows are 30dp wide by 20dp tall and horizontal ones 20 by 30, each kept 2dp
		// from its edge of the 70dp pad. For example, up spans 2dp to 22dp from the top and down
		// spans 48dp to 68dp, leaving 26dp between them.
		LayoutParams upButtonParams = new LayoutParams(CommonUtil.dpToPx(context,30),CommonUtil.dpToPx(context,20));
		upButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		upButton = new Button(context);
		upButtonParams.setMargins(0, CommonUtil.dpToPx(context,2), 0, 0);
		StateListDrawable stateDrawable = createStateDrawable("up_normal.png", "up_selected.png");
		if(Build.VERSION.SDK_INT>=16){
			upButton.setBackground(stateDrawable);
		}else{
			upButton.setBackgroundDrawable(stateDrawable);
		}
		directionPad.addView(upButton,upButtonParams);
		
		upButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(controlListener!=null){
					controlListener.onIndexChanged(3);
				}
			}
		});
		
		LayoutParams downButtonParams = new LayoutParams(CommonUtil.dpToPx(context,30),CommonUtil.dpToPx(context,20));
		downButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		downButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		downButton = new Button(context);
		downButtonParams.setMargins(0, 0, 0, CommonUtil.dpToPx(context,2));
		StateListDrawable downDrawable = createStateDrawable("down_normal.png", "down_selected.png");
		if(Build.VERSION.SDK_INT>=16){
			downButton.setBackground(downDrawable);
		}else{
			downButton.setBackgroundDrawable(downDrawable);
		}
		directionPad.addView(downButton,downButtonParams);
		
		downButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(controlListener!=null){
					controlListener.onIndexChanged(4);
				}
			}
		});
		
		LayoutParams leftButtonParams = new LayoutParams(CommonUtil.dpToPx(context,20),CommonUtil.dpToPx(context,30));
		leftButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		leftButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		leftButton = new Button(context);
		leftButtonParams.setMargins(CommonUtil.dpToPx(context,2),0,0,0);
		StateListDrawable leftDrawable = createStateDrawable("left_normal.png", "left_selected.png");
		if(Build.VERSION.SDK_INT>=16){
			leftButton.setBackground(leftDrawable);
		}else{
			leftButton.setBackgroundDrawable(leftDrawable);
		}
		directionPad.addView(leftButton,leftButtonParams);
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(controlListener!=null){
					controlListener.onIndexChanged(5);
				}
			}
		});
		
		LayoutParams rightButtonParams = new LayoutParams(CommonUtil.dpToPx(context,20),CommonUtil.dpToPx(context,30));
		rightButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		rightButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		rightButton = new Button(context);
		rightButtonParams.setMargins(0,0,CommonUtil.dpToPx(context,2),0);
		StateListDrawable rightDrawable = createStateDrawable("right_normal.png", "right_selected.png");
		if(Build.VERSION.SDK_INT>=16){
			rightButton.setBackground(rightDrawable);
		}else{
			rightButton.setBackgroundDrawable(rightDrawable);
		}
		directionPad.addView(rightButton,rightButtonParams);
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(controlListener!=null){
					controlListener.onIndexChanged(6);
				}
			}
		});
	}
	
	/**
	 * Returns null if opening or reading the asset throws IOException, or if BitmapFactory cannot
	 * decode the data.
	 */
	public Bitmap loadAssetBitmap(String uri) {
		AssetManager am = context.getAssets();
		Bitmap bitmap = null;
		try {
			InputStream is= am.open(uri);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * StateListDrawable shows the first added entry whose states match, so the order of entries
	 * decides the image. A disabled button matches the first entry and shows the normal image. An
	 * enabled pressed button matches the second entry. An enabled, unpressed, focused or selected
	 * button matches the third or fourth entry and shows the selected image. Any other enabled
	 * button falls through to the last entry. The method returns null only if building throws.
	 */
	public StateListDrawable createStateDrawable(String normalUri,String selectedUri){
		try {
			StateListDrawable drawable = new  StateListDrawable();
			// A minus sign before a state attribute means that state must be absent.
			drawable.addState(new int[]{-android.R.attr.state_enabled}, new BitmapDrawable(loadAssetBitmap(normalUri)));
			drawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(loadAssetBitmap(selectedUri)));
			drawable.addState(new int[]{android.R.attr.state_focused}, new BitmapDrawable(loadAssetBitmap(selectedUri))); 
			drawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(loadAssetBitmap(selectedUri))); 
			drawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}, new BitmapDrawable(loadAssetBitmap(normalUri)));
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Halves the pad's pixel height with integer division before CommonUtil.pxToDp, so 141px
	 * becomes 70. The height is 0 before the first layout pass.
	 */
	public float getWidgHY(){
		return CommonUtil.pxToDp(context,(directionPad.getHeight()/2));
	}
	
	public int getWidghtX(){
		return CommonUtil.pxToDp(context,(container.getWidth()/2));
	}
	
	/**
	 * Replaces any earlier listener; passing null silences all six buttons.
	 */
	public void setControlListener(OnIndexChangeListener controlListener) {
		this.controlListener = controlListener;
	}
}
