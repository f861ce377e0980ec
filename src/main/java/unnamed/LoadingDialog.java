package unnamed;

import android.app.Activity;
import android.widget.TextView;

import com.ixravik.map.R;

/**
 * The progress dialog under the name most callers use; it is {@link ProgressDialog2}.
 */
public class LoadingDialog extends ProgressDialog2 {

	public LoadingDialog(Activity activity) {
		super(activity, null);
	}

	public LoadingDialog(Activity activity, String message) {
		super(activity, message);
	}

	/**
	 * @param title not shown: the dialog has no title
	 */
	public LoadingDialog(Activity activity, String message, String title) {
		super(activity, message);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.msg_progress)).setText(message);
	}
}
