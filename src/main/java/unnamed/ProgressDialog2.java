/*
 * Progress dialog built from a custom style and layout that shows an optional message and lets an
 * outside listener react to the search key while normal key handling continues.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixravik.map.R;

public class ProgressDialog2 extends Dialog {
	OnMenuKeyListener listener = null;
	private final ProgressBar progressBar;
	private final TextView messageText;

	public ProgressDialog2(Activity activity, String message) {
		super(activity, R.style.custom_dlg);
		// The title feature must be requested before setContentView adds content, or Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.map_custom_progress_dialog_layout);

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		messageText = (TextView) findViewById(R.id.msg_progress);

		// A null or empty message leaves the layout's own text in place.
		if (message != null && !message.equals("") && messageText != null) {
			messageText.setText(message);
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Only the search key reaches the listener, and super still handles it afterwards.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (listener != null)
				listener.onMenuKey();
		}

		return super.onKeyDown(keyCode, event);
	}

	public interface OnMenuKeyListener {
		void onMenuKey();
	}
}
