/*
 * Turns a route-mode string into engine values: toDriveStrategy parses it and getNaviMode reuses
 * it, while the other methods map a byte or a single code.
 */
package unnamed;

import com.ixravik.map.model.RouteType;

/**
 * 路线方案字符串与引擎参数之间的换算。方案字符串为 "6" 或 "|7||5|" 这样以竖线隔开的代码
 */
public class CategoryHelper {

	/**
	 * 驾车策略: 方案中的第一个代码, 没有代码时为 0
	 */
	public static int toDriveStrategy(String method) {
		if (method != null) {
			// For "|7||5|" the split gives "", "7", "", "", "5". Empty pieces are skipped, so 7 is
			// returned. A piece that is not a number is logged and the next piece is tried.
			for (String code : method.split("\\|")) {
				if (code.length() > 0) {
					try {
						return Integer.parseInt(code);
					} catch (NumberFormatException e) {
						ErrorLogger.log(e);
					}
				}
			}
		}
		return 0;
	}

	/**
	 * 推送路线数据时的导航方式, 与策略相同
	 */
	public static int getNaviMode(String method) {
		return toDriveStrategy(method);
	}

	/**
	 * 推送路线数据时的路线类型: 步行结果的解析只处理步行
	 */
	public static int getRouteType(String method) {
		return RouteType.ONFOOT.getValue();
	}

	/**
	 * 引擎的辅助动作(有符号字节)换成动作编号
	 */
	public static int convertAssistAction(byte assistAction) {
		// Masking keeps the result in 0..255, so the byte -1 becomes 255.
		return assistAction & 0xFF;
	}

	/**
	 * 导航设置中算路方式代码的名称(见 NaviSettingDialog.saveRouteModes): 7 距离最短, 0 避免收费, 5 不走高速, 11 高速优先
	 */
	public static String getStrategyName(String code) {
		if ("7".equals(code)) {
			return "距离最短";
		} else if ("0".equals(code)) {
			return "避免收费";
		} else if ("5".equals(code)) {
			return "不走高速";
		} else if ("11".equals(code)) {
			return "高速优先";
		}
		return "推荐";
	}
}
