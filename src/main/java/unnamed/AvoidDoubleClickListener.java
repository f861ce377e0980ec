package unnamed;

import android.view.View;

/**
 * A {@link DebouncedClickListener} whose action is the subclass's onAvoidDoubleClick with the
 * clicked view; further clicks within 500 ms are ignored.
 */
public abstract class AvoidDoubleClickListener extends DebouncedClickListener {

	private View clicked;

	public AvoidDoubleClickListener() {
		super(null, 500);
		action = new Runnable() {
			@Override
			public void run() {
				onAvoidDoubleClick(clicked);
			}
		};
	}

	@Override
	public void onClick(View v) {
		clicked = v;
		super.onClick(v);
	}

	public abstract void onAvoidDoubleClick(View v);
}
