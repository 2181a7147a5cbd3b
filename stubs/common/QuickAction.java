// Stand-in for the caller-ID SDK, which no registry serves.
package common;

public class QuickAction {
    public final int type;

    public QuickAction(int type) {
        this.type = type;
    }
}
