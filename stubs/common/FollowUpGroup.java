// Stand-in for the caller-ID SDK, which no registry serves.
package common;

import java.util.ArrayList;

public class FollowUpGroup {
    public ArrayList<FollowUpType> types = new ArrayList<FollowUpType>();
}
