package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenSize {
	private final int width;
	private final int height;

	private ScreenSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static ScreenSize getInstance(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
