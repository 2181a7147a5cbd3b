/*
 * A counter value that starts at one, with equality, hash code and string form all taken from the
 * current count alone.
 */
package emoji.keyboard.searchbox.tools;

import java.io.Serializable;

public final class SearchCount implements Serializable {
    public int count;

    public SearchCount() {
        this.count = 1;
    }

    @Override
    public final int hashCode() {
        return count;
    }

    @Override
    public final boolean equals(Object obj) {
        return ((obj instanceof SearchCount) && ((SearchCount) obj).count == count);
    }

    @Override
    public final String toString() {
        return Integer.toString(count);
    }
}
