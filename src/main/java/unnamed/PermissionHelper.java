/*
 * Base of the runtime-permission helpers. Static factories choose a subclass by API level and host
 * type, and the base class holds the host and either shows a rationale or makes the system
 * request. Below API 23 both factories return LegacyPermissionHelper. From API 23 an activity gets
 * SupportActivityPermissionHelper if it is a FragmentActivity and ActivityPermissionHelper
 * otherwise, and a fragment gets FragmentPermissionHelper. Subclasses supply the request, the
 * rationale check, the rationale display and the context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * Generic Permission Helper class for base functionality.
 */
public abstract class PermissionHelper<T> {

    @NonNull
    public static PermissionHelper<? extends Activity> forActivity(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LegacyPermissionHelper<>(activity);
        } else {
            if (activity instanceof FragmentActivity) {
                return new SupportActivityPermissionHelper(((FragmentActivity) activity));
            } else {
                return new ActivityPermissionHelper(activity);
            }
        }
    }

    @NonNull
    public static PermissionHelper<Fragment> forFragment(Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LegacyPermissionHelper<>(fragment);
        } else {
            return new FragmentPermissionHelper(fragment);
        }
    }

    // End static factory methods

    private T mHost;

    public PermissionHelper(@NonNull T host) {
        mHost = host;
    }

    /**
     * Returns true as soon as one permission needs a rationale; an empty array gives false.
     */
    private boolean anyShouldShowRationale(@NonNull String... perms) {
        for (String perm : perms) {
            if (shouldShowRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    public abstract void requestPermissions2(int requestCode, @NonNull String... perm);

    public void requestWithRationale(@NonNull String rationale,
                                     @NonNull String buttonText,
                                     @NonNull String toast,
                                     @StyleRes int theme,
                                     int requestCode,
                                     @NonNull String... perms) {
        // If any single permission needs a rationale, the rationale is shown for the whole set;
        // otherwise all permissions are requested at once.
        if (anyShouldShowRationale(perms)) {
            showRationale(rationale, buttonText, toast, theme, requestCode, perms);
        } else {
            requestPermissions2(requestCode, perms);
        }
    }

    public abstract boolean shouldShowRationale(@NonNull String perm);

    public abstract Context getContext2();

    /**
     * Returns true at the first permission isDenied reports; an empty list gives false.
     */
    public boolean anyNotGranted(@NonNull List<String> permissions) {
        for (String perm : permissions) {
            if (isDenied(perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is the negation of shouldShowRationale, so on the legacy helper every permission counts
     * as denied.
     */
    public boolean isDenied(@NonNull String perm) {
        return !shouldShowRationale(perm);
    }

    public abstract void showRationale(@NonNull String message,
                                       @NonNull String positiveButton,
                                       @NonNull String toast,
                                       @StyleRes int theme,
                                       int requestCode,
                                       @NonNull String... requestedPermissions);

    @NonNull
    public T getHost() {
        return mHost;
    }
}
