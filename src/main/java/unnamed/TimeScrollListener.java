/*
 * Callbacks a time picker wheel uses to report when its scrolling starts and ends.
 */
package unnamed;

import com.ixravik.route.widget.wheel.TimePickerWidgetView;

public interface TimeScrollListener {

	/**
	 * Called when scrolling starts
	 */
	public void onScrollStart(final TimePickerWidgetView wheel);
	
	
	public void onScrollEnd(final TimePickerWidgetView wheel);
}
