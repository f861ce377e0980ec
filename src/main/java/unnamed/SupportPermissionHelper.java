/*
 * Rationale display shared by support hosts: the dialog is a RationaleDialogFragmentCompat added
 * to the FragmentManager that the subclass returns. A dialog already present under the same tag
 * blocks a new one, so repeated requests only log.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.ixravik.settings.permissions.RationaleDialogFragmentCompat;

/**
 * Class for API >= 23 where the host is a support FragmentActivity or support Fragment.
 */
public abstract class SupportPermissionHelper<T> extends PermissionHelper<T> {

    public SupportPermissionHelper(@NonNull T host) {
        super(host);
    }

    @Override
    public void showRationale(@NonNull String message, @NonNull String positiveButton, @NonNull String toast, @StyleRes int theme, int requestCode, @NonNull String... requestedPermissions) {
        FragmentManager fm = getFragmentManager();
        if (!(fm.findFragmentByTag("RationaleDialogFragmentCompat") instanceof RationaleDialogFragmentCompat)) {
            RationaleDialogFragmentCompat.newInstance(message, positiveButton, toast, theme, requestCode, requestedPermissions)
                    .showAllowingStateLoss(fm, "RationaleDialogFragmentCompat");
        } else {
            Log.d("BSPermissionsHelper", "Found existing fragment, not showing rationale.");
        }
    }

    /**
     * Subclasses return the manager where the dialog lives: the activity's support manager or a
     * fragment's child manager.
     */
    public abstract FragmentManager getFragmentManager();
}
