package com.ixravik.settings.permissions;

import static org.junit.Assert.assertEquals;
import com.ixravik.map.UserTap;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ixravik.map.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    /** A host as LoginGuideActivity is one: callbacks and a method to run once granted. */
    public static class HostActivity extends FragmentActivity implements PermissionsManager.PermissionCallbacks,
            PermissionsManager.RationaleCallbacks {
        /**
         * The assertions compare this whole list, so both the events and their order are checked.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            events.add("granted " + requestCode + " " + perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            events.add("denied " + requestCode + " " + perms);
        }

        @Override
        public void onRationaleAccepted(int requestCode) {
            events.add("accepted " + requestCode);
        }

        @Override
        public void onRationaleDenied(int requestCode) {
            events.add("refused " + requestCode);
        }

        /**
         * Though private, this method is expected to run after a full grant of request 7, as the
         * last event.
         */
        @AfterPermissionGranted(7)
        private void task() {
            events.add("task");
        }
    }

    private HostActivity activity;

    @Before
    public void setUp() {
        // A new host is built before each test, so events always starts empty.
        activity = Robolectric.setupActivity(HostActivity.class);
    }

    private Dialog requestWithRationale() {
        // Only CAMERA is flagged, and that is enough for the dialog to appear for the pair of
        // permissions.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionsManager.requestPermissions(activity, "why", 7, LOCATION, CAMERA);
        // Idling lets the fragment transaction that adds the rationale dialog commit.
        shadowOf(Looper.getMainLooper()).idle();
        RationaleDialogFragmentCompat fragment = (RationaleDialogFragmentCompat) activity
                .getSupportFragmentManager().findFragmentByTag("RationaleDialogFragmentCompat");
        Dialog dialog = fragment.getDialog();
        // The dialog must stay open after a back press, so the user has to answer with one of its
        // two buttons.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // The message shown is the rationale string that was passed to requestPermissions.
        assertEquals("why", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void acceptedRationaleRequestsAndGrantRunsTheTask() {
        UserTap.tap(requestWithRationale().findViewById(R.id.dialog_ok));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        // Both permissions are requested under the same code, in the order they were passed.
        assertEquals(Arrays.asList(LOCATION, CAMERA), Arrays.asList(request.requestedPermissions));

        int granted = PackageManager.PERMISSION_GRANTED;
        // Both are granted, so the grant callback gets the full list and the annotated task runs
        // after it.
        PermissionsManager.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{granted, granted}, activity);
        assertEquals(Arrays.asList("accepted 7", "granted 7 [" + LOCATION + ", " + CAMERA + "]", "task"), activity.events);
    }

    @Test
    public void refusedRationaleDeniesAllWithoutRequest() {
        // Cancelling the rationale dialog ends the request without asking the system.
        UserTap.tap(requestWithRationale().findViewById(R.id.dialog_cancel));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // The denial lists every requested permission, not only the one that needed a rationale.
        assertEquals(Arrays.asList("refused 7", "denied 7 [" + LOCATION + ", " + CAMERA + "]"), activity.events);
    }

    /** No rationale needed: asked at once; a denial skips the task and, with no rationale left, counts as permanent. */
    @Test
    public void withoutRationaleRequestsAtOnce() {
        PermissionsManager.requestPermissions(activity, "why", 7, LOCATION);
        shadowOf(Looper.getMainLooper()).idle();
        // No rationale fragment is added when nothing is flagged.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RationaleDialogFragmentCompat"));
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        PermissionsManager.onRequestPermissionsResult(7, new String[]{LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED}, activity);
        assertEquals(Arrays.asList("denied 7 [" + LOCATION + "]"), activity.events);
        assertTrue(PermissionsManager.somePermissionPermanentlyDenied(activity, Arrays.asList(LOCATION)));
        // The shadow package manager still reports the permission as not granted, because only a
        // result was fed back.
        assertEquals(false, PermissionsManager.hasPermissions(activity, LOCATION));
    }
}
