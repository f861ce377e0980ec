/*
 * Permission helper used below API 23 for an Activity or support Fragment host. Requesting
 * permissions or showing a rationale throws IllegalStateException, and no permission is ever
 * reported as needing a rationale.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;

/**
 * Class for API < 23
 */
class LegacyPermissionHelper<T> extends PermissionHelper<T> {
    public LegacyPermissionHelper(@NonNull T host) {
        super(host);
    }

    @Override
    public void requestPermissions2(int requestCode, @NonNull String... perm) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public void showRationale(@NonNull String message, @NonNull String positiveButton, @NonNull String toast, @StyleRes int theme, int requestCode, @NonNull String... requestedPermissions) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public Context getContext2() {
        // The context follows the host's runtime type: an Activity is itself the context, a
        // support Fragment supplies its own, and any other host throws.
        if (getHost() instanceof Activity) {
            return (Context) getHost();
        } else if (getHost() instanceof Fragment) {
            return ((Fragment) getHost()).getContext();
        } else {
            throw new IllegalStateException("Unknown host: " + getHost());
        }
    }

    @Override
    public boolean shouldShowRationale(@NonNull String perm) {
        // Because this is always false, requestWithRationale on this helper goes straight to
        // requestPermissions2, which throws.
        return false;
    }
}
