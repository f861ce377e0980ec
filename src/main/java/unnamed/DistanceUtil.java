/*
 * Measures the ground distance in meters between two map points given as pixel coordinates, and
 * formats a meter count as a value string plus a meter or kilometer unit for display.
 */
package unnamed;

import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.model.PointD;
import com.nordafen.library.util.CalculateUtil;
import com.nordafen.library.util.Projection;

public class DistanceUtil {
	/**
	 * 两点间距离
	 * @param p1  点1的像素坐标
	 * @param p2  点2的像素坐标
	 * @return 两点间距离(米)
	 */
	public static float getDistanceMeters(GeoPoint p1, GeoPoint p2){
		float distance ;
		
        // Both points are unprojected at the fixed level 20, so callers must pass pixel
        // coordinates at that level.
        PointD pd1 = Projection.PixelsToLatLong(p1.x, p1.y, 20);
        PointD pd2 = Projection.PixelsToLatLong(p2.x, p2.y, 20);
		
		// Each PointD's y is passed before its x, in the argument order getDistance takes.
		distance = CalculateUtil.getDistance(pd1.y, pd1.x, pd2.y,pd2.x);
		
		return distance;
	}
	
	/**
	 * 获取格式化数据
	 * @param distance 距离(米)
	 * @return 数值与单位
	 */
	public static DistanceText formatDistance(int distance){
		// Any value below 1000, negatives included, is shown as a whole number of meters.
		if (distance < 1000){
			return new DistanceText(distance+"", "米");
		}else{
			int head = distance / 1000;
			// Kilometers keep one decimal by truncation, not rounding: 2350 gives head 2 and tail
			// 3, shown as "2.3"; 2050 gives tail 0 and shows just "2".
			int tail = distance % 1000 / 100;
			
			String headStr = head+"";
			DistanceText text = new DistanceText();
			if (tail > 0) {
				text.setValue(headStr+"."+tail);
				text.setUnit("公里");
			}else {
				text.setValue(headStr);
				text.setUnit("公里");
			}
			
			return text;
		}
	}
}
