/*
 * Shows one day's recorded track as a list of rows on a pager page, loaded page by page from the
 * trace service. lazyLoad resets state and calls bindData. Its callback filters each returned
 * point against the last accepted one (pointflag) with pointValid, turns the kept points into
 * RouteItem2 rows, and adds them to trackModuleList on the UI thread. Kept points are also
 * buffered in latLonPointList and sent for reverse geocoding; onRegeocodeSearched finds each
 * point's row through pointRows and attaches the address. bindData keeps requesting pages while
 * the buffer holds at most pagesize points, and a pull from the list end asks for the next page.
 */
package com.ixravik.settings.track;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.widget.pullToRefresh.PullToRefreshBase;
import com.ixravik.map.widget.pullToRefresh.PullToRefreshListView;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.geocoder.GeocodeAddress;
import com.qualelin.api.services.geocoder.GeocodeResult;
import com.qualelin.api.services.geocoder.GeocodeSearch;
import com.qualelin.api.services.geocoder.RegeocodeAddress;
import com.qualelin.api.services.geocoder.RegeocodeQuery;
import com.qualelin.api.services.geocoder.RegeocodeResult;
import com.qualelin.trace.module.request.TrackRequest;
import com.qualelin.trace.module.response.Result;
import com.qualelin.trace.module.response.track.Points;
import com.qualelin.trace.module.response.track.TrackResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import unnamed.LoadingDialog;
import unnamed.LoginPrefs;
import unnamed.RouteItem2;
import unnamed.RouteListAdapter;
import unnamed.TrackDayManager;
import unnamed.TraceManager;
import unnamed.TrackQueryListener;

/**
 * 轨迹列表页面，左右滑动的那个
 */
public class TrackResultItemFragment extends TrackBaseFragment implements GeocodeSearch.OnGeocodeSearchListener  {

    /**
     * In meters, compared with the result of getDistance from the last accepted point.
     */
    private static final int distDiff = 500;//设置间隔距离
    /**
     * Minimum loc_time gap from the last accepted point; below it judgeDistanceTime rejects the
     * point before distance is checked.
     */
    private static final int timeDiff = 300;//设置间隔时间
    private PullToRefreshListView mPullToRefreshListView = null;
    private List<RouteItem2> trackModuleList = new ArrayList<RouteItem2>();
    private RouteListAdapter trackListAdapter;
    private LoadingDialog progressDlg;
    /**
     * Page size for each request, and also the buffered-point count that stops automatic paging in
     * onTrackResult.
     */
    private int pagesize = 100;
    private int pageIndex = 1;
    /**
     * Last accepted point. Every new point is judged against it, and it carries over between pages
     * until lazyLoad clears it.
     */
    private Points pointflag = null;
    /**
     * True from initView until the first empty page is handled. This holds back the "no more data"
     * toast at the end of the initial automatic load, so it shows only on later pulls.
     */
    private boolean first_flag = false;
    private LinearLayout history_tip_img; //没有历史轨迹提示界面
    private List<LatLonPoint> latLonPointList = new ArrayList<>(); //轨迹点的集合
    /**
     * Keyed by object identity, so a row is found only through the very LatLonPoint instance that
     * was put in, and two points with equal coordinates still map to their own rows. It is written
     * in onTrackResult and read in onRegeocodeSearched through a synchronized wrapper.
     */
    private Map<LatLonPoint, RouteItem2> pointRows = Collections.synchronizedMap(new IdentityHashMap<LatLonPoint, RouteItem2>()); //每个点所在的行
    private GeocodeSearch geocoderSearch;
    /**
     * Set by initData. lazyLoad does nothing until this is true, because it needs progressDlg and
     * the adapter.
     */
    private boolean isPrepared;//标志位，标志Fragment已经初始化完成。

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载自定义布局文件
        View view = inflater.inflate(R.layout.setting_track_list_item,container,false);
        // initView must run first because initData attaches the adapter to the list view that
        // initView finds. initData then sets isPrepared, which lazyLoad requires.
        initView(view);
        initData();
        lazyLoad();
        return view;
    }

    public void initData() {
        trackListAdapter = new RouteListAdapter(trackModuleList,getActivity());
        mPullToRefreshListView.setAdapter(trackListAdapter);
        // Only a pull up from the list end triggers a refresh, which loads the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
        progressDlg = new LoadingDialog(getActivity());
        isPrepared = true;
    }

    public void initView(View view){
        mPullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.vouchers_pull_refresh_list);
        history_tip_img = (LinearLayout) view.findViewById(R.id.history_tip_img);//获取提示没有轨迹点否
        first_flag = true;
    }


    public String getUserEmail() {
        return LoginPrefs.getEmail(getActivity());
    }

    private String getAccount() {
        return LoginPrefs.getMobile(MapApplication.getApplication());
    }

    /**
     * Requests page pageIndex of the current day's points from TraceManager and installs the
     * pull-to-refresh listener; each call replaces that listener with an equal one. Results arrive
     * in onTrackResult or onRequestFailed below.
     */
    public void bindData() {
        // The day comes from the shared TrackDayManager, so the day index must be set there before
        // this runs.
        int dayIndex = TrackDayManager.getInstance().getDayIndex();
        TrackRequest trackRequst = new TrackRequest();
        trackRequst.setEntity_name(getAccount());
        trackRequst.setService_id(getResources().getInteger(R.integer.trace_service_id));
        trackRequst.setStart_time(String.valueOf(TrackDayManager.getInstance().getStartTime(dayIndex)));
        trackRequst.setEnd_time(TrackDayManager.getInstance().getEndTime(dayIndex));
        trackRequst.setPage_index(pageIndex);
        trackRequst.setPage_size(pagesize);
        trackRequst.setIs_processed(0);
        trackRequst.setSort_type(1);
        TraceManager traceManager = TraceManager.getInstance(getActivity());

        // The rows are built inside this callback; the list and other UI changes go through runOnUiThread.
        traceManager.queryHistory(trackRequst, new TrackQueryListener() {

            @Override
            public void onTrackResult(TrackResult trackResult) {
                List<Points> points = trackResult.getPoints();
                if (points != null && points.size() != 0) {
                    final List<RouteItem2> pageRows = new ArrayList<RouteItem2>();
                    for (int i = 0; i < trackResult.getPoints().size(); i++) {
                        Points trackPoint = trackResult.getPoints().get(i);
                        //获取起点
                        if(pointflag==null){
                            // The first point of a load is always kept as the start row, with no
                            // filtering. Its status is 上午 or 下午 plus characters 11 to 15 of
                            // create_time, so "14:05" in that position gives 下午14:05; a shorter
                            // create_time throws.
                            pointflag = trackPoint ;
                            LatLonPoint latLng=new LatLonPoint();
                            latLng.setLatitude(trackPoint.getLatitude());
                            latLng.setLongitude(trackPoint.getLongitude());
                            latLonPointList.add(latLng);
                            RouteItem2 trackItem = new RouteItem2();
                            trackItem.setTime(trackPoint.getCreate_time());
                            trackItem.setStatus( timeIsPm(trackPoint.getCreate_time().substring(11, 13))+ trackPoint.getCreate_time().substring(11, 16));
                            pageRows.add(trackItem);
                            pointRows.put(latLng, trackItem);
                        }
                        // 判断点是否有效
                        if (pointValid(trackPoint)) {
                            // Right after the start point is taken, pointValid compares it with
                            // itself. A time gap of 0 is below timeDiff and a direction gap of 0
                            // is within 45 degrees, so the point is not added twice, unless its
                            // loc_time is 0, which judgeDistanceTime accepts outright.
                            pointflag = trackPoint ;
                            LatLonPoint latLng=new LatLonPoint();
                            latLng.setLatitude(trackPoint.getLatitude());
                            latLng.setLongitude(trackPoint.getLongitude());
                            latLonPointList.add(latLng);
                            RouteItem2 trackItem = new RouteItem2();
                            trackItem.setTime(trackPoint.getCreate_time());
                            trackItem.setStatus(timeIsPm(trackPoint.getCreate_time().substring(11, 13))+trackPoint.getCreate_time().substring(11,16));
                            pageRows.add(trackItem);
                            pointRows.put(latLng, trackItem);
                        }
                    }
                    // The adapter reads trackModuleList, so the page's rows join it on the main thread.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                trackModuleList.addAll(pageRows);
                                trackListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    // latLonPointList keeps growing across automatic pages, so paging stops once
                    // more than pagesize points are buffered. For example, pages adding 40, 50 and
                    // 40 points leave it at 40, 90 and then 130; the code asks again after the
                    // first two and stops at 130 until the user pulls up.
                    if(latLonPointList.size() <= pagesize){
                        pageIndex++;
                        bindData();
                    }
                } else {
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rows posted earlier through runOnUiThread are added before this
                            // check runs, so an empty list means no point was kept in this load.
                            if(trackModuleList.size() > 0) {
                                if(!first_flag) {
                                    ToastHelper.showToast("已经没有数据了!");
                                }
                            }else{
                                // 只有没有的时候显示才隐藏
                                history_tip_img.setVisibility(View.VISIBLE);
                                mPullToRefreshListView.setVisibility(View.GONE);
                            }
                            first_flag = false;
                        }
                    });
                    // Ends the refresh spinner and the loading dialog; closeAction posts to the UI
                    // thread itself.
                    closeAction();
                }
                // Every buffered point is sent for reverse geocoding, as a copy that later pages
                // don't change. onRegeocodeSearched puts each address on its own point's row.
                if(latLonPointList.size()>0){
                    // After an empty page the buffer still holds the points of earlier automatic
                    // pages, and they are sent again.
                    RegeocodeQuery regeocodeQuery=new RegeocodeQuery(new ArrayList<>(latLonPointList));
                    regeocodeQuery.setShowPoi(false);//设置是否返回附近Poi
                    geocoderSearch.getFromLocationAsyn(regeocodeQuery);//异步逆地理编码
                }
            }

            @Override
            public void onRequestFailed(final Result result) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request ends the load: no further page is requested, and the
                        // spinner and dialog close.
                        ToastHelper.showToast(result.getMessage());
                        closeAction();
                    }
                });
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                 // The buffer is cleared so the next geocode query covers only new points and the
                 // pagesize check counts from zero. pointflag is kept, so filtering continues from
                 // the last accepted point.
                 pageIndex = pageIndex+1;
                latLonPointList.clear();
                bindData();

            }

        });
    }

    /**
     * 传入小时  判断上下午
     * @param hour
     * @return
     */
    public String timeIsPm(String hour){
       // Example: "09" gives 上午 and "23" gives 下午.
       String  p = "上午";
        // Hours from 12 up count as 下午, so "12" is 下午. A non-numeric hour throws.
        if(Integer.valueOf(hour)>=12){
            p="下午";
        }
       return p;
    }

    /**
     * 解析地址
     */

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Addresses are matched to query points by index, and each point is then looked up in
        // pointRows to find its row; setItems hands the updated list back to the adapter.
        // closeAction runs whatever rCode is, so the dialog also closes on failure.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddressList() != null && result.getRegeocodeAddressList().size() > 0) {
                List<RegeocodeAddress> list = result.getRegeocodeAddressList();
                for(int i=0;i<list.size();i++){
                    RouteItem2 trackItem = pointRows.get(result.getRegeocodeQuery().getPoints().get(i));
                    RegeocodeAddress regeocodeAddress=list.get(i);
                    trackItem.setAddress(regeocodeAddress);
                }
                trackListAdapter.setItems(trackModuleList);
            }
        }
        closeAction();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                String addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
                        + address.getFormatAddress();
            }
        }
    }

    /**
     * Posts to the UI thread, ends a running pull refresh and dismisses progressDlg. It is called
     * after a failed query, after an empty page and after each geocode result.
     */
    public void closeAction() {
        // 地址晚于离开本页才到时，页面已没有活动
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mPullToRefreshListView != null && mPullToRefreshListView.isRefreshing()){
                    mPullToRefreshListView.onRefreshComplete();
                }
                progressDlg.dismiss();
            }
        });
    }



    @Override
    protected void lazyLoad() {
        // isVisible comes from TrackBaseFragment, so loading waits until the view is built and the
        // page is visible.
        if (!isPrepared || !isVisible) {
            return;
        }
        // Resets paging, rows, start point and buffer, so the day loads from page 1 and its first
        // point becomes the new start row.
        pageIndex = 1;
        trackModuleList.clear();
        pointflag = null;
        latLonPointList.clear();
        progressDlg.show();
        bindData();
    }
    /**
     * 计算点的合法性
     * @param point
     * @return
     */
    public boolean pointValid(Points point){
        // Both tests run, and the point is kept if either passes: it is far enough away after
        // enough time, or it turns by more than 45 degrees.
        boolean flagTimeDistance = judgeDistanceTime(point);
        boolean flagDirection = judgeDirection(point);
        return flagTimeDistance | flagDirection;
    }

    /**
     * 判断速度
     * @param point
     * @return
     */
    public boolean judgeSpeec(Points point){
        // Only a positive speed counts; zero or negative returns false.
        double speed = point.getSpeed();
        if(speed <= 0){
            return false;
        }
        return true;
    }

    /**
     * 判断时间和距离
     * @param point
     * @return
     */
    public boolean judgeDistanceTime(Points point){
        // If either the point or the reference has loc_time 0, the point is kept without any time
        // or distance test. pointflag must be non-null here; onTrackResult sets it before calling
        // pointValid.
        if(point.getLoc_time() == 0||pointflag.getLoc_time() == 0){
            return true;
        }
        long currentTime = point.getLoc_time();
        long time = pointflag.getLoc_time();

        if(time != 0 && currentTime != 0){
            // Example: a gap of 200 is rejected at once. A gap of 400 goes on to the distance
            // test, where 600 m passes and 300 m fails.
            if ((currentTime-time) < timeDiff ){
                return false;
            }
        }
        double speedpointLongitude = pointflag.getLongitude() ;
        double speedpointLatitude = pointflag.getLatitude();
        double distance = getDistance(point.getLongitude(), point.getLatitude(),speedpointLongitude,speedpointLatitude);
        if(distance < distDiff){
            return false;
        }
        return true;
    }

    private boolean judgeDirection(Points point){
        if(pointflag == null){
            return true;
        }
        double speedpointdirection = pointflag.getDirection();
        // Headings above 180 are folded back by 180, so opposite headings such as 10 and 190 count
        // as the same line of travel.
        if(speedpointdirection>180){
            speedpointdirection = speedpointdirection - 180;
        }
        double currentDirection = point.getDirection();
        if(currentDirection>180){
            currentDirection = currentDirection - 180;
        }
        // The difference is wrapped into (-90, 90]. Example: a previous heading of 350 folds to
        // 170, and a current 10 gives a difference of 160, which wraps to -20, so there is no
        // turn. A previous 90 and a current 0 give 90, which stays and counts as a turn.
        double diff = speedpointdirection - currentDirection;
        if(diff > 90){
            diff = diff - 180;
        } else if(diff <= -90){
            diff = diff + 180;
        }
        if(diff <= -45 || diff > 45 ){
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * 计算点之间的距离
     * @param lng1
     * @param lat1
     * @param lng2
     * @param lat2
     * @return
     */
    private  double getDistance(double lng1, double lat1, double lng2, double lat2) {
        // Computes the haversine great-circle distance on a sphere with the WGS84 equatorial
        // radius; inputs are degrees and the output is meters. Example: points 0.001 degrees of
        // latitude apart are about 111 m apart, which is under distDiff.
        double radLat1 = lat1 * (Math.PI / 180.0);
        double radLat2 = lat2 * (Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = lng1 * (Math.PI / 180.0) - lng2 * (Math.PI / 180.0);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)
        return s;
    }
}
