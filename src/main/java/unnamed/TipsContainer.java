package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.nordafen.library.Callback;

/**
 * The panel at the bottom of a map page: it shows one view at a time, under a number that the
 * caller chooses (see {@link PoiResultReceiver}).
 */
public class TipsContainer {

	private final ViewGroup container;
	private View showingView;
	private int showingCode;

	public TipsContainer(ViewGroup container) {
		this.container = container;
	}

	public ViewGroup getContainerView() {
		return container;
	}

	public View getShowingView() {
		return showingView;
	}

	public boolean isShowing(int code) {
		return showingView != null && showingCode == code;
	}

	/**
	 * Puts the view in place of the one showing, makes it visible and hands the number to the
	 * callback.
	 */
	public void show(View view, int code, Callback<Integer> callback) {
		if (showingView != view) {
			container.removeAllViews();
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
		}
		view.setVisibility(View.VISIBLE);
		container.setVisibility(View.VISIBLE);
		showingView = view;
		showingCode = code;
		if (callback != null) {
			callback.callback(code);
		}
	}

	/**
	 * @return true when a view was showing and is now taken away
	 */
	public boolean dismiss() {
		if (showingView == null) {
			return false;
		}
		showingView.setVisibility(View.GONE);
		container.removeAllViews();
		showingView = null;
		return true;
	}
}
