/*
 * Shows the nearby-search home: a fixed grid of eight category icons in two rows, a search box in
 * the title and a back button. The center POI comes from the arguments under EXTRA_POI_KEY, or is
 * built at the current location. Tapping an icon starts a nearby search around that POI with the
 * icon's searchName. The icon named ICON_MORE instead opens AroundSearchFromMoreFragment, passing
 * this class's simple name as "from_page", which that fragment checks to choose its behavior.
 * onNodeCreate sets iconCount before onViewCreated uses it for the column count.
 */
package com.ixravik.search.nearby.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordafen.library.Callback;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapNodeFragment;
import com.ixravik.map.model.POI;
import com.ixravik.search.fragment.SearchFromArroundFragment;
import com.ixravik.search.model.AroundSearchInfo.IconArea;

import java.util.ArrayList;

import unnamed.AroundIconAdapter;
import unnamed.CenterPoiBuilder;
import unnamed.LoadingDialog;
import unnamed.PageSizeCalculator;
import unnamed.SearchDispatcher;

public class NearbyFragment extends MapNodeFragment implements android.view.View.OnClickListener {
    /**
     * Argument key under which a caller can pass the POI to search around.
     */
    public static final String EXTRA_POI_KEY = "NEWNEARBYFRAGMENT_EXTRA_POI_KEY";
    private PageSizeCalculator nearByConfigHelper;
    private ProgressBar progressBar;
    private TextView tv_titleSearch;
    private GridView gv_icon;
    private LoadingDialog progressDlg;
    private MessageHandler handler;
    /**
     * Compared with the tapped icon's name, so it must equal the name set for index 7 in
     * setGridData.
     */
    private final String ICON_MORE = "更多";
    private POI centerPoi;
    private int iconCount;
    private View view_btnBack;

    private Callback.Cancelable cancelable;
    private ArrayList<IconArea> iconAreas = new ArrayList<IconArea>();

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_nearby_fragment, null);
    }

    @Override
    public void onNodeCreate(Bundle savedInstanceState) {
        super.onNodeCreate(savedInstanceState);
        // iconCount has to be set here, before findView divides it to get the column count.
        nearByConfigHelper = new PageSizeCalculator();
        caculateIconNum(nearByConfigHelper);
        handler = new MessageHandler();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView must run first, because setListener, dismissProgress and setGridData all use
        // the views it binds.
        findView(view);
        setListener();
        handleIntent(getNodeFragmentArguments());
        dismissProgress();

        setGridData();

    }

    @Override
    public void onNodeStart() {
        super.onNodeStart();
    }

    @Override
    public void onNodeResume() {
        super.onNodeResume();
    }

    @Override
    public void onNodeStop() {
        super.onNodeStop();
    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();
    }


    private void caculateIconNum(PageSizeCalculator pageSizeCalculator) {
        iconCount = pageSizeCalculator.getPageSize();
        // the grid always shows a fixed set of eight icons
        iconCount = 8;
    }

    public void findView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.around_search_progressBar);
        tv_titleSearch = (TextView) view.findViewById(R.id.tv_search);
        view_btnBack = view.findViewById(R.id.title_btn_left);
        gv_icon = (GridView) view.findViewById(R.id.around_icon_grid);
        // With eight icons this gives 8 / 2 = 4 columns, that is, two rows.
        gv_icon.setNumColumns(iconCount / 2);
    }

    private void setListener() {
        gv_icon.setOnItemClickListener(new IconClickListener());
        tv_titleSearch.setOnClickListener(this);
        view_btnBack.setOnClickListener(this);
    }

    /**
     * A null bundle or a missing POI falls back to a POI built by CenterPoiBuilder at the current
     * location.
     */
    private void handleIntent(NodeFragmentBundle extras) {
        if (extras != null) {
            centerPoi = (POI) extras.getObject(EXTRA_POI_KEY);
        }
        if (centerPoi == null) {
            centerPoi = CenterPoiBuilder.getInstance().createPoiAtLocation(this);
        }
    }

    /**
     * Builds one IconArea per index. searchName holds a "|"-separated list of category words
     * passed on as the search keyword, and name decides routing in jumpFragment. Any index past 7
     * would stay empty, but iconCount is fixed at eight.
     */
    private void setGridData() {
        iconAreas = new ArrayList<IconArea>();
        for (int i = 0; i < iconCount; i++) {
            IconArea iconArea = new IconArea();
            if (i == 0) {
                iconArea.displayName = "美食";
                iconArea.name = "美食";
                iconArea.searchName = "中餐厅|外国餐厅|快餐厅|休闲餐饮场所|咖啡厅|茶艺馆|冷饮店|糕饼店|甜品店";
            } else if (i == 1) {
                iconArea.displayName = "酒店";
                iconArea.name = "酒店";
                iconArea.searchName = "酒店|旅馆招待所|青年旅舍";
            } else if (i == 2) {
                iconArea.displayName = "娱乐";
                iconArea.name = "娱乐";
                iconArea.searchName = "娱乐场所|影剧院相关|休闲场所|运动场所|度假村";
            } else if (i == 3) {
                iconArea.name = "医院";
                iconArea.displayName = "医院";
                iconArea.searchName = "医院";
            } else if (i == 4) {
                iconArea.name = "景点";
                iconArea.displayName = "景点";
                iconArea.searchName = "公园广场|风景名胜";
            } else if (i == 5) {
                iconArea.name = "银行";
                iconArea.displayName = "银行";
                iconArea.searchName = "银行";
            } else if (i == 6) {
                iconArea.name = "公交地铁";
                iconArea.displayName = "公交地铁";
                iconArea.searchName = "公交地铁";
            } else if (i == 7) {
                iconArea.name = "更多";
                iconArea.displayName = "更多";
                iconArea.searchName = "更多";
            }
            iconAreas.add(iconArea);
        }
        gv_icon.setAdapter(new AroundIconAdapter(getContext(), iconAreas));
    }

    @Override
    public void onClick(View v) {

        if (tv_titleSearch == v) {
            openSearchDlg();
        } else if (view_btnBack == v) {
            finishFragment();
        }
    }


    /**
     * Only the "more" icon opens the category page. Every other icon searches at once, using its
     * name as the dispatcher title and 1 as the last argument, which matches what the more page
     * passes when its origin is this class.
     */
    private void jumpFragment(String item, String actionType, String moreUrl, String markname) {
        if (ICON_MORE.equals(markname)) {
            NodeFragmentBundle bundle = new NodeFragmentBundle();
            bundle.putString("from_page", NearbyFragment.class.getSimpleName());
            startFragment(AroundSearchFromMoreFragment.class, bundle);
        } else {
            SearchDispatcher searchDispatcher = new SearchDispatcher(
                    this, markname, 1);
            searchDispatcher.searchNearby(
                    centerPoi.getPoint(), item, 0, null);
        }
    }


    private void dismissProgress() {
        progressBar.setVisibility(View.GONE);
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
    }


    /**
     * Opens the search screen with search type 1 and a fixed origin code in "from_page".
     */
    private void openSearchDlg() {
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        bundle.putInt("search_type", 1);
        bundle.putString("from_page", "620000");
        startFragment(SearchFromArroundFragment.class, bundle);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newOrientation = newConfig.orientation;
        int currentOrientation = newConfig.orientation;
    }


    class IconClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores positions past the icon list rather than throwing.
            if (iconAreas.size() <= position)
                return;
            IconArea iconArea = iconAreas.get(position);
            if (iconArea != null) {
                String item = iconArea.searchName;
                String actionType = iconArea.actionType;
                String moreUrl = iconArea.url;
                String markName = iconArea.name;

                jumpFragment(item, actionType, moreUrl, markName);
            }
        }
    }

    /**
     * Created in onNodeCreate without an explicit Looper, so it binds to that thread's looper.
     * Message 0 hides progress, message 1 also shows the network-error toast, and other codes are
     * ignored.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissProgress();
                    break;
                case 1: {
                    dismissProgress();
                    ToastHelper.showToast(getContext().getString(R.string.network_error_message));
                }
                break;
            }
        }

    }


}
