/*
 * Permission helper for a support FragmentActivity host on API 23 and up. Requests and rationale
 * checks go through ActivityCompat with the activity, which is also the context.
 * SupportPermissionHelper places rationale dialogs in the activity's support fragment manager.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Class for API >= 23, permission helper for support {@link FragmentActivity}
 */
class SupportActivityPermissionHelper extends SupportPermissionHelper<FragmentActivity> {
    public SupportActivityPermissionHelper(FragmentActivity host) {
        super(host);
    }

    @Override
    public FragmentManager getFragmentManager() {
        return getHost().getSupportFragmentManager();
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
}
