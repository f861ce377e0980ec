/*
 * Three names for one factory that builds a LoadingDialog with the given message.
 */
package unnamed;

import android.app.Dialog;

/**
 * 在当前页面所在的 Activity 上创建等待框（{@link LoadingDialog}），由调用者显示和关闭。
 */
public class DialogUtil {

	public static Dialog createDialog(String msg) {
		// getTopActivity returns null until the page container has been set.
		return new LoadingDialog(LocationProvider.getTopActivity(), msg);
	}

	public static Dialog createLoadingDialog(String msg) {
		return createDialog(msg);
	}

	public static Dialog createProgressDialog(String msg) {
		return createDialog(msg);
	}
}
