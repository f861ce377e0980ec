/*
 * Turns a POI shown in a detail view into a follow-up action: a category search around it or a
 * route plan to or from it. The POI can be passed per call or stored with setPoi, and the
 * isStartPoint flag decides both which search screen opens and which end of the route the POI
 * fills.
 */
package unnamed;

import android.content.Intent;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.ixravik.map.model.POI;
import com.ixravik.search.nearby.fragment.NearbyFragment;

/**
 * 根据POI发起分类搜索或路线规划
 * 
 */
public class PoiActionHelper {
    private PoiDetailView callback;
    private NodeFragment fragment;
    private POI poi;
    private boolean isStartPoint;
    private boolean isEndPoint;
    private boolean isPassPoint;

    public PoiActionHelper(NodeFragment fragment) {
        this.fragment = fragment;
    }

    public void setCallback(PoiDetailView callback) {
        this.callback = callback;
    }

    public void setPoi(POI poi) {
        this.poi = poi;
    }

    /**
     * A null argument falls back to the POI given to setPoi. Around my location the nearby page
     * opens; around any other point the category search.
     */
    public void searchCategory(POI poi) {
        if (null == poi) {
            poi = this.poi;
        }
        // 我的位置：打开附近页，以该点为中心
        if (isStartPoint) {
            NodeFragmentBundle bundle = new NodeFragmentBundle();
            // NearbyFragment receives the POI under its EXTRA_POI_KEY and is started from the
            // owning fragment, so this path needs the fragment given to the constructor.
            bundle.putObject(NearbyFragment.EXTRA_POI_KEY, poi);
            fragment.startFragment(NearbyFragment.class, bundle);
            return;
        }
        Intent intent = new Intent("com.search.SearchCategoryFromTip");

        // setPackage limits the implicit action to components of this app, so the POI is delivered
        // only inside it.
        intent.setPackage(AppContextHolder.getContext().getPackageName());
        intent.putExtra("poi", poi);

        AppContextHolder.startActivity(intent);
    }

    public void startRoute(POI poi) {
        // If both the argument and the stored POI are null, the clone call below throws
        // NullPointerException.
        if (null == poi) {
            poi = this.poi;
        }
        // Unlike the search intent, this one has no package set.
        Intent intent = new Intent("com.route.entry");

        // As my location the POI is sent only as the start, named "我的位置"; otherwise it is sent
        // only as the end.
        if (isStartPoint) {
            POI myloc = poi.clone();
            myloc.setName("我的位置");
            intent.putExtra("bundle_key_poi_start", myloc);
        } else {
            intent.putExtra("bundle_key_poi_end", poi.clone());
        }

        // Set on every route request, whichever end the POI fills.
        intent.putExtra("bundle_key_auto_route", true);

        AppContextHolder.startActivity(intent);
    }

    public void setStartPoint(boolean isStartPoint) {
        this.isStartPoint = isStartPoint;
    }

    public void setEndPoint(boolean isEndPoint) {
        this.isEndPoint = isEndPoint;
    }

    public void setPassPoint(boolean isPassPoint) {
        this.isPassPoint = isPassPoint;
    }
}
