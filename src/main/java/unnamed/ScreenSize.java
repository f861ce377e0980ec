/*
 * Keeps the DisplayMetrics object from the context's resources and reads width and height in
 * pixels, and density, from it on each call.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕的宽、高(像素)和密度
 */
public class ScreenSize {

	private final DisplayMetrics metrics;

	private ScreenSize(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public static ScreenSize from(Context context) {
		return new ScreenSize(context);
	}

	public int getWidth() {
		return metrics.widthPixels;
	}

	public int getHeight() {
		return metrics.heightPixels;
	}

	public float getDensity() {
		return metrics.density;
	}
}
