/*
 * Checks TextListAdapter's filter and its row view. The test calls performFiltering and
 * publishResults directly on one thread instead of going through filter(). The adapter's items
 * therefore change at once and can be read straight back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixravik.map.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextListAdapterTest {

    /** A prefix matches the whole text or one of its words, ignoring case; an empty one restores all. */
    @Test
    public void filtersByPrefixOfTextOrWord() {
        TextListAdapter<String> adapter = new TextListAdapter<>(RuntimeEnvironment.getApplication(), 0,
                new ArrayList<>(Arrays.asList("Blue Cat", "cab", "dog", "Cat-fish")));
        TextListAdapter<String>.ItemFilter filter = (TextListAdapter<String>.ItemFilter) adapter.getFilter();
        // Trace for "ca": Blue Cat matches through its second word, cab through its start,
        // Cat-fish through its start with case ignored, and dog not at all.
        filter.publishResults("ca", filter.performFiltering("ca"));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(adapter.getItem(i));
        }
        assertEquals(Arrays.asList("Blue Cat", "cab", "Cat-fish"), shown);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // With no view to reuse, getView builds a row whose wap_data text shows the item at that
        // filtered position, here the second match.
        assertEquals("cab", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.wap_data)).getText().toString());

        filter.publishResults("", filter.performFiltering(""));
        // An empty prefix brings back all four items.
        assertEquals(4, adapter.getCount());
    }
}
