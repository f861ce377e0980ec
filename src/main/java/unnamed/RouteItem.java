package unnamed;

/**
 * 分类格子里的一项（更多分类数据 arround_search_from_more_cache 的 items）
 */
public class RouteItem {
	/** 显示用 */
	public String displayName;
	/** 搜索用 */
	public String searchName;
	/** 跟在名字后面的高亮文字 */
	public String tips;
	public String tipsIconUrl;
	/** "new" 或 "hot" 时显示角标 */
	public String tipsIconType;
	/** 占一行的几格 */
	public int columns;
	public int specialPoi;
	/** 点击操作 */
	public String actionType;
	public String announce;
	public String url;
	public String urlType;
	public String websiteName;
}
