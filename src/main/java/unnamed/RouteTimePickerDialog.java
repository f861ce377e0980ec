/*
 * Shows a dialog of year, month, day, hour and minute wheels for choosing a time. show() opens the
 * dialog, and initPickers then fills the wheels from a saved time or the current time; the day
 * wheel starts as 30 items counted from today. The confirm button compares the choice with the
 * hour and minute stored in the RouteBusTime preferences and with the last confirmed day item.
 * Only on a change does it call onTimeConfrimClick and store the new values. Every dismissal, by
 * confirm, cancel or otherwise, ends in resetFilter when a listener is set.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.route.widget.wheel.TimePickerWidgetView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间选择器
 */

public class RouteTimePickerDialog extends Dialog 
{
	/**
	 * 年控件
	 */
	private TimePickerWidgetView yearPicker;
	/**
	 * 月控件
	 */
	private TimePickerWidgetView monthPicker;
	/**
	 * 日控件
	 */
	private TimePickerWidgetView dayPicker;
	/**
	 * 时控件
	 */
	private TimePickerWidgetView hourPicker;
	/**
	 * 分控件
	 */
	private TimePickerWidgetView minutePicker;
	/**
	 * 取消按钮
	 */
	private TextView cancelText;
	/**
	 * 确认按钮
	 */
	private TextView sureText;
	/**
	 * 最小年份
	 */
	private final int minYear = 1990;
	/**
	 * 最大年份
	 */
	private final int maxYear = 2100;
	/**
	 * 上次确认的日控件项, 0 为今天
	 */
	private int confirmedDay;

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public RouteTimePickerDialog(Context context)
	{
		super(context, R.style.custom_dlg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before the wheels and buttons are looked up.
		setContentView(R.layout.route_timerpicker_dialog_layout);
		yearPicker = (TimePickerWidgetView)this.findViewById(R.id.year);
		monthPicker = (TimePickerWidgetView)this.findViewById(R.id.month);
		dayPicker = (TimePickerWidgetView)this.findViewById(R.id.day);
		hourPicker = (TimePickerWidgetView)this.findViewById(R.id.hour);
		minutePicker = (TimePickerWidgetView)this.findViewById(R.id.mins);
		
		cancelText = (TextView)this.findViewById(R.id.text_cancel);
		sureText = (TextView)this.findViewById(R.id.text_sure);
		
		// 确定按钮监听
		sureText.setOnClickListener(new AvoidDoubleClickListener()
		{
			@Override
			public void onAvoidDoubleClick(View v)
			{

				// Mode 0 is private; the file keeps only the last confirmed hour and minute.
				SharedPreferences prefs= getContext().getSharedPreferences("RouteBusTime", 0);
				int hour = hourPicker.getCurrentItem();
				int minute = minutePicker.getCurrentItem();
				int currentItem = dayPicker.getCurrentItem();
				// cov is the day wheel's display text for the chosen item and is passed on
				// unchanged.
				String cov = dayPicker.getItemText(currentItem);
				monthPicker.getCurrentItem();

				int hours= prefs.getInt("Hours", 0);
				int mins= prefs.getInt("Mins",0);
				// Hour, minute and the day item last confirmed are compared. Choosing another day at
				// the saved time, for example 8:30 again, fires the callback; confirming it unchanged
				// does not.
				if(hour == hours&&minute==mins&&currentItem==confirmedDay){

				}else {
					// The day item is kept only in this field, not in the preferences, so a new
					// dialog starts comparing against item 0.
					confirmedDay = currentItem;
					if (confirmListener != null) {
						confirmListener.onTimeConfrimClick(cov, hour, minute);
					}
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("Hours", hour);
					editor.putInt("Mins", minute);
					editor.commit();
				}
				// Dismissing here also triggers the dismiss listener below, so resetFilter follows
				// every confirm.
				RouteTimePickerDialog.this.dismiss();
			}
		});
		// 取消按钮监听
		cancelText.setOnClickListener(new AvoidDoubleClickListener()
		{

			@Override
			public void onAvoidDoubleClick(View v)
			{
				RouteTimePickerDialog.this.dismiss();
			}
		});
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (confirmListener != null) {
					confirmListener.resetFilter();
				}
			}
		});
	}

	/**
	 * 月 日 时 分初始化
	 * 
	 * @param date 初始时间，为空时取保存的时间或当前时间
	 */
	private void initPickers(Date date) 
	{
		Calendar calendar = Calendar.getInstance();
		int nowDay=calendar.get(calendar.DAY_OF_YEAR);
		if (date == null)
		{
			// A saved value of zero or less falls back to the current time.
			long timeMillis = ScreenSizeHelperTimes.getSavedTimeMillis(getContext());
			if (timeMillis <= 0) timeMillis = calendar.getTimeInMillis();
			date = new Date(timeMillis);
		}
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		yearPicker.setAdapter(new NumericWheelAdapter(minYear, maxYear));
		// Year items count from minYear, so item = year - 1990.
		yearPicker.setCurrentItem(year - minYear);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_YEAR);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		// 设置月
		String[] openStrings = "1,3,5,7,8,10,12".split(",");
		final List<String> longMonth = Arrays.asList(openStrings);;

		String[] openStrings1 = "4,6,9,11".split(",");
		final List<String> shortMonth = Arrays.asList(openStrings1);

		monthPicker.setAdapter(new NumericWheelAdapter(1, 12));
		monthPicker.setCyclic(true);
		monthPicker.setLabel("月");
		monthPicker.setCurrentItem(month - 1);
		
		dayPicker.setCyclic(false);
		dayPicker.setAdapter(new DateWheelAdapter(0, 29));
		// days between today and the given date, within the 30 selectable days
		int iDiscrepancy = day -nowDay;
		// Both days are day-of-year values. A date 5 days ahead selects item 5; a difference of 0,
		// below 0 or above 29 selects item 0.
		if(iDiscrepancy>0&&iDiscrepancy<=29){
			dayPicker.setCurrentItem(iDiscrepancy);
		}else {
			dayPicker.setCurrentItem(0);
		}

		// 设置小时
		hourPicker.setAdapter(new NumericWheelAdapter(0, 23));
		hourPicker.setCyclic(true);
		hourPicker.setCurrentItem(hour);


		// Minutes are shown with two digits, so 5 appears as 05.
		minutePicker.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minutePicker.setCyclic(true);
		minutePicker.setCurrentItem(minute);

		// A month change swaps the day wheel's adapter for one of 1 to 28, 29, 30 or 31 items,
		// replacing the 30-day list. It also pulls the selection back when it lies past the
		// month's end.
		OnTimeChangedListener listener = new OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(TimePickerWidgetView wheel,
					int oldValue, int newValue)
			{
				int month = newValue + 1;
				// now is the selected item plus one, read as a day number; in a 30-day month an
				// item of 30 (day 31) is moved to 29.
				int now = dayPicker.getCurrentItem()+1;
				if (longMonth.contains(String.valueOf(month)))
				{
					dayPicker.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (shortMonth.contains(String.valueOf(month)))
				{
					dayPicker.setAdapter(new NumericWheelAdapter(1, 30));
					if(now>30){
						dayPicker.setCurrentItem(29);
					}
				} else
				{
					// Leap years are those divisible by 4 but not by 100, or divisible by 400;
					// February then gets 29 days.
					if (((yearPicker.getCurrentItem() + minYear) % 4 == 0
							&& (yearPicker.getCurrentItem() + minYear) % 100 != 0)
							|| (yearPicker.getCurrentItem() + minYear) % 400 == 0)
					{
						dayPicker.setAdapter(new NumericWheelAdapter(1, 29));
						if(now>29){
							dayPicker.setCurrentItem(28);
						}
					} else
					{
						dayPicker.setAdapter(new NumericWheelAdapter(1, 28));
						if(now>28){
							dayPicker.setCurrentItem(27);
						}
					}
				}
			}
		};
		monthPicker.addOnTimeChangedListener(listener);
	}
	
	@Override
	public void show()
	{
		super.show();
		// super.show() runs onCreate on the first show, so the wheels exist before initPickers
		// fills them; each show resets them to the saved or current time.
		initPickers(null);
	}
	
	/**
	 * 确定时间监听
	 */
	private OnTimeConfirmListener confirmListener;
	/**
	 * 设置确定时间监听
	 * @param data
	 */
	public void setOnTimeConfirmListener(OnTimeConfirmListener data)
	{
		this.confirmListener = data;
	}
	
    
    /**
     * 确认时间点击监听接口
     */
    public interface OnTimeConfirmListener
	{
		/**
		 * 确定按钮监听方法
		 * @param cov 预约日期
		 * @param bookHour 预约小时
		 * @param bookMinute  预约分钟
		 */
		public void onTimeConfrimClick(String cov,int bookHour,int bookMinute);
		
		/**
		 * Called from the dismiss listener after every dismissal.
		 */
		public void resetFilter();
	}
}
