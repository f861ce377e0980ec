package unnamed;

import android.support.v4.app.Fragment;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Registry of the app's live pages. Pages unregister themselves when they are destroyed.
 */
public class FragmentRegistry {

	public static final FragmentRegistry DEFAULT = new FragmentRegistry();

	private final Set<Fragment> fragments = Collections.synchronizedSet(
			Collections.newSetFromMap(new WeakHashMap<Fragment, Boolean>()));

	public void register(Fragment fragment) {
		if (fragment != null)
			fragments.add(fragment);
	}

	public void unregister(Fragment fragment) {
		fragments.remove(fragment);
	}
}
