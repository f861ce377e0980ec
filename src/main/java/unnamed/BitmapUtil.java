/*
 * Renders a view offscreen into a new ARGB_8888 bitmap at the view's natural size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 把布局画成图片，给地图标记做图标
 */
public class BitmapUtil {

    /**
     * 按内容大小测量、布局后画到一张新图上
     */
    public static Bitmap viewToBitmap(View view) {
        // UNSPECIFIED in both directions lets the view take whatever size its content wants.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Bitmap.createBitmap rejects a zero width or height, so each side is at least 1, even
        // when the view measured 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getMeasuredWidth(), 1),
                Math.max(view.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
