/*
 * Turns a navigation action code into its icon resource, icon number and text by passing it to
 * other classes. It also turns a traffic state into the line type and the color a route line is
 * drawn with, each through a plain switch.
 */
package unnamed;

import android.graphics.Color;

import com.ixravik.route.model.OnFootNaviSection;

/**
 * 导航动作的图标、文字, 以及路况对应的线型和颜色
 */
public class NaviActionHelper {

	/**
	 * 动作图标: 左转类、右转类, 其余直行
	 */
	public static int getIconResId(int action) {
		return CarNaviLauncher.getActionIconRes(action, 0);
	}

	/**
	 * 动作图标名中的编号, 与 "sou" 拼成图标名
	 */
	public static int getActionIconName(int action) {
		return action;
	}

	/**
	 * 动作文字, 如 "左转"、"直行"
	 */
	public static String getActionDesc(int action) {
		return OnFootNaviSection.getActionStrEx(action, new StringBuilder());
	}

	/**
	 * 路况: 0 未知, 1 畅通, 2 缓行, 3 拥堵, 4 严重拥堵
	 */
	public static boolean hasLineType(int state) {
		return state >= 0 && state <= 4;
	}

	/**
	 * Any state other than 1 to 4 falls to TYPE_NO, including 0 and values that hasLineType
	 * rejects, such as 5 or -1.
	 */
	public static int getLineType(int state) {
		switch (state) {
		case 1:
			return RouteDrawer.TYPE_CLEAR;
		case 2:
			return RouteDrawer.TYPE_SLOW;
		case 3:
			return RouteDrawer.TYPE_BAD;
		case 4:
			return RouteDrawer.TYPE_GRAY_RED;
		default:
			return RouteDrawer.TYPE_NO;
		}
	}

	public static int getLineColor(int state) {
		switch (state) {
		case 1:
			return Color.rgb(0x43, 0xA0, 0x47);
		case 2:
			return Color.rgb(0xFB, 0xC0, 0x2D);
		case 3:
			return Color.rgb(0xC6, 0x28, 0x28);
		case 4:
			return Color.rgb(0x8E, 0x24, 0x24);
		default:
			return Color.rgb(0x1E, 0x88, 0xE5);
		}
	}
}
