/*
 * Sends product feedback through the error report page in a SettingsHost and checks what the local
 * feedback endpoint recorded. The page is opened with the feedback type, sub id 4 and a title. The
 * description and contact are filled in and submit is tapped. The test then polls until the
 * description is cleared, which it takes as the end of the submission, and reads the single
 * recorded form.
 */
package com.ixravik.settings.errorback;

import static org.junit.Assert.assertEquals;
import com.ixravik.map.UserTap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.settings.SettingsHost;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;

import java.util.Map;

import localserver.LocalServer;
import localserver.SettingsEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MapApplication.class)
public class FeedbackCommitTest {

    /** Product feedback from the user centre reaches the feedback server, and the form is cleared for the next one. */
    @Test
    public void feedbackIsSentAndReceived() throws Exception {
        LocalServer.start();
        // Clearing the recorded submissions first makes the size check mean exactly this test's
        // submission.
        SettingsEndpoints.FEEDBACK.clear();
        SettingsHost host = SettingsHost.start();
        NodeFragmentBundle args = new NodeFragmentBundle();
        args.putObject(ErrorType.KEY_ERROR_TYPE, ErrorType.FEEDBACK);
        args.putInt(ErrorType.KEY_TYPE_SUB_ID, 4);
        args.putString(ErrorType.KEY_TYPE_STRING, "产品反馈");
        NodeFragment page = host.open(ErrorReportCommitDialog.class, args);
        EditText text = (EditText) page.getView().findViewById(R.id.description);
        text.setText("夜间模式 & 路名看不清");
        ((EditText) page.getView().findViewById(R.id.contact)).setText("13800138000");
        UserTap.tap(page.getView().findViewById(R.id.submit));

        // Up to 200 passes of 50 ms, idling the main looper each time. If the field never empties,
        // the loop just ends and the assertions below fail.
        for (int i = 0; i < 200 && text.length() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, SettingsEndpoints.FEEDBACK.size());
        Map<String, String> got = SettingsEndpoints.FEEDBACK.get(0);
        assertEquals("夜间模式 & 路名看不清", got.get("content"));
        assertEquals("1", got.get("contact_type"));
        assertEquals("13800138000", got.get("contact_content"));
        assertEquals("17", got.get("source"));
        // Only the "V" prefix of the version is checked, so the test does not depend on the
        // build's version number.
        assertTrue(got.get("version").startsWith("V"));
        assertEquals(0, text.length());
    }
}
