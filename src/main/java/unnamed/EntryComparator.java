package unnamed;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by their values, smallest first; the values must be Comparable.
 */
class EntryComparator implements Comparator<Map.Entry> {
    @Override
    public int compare(Map.Entry e1, Map.Entry e2) {
        return ((Comparable) e1.getValue()).compareTo(e2.getValue());
    }
}
