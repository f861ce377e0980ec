/*
 * Carries the texts, theme, request code and permissions of one rationale dialog, and can
 * round-trip them through a Bundle. It also builds the matching CustomDialog. The keys in the
 * Bundle constructor and in toBundle must stay identical; the message uses the key rationaleMsg
 * rather than the field name.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

import com.ixravik.settings.permissions.PermissionsManager;

public class RationaleRequest {
    /**
     * Style resource id, stored and carried through the Bundle.
     */
    int theme;
    String positiveButton;
    String negativeButton;
    String rationaleMessage;
    int requestCode;
    String[] permissions;

    public RationaleRequest(@NonNull String positiveButton,
                            @NonNull String negativeButton,
                            @NonNull String rationaleMessage,
                            @StyleRes int theme,
                            int requestCode,
                            @NonNull String[] permissions) {
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.rationaleMessage = rationaleMessage;
        this.theme = theme;
        this.requestCode = requestCode;
        // The array reference is kept as given, not copied.
        this.permissions = permissions;
    }

    /**
     * Absent keys read back as null for the strings and the array and as 0 for the ints, following
     * Bundle's defaults.
     */
    public RationaleRequest(Bundle bundle) {
        this.positiveButton = bundle.getString("positiveButton");
        this.negativeButton = bundle.getString("negativeButton");
        this.rationaleMessage = bundle.getString("rationaleMsg");
        this.theme = bundle.getInt("theme");
        this.requestCode = bundle.getInt("requestCode");
        this.permissions = bundle.getStringArray("permissions");
    }

    public Bundle toBundle() {
        Bundle args = new Bundle();
        args.putString("positiveButton", this.positiveButton);
        args.putString("negativeButton", this.negativeButton);
        args.putString("rationaleMsg", this.rationaleMessage);
        args.putInt("theme", this.theme);
        args.putInt("requestCode", this.requestCode);
        args.putStringArray("permissions", this.permissions);
        return args;
    }

    /**
     * Returns a dialog that is built but not yet shown; null or empty texts leave the layout's
     * defaults.
     */
    public Dialog createDialog(Context context, PermissionsManager.DialogCallbacks callback) {
        return new CustomDialog.Builder(context)
                .setMessage(rationaleMessage)
                .setPositiveText(positiveButton)
                .setNegativeText(negativeButton)
                .setCallback(callback)
                .build();
    }

    /**
     * Builds the same dialog as createDialog.
     */
    public Dialog createSupportDialog(Context context, PermissionsManager.DialogCallbacks callback){
        return new CustomDialog.Builder(context)
                .setMessage(rationaleMessage)
                .setPositiveText(positiveButton)
                .setNegativeText(negativeButton)
                .setCallback(callback)
                .build();
    }
}
