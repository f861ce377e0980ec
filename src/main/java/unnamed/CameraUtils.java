/*
 * Maps route icon codes to drawable resources, renders views into bitmaps for markers, and builds
 * a zoom camera update.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixravik.map.R;
import com.qualelin.api.maps.CameraUpdate;
import com.qualelin.api.maps.CameraUpdateFactory;

/**
 * 路线标注的图标: 按图标编号取图片资源, 以及把 View 画成图片
 */
public class CameraUtils {

	/**
	 * @param iconId 12 起点, 13 终点, 1004 公交站, 1017 公交上车, 1018 地铁上车, 1026~1032 步行设施
	 * @return 图片资源
	 */
	public static int getResourceId(int iconId) {
		switch (iconId) {
		case 12:
			return R.drawable.bubble_start;
		case 13:
			return R.drawable.bubble_end;
		case 1004:
			return R.drawable.poidetail_busstation;
		case 1017:
			return R.drawable.fromto_bus_result_item_bus_icon_hl;
		case 1018:
			return R.drawable.fromto_bus_result_item_subway_icon_hl;
		default:
			// Codes 1026 to 1032 inclusive share the crossing icon. Any other unlisted code falls
			// back to marker_arc, e.g. 1033.
			if (iconId >= 1026 && iconId <= 1032) {
				return R.drawable.walk_action_cross;
			}
			return R.drawable.marker_arc;
		}
	}

	/**
	 * 按 View 的大小量好、排好后画成图片
	 */
	public static Bitmap viewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Unlike BitmapUtil, the size clamped to at least 1 is used for both the layout and the
		// bitmap, so they always match.
		int width = Math.max(view.getMeasuredWidth(), 1);
		int height = Math.max(view.getMeasuredHeight(), 1);
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 缩放到指定级别
	 */
	public static CameraUpdate zoomTo(int level) {
		return CameraUpdateFactory.zoomTo(level);
	}

	/**
	 * 图标按编号现取, 没有缓存可释放
	 */
	public static void release() {
	}
}
