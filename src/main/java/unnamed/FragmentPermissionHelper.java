/*
 * Permission helper for a support Fragment host: requests and rationale checks go to the fragment
 * itself, and SupportPermissionHelper places rationale dialogs in the fragment's child fragment
 * manager.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Class for API >= 23 where the host is a support {@link Fragment}.
 */
class FragmentPermissionHelper extends SupportPermissionHelper<Fragment> {
    public FragmentPermissionHelper(@NonNull Fragment fragment) {
        super(fragment);
    }

    @Override
    public FragmentManager getFragmentManager() {
        return getHost().getChildFragmentManager();
    }

    @Override
    public void requestPermissions2(int requestCode, @NonNull String... perm) {
        getHost().requestPermissions(perm, requestCode);
    }

    @Override
    public boolean shouldShowRationale(@NonNull String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public Context getContext2() {
        // The context is the fragment's activity, which is null while the fragment is not
        // attached.
        return getHost().getActivity();
    }
}
