/*
 * Permission helper for a plain Activity host. Requests and rationale checks go through
 * ActivityCompat with the activity, and the activity is also the context. The rationale is shown
 * as a RationaleDialogFragment in the activity's framework FragmentManager.
 * PermissionHelper.forActivity picks this helper on API 23 and up when the activity is not a
 * FragmentActivity.
 */
package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.ixravik.settings.permissions.RationaleDialogFragment;

/**
 * Class for API >= 23, simple wrapper around an activity.
 */
class ActivityPermissionHelper extends PermissionHelper<Activity> {
    public ActivityPermissionHelper(Activity host) {
        super(host);
    }

    @Override
    public void requestPermissions2(int requestCode, @NonNull String... perm) {
        ActivityCompat.requestPermissions(getHost(), perm, requestCode);
    }

    @Override
    public boolean shouldShowRationale(@NonNull String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), perm);
    }

    @Override
    public Context getContext2() {
        return getHost();
    }

    @Override
    public void showRationale(@NonNull String message, @NonNull String positiveButton, @NonNull String toast, @StyleRes int theme, int requestCode, @NonNull String... requestedPermissions) {
        FragmentManager fm = getHost().getFragmentManager();
        // The lookup uses the same tag the dialog is added under, so while a rationale dialog is
        // present a second call only logs.
        if (!(fm.findFragmentByTag("RationaleDialogFragment") instanceof RationaleDialogFragment)) {
            RationaleDialogFragment.newInstance(positiveButton, toast, message, theme, requestCode, requestedPermissions)
                    .showAllowingStateLoss(fm, "RationaleDialogFragment");
        } else {
            Log.d("ActPermissionHelper", "Found existing fragment, not showing rationale.");
        }
    }
}
