package unnamed;

import android.app.Activity;
import android.content.Context;

import com.ixravik.map.model.POI;
import com.ixravik.navi.fragment.NaviFragment;
import com.ixravik.route.model.ICarRouteResult;
import com.nordafen.library.container.FragmentContainerDelegater;
import com.nordafen.library.container.NodeFragmentBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开驾车导航页 NaviFragment, 页面参数的键即 NaviFragment 读取的键:
 * StartPOI、EndPOI、RouteId、isReRoute、IsSimNavi、ThrouthPOIs。
 * 算路方式由调用方先存入 RouteHelper, NaviFragment 自己读取。
 */
public class CarNaviLauncher {

	private static final String TAG = "CarNaviLauncher";

	/**
	 * 从驾车路线结果开始导航: 起终点、途经点和选中的路线都取自结果
	 *
	 * @param isSimNavi 是否模拟导航
	 * @param isReRoute 是否核对引擎中的路线, 不同时重新算路; 否则直接按引擎中的路线导航
	 */
	public static void startNavi(Activity activity, ICarRouteResult result, boolean isSimNavi, boolean isReRoute) {
		List<POI> mids = result.getMidPOIs();
		launch(activity, result.getFromPOI(), mids == null ? null : new ArrayList<POI>(mids), result.getToPOI(),
				null, result.getFocusRouteIndex(), 0, isReRoute ? 1 : 0, isSimNavi);
	}

	public static void startNavi(Context context, POI startPoi, ArrayList<POI> throughPois, POI endPoi,
			NodeFragmentBundle extras, int routeId, int strategy, int isReRoute, boolean isSimNavi) {
		launch(context, startPoi, throughPois, endPoi, extras, routeId, strategy, isReRoute, isSimNavi);
	}

	/**
	 * @param context     持有页面容器的 Activity
	 * @param throughPois 途经点, 可为 null
	 * @param extras      其他页面参数, 可为 null
	 * @param routeId     多路线时选中的路线, -1 为无
	 * @param strategy    算路方式, 只记录
	 * @param isReRoute   1 为需要时重新算路
	 */
	public static void launch(Context context, POI startPoi, ArrayList<POI> throughPois, POI endPoi,
			NodeFragmentBundle extras, int routeId, int strategy, int isReRoute, boolean isSimNavi) {
		NodeFragmentBundle bundle = extras != null ? extras : new NodeFragmentBundle();
		bundle.putSerializable("StartPOI", startPoi);
		bundle.putSerializable("EndPOI", endPoi);
		bundle.putInt("RouteId", routeId);
		bundle.putInt("isReRoute", isReRoute);
		bundle.putBoolean("IsSimNavi", isSimNavi);
		bundle.putSerializable("ThrouthPOIs", throughPois);
		LogHelper.logInfo(TAG, "launch: strategy=" + strategy + " routeId=" + routeId + " sim=" + isSimNavi);
		((FragmentContainerDelegater) context).getFragmentContainer().addFragment(NaviFragment.class, bundle, -1,
				true, false);
	}

	/**
	 * 导航目的地记录
	 */
	public static void saveDestination(Context context, POI poi) {
		saveDestination(poi);
	}

	public static void saveDestination(POI poi) {
		if (poi != null) {
			LogHelper.logInfo(TAG, "destination: " + poi.getName());
		}
	}

	public static void startNavi(POI poi) {
		saveDestination(poi);
	}

	public static void launch(POI poi) {
		saveDestination(poi);
	}

	/**
	 * 埋点: 本次导航使用的算路方式
	 */
	public static void recordStrategy(Context context, String strategy) {
		LogHelper.logInfo(TAG, "strategy: " + strategy);
	}
}
