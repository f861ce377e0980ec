/*
 * Lets the user pick a location by dragging the map under a fixed center icon, then returns that
 * location as a POI result. onViewCreated reads the arguments: the SelectFor mode and a bean
 * holding the route's start, waypoints, end, old POI and map center. onNodeResume seeds geoPoint,
 * centers the map and draws the other points as markers. When the camera stops, the new map center
 * goes through onMapClickCallBack, which updates geoPoint and the POI being edited and asks the
 * bottom bar to reverse-geocode it. The confirm button or the bottom bar's submit callback
 * finishes with OK and a POI built from poiName and geoPoint; the back button finishes with
 * CANCEL.
 */
package com.ixravik.search.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapInteractiveFragment;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.SelectPoiFromMapBean;
import com.ixravik.search.view.ChoosePointBottomBar;
import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.LatLng;

import unnamed.PoiFactory;

/**
 * <p><b>名称</b>：SelectPoiFromMapFragment.java</p>
 * <p>描述：在地图上选择点</p>
 */
public class SelectPoiFromMapFragment extends MapInteractiveFragment implements ChoosePointBottomBar.OnPointSubmitListener{

    /*******************************************************************************************
     ** ResultData
     *******************************************************************************************/
    /**
     *  地图上选点返回的POI对象
     */
    public static final String SELECT_POI_FROM_MAP_EXTRADATA_RESULT_KEY = SelectPoiFromMapFragment.class.getName() + ".MapClickResult";

    /*******************************************************************************************
     ** Arguments
     *******************************************************************************************/
    /**
     *  指定起点，途径点，终点，还是修改正确位置
     */
    public static final String SELECT_POI_FROM_MAP_ARGMENTS_FETHFOR_KEY = "FetchFor";
    /**
     *  修改正确位置的对应数据
     */
    public static final String SELECT_POI_FROM_MAP_ARGMENTS_POISBEAN_KEY = "SelectPoiFromMapBean";

    /*******************************************************************************************
     ** 变量区
     *******************************************************************************************/
    public enum SelectFor {
        /** 在地图上上选点 */
        DEFAULT_POI,

        /** 修改起点 */
        FROM_POI,

        /** 修改途径点 */
        MID_POI,

        /** 修改终点 */
        TO_POI,

        /** 标注修改正确位置 */
        FIX_POI
    }


    /**
     * Taken from the FetchFor argument in onViewCreated; it picks the center icon, which stored
     * POI follows the map and which markers are left out. It stays DEFAULT_POI when that argument
     * is absent or null.
     */
    private SelectFor mSelectFor = SelectFor.DEFAULT_POI;
    /**
     * Set only when the host activity is a FragmentActivity; while it is null,
     * onCameraChangeFinish ignores camera stops.
     */
    private FragmentActivity activity = null;

    private POI fromPOI = null;//起点
    private POI midPOI1 = null;//途径点1
    private POI midPOI2 = null;//途径点2
    private POI midPOI3 = null;//途径点3
    private POI toPOI = null;//终点
    private POI oldPOI = null;//原标注
    /**
     * The current selection: seeded from the bean's map center or from the edited POI, replaced on
     * each onMapClickCallBack, and read by both confirm handlers, which fall back to a new
     * GeoPoint when it is null.
     */
    private GeoPoint geoPoint;//地图所选的点
    private POI resultPOI;
    private ImageView imageView;
    private TextView tv_title;
    private Button confirmBtn;
    /**
     * True from the first single-pointer move until the next ACTION_UP, so the lift animation
     * starts once per drag rather than on every move event.
     */
    private boolean isDown;
    private ChoosePointBottomBar choosePointView;
    /**
     * Index 0, 1 or 2 of the waypoint being edited, read from the bean only in MID_POI mode; in
     * every other mode it stays -1, so none of the three waypoint markers is skipped.
     */
    private int midPOIIndex = -1;

    private TranslateAnimation animDown;//图标动画下移
    private TranslateAnimation animUp;//图标动画上移
    /**
     * Name given to the returned POI; reset to this default by every onMapClickCallBack and
     * replaced only by a non-null name passed to onClick(View, String).
     */
    private String poiName = "地图指定位置";

    /*******************************************************************************************
     ** 生命周期函数
     *******************************************************************************************/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentActivity)
            this.activity = (FragmentActivity) activity;
    }

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.route_fragment_map_select_point, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 禁用部分浮层
        getMapCustomizeManager().disableView(32);
        // 禁用GPS详情显示
        getMapHolder().getGpsController().setNeedShowGpsDetail(false);

        view.findViewById(R.id.title_btn_left).setOnClickListener(backPressedListener);

        imageView = (ImageView) view.findViewById(R.id.iv_center);
        choosePointView = (ChoosePointBottomBar) view.findViewById(R.id.mapBottomInteractiveView);
        choosePointView.setListener(this);
        view.findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);
        tv_title = (TextView) view.findViewById(R.id.title_text_name);
        confirmBtn = (Button) view.findViewById(R.id.doconfirmmappoint);
        confirmBtn.setOnClickListener(confirmPressedListener);
        tv_title.setText("在地图上选择一个点");

        // Arguments are read after the views are found because the title and button text depend on
        // the mode.
        NodeFragmentBundle argments = getNodeFragmentArguments();
        if (argments.containsKey(SELECT_POI_FROM_MAP_ARGMENTS_FETHFOR_KEY) &&
                argments.getObject(SELECT_POI_FROM_MAP_ARGMENTS_FETHFOR_KEY) != null) {
            // The stored object must be a SelectFor, or this cast throws ClassCastException.
            mSelectFor = (SelectFor) argments.getObject(SELECT_POI_FROM_MAP_ARGMENTS_FETHFOR_KEY);
            if (mSelectFor == SelectFor.FIX_POI) {
                tv_title.setText("拖拽地图选择正确位置");
                confirmBtn.setText("确定");
            } else {
                confirmBtn.setText("完成");
            }
        }
        if (argments.containsKey(SELECT_POI_FROM_MAP_ARGMENTS_POISBEAN_KEY)) {
            SelectPoiFromMapBean selectPoiFromMapBean = (SelectPoiFromMapBean) argments.getObject(SELECT_POI_FROM_MAP_ARGMENTS_POISBEAN_KEY);
            if (selectPoiFromMapBean != null) {
                fromPOI = selectPoiFromMapBean.getFromPOI();
                midPOI1 = selectPoiFromMapBean.getMidPOI1();
                midPOI2 = selectPoiFromMapBean.getMidPOI2();
                midPOI3 = selectPoiFromMapBean.getMidPOI3();
                toPOI = selectPoiFromMapBean.getToPOI();
                geoPoint = selectPoiFromMapBean.getMapCenter();
                oldPOI = selectPoiFromMapBean.getOldPOI();
                // This check relies on mSelectFor having been set above, so the FetchFor argument
                // must be read before the bean.
                if(mSelectFor==SelectFor.MID_POI){
                    midPOIIndex = selectPoiFromMapBean.getMidPOIIndex();
                }
            }
        }
    }

    @Override
    public void onNodeResume() {
        super.onNodeResume();

        // Runs on every resume; onNodePause clears the overlays, so markers and the seeded point
        // are rebuilt each time the node comes back.
        addTargetPointOnMap();
    }

    @Override
    public void onNodePause() {
        super.onNodePause();
        // Removes the markers drawn by addSelectedPointOnMap, so they are not added again on top
        // of old ones at the next resume.
        getMapHolder().getOverlayManager().clearOverlay(true);
    }

    @Override
    public void onNodeDestroyView() {
        super.onNodeDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Posts the 50 ms delayed icon changes; each runnable checks imageView for null before setting
     * the drawable.
     */
    private final Handler mHandler = new Handler();
    /**
     * 在地图上添加选点
     */
    private void addTargetPointOnMap() {
        //地图热点图标正中位置加上
        switch (mSelectFor) {
            // FIX_POI and DEFAULT_POI only set the icon; geoPoint stays as the bean's map center,
            // or null if none was given.
            case FIX_POI:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null)
                            imageView.setImageResource(R.drawable.b_poi_hl);
                    }
                },50);
                break;
            case DEFAULT_POI:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null)
                            imageView.setImageResource(R.drawable.b_poi_hl);
                    }
                },50);
                break;
            case FROM_POI:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null)
                            imageView.setImageResource(R.drawable.bubble_start);
                    }
                },50);

                // The bean's start POI is replaced by its clone before onMapClickCallBack moves it
                // with setPoint.
                if (fromPOI != null) {
                    fromPOI = fromPOI.clone();
                    geoPoint = fromPOI.getPoint();
                    // When the start carries the current-location label, the current map center is
                    // used instead of its stored point; getName must not return null here.
                    if(fromPOI.getName().equalsIgnoreCase("我的位置")){
                        geoPoint = new GeoPoint(getMapHolder().getMapCenter().longitude,getMapHolder().getMapCenter().latitude);
                    }
                }
                break;
            case MID_POI:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null)
                            imageView.setImageResource(R.drawable.bubble_midd);
                    }
                },50);

                // An index outside 0 to 2 leaves geoPoint unchanged.
                if (midPOIIndex != -1) {
                    // In this switch the indexes 0, 1 and 2 select midPOI1, midPOI2 and midPOI3.
                    switch (midPOIIndex) {
                        case 0:
                            if (midPOI1 != null) {
                                midPOI1 = midPOI1.clone();
                                geoPoint = midPOI1.getPoint();
                            }
                            break;
                        case 1:
                            if (midPOI2 != null) {
                                midPOI2 = midPOI2.clone();
                                geoPoint = midPOI2.getPoint();
                            }
                            break;
                        case 2:
                            if (midPOI3 != null) {
                                midPOI3 = midPOI3.clone();
                                geoPoint = midPOI3.getPoint();
                            }
                            break;

                    }
                }
                break;
            case TO_POI:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null)
                            imageView.setImageResource(R.drawable.bubble_end);
                    }
                },50);
                if (toPOI != null) {
                    toPOI = toPOI.clone();
                    geoPoint = toPOI.getPoint();
                }
                break;
            default:
                break;
        }
        // With no point from the bean or the edited POI, the view's center pixel is turned into
        // map coordinates, e.g. a 1080x1920 map view gives pixel (540, 960); otherwise the map is
        // moved to center on the point. GeoPoint takes (longitude, latitude), while LatLng takes
        // (latitude, longitude).
        if(geoPoint==null){
            LatLng latLng = getMapController().getProjection().fromScreenLocation(
                    new Point(getMapHolder().getMapView().getWidth() / 2, getMapHolder().getMapView().getHeight() / 2));
            geoPoint = new GeoPoint(latLng.longitude,latLng.latitude);
        }else{
            getMapHolder().setMapCenter(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
        }

        addSelectedPointOnMap();

        if (geoPoint != null) {
            // geoPoint is non-null after the step above, so this call writes the seeded point into
            // the edited POI and restores the default name.
            onMapClickCallBack(geoPoint);
        }
    }

    /**
     * 在地图上添加选点
     */
    private void addSelectedPointOnMap() {
        // The point being edited is not drawn as a marker, because the center icon stands for it:
        // the start and end are skipped by mode, the waypoints by midPOIIndex.
        if (fromPOI != null && mSelectFor != SelectFor.FROM_POI) {
            getMapHolder().getOverlayManager().addMarker(R.drawable.bubble_start, new LatLng(fromPOI.getPoint().getLatitude(), fromPOI.getPoint().getLongitude()));
            addLineFromSelectedPointToFromPoint();
        }

        if (midPOI1 != null && midPOIIndex != 0)
            getMapHolder().getOverlayManager().addMarker(R.drawable.bubble_midd, new LatLng(midPOI1.getPoint().getLatitude(), midPOI1.getPoint().getLongitude()));

        if (midPOI2 != null && midPOIIndex != 1)
            getMapHolder().getOverlayManager().addMarker(R.drawable.bubble_midd, new LatLng(midPOI2.getPoint().getLatitude(), midPOI2.getPoint().getLongitude()));
        if (midPOI3 != null && midPOIIndex != 2)
            getMapHolder().getOverlayManager().addMarker(R.drawable.bubble_midd, new LatLng(midPOI3.getPoint().getLatitude(), midPOI3.getPoint().getLongitude()));
        if (toPOI != null && mSelectFor != SelectFor.TO_POI) {
            getMapHolder().getOverlayManager().addMarker(R.drawable.bubble_end, new LatLng(toPOI.getPoint().getLatitude(), toPOI.getPoint().getLongitude()));
            addLineFromSelectedPointToFromPoint();
        }

        // The old location is drawn with its own marker in any mode whenever the bean supplies
        // one.
        if (oldPOI != null) {
            getMapHolder().getOverlayManager().addMarker(R.drawable.bubble_wrongcheck, new LatLng(oldPOI.getPoint().getLatitude(), oldPOI.getPoint().getLongitude()));
        }

        if (geoPoint != null) {
            startAddressDescription(geoPoint);
        }
    }

    /**
     * 处理地图点击回掉
     *
     * @param mapPoint 被点击的点
     */
    private void onMapClickCallBack(GeoPoint mapPoint) {
            // The returned POI carries this default name unless the bottom bar's submit callback
            // passes another.
            poiName = "地图指定位置";
            geoPoint = mapPoint;
            // DEFAULT_POI and FIX_POI have no case and reach only the geocode request below; the
            // waypoint branch returns after its own request, so every path issues exactly one
            // startAddressDescription.
            switch (mSelectFor) {
                case FROM_POI:
                    // A missing POI is created through PoiFactory so the moved point has an object
                    // to hold it.
                    if (fromPOI == null)
                        fromPOI = PoiFactory.createPoi();
                    fromPOI.setPoint(mapPoint);
                    break;
                case MID_POI:
                    // Index -1 or any value above 2 updates no waypoint and only requests the
                    // address.
                    switch (midPOIIndex) {
                        case 0:
                            if (midPOI1 == null)
                                midPOI1 = PoiFactory.createPoi();
                            midPOI1.setPoint(mapPoint);
                            startAddressDescription(mapPoint);
                            return;
                        case 1:
                            if (midPOI2 == null)
                                midPOI2 = PoiFactory.createPoi();
                            midPOI2.setPoint(mapPoint);
                            startAddressDescription(mapPoint);
                            return;
                        case 2:
                            if (midPOI3 == null)
                                midPOI3 = PoiFactory.createPoi();
                            midPOI3.setPoint(mapPoint);
                            startAddressDescription(mapPoint);
                            return;
                        default:
                            startAddressDescription(mapPoint);
                            return;
                    }
                case TO_POI:
                    if (toPOI == null)
                        toPOI = PoiFactory.createPoi();
                    toPOI.setPoint(mapPoint);
                    break;
            }
            startAddressDescription(mapPoint);
    }

    private void startAddressDescription(GeoPoint mp) {
        // Skips the request while the fragment is being removed or is not visible, so callbacks
        // arriving after finishFragment do not reach the bottom bar.
        if(isRemoving()||!isVisible())
            return;
        // The bottom bar resolves the coordinate; its submit callback is onClick(View, String)
        // below.
        choosePointView.reverseGeocode(mp);
    }


    private View.OnClickListener backPressedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns CANCEL with no data and clears any earlier result.
            resultPOI = null;
            setResult(NodeFragment.ResultType.CANCEL);
            finishFragment();
        }
    };

    private View.OnClickListener confirmPressedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds a new POI from the current name and point, using an empty GeoPoint when there
            // is none; only this result is returned, while the edited start, waypoint and end POIs
            // are not.
            resultPOI = PoiFactory.createPoi(poiName, geoPoint != null ? geoPoint : new GeoPoint()).clone();
            NodeFragmentBundle data = new NodeFragmentBundle();
            data.putObject(SELECT_POI_FROM_MAP_EXTRADATA_RESULT_KEY, resultPOI);
           setResult(NodeFragment.ResultType.OK, data);
           finishFragment();
        }
    };

    private void addLineFromSelectedPointToFromPoint() {
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        super.onCameraChange(cameraPosition);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        super.onCameraChangeFinish(cameraPosition);
        // runOnUiThread runs the update at once if already on the UI thread and posts it
        // otherwise.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The camera's resting center becomes the selection; LatLng's fields are
                    // reordered into GeoPoint's (longitude, latitude) order.
                    GeoPoint mapPoint = new GeoPoint(getMapHolder().getMapCenter().longitude, getMapHolder().getMapCenter().latitude);
                    onMapClickCallBack(mapPoint);
                }
            });

        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);
        // Gestures with more than one pointer, such as pinch zoom, leave the icon unanimated.
        if(event.getPointerCount() != 1) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!isDown) {
                if (animDown == null) {
                    // With ABSOLUTE units this moves the icon from y 0 to y -50, i.e. 50 pixels
                    // up, over 500 ms; fillAfter keeps it raised until animUp runs.
                    animDown = new TranslateAnimation(Animation.ABSOLUTE,0f,Animation.ABSOLUTE,0f,Animation.ABSOLUTE,0f,Animation.ABSOLUTE,-50f);
                    animDown.setDuration(500);
                    animDown.setFillAfter(true);
                }
                if (imageView != null) {
                    imageView.startAnimation(animDown);
                    animDown.startNow();
                }
                isDown = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Cleared so the next drag lifts the icon again; ACTION_UP lowers it even when no move
            // preceded it.
            isDown = false;
            if (animUp == null) {
                // Mirror of animDown: from y -50 back to 0 over 500 ms, built once and reused.
                animUp = new TranslateAnimation(Animation.ABSOLUTE,0f,Animation.ABSOLUTE,0f,Animation.ABSOLUTE,-50f,Animation.ABSOLUTE,0f);
                animUp.setDuration(500);
                animUp.setFillAfter(true);
            }
            if (imageView != null) {
                imageView.startAnimation(animUp);
                animUp.startNow();
            }
        }
    }
    @Override
    public void onClick(View v, String poiName) {
        // A null name keeps the current poiName; the result is then built and returned as in
        // confirmPressedListener.
        if (poiName != null)
            this.poiName = poiName;
        resultPOI = PoiFactory.createPoi(this.poiName, geoPoint != null ? geoPoint : new GeoPoint()).clone();
        NodeFragmentBundle data = new NodeFragmentBundle();
        data.putObject(SELECT_POI_FROM_MAP_EXTRADATA_RESULT_KEY, resultPOI);
        setResult(NodeFragment.ResultType.OK, data);
        finishFragment();
    }
}
