/*
 * Rebuilds today's date at the hour and minute saved in the "RouteBusTime" preferences and returns
 * it in milliseconds.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * 公交出发时间: 读出时间选择器保存的时、分
 */
public class ScreenSizeHelperTimes {

	/**
	 * @return 今天保存的时、分对应的毫秒数; 未保存过时为 0
	 */
	public static long getSavedTimeMillis(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("RouteBusTime", 0);
		// Only "Hours" is checked; a missing "Mins" reads as 0, so a saved 8 gives 8:00 today.
		if (!prefs.contains("Hours")) {
			return 0;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, prefs.getInt("Hours", 0));
		calendar.set(Calendar.MINUTE, prefs.getInt("Mins", 0));
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}
}
