package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String label;

	private int currentOffset;

	/**
	 * Default constructor
	 */
	public DateWheelAdapter() {
		// Range 0..14 gives 15 items: today plus the next 14 days.
		this(0, 14);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public DateWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param format
	 *            the format string
	 */
	public DateWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.label = format;
	}

	@Override
	public String getItemText(int index) {
		if (index == 0) {
			return "今天";
		}

		// "明天" is used only for short ranges (maxValue below 5). Otherwise index 1 shows a date.
		if(maxValue < 5){
			if (index == 1) {
				return "明天";
			}
		}

		currentOffset = index;
		Calendar targetCalendar = Calendar.getInstance();
		// Calendar is lenient by default, so this rolls into the next year. For example, Dec 30
		// plus 3 gives Jan 2.
		targetCalendar.set(Calendar.DAY_OF_YEAR,targetCalendar.get(Calendar.DAY_OF_YEAR)+index);
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 E", Locale.CHINA);

		return sdf.format(targetCalendar.getTime());

	}

	@Override
	public int getItemCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaxTextLength() {
		// Counts the digits of the larger bound plus one for a minus sign. For 0..14 this gives 2.
		int maxLen = Integer.toString(Math.max(Math.abs(maxValue),
				Math.abs(minValue))).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
