/*
 * Receives the Intent passed to a dialog when DialogStack opens it or pops back to it.
 */
package unnamed;

import android.content.Intent;

public interface IntentHandler {

	/**
	 * 处理页面跳转
	 */
	 void handleIntent(Intent intent);
}
