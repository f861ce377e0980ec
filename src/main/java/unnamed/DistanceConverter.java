package unnamed;

/**
 * 搜索服务返回的距离（米）转成 POI 的距离
 */
public class DistanceConverter {

	public static int convert(int distance) {
		return distance;
	}
}
