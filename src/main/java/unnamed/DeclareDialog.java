/*
 * Blocks the back key and outside touches, so the user can only leave through the two buttons, and
 * both share one click handler.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.ixravik.map.R;

/**
 * 导航免责声明: "不同意"(R.id.cancel) 和 "同意"(R.id.confirm) 都先关闭对话框, 再把点击交给调用方的监听,
 * 调用方按 id 区分。必须点其中一个按钮, 返回键和点外部都不关闭。
 */
public class DeclareDialog extends Dialog implements View.OnClickListener {

	private final View.OnClickListener listener;

	/**
	 * @param themeResId 对话框样式, 0 用 custom_dlg
	 */
	public DeclareDialog(Activity activity, View.OnClickListener listener, int themeResId) {
		super(activity, themeResId == 0 ? R.style.custom_dlg : themeResId);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_declare_dialog);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs, so it is already closed when the
		// listener reacts, whichever button was pressed.
		dismiss();
		// With a null listener, a click only closes the dialog.
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
