/*
 * Builds PoiSearchUrlWrapper parameter sets for three kinds of POI query: around a point, by id
 * within a screen rectangle, and by text within a screen rectangle. Pixel coordinates become map
 * coordinates through Projection at fixed level 20. Each call replaces the shared static params
 * field and returns that object.
 */
package unnamed;

import android.graphics.Rect;

import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.model.PointD;
import com.nordafen.library.util.Projection;

public class QueryParamBuilder{
	private static PoiSearchUrlWrapper params;
	public static PoiSearchUrlWrapper buildPointParams(String keywords,String category,GeoPoint p,int searchOperate){
		params = new PoiSearchUrlWrapper();
		params.queryType = "RQBXY";
		params.keywords = keywords;
		params.category = category;
		// A null point returns null rather than a partly filled wrapper.
		if (p != null) {
			PointD p2 = Projection.PixelsToLatLong(p.x, p.y, 20);// Poi查询默认缩放级别
			String x = String.valueOf(p2.x);
			String y = String.valueOf(p2.y);
			params.longitude = x;
			params.latitude = y;
			params.searchOperate = searchOperate;
		} else {
			return null;
		}
		
		return params;
	}
	public static PoiSearchUrlWrapper buildRectParams(String id,Rect displayRect, 
			int searchOperate, String poiName,String adCode,String dataType){
		params = new PoiSearchUrlWrapper();
		params.queryType = "IDQ";
		params.id = id;
		String geoObj = rectToString(displayRect);
		params.geoObj = geoObj;
		params.searchOperate = searchOperate;
		params.sugPoiName = poiName;
		params.keywords = poiName;
		params.sugAdcode = adCode;
		return params;
	}
	public static PoiSearchUrlWrapper buildTextParams(String keywords,Rect displayRect,boolean isSuggest,
			int searchOperate,String dataType){
		
		params = new PoiSearchUrlWrapper();
		params.queryType = "TQUERY";
		params.keywords = keywords;
			String geoObj = rectToString(displayRect);
			params.geoObj = geoObj;
		params.sortRule = 0;
		params.searchOperate = searchOperate;
		// 默认查询POI
		params.dataType = "POI";
		// The caller's dataType goes into sug, while the wrapper's own dataType is fixed to POI.
		params.sug = dataType;
		return params;
	}
	/**
	 * Formats the corners as x1|y1|x2|y2, top-left first and bottom-right second. A null rectangle
	 * or a failed conversion gives an empty string.
	 */
	private static String rectToString(Rect r)
	{
		StringBuffer geoObj = new StringBuffer();
		if (r != null)
		{
			PointD mapPos1 = Projection.PixelsToLatLong(r.left, r.top, 20); // 转换成固定某个级别的地理坐标
			PointD mapPos2 = Projection.PixelsToLatLong(r.right, r.bottom, 20);

			if (mapPos1 != null && mapPos2 != null)
			{

				geoObj.append(mapPos1.x);
				geoObj.append("|");
				geoObj.append(mapPos1.y);
				geoObj.append("|");

				geoObj.append(mapPos2.x);
				geoObj.append("|");
				geoObj.append(mapPos2.y);
			}
		}
		return geoObj.toString();
	}
}
