/*
 * Shared helpers for route pages. They format bus line names and walking text, build walking list
 * items with their icons, and keep the route method and last destination in preferences. They also
 * draw a bus plan into an image saved to the gallery and open the navigation page. All navigation
 * entry points with a route come down to launch, which fills a bundle and adds NaviFragment to the
 * activity's fragment container.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixravik.map.R;
import com.ixravik.map.model.POI;
import com.ixravik.navi.fragment.NaviFragment;
import com.ixravik.route.bus.RouteBusResultDetailFragment;
import com.ixravik.route.model.ICarRouteResult;
import com.ixravik.route.model.OnFootNaviSection;
import com.ixravik.route.model.RouteFootListItemData;
import com.nordafen.library.container.FragmentContainerDelegater;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.util.CalculateUtil;
import com.nordafen.library.util.DateTimeUtil;

import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 路线页面共用的小工具: 线路名、步行描述等
 */
public class CarNaviLauncher {

	/** 步行速度(米/秒), 约每小时4.3公里 */
	private static final String TAG = "CarNaviLauncher";

	/**
	 * Turns metres into seconds in getWalkTimeDesc, e.g. 600 m / 1.2 gives 500 s.
	 */
	private static final float WALK_SPEED = 1.2f;

	/**
	 * 线路显示名: 去掉括号里的起终点, 非地铁线路加“路”, 如 "1(A--B)" 得 "1路"
	 */
	public static String formatLineName(String name) {
		if (name == null) {
			return "";
		}
		// Keeps only the text before the first "("; with no "(" the whole name is kept.
		int index = name.indexOf('(');
		String lineName = index >= 0 ? name.substring(0, index) : name;
		// A name that starts with 地铁 or already ends with 路 stays as it is, e.g. "地铁2号线(A--B)"
		// gives "地铁2号线" and "5路" stays "5路".
		if (!lineName.startsWith("地铁") && !lineName.endsWith("路")) {
			lineName += "路";
		}
		return lineName;
	}

	/**
	 * 文字中的名称标为蓝色
	 */
	public static CharSequence formatName(String text, String name) {
		SpannableString span = new SpannableString(text);
		// Only the first match is coloured. A null name, or one not found, gives plain text.
		int start = name == null ? -1 : text.indexOf(name);
		if (start >= 0) {
			span.setSpan(new ForegroundColorSpan(Color.rgb(0x1E, 0x88, 0xE5)), start, start + name.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * 步行全程所需时间, 如 "约12分钟"
	 */
	public static String getWalkTimeDesc(int distance) {
		// Metres divided by 1.2 and cut to whole seconds, e.g. 864 m gives 720 s, which goes on to
		// DateTimeUtil.getTimeStr.
		return "约" + DateTimeUtil.getTimeStr((int) (distance / WALK_SPEED));
	}

	/**
	 * 步行全程距离, 如 "步行1.2公里"
	 */
	public static String getWalkDistanceDesc(int distance) {
		return "步行" + CalculateUtil.getLengDesc(distance);
	}

	/**
	 * 一段步行路线的列表项: 第一段带出发方向, 其余为本段的动作和道路
	 *
	 * @param pre 前一段, 第一段时为 null
	 * @param next 后一段, 未用
	 * @param startDirection 出发方向, 见 OnFootNaviSection.getDirectionType
	 */
	public static RouteFootListItemData buildListItem(OnFootNaviSection pre, OnFootNaviSection cur,
			OnFootNaviSection next, int startDirection) {
		// Callers must handle the null returned for a missing section.
		if (cur == null) {
			return null;
		}
		RouteFootListItemData item = new RouteFootListItemData();
		// Every item built here has desType 1.
		item.desType = 1;
		item.action = cur.navigtionAction;
		item.walkType = cur.walkType;
		item.isIndoor = cur.isIndoor;
		item.streetName = cur.streetName;
		item.actionIcon = getActionIconRes(item.action, item.walkType);
		item.distanceDes = CalculateUtil.getLengDesc(cur.pathlength) + "后";
		// A null or empty street name leaves out the "沿" part.
		String street = cur.streetName == null || cur.streetName.length() == 0 ? "" : "沿" + cur.streetName;
		if (pre == null) {
			item.startDirection = startDirection;
			// The direction word sits in a font tag whose colour attribute is the literal text
			// "[color]".
			item.actionDes = "向<font color=\"[color]\">" + OnFootNaviSection.getDirectionStr(startDirection)
					+ "</font>出发" + street + "步行" + CalculateUtil.getLengDesc(cur.pathlength);
		} else {
			// Later sections join the section's action text, its walk string, the street and the
			// length.
			item.actionDes = cur.getActionDescEx() + cur.getWalkString() + street + "步行"
					+ CalculateUtil.getLengDesc(cur.pathlength);
		}
		return item;
	}

	/**
	 * 去掉标记后的描述文字
	 */
	public static String getDescription(RouteFootListItemData item) {
		// Removes every tag, e.g. "向<font color=\"[color]\">北</font>出发" becomes "向北出发"; a null
		// item or text gives "".
		return item == null || item.actionDes == null ? "" : item.actionDes.replaceAll("<[^>]*>", "");
	}

	/**
	 * 步行动作的图标: 过街设施, 左转, 右转, 其余直行
	 */
	public static int getActionIconRes(int action, int walkType) {
		// Any nonzero walkType takes the crossing icon, whatever the action is.
		if (walkType != 0) {
			return R.drawable.walk_action_cross;
		}
		// Actions 1, 3 and 5 get the left icon and 2, 4 and 6 the right. Any other value, 0
		// included, gets the straight icon.
		switch (action) {
		case 1:
		case 3:
		case 5:
			return R.drawable.walk_action_left;
		case 2:
		case 4:
		case 6:
			return R.drawable.walk_action_right;
		default:
			return R.drawable.walk_action_straight;
		}
	}

	/**
	 * 公交方案的排序方式, 未保存时为 defaultValue
	 */
	public static String getBusTactics(Context context, String defaultValue) {
		// Mode 0 is Context.MODE_PRIVATE.
		return context.getSharedPreferences("user_route_method_info", 0).getString("bus_method", defaultValue);
	}

	public static void saveBusTactics(Context context, String tactics) {
		// apply writes in the background, so the value is readable at once but may not be on disk
		// yet.
		context.getSharedPreferences("user_route_method_info", 0).edit().putString("bus_method", tactics).apply();
	}

	/**
	 * 记下最近一次导航的目的地
	 */
	public static void saveDestination(Context context, POI poi) {
		if (poi != null) {
			// A null poi leaves the earlier stored destination in place.
			context.getSharedPreferences("navi_destination", 0).edit()
					.putString("destination", RouteHistoryItem.toJson(poi)).apply();
		}
	}

	/**
	 * 按当前选中的路线打开导航页
	 *
	 * @param isSimNavi 是否模拟导航
	 * @param isReRoute 是否重新算路
	 */
	public static void startNavi(Activity activity, ICarRouteResult result, boolean isSimNavi, boolean isReRoute) {
		// launch casts the context to FragmentContainerDelegater. This overload checks that first
		// and returns quietly when the cast would fail or there is no result.
		if (!(activity instanceof FragmentContainerDelegater) || result == null) {
			return;
		}
		// No via points or extras, strategy 0, and isReRoute turned into 1 or 0.
		launch(activity, result.getFromPOI(), null, result.getToPOI(), null, result.getFocusRouteIndex(), 0,
				isReRoute ? 1 : 0, isSimNavi);
	}

	/**
	 * 把公交方案(标题、概要和各段)画成一张图存入相册
	 *
	 * @return 是否保存成功
	 */
	public static boolean saveScreenshot(Context context, String title, String info, RouteBusAdapter adapter,
			RouteBusResultDetailFragment fragment) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
		// With density 2 the text is 32 px and a line is 51 px (51.2 cut down), so the header
		// takes 102 px.
		int lineHeight = (int) (paint.getTextSize() * 1.6f);
		FrameLayout parent = new FrameLayout(context);
		View[] rows = new View[adapter.getCount()];
		int height = lineHeight * 2;
		for (int i = 0; i < rows.length; i++) {
			rows[i] = adapter.getView(i, null, parent);
			rows[i].setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Exactly the screen width and unlimited height, so each row wraps to the width and
			// reports its full height.
			rows[i].measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			rows[i].layout(0, 0, width, rows[i].getMeasuredHeight());
			height += rows[i].getMeasuredHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		paint.setColor(Color.BLACK);
		canvas.drawText(title == null ? "" : title, 0, lineHeight, paint);
		// The info baseline is raised by the font descent so that its low strokes stay above the
		// first row.
		canvas.drawText(info == null ? "" : info, 0, lineHeight * 2 - paint.descent(), paint);
		// Moves the origin below the header, and each row then moves it down by its own height, so
		// the rows stack.
		canvas.translate(0, lineHeight * 2);
		for (View row : rows) {
			row.draw(canvas);
			canvas.translate(0, row.getMeasuredHeight());
		}
		ContentValues values = new ContentValues();
		// The millisecond timestamp in the file name keeps repeated saves from having the same
		// name.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "bus_route_" + System.currentTimeMillis() + ".png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		try {
			Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// insert gives null when the gallery entry cannot be made.
			if (uri == null) {
				return false;
			}
			OutputStream out = context.getContentResolver().openOutputStream(uri);
			try {
				// PNG is lossless and ignores the quality value; the compress result becomes the
				// return value.
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// The stream is closed even when compress throws.
				out.close();
			}
		} catch (Exception e) {
			// Any failure, including opening the stream, is logged and reported as false.
			ErrorLogger.log(e);
			return false;
		}
	}

	public static void startNavi(Context context, POI startPoi, ArrayList<POI> throughPois, POI endPoi,
			NodeFragmentBundle extras, int routeId, int strategy, int isReRoute, boolean isSimNavi) {
		// Only forwards to launch with the same arguments.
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
		// A caller's extras bundle is filled in place, so keys it already had with these names are
		// overwritten.
		NodeFragmentBundle bundle = extras != null ? extras : new NodeFragmentBundle();
		bundle.putSerializable("StartPOI", startPoi);
		bundle.putSerializable("EndPOI", endPoi);
		bundle.putInt("RouteId", routeId);
		bundle.putInt("isReRoute", isReRoute);
		bundle.putBoolean("IsSimNavi", isSimNavi);
		// The key is written exactly as "ThrouthPOIs", and whatever reads it must use that
		// spelling; a null list is stored as null.
		bundle.putSerializable("ThrouthPOIs", throughPois);
		// strategy is only logged; it does not reach the bundle.
		LogHelper.logInfo(TAG, "launch: strategy=" + strategy + " routeId=" + routeId + " sim=" + isSimNavi);
		((FragmentContainerDelegater) context).getFragmentContainer().addFragment(NaviFragment.class, bundle, -1,
				false, false);
	}

	/**
	 * 记下导航目的地, 同 saveDestination(Context, POI)
	 */
	public static void saveDestination(POI poi) {
		// Uses LocationProvider's application context, so it works without a caller context.
		saveDestination(LocationProvider.getAppContext(), poi);
	}

	public static void startNavi(POI poi) {
		// Only records the destination; no page is opened.
		saveDestination(poi);
	}

	public static void launch(POI poi) {
		// Only records the destination; no page is opened.
		saveDestination(poi);
	}

	/**
	 * 埋点: 本次导航使用的算路方式
	 */
	public static void recordStrategy(Context context, String strategy) {
		// Only writes a log line; the context is not used.
		LogHelper.logInfo(TAG, "strategy: " + strategy);
	}
}
