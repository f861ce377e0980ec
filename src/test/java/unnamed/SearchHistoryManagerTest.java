/*
 * Checks how SearchHistoryManager keeps search records: one record per name and type, newest
 * first, the texts typed for a name kept with it, and at most twenty records per type. The manager
 * is a shared instance, so the test clears it at the start and again at the end. record() stores
 * the type through setStatus and the time as createdAt.
 */
package unnamed;

import static org.junit.Assert.assertEquals;


import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryManagerTest {

    private static PoiRecord record(String name, String title, int type, long time) {
        PoiRecord record = new PoiRecord();
        record.setName(name);
        record.setTitle(title);
        record.setStatus(type);
        record.setCreatedAt(new Date(time));
        return record;
    }

    @Test
    public void historyIsKeptNewestFirstOncePerNameTypedTextsAndAtMostTwenty() {
        SearchHistoryManager history = SearchHistoryManager.getInstance(RuntimeEnvironment.getApplication());
        history.clearAll();

        history.saveRecord(record("天安门", "天安", 0, 1000));
        history.saveRecord(record("北京站", "北京", 0, 2000));
        history.saveRecord(record("天安门", "tam", 0, 3000));
        history.saveRecord(record("天安门", "天", 1, 4000));

        // Two type-0 saves of the same name leave one record for it.
        List<PoiRecord> keywords = history.queryByType(0);
        assertEquals(2, keywords.size());
        // That name was saved again at 3000, after the other name at 2000, so it comes first.
        assertEquals("天安门", keywords.get(0).getName());
        assertEquals("北京站", keywords.get(1).getName());
        // the texts typed for a record come back with it, newest first
        assertEquals("[tam, 天安]", keywords.get(0).getHistory().toString());
        // a record of another type takes over the texts typed for the same name
        List<PoiRecord> pois = history.queryByType(1);
        assertEquals(1, pois.size());
        // The type-1 record, saved last, lists its own text first, then the two texts typed with
        // the type-0 record.
        assertEquals("[天, tam, 天安]", pois.get(0).getHistory().toString());

        // 25 more names at times 10000 to 10024 push the type-0 list past its limit.
        for (int i = 0; i < 25; i++) {
            history.saveRecord(record("词" + i, "词" + i, 0, 10000 + i));
        }
        keywords = history.queryByType(0);
        assertEquals(20, keywords.size());
        assertEquals("词24", keywords.get(0).getName());
        // Newest first, so the twenty kept run from 24 down to 5; the five oldest new names and
        // both earlier names are gone.
        assertEquals("词5", keywords.get(19).getName());

        history.clearAll();
        assertEquals(0, history.queryByType(0).size());
    }
}
