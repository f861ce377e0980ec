/*
 * Checks the detail view for feedback sub id 4 on its own, without a host page. Text of only
 * spaces counts as no content and keeps commit off. Text with spaces around it counts as content
 * and is handed back with the spaces kept. A counter shows that each edit notifies the callback.
 */
package com.ixravik.settings.errorback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixravik.map.R;
import com.nordafen.library.container.NodeFragmentBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDetailTest {

    /** The product-feedback page (type_sub_id 4): blank text keeps submit off, each edit re-checks it. */
    @Test
    public void blankFeedbackTextCannotBeSubmitted() throws Exception {
        ErrorDetailView view = ErrorType.FEEDBACK.getView(RuntimeEnvironment.getApplication(), 4);
        NodeFragmentBundle args = new NodeFragmentBundle();
        args.putString(ErrorType.KEY_TYPE_STRING, "产品反馈");
        view.setArgs(args);
        // A one-element array lets the lambda change the count, since it can only capture
        // effectively final locals.
        final int[] changes = {0};
        view.setCallback(() -> changes[0]++);
        EditText description = (EditText) view.findViewById(R.id.description);

        description.setText("   ");
        assertFalse(view.hasContent());
        assertFalse(view.isCommitEnabled());

        description.setText(" 路口名称错了 ");
        assertTrue(view.hasContent());
        assertEquals(" 路口名称错了 ", view.getDescription().getString(ErrorType.USER_DES));
        // Two setText calls give two callbacks, so the blank edit also notifies even though it
        // leaves commit off.
        assertEquals(2, changes[0]);
        assertEquals("产品反馈", view.getTitle());
    }
}
