package unnamed;

import com.ixravik.map.R;

/**
 * 地图上图标的资源：12 起点，13 终点，1004 公交车站
 */
public class CameraUtils {

	public static int getResourceId(int iconType) {
		switch (iconType) {
			case 12:
				return R.drawable.bubble_start;
			case 13:
				return R.drawable.bubble_end;
			case 1004:
				return R.drawable.icon_bus;
			default:
				return 0;
		}
	}
}
