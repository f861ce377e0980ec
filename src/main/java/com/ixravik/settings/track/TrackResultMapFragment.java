/*
 * Draws one day's track history on the map as markers and lets the user switch day, open the list
 * view or tap a marker for details. A request pages through the day's points 100 at a time,
 * fetching the next page from the callback until a page comes back empty. Points are thinned
 * against the last drawn point, `pointflag`, by gap in time and distance or by change in heading.
 * `reAction` resets the paging state and clears markers for a new day, deferring the query while a
 * page is out. The loading dialog is driven only by messages 0 (show), 1 (dismiss) and 2 (toast
 * `errorMsg`, dismiss) posted to `progreDilgHandler`.
 */
package com.ixravik.settings.track;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapInteractiveFragment;
import com.ixravik.settings.widget.TopDateSelectView;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.trace.module.request.TrackRequest;
import com.qualelin.trace.module.response.Result;
import com.qualelin.trace.module.response.track.Points;
import com.qualelin.trace.module.response.track.TrackResult;

import java.util.List;

import unnamed.DialogClickListener;
import unnamed.CameraUtils;
import unnamed.LoadingDialog;
import unnamed.LogHelper;
import unnamed.LoginPrefs;
import unnamed.MapMarkerManager;
import unnamed.TraceManager;
import unnamed.TrackDayManager;
import unnamed.TrackQueryListener;

public class TrackResultMapFragment extends MapInteractiveFragment implements View.OnClickListener, DialogClickListener {
    private final String TAG = "TrackResultMapFragment";
    private TopDateSelectView toDateSelectView;
    private ImageView titleBtnRight;
    private ImageView titleBtnLeft;
    /**
     * Day offset passed to `TrackDayManager` for start and end times. It starts at 0 and is
     * replaced by the index from the date selector.
     */
    private int dayIndex = 0;
    private LoadingDialog progressDilaog = null;
    private int pageSize = 100;
    /**
     * Page index sent with the next request. It starts at 1, is bumped after each non-empty page,
     * and is reset to 1 for a new day.
     */
    private int page = 1;
    /**
     * Counter used as the marker number. It is incremented before each add, so the first marker of
     * a day is 1.
     */
    private int overIndex = 0;
    /**
     * Last drawn point. Null means the next point is drawn unconditionally.
     */
    private Points pointflag = null;
    /**
     * Minimum gap in `loc_time` between a point and the last drawn one before the distance check
     * is reached.
     */
    private static final int timeDiff = 300;
    /**
     * Minimum distance in metres, as returned by `getDistance`, for a point to pass the time and
     * distance check.
     */
    private static final int distDiff = 500;
    private boolean isNeedShow = true;
    private MapMarkerManager traceMarkManager;
    private TrackDayManager topDay;
    /**
     * Text shown by message 2. It must be set before that message is sent.
     */
    private String errorMsg = null;
    // A page request is out; a day switched meanwhile is asked for once that page has answered.
    private volatile boolean loading = false;
    private volatile boolean dayChanged = false;

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each case tests `isShowing` first, so repeated show or dismiss messages are
                    // harmless.
                    if (!progressDilaog.isShowing())
                        progressDilaog.show();
                    break;
                case 1:
                    if (progressDilaog.isShowing())
                        progressDilaog.dismiss();
                    break;
                case 2:
                    ToastHelper.showToast(errorMsg);
                    progressDilaog.dismiss();
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    Handler progreDilgHandler = new Handler(callback);

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_track_result_map_fragment, container, false);
    }

    @Override
    public void onNodeCreate(Bundle bundle) {
        super.onNodeCreate(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LogHelper.logVerbose(TAG, "onViewCreated()");
        // Must exist before `initView`, because `initPoinit` starts a query whose results add
        // markers through it.
        traceMarkManager = new MapMarkerManager(getMapHolder(), getContext());
        initView(view);
    }


    public void initView(View view) {
        toDateSelectView = (TopDateSelectView) view.findViewById(R.id.top_date_select_view);
        titleBtnRight = (ImageView) view.findViewById(R.id.img_to_list);
        titleBtnLeft = (ImageView) view.findViewById(R.id.img_back);
        titleBtnRight.setVisibility(View.VISIBLE);
        titleBtnRight.setOnClickListener(this);
        titleBtnLeft.setOnClickListener(this);
        toDateSelectView.setTopDateSelectListener(this);
        titleBtnLeft.setVisibility(View.VISIBLE);
        overIndex = 0;
        // `initData` creates the dialog that message 0 from `initPoinit` shows, so it has to run
        // first.
        initData();
        initPoinit();
    }

    public void initData() {
        topDay = TrackDayManager.getInstance();
        progressDilaog = new LoadingDialog(getActivity());
        titleBtnRight.setImageResource(R.drawable.listicon_white);
    }

    private void initPoinit() {
        progreDilgHandler.sendEmptyMessage(0);
        getNetDataSource();
    }

    public String getUserEmail() {
        return LoginPrefs.getEmail(getActivity());
    }

    private String getAccount() {
        return LoginPrefs.getMobile(MapApplication.getApplication());
    }

    public void getNetDataSource() {
        TrackRequest trackRequest = new TrackRequest();
        // 填入需要查询轨迹的设备名称
        trackRequest.setEntity_name(getAccount());
        // 填入轨迹服务id
        trackRequest.setService_id(getResources().getInteger(R.integer.trace_service_id));
        // Both times come from the same `dayIndex`, so a request covers exactly one selected day.
        trackRequest.setStart_time(String.valueOf(TrackDayManager.getInstance().getStartTime(dayIndex)));
        trackRequest.setEnd_time(TrackDayManager.getInstance().getEndTime(dayIndex));
        trackRequest.setPage_index(page);
        trackRequest.setPage_size(pageSize);
        trackRequest.setIs_processed(0);
        trackRequest.setSort_type(1);
        loading = true;
        // The listener calls this method again for the next page, so `loading` stays true across
        // the whole chain until an empty page, a null result or a failure clears it.
        TraceManager.getInstance(getActivity()).queryHistory(trackRequest, new TrackQueryListener() {

            @Override
            public void onTrackResult(TrackResult trackResult) {
                if (trackResult == null) {
                    loading = false;
                    progreDilgHandler.sendEmptyMessage(1);
                    return;
                }
                // The page was asked for the day shown before the switch: drop it and start the
                // new day afresh.
                if (dayChanged) {
                    dayChanged = false;
                    loading = false;
                    reAction(dayIndex);
                    return;
                }
                // A non-empty page is drawn and the next page requested. For example, 250 points
                // arrive as pages 1 to 3 (100, 100, 50), then an empty page 4 ends the chain.
                List<Points> listPoints = trackResult.getPoints();
                if (listPoints != null && listPoints.size() != 0) {
                    reViewOverly(listPoints);
                    page++;
                    getNetDataSource();
                } else {
                    loading = false;
                    // The toast runs on the UI thread. The no-data text appears only when the very
                    // first page is empty, not when a later page ends a non-empty day.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (page == 1) {
                                ToastHelper.showToast("当前日期无足迹数据,请选择其他日期试试！");
                            }
                            progreDilgHandler.sendEmptyMessage(1);
                        }
                    });

                }
            }

            @Override
            public void onRequestFailed(Result result) {
                loading = false;
                if (dayChanged) {
                    dayChanged = false;
                    reAction(dayIndex);
                    return;
                }
                // A null failure result toasts and dismisses the dialog. A non-null one goes
                // through message 2, which does both.
                if (result == null) {
                    ToastHelper.showToast("请求失败!");
                    progreDilgHandler.sendEmptyMessage(1);
                    return;
                }
                errorMsg = "请求失败!";
                progreDilgHandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Only the first point of a day, while `pointflag` is null, skips `pointValid`. Every drawn
     * point then becomes the reference for the ones after it.
     */
    public void reViewOverly(List<Points> list) {
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            Points points = list.get(i);
            if (pointflag == null) {
                addItemOverLy(points);
            } else {
                if (pointValid(points)) {
                    addItemOverLy(points);
                }
            }
        }
    }

    public void addItemOverLy(Points points) {
        double latitude = points.getLatitude();
        double longitude = points.getLongitude();
        LatLng latLng = new LatLng(latitude, longitude);
        // The point drawn last is the one the next points are measured from.
        pointflag = points;
        overIndex++;
        traceMarkManager.addMarker2(overIndex, getContext(), latLng);
    }


    @Override
    public void onNodeResume() {
        super.onNodeResume();
    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();
        // Removes the day's markers when the fragment goes away.
        traceMarkManager.clear2();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finishFragment();
                break;
            case R.id.img_to_list:
                // The selected day is stored in `TrackDayManager` before the list fragment is
                // started, so that fragment can read it.
                CameraUtils.release();
                TrackDayManager.getInstance().select(dayIndex);
                startFragment(TrackResultListMapFragment.class);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: show the dialog, clear the old markers, and reset page to 1, overIndex to 0
     * and the last drawn point before querying the new day. While a page is still out, the new
     * day is queried once that page has answered.
     */
    public void reAction(int index) {
        progreDilgHandler.sendEmptyMessage(0);
        traceMarkManager.clear2();
        page = 1;
        overIndex = 0;
        pointflag = null;
        dayIndex = index;
        isNeedShow = false;
        if (loading) {
            dayChanged = true;
        } else {
            getNetDataSource();
        }
    }

    @Override
    public void leftOnclick(int index) {
        reAction(index);
    }

    @Override
    public void rightOnclick(int index) {
        reAction(index);
    }

    /**
     * A point is drawn if it passes either test. It is dropped only when it is both close in time
     * or distance and close in heading.
     */
    public boolean pointValid(Points points) {
        boolean time_dist_valid = judgeDistanceTime(points);
        boolean direction_valid = judgeDirection(points);
        if (time_dist_valid || direction_valid) {
            return true;
        }
        return false;
    }

    /**
     * True only for a strictly positive speed. Zero or negative speed gives false.
     */
    public boolean judgeSpeec(Points points) {
        if (points.getSpeed() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Either `loc_time` being 0 passes the point outright. Otherwise a gap under 300 rejects it,
     * and a wider gap still needs at least 500 m. For example, a gap of 400 with 600 m passes,
     * while a gap of 400 with 300 m fails.
     */
    public boolean judgeDistanceTime(Points points) {
        if (points.getLoc_time() == 0 || pointflag.getLoc_time() == 0) return true;
        long tim0 = points.getLoc_time();
        long tim1 = pointflag.getLoc_time();
        if (tim1 != 0 && tim0 != 0 && (tim0 - tim1) < timeDiff) {
            return false;
        } else {
            if (getDistance(points.getLongitude(), points.getLatitude(), pointflag.getLongitude(), pointflag.getLatitude()) < distDiff) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Both headings above 180 are reduced by 180, then the signed difference must fall outside
     * (-45, 45]. For example, 350 and 10 become 170 and 10, a difference of 160, which passes. 100
     * and 120 give -20, which fails.
     */
    private boolean judgeDirection(Points points) {//判断方向
        if (pointflag == null) {
            return true;
        }
        double flag = 0L;
        double dir = 0L;
        flag = pointflag.getDirection();
        dir = points.getDirection();
        double tem_f = 0L;//绝对方向0-180
        double tem_d = 0L;
        if (flag > 180) tem_f = flag - 180;//方向都处理成0-180之间
        else tem_f = flag;
        if (dir > 180) tem_d = dir - 180;
        else tem_d = dir;
        double difference = tem_f - tem_d;
        if (difference <= -45 || difference > 45) {
            return true;//不在误差范围内
        } else return false;
    }

    /**
     * Uses the haversine formula: degrees are converted to radians, the central angle is computed,
     * and the result is multiplied by an earth radius in metres.
     */
    private double getDistance(double lon1, double lat1, double lon2, double lat2) {//计算距离,参数为double类型
        double radLat1 = lat1 * 0.017453292519943295;
        double radLat2 = lat2 * 0.017453292519943295;
        double a = radLat1 - radLat2;
        double b = lon1 * 0.017453292519943295 - lon2 * 0.017453292519943295;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137.0;    //赤道半径(单位m)
        return s;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Any earlier tip thread that is still running is interrupted before a new one starts, so
        // only the latest tap shows its tip.
        shutDownThread();
        thread = new MarkerTraceThread(marker, progreDilgHandler);
        thread.start();
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        shutDownThread();
        // Tapping empty map cancels a pending tip and hides the one shown.
        traceMarkManager.hideTips();
    }

    /**
     * Holds the latest tip thread. `shutDownThread` resets it to null only if it was still alive.
     */
    Thread thread = null;

    public class MarkerTraceThread extends Thread implements Thread.UncaughtExceptionHandler {
        private Marker marker;
        private Handler handler;
        private Thread.UncaughtExceptionHandler previousHandler;

        public MarkerTraceThread(Marker marker, Handler progreDilgHandler) {
            this.marker = marker;
            this.handler = progreDilgHandler;
        }

        @Override
        public void run() {
            try {
                // The short sleep gives `shutDownThread` a point where an interrupt stops the
                // thread before the tip is shown.
                Thread.sleep(1);
                // This sets the default handler for every thread in the process, not only this
                // one; the handler it replaces still gets every uncaught exception.
                Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
                // An earlier MarkerTraceThread is skipped, so the chain does not grow with every run.
                previousHandler = current instanceof MarkerTraceThread ? ((MarkerTraceThread) current).previousHandler : current;
                Thread.setDefaultUncaughtExceptionHandler(this);
                // The dialog handler is passed along, so the marker manager can post show and
                // dismiss messages while it builds the tip.
                traceMarkManager.showTrackTip(marker, handler);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            e.printStackTrace();
            // Exceptions are printed and then forwarded, so whatever was installed before still
            // sees them.
            if (previousHandler != null) {
                previousHandler.uncaughtException(t, e);
            }
        }
    }

    public void shutDownThread() {
        // A finished thread is left in the field. Only a live one is interrupted and dropped.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            thread = null;
        }
    }
}
