package unnamed;

import android.content.Context;

import com.ixravik.map.model.POI;
import com.ixravik.navi.fragment.NaviFragment;
import com.nordafen.library.container.FragmentContainerDelegater;
import com.nordafen.library.container.NodeFragmentBundle;

import java.util.ArrayList;

/**
 * 打开驾车导航页 NaviFragment, 页面参数的键即 NaviFragment 读取的键:
 * StartPOI、EndPOI、RouteId、isReRoute、IsSimNavi、ThrouthPOIs。
 * 算路方式由调用方先存入 RouteHelper, NaviFragment 自己读取。
 */
public class CarNaviLauncher {

	private static final String TAG = "CarNaviLauncher";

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
				false, false);
	}

	/**
	 * 记下导航目的地, 同 saveDestination(Context, POI)
	 */
	public static void saveDestination(POI poi) {
		saveDestination(LocationProvider.getAppContext(), poi);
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
