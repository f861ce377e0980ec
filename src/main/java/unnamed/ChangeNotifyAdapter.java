/*
 * Base adapter that, after the usual data-change notification to observers, also calls one
 * optional listener.
 */
package unnamed;

import android.widget.BaseAdapter;

public abstract class ChangeNotifyAdapter extends BaseAdapter {
	public interface OnDataChangedListener {
		public void onDataChanged();
	}

	/**
	 * Only one listener is held; setting another replaces it.
	 */
	private OnDataChangedListener listener;
	public void setOnDataChangedListener(OnDataChangedListener l) {
		listener = l;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (listener != null) {
			listener.onDataChanged();
		}
	}
}
