package unnamed;

/**
 * 搜索用到的常量
 */
public class SearchConstants {
	/** 输入提示来自输入框的直接输入 */
	public static final int TIP_SOURCE_DIRECT = 0;
}
