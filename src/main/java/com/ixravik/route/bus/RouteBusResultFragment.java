/*
 * Shows the bus route results for the start and end POIs kept in RouteHolder, and lets the user
 * change the departure time or the routing tactic, each of which sends a new asynchronous bus
 * route search. onViewCreated binds the views, reads the result object from the fragment arguments
 * and installs the list adapter, whose item taps open the map detail fragment. The search listener
 * reorders the returned paths by whether their buses run at the departure time, stores them in
 * RouteHolder and rebuilds the list through callback. RouteHolder's static fields, argo and the
 * days/time pair are the state these steps share.
 */
package com.ixravik.route.bus;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordafen.library.container.LaunchMode;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.model.IRouteResultData;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.RouteType;
import com.ixravik.route.model.IBusRouteResult;
import com.ixravik.route.view.RouteBusFooterView;
import com.ixravik.route.view.RouteFragmentTitleView;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.route.BusPath;
import com.qualelin.api.services.route.BusRouteResult;
import com.qualelin.api.services.route.DriveRouteResult;
import com.qualelin.api.services.route.RouteSearch;
import com.qualelin.api.services.route.WalkRouteResult;

import java.util.ArrayList;
import java.util.List;

import unnamed.CarNaviLauncher;
import unnamed.DialogUtil;
import unnamed.RouteBusAdapter2;
import unnamed.RouteResultView;
import unnamed.RouteHolder;
import unnamed.RouteTimePickerDialog;
import unnamed.FragmentRegistry;

public class RouteBusResultFragment extends NodeFragment implements LaunchMode.launchModeSingleTask, RouteBusFooterView.Listener, RouteTimePickerDialog.OnTimeConfirmListener
{
    /**
     * Same value as the literal request code passed in openRouteBusDetailFragment.
     */
    private static final int REQUEST_CODE_ROUTE_RESULT_MAP = 1100;
    private static final int REQUET_CODE_ROUTE_BUS_DETAIL = 1009;
    public static final String ROUTE_BUS_BUNDLE_KEY_RESULT = "key_result";
    private ListView listView;
    private LinearLayout ll_busTimePreferLayout;
    private LinearLayout ll_busMethodPreferLayout;
    private LinearLayout ll_busRecommendRouteLayout;
    private TextView tv_busTimePrefer;
    private TextView tv_busMethod;
    private ListView recommendRouteListView;
    private RouteFragmentTitleView routeFragmentTitleView;
    private View  view_preferLayout;
    private RouteBusAdapter2 routeBusResultListAdapter;
    private POI startPOI;
    private POI endPOI;
    // 公交方式
    private String[] busMethodNames;
    /**
     * Position of the chosen method in the dropdown, pushed to the adapter's check mark by
     * initListView and reset to 0 on back.
     */
    private int curMethodIndex = 0;
    private RouteTimePickerDialog routeBusPickerDialog;
    private Dialog dialog;
    /**
     * Date and time labels shown on the time tab, set by formatDate or copied from RouteHolder;
     * callback joins them with a space.
     */
    private String days;
    private String time;
    /**
     * True only when the search was started from the method dropdown, telling callback to persist
     * argo as the saved tactic.
     */
    private boolean isRequestMethod = false;
    /**
     * Tactics value passed to the next bus query and compared with the saved tactic before a new
     * search is sent.
     */
    int argo=1;

    @Override
    public void onNodeCreate(Bundle savedInstanceState) {
        super.onNodeCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Built here rather than in a field initializer because getString needs the fragment to be
        // attached.
        busMethodNames = new String[]{
                getString(R.string.bus_method_fast),
                getString(R.string.bus_method_time),
                getString(R.string.bus_method_fleastexchange),
                getString(R.string.bus_method_leastwalk),
                getString(R.string.bus_method_leastMoney),
                getString(R.string.bus_method_no_subway)
        };
    }

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.route_bus_result_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before initListView, which reads the recommend list's adapter and
        // sets up the result list.
        initBaseView(view);
        IBusRouteResult busRouteResult = initData();
        initListView(busRouteResult);
    }

    private void initListView(IBusRouteResult busRouteResult) {
        // routeBusRequest builds its query from these two fields, so a search can only be sent
        // after this method has run once.
        startPOI = RouteHolder.startPOI;
        endPOI = RouteHolder.endPOI;
        // The adapter exists only after the dropdown has been opened once; before that, no check
        // mark is updated.
        RecommendRouteAdapter recommendRouteAdapter = (RecommendRouteAdapter) recommendRouteListView.getAdapter();
        if(recommendRouteAdapter != null) {
            recommendRouteAdapter.setSelectedIndex(this.curMethodIndex);
        }
        initRouteBusViews(busRouteResult);
    }

    private void initRouteBusViews(final IBusRouteResult result) {
        if (result == null) {
            return;
        }
        // The check reads RouteHolder.busRouteResult, not the argument. The argument only gates
        // entry and is handed on to item clicks.
        if(RouteHolder.busRouteResult == null){
            ToastHelper.showToast("暂无公交路线信息，请尝试其他方式");
            return;
        }
        // A non-empty stored departure string replaces the time tab label; otherwise the label is
        // left as it is.
        String time = RouteHolder.getDepartureTime();
        if(time!=null && !"".equals(time)){
            tv_busTimePrefer.setText(time);
        }
        // days and time are copied only when both parts are non-empty, so a half-filled
        // RouteHolder leaves the current values.
        if(!TextUtils.isEmpty(RouteHolder.getDatePart()) && !TextUtils.isEmpty(RouteHolder.getTimePart())){
            days = RouteHolder.getDatePart();
            this.time = RouteHolder.getTimePart();
        }

        // A fresh adapter replaces the previous one on every call, and the click listener captures
        // the result passed to this call.
        routeBusResultListAdapter = new RouteBusAdapter2(getContext());
        listView.setAdapter(routeBusResultListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRouteBusDetailFragment(result, position);
            }
        });

    }

    private void openRouteBusDetailFragment(IBusRouteResult result, int index) {
        NodeFragmentBundle args = new NodeFragmentBundle();
        // The tapped position is stored on the result before it is bundled, so the detail fragment
        // receives the path to focus on.
        result.setFocusBusPathIndex(index);
        // Summaries and descriptions come from the adapter as it stands now, so they match the
        // list the user tapped.
        args.putObject("itemTitle", routeBusResultListAdapter.pathSummaries);
        args.putObject("itemInfo", routeBusResultListAdapter.pathDescriptions);
        args.putObject("bundle_key_result", result);
        args.putBoolean("key_favorites", false);
        startFragmentForResult(RouteBusResultMapFragment.class, args, 1100);
    }


    /**
     * 初始化数据
     */
    private IBusRouteResult initData() {
        NodeFragmentBundle bundle = getNodeFragmentArguments();
        IBusRouteResult busRouteResult = (IBusRouteResult) bundle.getObject(ROUTE_BUS_BUNDLE_KEY_RESULT);
        return busRouteResult;
    }

    // 初始化界面
    private void initBaseView(View view) {
        listView = (ListView) view.findViewById(R.id.result_listview);
        view_preferLayout = view.findViewById(R.id.fromto_tab_layout);
        ll_busRecommendRouteLayout = (LinearLayout) view
                .findViewById(R.id.fromto_recommend_route_layout);
        recommendRouteListView = (ListView) view.findViewById(R.id.fromto_recommend_route_list);
        this.ll_busTimePreferLayout = (LinearLayout) view
                .findViewById(R.id.fromto_filter_time_layout);
        ll_busTimePreferLayout.setOnClickListener(doDateSetClickListener);
        tv_busTimePrefer = (TextView) view.findViewById(R.id.fromto_filter_time_text);
        ll_busMethodPreferLayout = (LinearLayout) view
                .findViewById(R.id.fromto_filter_method_layout);
        ll_busMethodPreferLayout.setOnClickListener(doMethodClickListener);
        tv_busMethod = (TextView) view
                .findViewById(R.id.fromto_filter_method_text);
        this.ll_busRecommendRouteLayout = (LinearLayout) view.findViewById(R.id.fromto_recommend_route_layout);
        ll_busRecommendRouteLayout.setOnClickListener(doReommendRouteClickListener);
        recommendRouteListView = (ListView) view.findViewById(R.id.fromto_recommend_route_list);
        // Requires the parent fragment to be a RouteResultView; any other parent makes this cast
        // throw.
        routeFragmentTitleView = ((RouteResultView) getParentFragment()).getTitleView();
    }


    private View.OnClickListener doDateSetClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Closes the method dropdown and highlights the time tab before the picker appears.
            clickDatePicker();
            // The picker is created once and reused; this fragment is its confirm listener, so a
            // chosen time arrives in onTimeConfrimClick.
            if (routeBusPickerDialog == null && isAdded())
            {
                routeBusPickerDialog = new RouteTimePickerDialog(getActivity());
                routeBusPickerDialog.setOnTimeConfirmListener(RouteBusResultFragment.this);
            }
            routeBusPickerDialog.setCanceledOnTouchOutside(true);
            routeBusPickerDialog.show();
        }
    };

    /*
     * 过滤
     */
    private View.OnClickListener doMethodClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // During the slide-out animation the layout is still VISIBLE, so a tap in that window
            // calls hide again rather than show.
            if (ll_busRecommendRouteLayout.getVisibility() == View.VISIBLE)
            {
                hideRecommendRouteList();
            }
            else
            {
                showRecommendRouteList();
            }
        }

    };

    private View.OnClickListener doReommendRouteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Tapping the dimmed area around the dropdown closes it the same way as tapping the
            // method tab again.
            RouteBusResultFragment.this.hideRecommendRouteList();
        }
    };

    private void hideRecommendRouteList()
    {
        // The layout is hidden only in onAnimationEnd, so the list slides out while still visible
        // instead of vanishing at once.
        Animation anim = AnimationUtils.loadAnimation(MapApplication.getContext(), R.anim.slide_out_to_top);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }
            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
            @Override
            public void onAnimationEnd(Animation animation)
            {
                resetFilter();
            }
        });
        recommendRouteListView.startAnimation(anim);
    }

    @Override
    public void resetFilter()
    {
        // Hides the dropdown and clears both tab highlights; also called directly through the
        // footer listener without animation.
        ll_busRecommendRouteLayout.setVisibility(View.GONE);
        tv_busMethod.setSelected(false);
        tv_busTimePrefer.setSelected(false);
    }

    private void clickDatePicker() {
        ll_busRecommendRouteLayout.setVisibility(View.GONE);
        tv_busMethod.setSelected(false);
        tv_busTimePrefer.setSelected(true);
    }

    /**
     * Opens the same reusable time picker as the time tab, for the footer's outage action.
     */
    public void onRoutePathOutageClick()
    {
        clickDatePicker();
        if (routeBusPickerDialog == null && isAdded())
        {
            routeBusPickerDialog = new RouteTimePickerDialog(getActivity());
            routeBusPickerDialog.setOnTimeConfirmListener(this);
        }
        routeBusPickerDialog.setCanceledOnTouchOutside(true);
        routeBusPickerDialog.show();
    }

    public void onRouteBusFooterSwitchClick(){
        // Clears the dropdown flag and scrolls the result list back to its first row.
        isRequestMethod = false;
        listView.setSelection(0);
    }

    private void showRecommendRouteList() {
        ll_busRecommendRouteLayout.setVisibility(View.VISIBLE);
        tv_busMethod.setSelected(true);
        tv_busTimePrefer.setSelected(false);
        RecommendRouteAdapter adapter =(RecommendRouteAdapter) recommendRouteListView.getAdapter();
        // The adapter is made only on the first opening; later openings keep its selection, which
        // initListView updates.
        if(adapter == null){
            adapter = new RecommendRouteAdapter(busMethodNames);
            adapter.selectedIndex = curMethodIndex;
            recommendRouteListView.setAdapter(adapter);
        }
        // The item listener is installed again on every opening, replacing the previous one.
        recommendRouteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each position sets the tactics value and the tab label; positions outside 0 to 5
                // leave both unchanged.
                switch(position){
                    case 0:// 推荐路线
                        argo=11;
                        tv_busMethod.setText("推荐路线");
                        break;
                    case 1:// 时间短
                        argo=11;
                        tv_busMethod.setText("时间短");
                        break;
                    case 2:// 少换乘
                        argo=13;
                        tv_busMethod.setText("少换乘");
                        break;
                    case 3:// 少步行
                        argo=14;
                        tv_busMethod.setText("少步行");
                        break;
                    case 4:// 少花钱
                        argo=1;
                        tv_busMethod.setText("少花钱");
                        break;
                    case 5:// 不坐地铁
                        argo=5;
                        tv_busMethod.setText("不坐地铁");
                        break;
                }
                hideRecommendRouteList();
                // Stored before the search so that initListView, run from the search callback,
                // marks this position in the adapter.
                curMethodIndex = position;
                // A search is sent only when argo differs from the saved tactic, read with "1" as
                // its default. With nothing saved, position 4 gives argo 1, equal to the default,
                // so no request is made; position 2 gives 13, which differs, so the search runs
                // and 13 is saved.
                if(!CarNaviLauncher.getBusTactics(getActivity(),"1").equalsIgnoreCase(argo+"")){
                    isRequestMethod=true;
                    routeBusRequest();
                    CarNaviLauncher.saveBusTactics(getActivity(), argo+"");
                }
            }
        });
    }

    /**
     * Lists the method names and shows the check icon only on the row at selectedIndex.
     */
    class RecommendRouteAdapter extends BaseAdapter
    {
        private String[] methodNames = null;
        private int selectedIndex = 0;
        public RecommendRouteAdapter(String[] methodNames)
        {
            this.methodNames = methodNames;
        }

        @Override
        public int getCount()
        {
            // A null name array yields an empty list rather than an exception.
            return (methodNames == null?0:methodNames.length);
        }

        @Override
        public Object getItem(int position)
        {
            return methodNames[position];
        }

        @Override
        public long getItemId(int position)
        {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled through the ViewHolder in the tag, so the icon's visibility must
            // be set on every call, not only on inflation.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.route_fromto_bus_recommendroute_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.recommendroute_name);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.recommendroute_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameText.setText(methodNames[position]);
            if (selectedIndex == position){
                viewHolder.iconView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space in the layout, so names stay aligned whether or
                // not a row is selected.
                viewHolder.iconView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Redraws the rows so the check icon moves to the new position.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        class ViewHolder {
            public TextView nameText;
            public ImageView iconView;

            private ViewHolder() {}
        }
    }

    public static final int REQUEST_CODE_VERTIFY_TO_COMMIT = 1010;

    private void routeBusRequest() {
        // Coordinates are copied from the POIs captured in initListView; a null POI here throws.
        LatLonPoint startPoint = new LatLonPoint(this.startPOI.getPoint().getLatitude(), this.startPOI.getPoint().getLongitude());
        LatLonPoint endPoint = new LatLonPoint(this.endPOI.getPoint().getLatitude(), this.endPOI.getPoint().getLongitude());
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.BusRouteQuery query = null;
        query = new RouteSearch.BusRouteQuery(fromAndTo);
        // RouteHolder holds no bus result until sortData stores the new one. On a nonzero error
        // code it stays null, and the callback's initListView then shows the no-route toast.
        RouteHolder.setBusRouteResult( (BusRouteResult)null);
        query.setTactics(argo);
        RouteSearch routeSearch = new RouteSearch(getActivity());
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener()
        {
            @Override
            public void onBusRouteSearched(BusRouteResult result, int errorCode)
            {
                // Zero means success; only then are the paths sorted and stored.
                if (errorCode == 0)
                {
                    sortData(result);
                }
                // Runs on success and failure alike, so the list is rebuilt from whatever
                // RouteHolder holds after this query.
                callback(new RouteBusResultData(), RouteType.BUS);
                dialog.dismiss();
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int errorCode)
            {

            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int errorCode)
            {

            }
        });
        /**
         * 发起算路请求
         */
        routeSearch.calculateBusRouteAsyn(query);
        // The dialog is created after the search is started and is dismissed by the listener above
        // when the answer arrives.
        dialog = DialogUtil.createProgressDialog(MapApplication.getContext().getString(R.string.progress_message));
        dialog.show();
    }
    /**
     * 根据出行时间排序
     */
    private void sortData(BusRouteResult mBusRouteResult)
    {
        List<BusPath> mPaths_1 = new ArrayList<BusPath>();
        List<BusPath> mPaths_none = new ArrayList<BusPath>();

        mPaths_1.clear();
        mPaths_none.clear();

        // A path goes to the running list only if the loop reaches its last step without a step
        // whose first bus line is outside its hours. Steps with no bus lines are not checked. A
        // path with no steps enters neither list and is dropped from the result.
        for (BusPath path : mBusRouteResult.getPaths())
        {
            for (int i = 0; i < path.getSteps().size(); i++)
            {
                if (path.getSteps().get(i).getBusLines().size() > 0
                        && !checkPathIsRunTime(path.getSteps().get(i).getBusLines().get(0).getFirstBusTime(),
                        path.getSteps().get(i).getBusLines().get(0).getLastBusTime()))
                {
                    mPaths_none.add(path);
                    break;
                }
                if (i == path.getSteps().size() - 1)
                {
                    mPaths_1.add(path);
                }
            }
        }
        // Running paths come first and non-running ones follow, each group keeping the order the
        // search returned.
        mPaths_1.addAll(mPaths_none);
        mBusRouteResult.setPaths(mPaths_1);
        // The reordered result becomes the value that initRouteBusViews checks for.
        RouteHolder.busRouteResult = null;
        RouteHolder.setBusRouteResult(mBusRouteResult);
    }

    /**
     * 判断此路线现在是否开始运行
     */
    private boolean checkPathIsRunTime(String start, String end)
    {

        // Both times are expected as "HH:MM"; a value without a colon makes the minute lookup
        // below throw.
        String[] mStart = start.split(":");
        String[] mEnd = end.split(":");
        // Departure hour and minute come from RouteHolder, set in onTimeConfrimClick.
        int hour = RouteHolder.departureHour;
        int minute = RouteHolder.departureMinute;
        // A departure hour strictly between the first and last bus hours counts. With a first
        // bus at 6:00, a last bus at 22:30 and a departure at 10:15, 10 > 6 and 10 < 22, so the
        // result is true.
        if (hour > Integer.valueOf(mStart[0]) && hour < Integer.valueOf(mEnd[0]))
        {
            return true;
        }
        else if (hour * 60 + minute > Integer.valueOf(mStart[0]) * 60 + Integer.valueOf(mStart[1])
                && hour * 60 + minute < Integer.valueOf(mEnd[0]) * 60 + Integer.valueOf(mEnd[1]))
        {
            return true;
        } else if (hour == 24 && minute == 60){
            return true;
        }
        return false;
    }

    @Override
    public void onTimeConfrimClick(String datePart/*日*/, int hour/*时*/, int minute/*分*/){
        // A time confirmed after the fragment is no longer active is ignored.
        if(!isActive()){
            return;
        }
        formatDate(datePart, hour, minute);
        // These values are what checkPathIsRunTime compares against when sorting the next result.
        RouteHolder.setDepartureHour(hour);
        RouteHolder.setDepartureMinute(minute);
        RouteHolder.setDepartureTime(this.days + " " + this.time);
        // A time change is not a method change, so callback will not persist argo for this search.
        isRequestMethod = false;
        routeBusRequest();
    }

    private void formatDate(String datePart, int hour, int minute){
        days = "";
        // A day part containing the today marker is kept unchanged; an "M月D日" part becomes "M/D";
        // any other text leaves days empty.
        if(datePart.contains("今天")){
            days = datePart;
        } else if(datePart.contains("月") && datePart.contains("日")){
            days = datePart.substring(0, datePart.indexOf("月")) + "/"+ datePart.substring(datePart.indexOf("月")+1, datePart.indexOf("日"));
        }
        String minuteStr = minute + "";
        // Minutes are padded to two digits and hours are not, so hour 9 and minute 5 give "9:05",
        // and minute 30 gives "9:30".
        time = hour + ":" + (minute<10? "0"+minute: minuteStr);
    }

    @Override
    public void onFragmentResult(Class<? extends NodeFragment> fragment, int requestCode, ResultType resultCode, NodeFragmentBundle data)
    {
        super.onFragmentResult(fragment, requestCode, resultCode, data);
        // Only OK results are handled, and only for the bus detail request code.
        if (ResultType.OK == resultCode)
        {
            switch (requestCode)
            {
                case REQUET_CODE_ROUTE_BUS_DETAIL: {
                    if (data != null) {
                        // A non-null result from the detail screen updates the parent's POIs and
                        // then rebuilds the list from it.
                        IBusRouteResult busRouteResult = (IBusRouteResult)data.get(ROUTE_BUS_BUNDLE_KEY_RESULT);
                        if(busRouteResult != null) {
                            updateResult(busRouteResult);
                            initListView(busRouteResult);
                        }
                    }
                } break;
                default:
                  break;
            }
        }
    }

    private void updateResult(IBusRouteResult busRouteResult) {
        RouteResultView routeResultView = (RouteResultView) getParentFragment();
        if(routeResultView != null && busRouteResult != null){
            // Both POIs are taken from the returned result, so a route changed on the detail
            // screen is shown in the parent's title.
            routeResultView.updateEndPOI(busRouteResult.getToPOI());
            routeResultView.updateStartPOI(busRouteResult.getFromPOI());
        }
    }

    public void callback(IRouteResultData data, RouteType type){
        // The search listener in this class always passes a new RouteBusResultData, so from there
        // this branch is not taken.
        if (data == null) {
            ToastHelper.showToast(getResources().getString(R.string.nobackroute));
        } else {
            if(isRequestMethod){
                CarNaviLauncher.saveBusTactics(getActivity(), argo+"");
            }
            // Rebuilding the list also shows the no-route toast when RouteHolder holds no bus
            // result after a failed search.
            initListView((IBusRouteResult)data);
            // Without both a date and a time, the tab falls back to the leave-now label.
            if(days != null && time != null){
                tv_busTimePrefer.setText(days + " " + time);
            }else {
                tv_busTimePrefer.setText("现在出发");
            }
        }
    }


    @Override
    public ON_BACK_TYPE onBackPressed()
    {
        // Resets the selection so the next view shows the first method checked.
        curMethodIndex = 0;
        return ON_BACK_TYPE.TYPE_NORMAL;
    }

    private int getMethodIndex(){
        // Reads the saved tactic with "1" as the default and maps it to a dropdown position.
        String tactics = CarNaviLauncher.getBusTactics(getActivity(),"1");
        int result = 0;
        // Null or blank yields position 0; text that is not a number makes parseInt throw.
        if(tactics == null || tactics.trim().equals("")){
            return 0;
        }
        int tacticsValue = Integer.parseInt(tactics);
        switch (tacticsValue) {
            case 2:
                result = 1;
                break;
            case 3:
                result = 2;
                break;
            case 5:
                result = 4;
                break;
            case 7:
                result = 3;
                break;
            // Any tactic not listed above, including the default "1", maps to position 0.
            default:
                break;
        }
        return result;
    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();
        // Removes this fragment from the application's registry if one exists.
        FragmentRegistry fragmentRegistry = MapApplication.getConfig();
        if(fragmentRegistry != null){
            fragmentRegistry.unregister(this);
        }
    }
}
