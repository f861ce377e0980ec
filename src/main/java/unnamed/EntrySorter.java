/*
 * Copies a map's entries into a new list and sorts that list with EntryComparator; the map itself
 * is left unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class EntrySorter {
    static List sortEntries(Map map) {
        ArrayList arrayList = new ArrayList(map.entrySet());
        Collections.sort(arrayList, new EntryComparator());
        return arrayList;
    }
}
