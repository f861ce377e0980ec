package unnamed;

import com.ixravik.route.widget.wheel.TimePickerWidgetView;

/**
 * The callback interface used to indicate the time has been adjusted.
 */
public interface OnTimeChangedListener {

    /**
     * @param view The view whose time has been changed
     * @param hour 时
	 * @param minute 分
     */
    void onTimeChanged(TimePickerWidgetView view, int hour, int minute);
}
