/*
 * Picks the number of results per page from the screen's shorter side: 10 on large, dense screens
 * and 8 otherwise.
 */
package unnamed;

import android.util.DisplayMetrics;

/**
 * 根据手机屏幕分辨率计算页面大小
 */
public class PageSizeCalculator
{
	private final double minDensity = 2.25;// 手机密度在2.25以上时

	private final int minDimension = 960;// 分辨率在960

	private final int smallPageSize = 8;// 页面大小为8
	
	private final int largePageSize = 10;// 页面大小为10
	
	private final int maxRetries=5;



	public PageSizeCalculator()
	{
	}

	public int getPageSize()
	{
		int width = ScreenSize.from(LocationProvider.getContext()).getWidth();
		int height = ScreenSize.from(LocationProvider.getContext()).getHeight();
		int min = width > height ? height : width;

		

		DisplayMetrics displayMetrics = LocationProvider.getContext().getApplicationContext().getResources().getDisplayMetrics();
		double density = 0;
		if (displayMetrics != null)
		{
			// The short side in pixels divided by horizontal dpi gives its length in inches. For
			// example, 1080 / 440 is about 2.45, which is at least 2.25, and 1080 is at least 960,
			// so the result is 10. Without display metrics the value stays 0, so the result is 8.
			density = min / displayMetrics.xdpi;
		}

		if (density >= minDensity)
		{
			if (min >= minDimension)
			{
				return largePageSize;
			}
		}
		return smallPageSize;
	}
}
