// Stand-in for the caller-ID SDK, which no registry serves: a targeting rule: a key and value, matched by its patterns.
package core;

import java.util.ArrayList;
import java.util.List;

public class TargetingEntry {
    public String id;
    public String key;
    public String value;
    public String type;
    public List<String> patterns = new ArrayList<String>();
}
