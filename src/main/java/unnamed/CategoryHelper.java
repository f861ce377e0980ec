package unnamed;

/**
 * 路线方案字符串与引擎参数之间的换算
 */
public class CategoryHelper {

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
