/*
 * A LinearLayout for editing a driving route: a start place, an end place and up to three
 * waypoints, each shown in a text row. Taps on a row go to a ContentListener so the host can pick
 * a POI and pass it back through setStartPoi, setEndPoi or setMidPoi. The POI fields and midPois
 * are the model, and the keyword text fields copy the shown names for the "我的位置" checks. Each
 * change ends in updateRouteReadyState, which reports to the listener whether start and end are
 * both filled, and setRouteType(CAR) sets the waypoint rows to match the list.
 */
package com.ixravik.route.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.container.annotation.ViewInjector;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.R;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.RouteType;
import com.ixravik.map.model.SelectPoiFromMapBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.RouteHelper;

public class CarRouteFragmentContentView extends LinearLayout {

    private RouteFragmentContentView.ContentListener listener;
    private POI startPoi;
    private POI endPoi;
    /**
     * Waypoints in slot order, where index 0, 1 and 2 feed rows 1, 2 and 3; setMidPoi appends only
     * when the list is shorter than the chosen slot, so the list never grows past three.
     */
    private List<POI> midPois = new ArrayList<>();

    private TextView startKeywordView;
    /**
     * Copy of the name shown in the start row, kept so the "我的位置" checks can compare strings
     * without reading the view; it is reset to "" rather than null when the row is cleared.
     */
    private String startKeywordText = "";
    private TextView endKeywordView;
    private String endKeywordText = "";

    private RelativeLayout midLayout1;
    private RelativeLayout midLayout2;
    private RelativeLayout midLayout3;
    private TextView midKeywordView1;
    /**
     * The waypoint copies follow the same rule, and the delete and update paths clear or shift
     * them together with their rows.
     */
    private String midKeywordText1 = "";
    private TextView midKeywordView2;
    private String midKeywordText2 = "";
    private TextView midKeywordView3;
    private String midKeywordText3 = "";

    private ImageView leftActionButton;
    private ImageView addMidButton;
    private ImageView deleteMid1Button;
    private ImageView deleteMid2Button;
    private ImageView deleteMid3Button;

    public CarRouteFragmentContentView(Context context) {
        super(context);
        init();
    }

    public CarRouteFragmentContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * May stay null, and every callback checks for that, so events raised before this call are
     * dropped.
     */
    public void setOnRouteFragmentConentListener(RouteFragmentContentView.ContentListener l) {
        listener = l;
    }

    /**
     * Views are looked up here, and every other method relies on them. The listener is still null
     * at this point, so nothing is reported during construction.
     */
    private void init() {
        createAnimations();
        initViews();
        refreshPreferenceHint();
    }

    public View getStartInputView() {
        return startKeywordView;
    }

    public View getEndInputView() {
        return endKeywordView;
    }

    private void initViews() {
        inflate(getContext(), R.layout.route_car_fragment_content_layout, this);

        startKeywordView = (TextView) findViewById(R.id.from_keyword);
        startKeywordView.setOnClickListener(startPoiClickListener);

        endKeywordView = (TextView) findViewById(R.id.to_keyword);
        endKeywordView.setOnClickListener(endPoiClickListener);

        midLayout1 = (RelativeLayout) findViewById(R.id.rl_mid1);
        midLayout2 = (RelativeLayout) findViewById(R.id.rl_mid2);
        midLayout3 = (RelativeLayout) findViewById(R.id.rl_mid3);

        midKeywordView1 = (TextView) findViewById(R.id.mid_keyword1);
        midKeywordView1.setOnClickListener(midPoiClickListener);
        // Each waypoint row gets its slot index (0, 1, 2) as its view id in place of the layout
        // id, so midPoiClickListener can read the tapped slot from getId.
        midKeywordView1.setId(0);

        midKeywordView2 = (TextView) findViewById(R.id.mid_keyword2);
        midKeywordView2.setOnClickListener(midPoiClickListener);
        midKeywordView2.setId(1);

        midKeywordView3 = (TextView) findViewById(R.id.mid_keyword3);
        midKeywordView3.setOnClickListener(midPoiClickListener);
        midKeywordView3.setId(2);

        deleteMid1Button = (ImageView) findViewById(R.id.deletemid_action1);
        deleteMid2Button = (ImageView) findViewById(R.id.deletemid_action2);
        deleteMid3Button = (ImageView) findViewById(R.id.deletemid_action3);
        // The three delete buttons share one listener, which tells them apart by their layout ids.
        deleteMid1Button.setOnClickListener(deleteMidClickListener);
        deleteMid2Button.setOnClickListener(deleteMidClickListener);
        deleteMid3Button.setOnClickListener(deleteMidClickListener);

        leftActionButton = (ImageView) findViewById(R.id.left_action);
        leftActionButton.setOnClickListener(leftActionClickListener);
        addMidButton = (ImageView) findViewById(R.id.addmoremid_action);
        // The first-waypoint button and the add-more button share one listener that branches on
        // the id, so both keep their inflated ids.
        addMidButton.setOnClickListener(leftActionClickListener);

        fromToIconLayout = findViewById(R.id.from_to_icon_layout);
        midDivider1 = findViewById(R.id.mid_pos_divider1);
        midDivider2 = findViewById(R.id.mid_pos_divider2);
        midDivider3 = findViewById(R.id.mid_pos_divider3);

        View rightAction = findViewById(R.id.right_action);
        rightAction.setOnClickListener(rightActionClickListener);
        ViewInjector.inject(this);
    }

    /**
     * fillAfter keeps each rotation at its final angle, so the next one starts where the last
     * stopped.
     */
    AnimationSet rotateForwardAnimation;
    AnimationSet rotateBackwardAnimation;
    private TranslateAnimation startSlideAnimation;
    private TranslateAnimation endSlideAnimation;
    private TranslateAnimation iconSlideAnimation;
    private View fromToIconLayout;
    private View midDivider1;
    private View midDivider2;
    private View midDivider3;

    /**
     * The start row slides in from one own height below its place and the end row from one own
     * height above, so after a swap they seem to trade places; the icon slide enters from one own
     * width to the right. All three run for 300 ms.
     */
    private void createAnimations() {
        startSlideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        endSlideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        iconSlideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        iconSlideAnimation.setDuration(300);
        endSlideAnimation.setDuration(300);
        startSlideAnimation.setDuration(300);

        //正向旋转
        float disToCenterPivotX = 0.5f;
        float disToCenterPivotY = 0.5f;
        // A pivot of 0.5 on both axes, relative to the view itself, turns the icon about its
        // centre: forward goes from 0 to -180 degrees, and backward from -180 back to 0.
        RotateAnimation rotateForward = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, disToCenterPivotX,
                Animation.RELATIVE_TO_SELF, disToCenterPivotY);

        rotateForwardAnimation = new AnimationSet(false);
        rotateForwardAnimation.getAnimations().clear();
        rotateForwardAnimation.addAnimation(rotateForward);
        rotateForwardAnimation.setFillAfter(true);
        rotateForwardAnimation.setDuration(300);
        Interpolator forwardDecelerateInter = new AccelerateDecelerateInterpolator();
        rotateForwardAnimation.setInterpolator(forwardDecelerateInter);

        //反向旋转
        RotateAnimation rotateBackward = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, disToCenterPivotX,
                Animation.RELATIVE_TO_SELF, disToCenterPivotY);

        rotateBackwardAnimation = new AnimationSet(false);
        rotateBackwardAnimation.getAnimations().clear();
        rotateBackwardAnimation.addAnimation(rotateBackward);
        rotateBackwardAnimation.setFillAfter(true);
        rotateBackwardAnimation.setDuration(300);
        Interpolator backwardDecelerateInter = new AccelerateDecelerateInterpolator();
        rotateBackwardAnimation.setInterpolator(backwardDecelerateInter);
    }

    /**
     * Counts taps on the swap button; only its parity is used.
     */
    private int clickCount;
    private View.OnClickListener rightActionClickListener = v -> {
        // Clearing first lets a tap during a running turn start the next animation afresh.
        v.clearAnimation();
        // Even counts play forward and odd counts play backward: the first tap turns the icon to
        // -180, the second back to 0, the third forward again.
        if (clickCount % 2 == 0) {
            v.startAnimation(rotateForwardAnimation);
        } else {
            v.startAnimation(rotateBackwardAnimation);
        }
        clickCount++;
        swapStartAndEnd();
    };

    /**
     * Both rows slide, then the POIs trade places through the setters so text, colour and the
     * "我的位置" checks run. The end is saved in temp first. Example: if the start is "我的位置",
     * setEndPoi(startPoi) sees the same name at the start and clears it, and setStartPoi(temp)
     * then puts the old end there.
     */
    private void swapStartAndEnd() {
        startKeywordView.startAnimation(startSlideAnimation);
        endKeywordView.startAnimation(endSlideAnimation);
        POI temp = endPoi;
        setEndPoi(startPoi);
        setStartPoi(temp);
    }

    private View.OnClickListener startPoiClickListener = v -> {
        if (listener != null) {
            listener.onStartPOIClick();
        }
    };

    private View.OnClickListener endPoiClickListener = v -> {
        if (listener != null) {
            listener.onEndPOIClick();
        }
    };

    /**
     * Slot last tapped or last written by setMidPoi, and -1 before either; setMidPoi,
     * getMidKeyword and getSelectPoiFromMapBean read it.
     */
    public int selectedMidIndex = -1;
    private View.OnClickListener midPoiClickListener = v -> {
        if (listener != null) {
            // Set before the callback so that when the host answers with setMidPoi, the POI goes
            // into this slot.
            selectedMidIndex = v.getId();
            listener.onMidPOIClick();
        }
    };

    private View.OnClickListener preferClickListener = v -> {
        if (listener != null) {
            listener.onPreferItemClick();
        }
    };

    private View.OnClickListener leftActionClickListener = v -> {
        // The left_action id starts waypoint entry, and any other id is the add-more button.
        if (R.id.left_action == v.getId()) {
            if (leftActionButton.getVisibility() == VISIBLE) {
                leftActionButton.setVisibility(GONE);
            }
            //点击增加途经点按钮
            midKeywordView1.setText("");
            midKeywordView2.setText("");
            midKeywordView3.setText("");

            midKeywordText1 = "";
            midKeywordText2 = "";
            midKeywordText3 = "";

            // Starting waypoint entry empties the list and all three texts, then shows row 1, its
            // divider and the add-more button; rows 2 and 3 keep their current visibility.
            midPois.clear();
            if (midLayout1.getVisibility() == VISIBLE) {
                midDivider1.setVisibility(VISIBLE);
                addMidButton.setVisibility(VISIBLE);
            } else {
                midLayout1.setVisibility(VISIBLE);
                midDivider1.setVisibility(VISIBLE);
                addMidButton.setVisibility(VISIBLE);
            }
        } else {
            //点击添加更多途经点按钮
            if (midPois.size() == 0) {
                ToastHelper.showLongToast("请先添加第一个途经点！！");
                return;
            }
            if (midLayout2.getVisibility() == VISIBLE) {
                if (midPois.size() < 2) {
                    ToastHelper.showLongToast("请先添加第二个途经点！！");
                    return;
                }
                midLayout3.setVisibility(VISIBLE);
                midDivider3.setVisibility(VISIBLE);
                addMidButton.setVisibility(GONE);
            } else {
                midLayout2.setVisibility(VISIBLE);
                midDivider2.setVisibility(VISIBLE);
            }
        }

        updateRouteReadyState();
    };

    private View.OnClickListener deleteMidClickListener = v -> {
        // Removing slot 1 shifts the later entries down, so rows 1 and 2 are rewritten from the
        // list. Example: [A, B, C] becomes [B, C], rows 1 and 2 show B and C, and updateMidViews
        // for size 2 hides and clears row 3.
        if (v.getId() == R.id.deletemid_action1) {
            //点击第一个删除按钮
            if (midPois.size() > 0) {
                midPois.remove(0);
            }
            for (int i = 0; i < midPois.size(); i++) {
                POI poi = midPois.get(i);
                switch (i) {
                    case 0:
                        midKeywordView1.setText(poi.getName());
                        midKeywordText1 = poi.getName();
                        break;
                    case 1:
                        midKeywordView2.setText(poi.getName());
                        midKeywordText2 = poi.getName();
                        break;
                }
            }
        } else if (v.getId() == R.id.deletemid_action2) {
            //点击第二个删除按钮
            if (midPois.size() > 1) {
                midPois.remove(1);
            }
            for (int i = 0; i < midPois.size(); i++) {
                POI poi = midPois.get(i);
                switch (i) {
                    case 0:
                        midKeywordView1.setText(poi.getName());
                        midKeywordText1 = poi.getName();
                        break;
                    case 1:
                        midKeywordView2.setText(poi.getName());
                        midKeywordText2 = poi.getName();
                        break;
                }
            }
        } else if (v.getId() == R.id.deletemid_action3) {
            //点击第三个删除按钮
            if (midPois.size() == 3) {
                midPois.remove(2);
            }
        }
        // Runs after each delete, so the rows, dividers and both buttons end up matching the list
        // size.
        updateMidViews();
    };

    private int cachedBlueColor;

    private int getBlueColor() {
        // 0 means not loaded yet; the colour is read once and reused for every row.
        if (cachedBlueColor == 0) {
            cachedBlueColor = getResources().getColor(R.color.black);
        }
        return cachedBlueColor;
    }

    /**
     * Hides and clears the rows past the list size, and sets the buttons by the count: at 0 only
     * the first-waypoint button shows, at 1 or 2 the add-more button shows, and at 3 neither does.
     * Rows within the size are not shown from here.
     */
    private void updateMidViews() {
        switch (midPois.size()) {
            case 0:
                if (midLayout1.getVisibility() == VISIBLE) {
                    midLayout1.setVisibility(GONE);
                }
                if (midLayout2.getVisibility() == VISIBLE) {
                    midLayout2.setVisibility(GONE);
                }
                if (midLayout3.getVisibility() == VISIBLE) {
                    midLayout3.setVisibility(GONE);
                }
                if (midDivider1.getVisibility() == VISIBLE) {
                    midDivider1.setVisibility(GONE);
                }
                if (midDivider2.getVisibility() == VISIBLE) {
                    midDivider2.setVisibility(GONE);
                }
                if (midDivider3.getVisibility() == VISIBLE) {
                    midDivider3.setVisibility(GONE);
                }
                if (addMidButton.getVisibility() == VISIBLE) {
                    addMidButton.setVisibility(GONE);
                }
                if (leftActionButton.getVisibility() == GONE) {
                    leftActionButton.setVisibility(VISIBLE);
                }
                midKeywordView1.setText("");
                midKeywordView2.setText("");
                midKeywordView3.setText("");
                midKeywordText1 = "";
                midKeywordText2 = "";
                midKeywordText3 = "";
                break;
            case 1:
                if (midLayout2.getVisibility() == VISIBLE) {
                    midLayout2.setVisibility(GONE);
                }
                if (midLayout3.getVisibility() == VISIBLE) {
                    midLayout3.setVisibility(GONE);
                }
                if (midDivider2.getVisibility() == VISIBLE) {
                    midDivider2.setVisibility(GONE);
                }
                if (midDivider3.getVisibility() == VISIBLE) {
                    midDivider3.setVisibility(GONE);
                }
                if (addMidButton.getVisibility() != VISIBLE) {
                    addMidButton.setVisibility(VISIBLE);
                }
                if (leftActionButton.getVisibility() != GONE) {
                    leftActionButton.setVisibility(GONE);
                }
                midKeywordView2.setText("");
                midKeywordView3.setText("");
                midKeywordText2 = "";
                midKeywordText3 = "";
                break;
            case 2:
                if (midLayout3.getVisibility() == VISIBLE) {
                    midLayout3.setVisibility(GONE);
                }
                if (midDivider3.getVisibility() == VISIBLE) {
                    midDivider3.setVisibility(GONE);
                }
                if (addMidButton.getVisibility() != VISIBLE) {
                    addMidButton.setVisibility(VISIBLE);
                }
                if (leftActionButton.getVisibility() != GONE) {
                    leftActionButton.setVisibility(GONE);
                }

                midKeywordView3.setText("");
                midKeywordText3 = "";
                break;
            case 3:
                if (addMidButton.getVisibility() != GONE) {
                    addMidButton.setVisibility(GONE);
                }
                if (leftActionButton.getVisibility() != GONE) {
                    leftActionButton.setVisibility(GONE);
                }
                break;
        }
    }

    private RouteType routeType;

    /**
     * Only CAR changes the view here; other values are just stored, and setMidPoi then skips its
     * view updates.
     */
    public void setRouteType(RouteType routeType) {
        this.routeType = routeType;
        switch (routeType) {
            case CAR:
                applyCarLayout();
                break;
        }
    }

    private void applyCarLayout() {
        updateMidViews();
        fromToIconLayout.setVisibility(GONE);
    }

    /**
     * A null POI clears the text and its copy but leaves the colour. If the new start is named
     * "我的位置", an end with that name is cleared and each waypoint with it is deleted through the
     * delete listener, so later rows shift up. The nested setEndPoi(null) takes the null branch,
     * so the calls stop there.
     */
    public void setStartPoi(POI poi) {
        this.startPoi = poi;
        if (poi != null) {
            startKeywordView.setText(poi.getName());
            startKeywordView.setTextColor(getBlueColor());
            startKeywordText = poi.getName();
            if ("我的位置".equals(startKeywordText)) {
                if ("我的位置".equals(endKeywordText)) {
                    setEndPoi(null);
                }
                if ("我的位置".equals(midKeywordText1)) {
                    deleteMidClickListener.onClick(deleteMid1Button);
                }
                if ("我的位置".equals(midKeywordText2)) {
                    deleteMidClickListener.onClick(deleteMid2Button);
                }
                if ("我的位置".equals(midKeywordText3)) {
                    deleteMidClickListener.onClick(deleteMid3Button);
                }
            }
        } else {
            startKeywordView.setText("");
            startKeywordText = "";
        }
        updateRouteReadyState();
    }

    /**
     * Mirrors setStartPoi for the end row, and the two calls stop each other in the same way.
     */
    public void setEndPoi(POI poi) {
        this.endPoi = poi;
        if (endPoi != null) {
            endKeywordView.setText(endPoi.getName());
            endKeywordView.setTextColor(getBlueColor());
            endKeywordText = endPoi.getName();
            if ("我的位置".equals(endKeywordText)) {
                if ("我的位置".equals(startKeywordText)) {
                    setStartPoi(null);
                }
                if ("我的位置".equals(midKeywordText1)) {
                    deleteMidClickListener.onClick(deleteMid1Button);
                }
                if ("我的位置".equals(midKeywordText2)) {
                    deleteMidClickListener.onClick(deleteMid2Button);
                }
                if ("我的位置".equals(midKeywordText3)) {
                    deleteMidClickListener.onClick(deleteMid3Button);
                }
            }
        } else {
            endKeywordText = "";
            endKeywordView.setText("");
        }
        updateRouteReadyState();
    }

    /**
     * Empties only the list; row texts and visibility stay until updateMidViews or setMidPoi runs.
     */
    public void clearMidPois() {
        if (midPois.size() > 0) {
            midPois.clear();
        }
    }

    /**
     * The selected slot is replaced if the list already has an entry there; otherwise the POI is
     * appended at the end. Example: with list [A] and selectedMidIndex 2, it lands at index 1,
     * placed is min(2, 1) = 1, and selectedMidIndex becomes 1. With -1 nothing is written, and
     * placed is -1.
     */
    public void setMidPoi(POI poi) {
        int index = selectedMidIndex;
        if (selectedMidIndex == 0) {
            if (midPois.size() > 0) {
                midPois.set(0, poi);
            } else {
                midPois.add(poi);
            }
        } else if (selectedMidIndex == 1) {
            if (midPois.size() > 1) {
                midPois.set(1, poi);
            } else {
                midPois.add(poi);
            }
        } else if (selectedMidIndex == 2) {
            if (midPois.size() > 2) {
                midPois.set(2, poi);
            } else {
                midPois.add(poi);
            }
        }

        // Index actually written, used below to keep the new entry when duplicates are removed.
        int placed = Math.min(index, midPois.size() - 1);
        // After the write, the selection points at the last entry.
        selectedMidIndex = midPois.size() - 1;
        // On a non-car route the list changes, but the rows are not touched and no readiness is
        // reported.
        if (routeType != RouteType.CAR) {
            return;
        }
        if (poi != null) {
            // Every existing entry is shown again in order, revealing hidden rows. The
            // first-waypoint button hides once any waypoint exists, and the add-more button hides
            // at three.
            if (midPois.size() > 0) {
                midKeywordView1.setTextColor(getBlueColor());
                midKeywordView1.setText(midPois.get(0).getName());
                midKeywordText1 = midPois.get(0).getName();
                if (midLayout1.getVisibility() != VISIBLE) {
                    midLayout1.setVisibility(VISIBLE);
                }
                if (leftActionButton.getVisibility() != GONE) {
                    leftActionButton.setVisibility(GONE);
                }
            }
            if (midPois.size() > 1) {
                midKeywordView2.setTextColor(getBlueColor());
                midKeywordView2.setText(midPois.get(1).getName());
                midKeywordText2 = midPois.get(1).getName();
                if (midLayout2.getVisibility() != VISIBLE) {
                    midLayout2.setVisibility(VISIBLE);
                }
            }
            if (midPois.size() > 2) {
                midKeywordView3.setTextColor(getBlueColor());
                midKeywordView3.setText(midPois.get(2).getName());
                midKeywordText3 = midPois.get(2).getName();
                if (midLayout3.getVisibility() != VISIBLE) {
                    midLayout3.setVisibility(VISIBLE);
                }
                if (addMidButton.getVisibility() != GONE) {
                    addMidButton.setVisibility(GONE);
                }
            }

            // Only one place may carry the "我的位置" name. A new waypoint with that name clears it
            // from start and end. The slot just filled is skipped so the new entry
            // is kept.
            if ("我的位置".equals(poi.getName())) {
                if ("我的位置".equals(startKeywordText)) {
                    setStartPoi(null);
                }
                if ("我的位置".equals(endKeywordText)) {
                    setEndPoi(null);
                }
                // The else-if chain removes at most one other slot per call.
                if (placed != 0 && "我的位置".equals(midKeywordText1)) {
                    deleteMidClickListener.onClick(deleteMid1Button);
                } else if (placed != 1 && "我的位置".equals(midKeywordText2)) {
                    deleteMidClickListener.onClick(deleteMid2Button);
                } else if (placed != 2 && "我的位置".equals(midKeywordText3)) {
                    deleteMidClickListener.onClick(deleteMid3Button);
                }
            }
        } else {
            if (selectedMidIndex == 0) {
                deleteMidClickListener.onClick(midKeywordView1);
            } else if (selectedMidIndex == 1) {
                deleteMidClickListener.onClick(midKeywordView2);
            } else if (selectedMidIndex == 2) {
                deleteMidClickListener.onClick(midKeywordView3);
            }
        }
        updateRouteReadyState();
    }

    /**
     * Readiness depends only on the start and end texts being non-empty; waypoints do not matter.
     */
    public void updateRouteReadyState() {
        notifyRouteReady(!TextUtils.isEmpty(startKeywordView.getText()) && !TextUtils.isEmpty(endKeywordView.getText()));
    }

    private void notifyRouteReady(boolean ready) {
        if (listener != null) {
            listener.dataChange(ready);
        }
    }

    /**
     * Reads the saved car method and adds a string resource for each of "7", "5" and "0" it
     * contains, always in that order and joined by "/". Example: "57" gives the no-block text,
     * then "/", then the no-highway text. If none match, the text is "偏好"; a null or empty method
     * skips all of this.
     */
    public void refreshPreferenceHint() {
        String method = RouteHelper.loadCarMethod();
        if (method != null && method.length() != 0) {
            StringBuilder builder = new StringBuilder();
            if (method.contains("7")) {
                builder.append(getResources().getString(R.string.car_method_no_block));
            }
            if (method.contains("5")) {
                if (builder.length() > 0) {
                    builder.append("/").append(getResources().getString(R.string.car_method_no_highway));
                } else {
                    builder.append(getResources().getString(R.string.car_method_no_highway));
                }
            }
            if (method.contains("0")) {
                if (builder.length() > 0) {
                    builder.append("/").append(getResources().getString(R.string.car_method_no_fee));
                } else {
                    builder.append(getResources().getString(R.string.car_method_no_fee));
                }
            }
            if (builder.length() == 0) {
                builder.append("偏好");
            }
        }
    }

    public POI getStartPOI() {
        return startPoi;
    }

    public POI getEndPOI() {
        return endPoi;
    }

    /**
     * Returns the list itself, so changes made by a caller change this view's waypoints.
     */
    public List<POI> getMidPOIs() {
        return midPois;
    }

    public String getStartKeyword() {
        return getViewText(startKeywordView);
    }

    /**
     * Text of the selected waypoint row, or null while no slot is selected (-1).
     */
    public String getMidKeyword() {
        if (selectedMidIndex == 0) {
            return getViewText(midKeywordView1);
        } else if (selectedMidIndex == 1) {
            return getViewText(midKeywordView2);
        }else if (selectedMidIndex == 2){
            return getViewText(midKeywordView3);
        }
        return null;
    }

    public String getEndKeyword() {
        return getViewText(endKeywordView);
    }

    private String getViewText(TextView tv) {
        return tv != null ? tv.getText().toString() : null;
    }

    /**
     * Builds a fresh bean on each call; waypoint fields are set only for entries that exist, and
     * the index is copied as is, so it can be -1.
     */
    public SelectPoiFromMapBean getSelectPoiFromMapBean() {
        SelectPoiFromMapBean selectPoiFromMapBean = new SelectPoiFromMapBean();
        selectPoiFromMapBean.setFromPOI(startPoi);
        int size = midPois.size();
        if (size > 0) {
            selectPoiFromMapBean.setMidPOI1(midPois.get(0));
        }
        if (size > 1) {
            selectPoiFromMapBean.setMidPOI2(midPois.get(1));
        }
        if (size > 2) {
            selectPoiFromMapBean.setMidPOI3(midPois.get(2));
        }
        selectPoiFromMapBean.setToPOI(endPoi);
        selectPoiFromMapBean.setMidPOIIndex(selectedMidIndex);
        return selectPoiFromMapBean;
    }
}
