/*
 * Builds a route title bar from the route_common_header layout: a row of car, bus and on-foot icon
 * buttons, a left button, a text right button, an image setting button, and two text views that
 * can replace the icon row. Icon, left, right and setting clicks all go to one
 * OnTitleBarClickListener, and each is dropped while none is set. curRouteType is the shared
 * state: initView seeds it from the route type RouteHelper last saved, and updateRouteType both
 * highlights the matching icon and stores it. Clicking an icon saves the type and reports it, but
 * the highlight moves only when a caller then sets the type.
 */
package com.ixravik.route.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.container.annotation.ViewInjector;
import com.ixravik.map.R;
import com.ixravik.map.model.RouteType;

import unnamed.ErrorLogger;
import unnamed.RouteHelper;

/**
 * This is a class to implement a route title bar. It contains three title
 * icons which are car,bus,onfoot.
 * And you can setting the right button name and styles.And you can setting title of name
 */

public class RouteFragmentTitleView extends RelativeLayout implements View.OnClickListener {


    /**
     * Chooses which icon buttons or the title text to show. The values follow bit sums (on foot 1,
     * bus 2, car 4), so 6 is car plus bus and 7 is all three; 8 stands apart for the text title.
     */
    public static enum TitleIcons {
        //显示标题
        SHOW_ONFOOT_ONLY(1),
        SHOW_BUS_ONLY(2),
        SHOW_BUS_ONFOOT(3),
        SHOW_CAR_ONLY(4),
        SHOW_CAR_ONFOOT(5),
        SHOW_CAR_BUS(6),
        SHOW_CAR_BUS_ONFOOT(7),
        SHOW_TITLE_TEXTVIEW(8);

        private int value;

        TitleIcons(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search by value; an unmatched number such as 0 or 9 gives SHOW_CAR_BUS_ONFOOT
         * rather than null.
         */
        public static TitleIcons getType(int type) {
            TitleIcons[] rootTypes = TitleIcons.values();
            for (TitleIcons item : rootTypes) {
                if (item.getValue() == type) {
                    return item;
                }
            }
            return SHOW_CAR_BUS_ONFOOT;
        }

    }


    /**
     * Styles applied by setRightButtonStyle; SETTING swaps the text button for the image setting
     * button.
     */
    public enum RightButtonStyle {
        BLUE,
        GRAY,
        HIDDEN,
        SETTING
    }

    public interface OnTitleBarClickListener {
        /**
         * 某个搜索标题被点击
         */
        public void onTitleClick(RouteType searchType);

        /**
         * 标题左边按钮被点击
         */
        public void onLeftButtonClick();

        /**
         * 标题右边按钮被点击
         */
        public void onRightButtonClick();

        /**
         * 标题右边"设置"按钮被点击
         */
        public void onSetting();
    }

    /**
     * Pixel height from the title_bar_height dimension, read once in initView and reapplied by
     * setTitleBackground.
     */
    private int titleBarHeight;

    /**
     * The CAR default is replaced in initView by the saved type before the constructor returns.
     */
    private RouteType curRouteType = RouteType.CAR;
    /**
     * Target of all four callbacks; every forwarding site checks it for null, so clicks before
     * setOnTitleClickListener are dropped.
     */
    private OnTitleBarClickListener titleClickListener;

    private ImageButton busSearchButton;
    private ImageButton carSearchButton;
    private ImageButton onFootSearchButton;

    private View carLayout;

    private View busLayout;

    private View footLayout;

    private View parentLayout;

    private Button rightButton;

    private ImageView rightNewButton;

    private TextView titleNameText;

    private TextView titleText;

    /**
     * 左边按钮监听器
     */
    private OnClickListener leftButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (titleClickListener != null) {
                titleClickListener.onLeftButtonClick();
            }


        }
    };

    /**
     * 右边搜索按钮监听器
     */
    public OnClickListener rightButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (titleClickListener != null) {
                titleClickListener.onRightButtonClick();
            }
        }
    };

    /**
     * Attached to rightNewButton in initView; it forwards to onSetting, not onRightButtonClick.
     */
    public OnClickListener settingClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (titleClickListener != null) {
                titleClickListener.onSetting();
            }
        }
    };


    /**
     * Only a VISIBLE button is changed, so one made INVISIBLE by the HIDDEN or SETTING style or by
     * SHOW_TITLE_TEXTVIEW stays INVISIBLE and keeps its space.
     */
    public void hideRightButton() {
        if (rightButton.getVisibility() == View.VISIBLE) {
            rightButton.setVisibility(View.GONE);
        }
    }

    public void hideRightNewButton() {
        if (rightNewButton.getVisibility() == View.VISIBLE) {
            rightNewButton.setVisibility(View.GONE);
        }
    }

    public void showRightNewButton() {
        rightNewButton.setVisibility(View.VISIBLE);
    }


    /**
     * Hides the whole icon row rather than single icons and shows titleNameText, which is a
     * different view from the titleText that SHOW_TITLE_TEXTVIEW shows.
     */
    public void setTitleName(String text) {
        findViewById(R.id.title_icon_layout).setVisibility(View.GONE);
        titleNameText.setVisibility(View.VISIBLE);
        titleNameText.setText(text);
    }


    public void showRightButton() {
        rightButton.setVisibility(View.VISIBLE);
    }


    /**
     * 构造函数
     */
    public RouteFragmentTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Stays null for any view id other than the three icon buttons, and such clicks end at the
        // null check below.
        RouteType newType = null;
        if (id == R.id.bus_search) {
            newType = RouteType.BUS;
            // The choice is saved even when it equals the current type, so the next initView
            // restores it.
            RouteHelper.saveLastRouteType(RouteType.BUS);
        } else if (id == R.id.car_search) {
            RouteHelper.saveLastRouteType(RouteType.CAR);
            newType = RouteType.CAR;
        } else if (id == R.id.onfoot_search) {
            newType = RouteType.ONFOOT;
            RouteHelper.saveLastRouteType(RouteType.ONFOOT);
        }
        if (newType == null) {
            return;
        }
        // Re-tapping the highlighted icon reports nothing. This method sets neither curRouteType
        // nor the icons, so the highlight follows only if the listener calls setRouteType or
        // updateRouteType; until then each tap on another icon reports again.
        if (curRouteType == newType) {
            return;
        }

        if (titleClickListener != null) {
            titleClickListener.onTitleClick(newType);
        }

    }

    /**
     * If you use this function, you can show the title of TITLE_TEXTVIEW and invisibility.
     */

    public void setTitleIcons(TitleIcons titleIcons) {

        // Every call starts from all three icons shown and the text title hidden, so each case
        // only hides; SHOW_CAR_BUS_ONFOOT falls to default and keeps all three.
        carLayout.setVisibility(View.VISIBLE);
        busLayout.setVisibility(View.VISIBLE);
        footLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        switch (titleIcons) {
            case SHOW_ONFOOT_ONLY:
                carLayout.setVisibility(View.GONE);
                busLayout.setVisibility(View.GONE);
                break;
            case SHOW_BUS_ONLY:
                carLayout.setVisibility(View.GONE);
                footLayout.setVisibility(View.GONE);
                break;
            case SHOW_BUS_ONFOOT:
                carLayout.setVisibility(View.GONE);
                break;
            case SHOW_CAR_ONLY:
                busLayout.setVisibility(View.GONE);
                footLayout.setVisibility(View.GONE);
                break;
            case SHOW_CAR_ONFOOT:
                busLayout.setVisibility(View.GONE);
                break;
            case SHOW_CAR_BUS:
                footLayout.setVisibility(View.GONE);
                break;
            case SHOW_TITLE_TEXTVIEW:
                carLayout.setVisibility(View.GONE);
                busLayout.setVisibility(View.GONE);
                footLayout.setVisibility(View.GONE);
                // INVISIBLE keeps the button's space. No other case makes it visible again, so a
                // later call needs showRightButton or setRightButtonStyle to bring it back.
                rightButton.setVisibility(View.INVISIBLE);
                titleText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 设置当前搜索类型
     *
     * @param type 类型编号
     */
    public void setRouteType(int type) {
        // The number is mapped through RouteType.getType, and a null result leaves the bar
        // unchanged. Neither overload notifies the listener.
        RouteType newType = RouteType.getType(type);
        if (newType != null) {
            updateRouteType(newType, false);
        }
    }

    /**
     * 设置当前搜索类型
     *
     * @param type RouteType
     */
    public void setRouteType(RouteType type) {
        if (type != null) {
            updateRouteType(type, false);
        }
    }

    /**
     * 更新RouteType图标
     *
     * @param type             类型
     * @param callbackListener 是否通知"titleClickListener"
     */
    public void updateRouteType(RouteType type, boolean callbackListener) {
        if (type == null) {
            return;
        }
        // All three icons are reset to their plain images first, so at most one stays highlighted.
        // A type outside the three cases leaves none highlighted but is still stored.
        carSearchButton.setImageResource(R.drawable.route_icon_car);
        busSearchButton.setImageResource(R.drawable.route_icon_bus);
        onFootSearchButton.setImageResource(R.drawable.route_icon_onfoot);
        switch (type) {
            case CAR:
                carSearchButton.setImageResource(R.drawable.route_icon_car_hl);
                break;
            case BUS:
                busSearchButton.setImageResource(R.drawable.route_icon_bus_hl);
                break;
            case ONFOOT:
                onFootSearchButton.setImageResource(R.drawable.route_icon_onfoot_hl);
                break;
            default:
                break;
        }
        curRouteType = type;
        // onTitleClick is called only when callbackListener is true. Unlike onClick, this reports
        // even when the type has not changed.
        if (callbackListener && titleClickListener != null) {
            titleClickListener.onTitleClick(type);
        }
    }

    /**
     * 通知routeType已经变化
     */
    public void notifyRouteTypeChanged() {
        // Reports the stored type again without changing the icons or saving it.
        if (titleClickListener != null) {
            titleClickListener.onTitleClick(curRouteType);
        }
    }

    public RouteType getLastRouteType() {
        // Reads what onClick last saved through RouteHelper, not curRouteType, so it can differ
        // from the highlighted icon after setRouteType.
        return RouteHelper.loadLastRouteType();
    }

    /**
     * 设置导航title的背景
     */
    public void setTitleBackground(int resId) {
        parentLayout.setBackgroundResource(resId);
        try {
            // LayoutParams here resolves to RelativeLayout.LayoutParams. If the cast or update
            // throws, the background set above stays and the exception only goes to ErrorLogger.
            // Otherwise height is pinned to titleBarHeight and width to MATCH_PARENT after each
            // background change.
            LayoutParams params = (LayoutParams) parentLayout
                    .getLayoutParams();
            params.height = titleBarHeight;
            params.width = LayoutParams.MATCH_PARENT;
            parentLayout.setLayoutParams(params);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void setOnTitleClickListener(OnTitleBarClickListener titleClickListener) {
        this.titleClickListener = titleClickListener;
    }

    public RouteType getCurRouteType() {
        return curRouteType;
    }

    /**
     * Enables or disables only the text right button; rightNewButton is not affected.
     */
    public void setSearchButtonEnable(boolean isEnable) {
        rightButton.setEnabled(isEnable);
    }

    /**
     * Returns the on-foot icon button itself, not its layout container.
     */
    public View getOnFooterButton() {

        return onFootSearchButton;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the header is placed inside this view, so the findViewById calls
        // below search it.
        inflater.inflate(R.layout.route_common_header, this, true);
        titleText = (TextView) findViewById(R.id.title_text_name);
        titleNameText = (TextView) findViewById(R.id.title_name_text);
        parentLayout = findViewById(R.id.parent_layout);
        carLayout = findViewById(R.id.layout_car);
        busLayout = findViewById(R.id.layout_bus);
        footLayout = findViewById(R.id.layout_foot);
        busSearchButton = (ImageButton) findViewById(R.id.bus_search);
        busSearchButton.setOnClickListener(this);
        carSearchButton = (ImageButton) findViewById(R.id.car_search);
        carSearchButton.setOnClickListener(this);
        onFootSearchButton = (ImageButton) findViewById(R.id.onfoot_search);
        onFootSearchButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.title_btn_right);
        rightButton.setOnClickListener(rightButtonClickListener);
        rightNewButton = (ImageView) findViewById(R.id.title_btn_right_new);
        rightNewButton.setOnClickListener(settingClickListener);
        findViewById(R.id.title_btn_left).setOnClickListener(leftButtonClickListener);
        titleBarHeight = (int) getResources().getDimension(R.dimen.title_bar_height);
        // The buttons must already be found here, because updateRouteType sets their images; the
        // saved type replaces the CAR default.
        curRouteType = getLastRouteType();
        updateRouteType(curRouteType, false);

        // Runs after all views are inflated and their listeners set.
        ViewInjector.inject(this);

    }

    /**
     * The int is passed to setText(int) as a string resource id, and the button is then made
     * visible.
     */
    public void setRightButtonResId(int id) {
        rightButton.setText(id);
        showRightButton();
    }


    /**
     * 获取rightButton按钮控件
     */
    public Button getRightButton() {
        return rightButton;
    }

    /**
     * 设置标题右边的按钮样式
     */
    public void setRightButtonStyle(RightButtonStyle style, String text) {
        // BLUE and GRAY differ only in text color and background; both show the button and set
        // text and content description. HIDDEN and SETTING ignore text. SETTING hides the text
        // button and shows rightNewButton with the setting image, whose clicks reach onSetting.
        switch (style) {
            case BLUE:
                rightButton.setTextColor(getResources().getColorStateList(R.color.search_btn_text_color));
                rightButton.setBackgroundResource(R.drawable.common_search_btn_selector);
                showRightButton();
                rightButton.setText(text);
                rightButton.setContentDescription(text);
                break;
            case HIDDEN:
                rightButton.setVisibility(View.INVISIBLE);
                break;
            case GRAY:
                rightButton.setTextColor(getResources().getColorStateList(R.color.common_white_btn_text_selector));
                rightButton.setBackgroundResource(R.drawable.common_white_btn_selector);
                showRightButton();
                rightButton.setText(text);
                rightButton.setContentDescription(text);
                break;
            case SETTING:
                rightButton.setVisibility(View.INVISIBLE);
                rightNewButton.setVisibility(View.VISIBLE);
                rightNewButton.setBackgroundResource(R.drawable.route_type_setting);
                break;
            default:
                break;
        }
    }

}
