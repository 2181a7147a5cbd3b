// Stand-in for the caller-ID SDK, which no registry serves.
package core;

import java.util.HashMap;
import java.util.Map;

public class BlockList {
    private final Map<String, Object> entries = new HashMap<String, Object>();

    public Map<String, Object> getEntries() {
        return entries;
    }
}
