package emoji.keyboard.searchbox.tools;

import java.util.HashMap;
import java.util.Map;

public final class CountMap<E> {
    public transient Map<E, SearchCount> counts;
    public transient long total;

    public CountMap(int i) {
        // Capacity chosen so that i entries fit without rehashing at the default load factor
        this.counts = new HashMap<>(i < 3 ? i + 1 : i < 1073741824 ? (int) ((((float) i) / 0.75f) + 1.0f) : Integer.MAX_VALUE);
        this.counts.size();
    }
}
