/*
 * Contract for a route-result screen: exposes its title view, accepts updated start and end POIs,
 * and takes a fragment listener.
 */
package unnamed;

import com.ixravik.map.model.POI;
import com.ixravik.route.RouteResultFragment;
import com.ixravik.route.view.RouteFragmentTitleView;

/**
 * 路线结果视图接口
 */

public interface RouteResultView {

    public RouteFragmentTitleView getTitleView();

    public void updateStartPOI(POI poi);

    public void updateEndPOI(POI poi);

    public void setOnRouteResultFragmentListener(RouteResultFragment.RouteResultFragmentListener listener);

}
