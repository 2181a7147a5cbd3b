// Stand-in for the caller-ID SDK, which no registry serves: the ids and extras of one ad placement.
package core;

import java.util.HashMap;
import java.util.Map;

public class AdProfile {
    public String adUnitId;
    public String publisherId;
    public String adSize;
    public Map<String, String> extras = new HashMap<String, String>();
}
