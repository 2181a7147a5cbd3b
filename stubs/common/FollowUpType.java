// Stand-in for the caller-ID SDK, which no registry serves: a follow-up entry: its name, its kind and its number.
package common;

public class FollowUpType {
    public final String name;
    public final String kind;
    private final int constant;

    public FollowUpType(String name, String kind) {
        this(name, kind, 0);
    }

    public FollowUpType(String name, String kind, int constant) {
        this.name = name;
        this.kind = kind;
        this.constant = constant;
    }

    public int getConstant() {
        return constant;
    }
}
