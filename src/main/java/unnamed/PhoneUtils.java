package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nordafen.library.util.VerifyUtil;

/**
 * Phone helpers.
 */
public class PhoneUtils {

	/**
	 * Opens the dialer with the number filled in; the user places the call.
	 */
	public static void dial(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 帐号为手机号或邮箱
	 */
	public static boolean isValidAccount(String account) {
		return VerifyUtil.isMobile(account) || VerifyUtil.isEmail(account);
	}
}
