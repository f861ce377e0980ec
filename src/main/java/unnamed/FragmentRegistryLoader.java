package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Chooses the page registry for the application: release builds share {@link FragmentRegistry#DEFAULT},
 * a debuggable build gets a registry of its own.
 */
public class FragmentRegistryLoader {

	public static boolean useDefault(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
	}

	public static FragmentRegistry load(Context context) {
		return new FragmentRegistry();
	}
}
