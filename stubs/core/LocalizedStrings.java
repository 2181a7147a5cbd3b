// Stand-in for the caller-ID SDK, which no registry serves.
package core;

public class LocalizedStrings {
    private static final LocalizedStrings INSTANCE = new LocalizedStrings();

    public final String firstTabTitle = "Address book";
    public final String secondTabTitle = "Follow up";

    public static LocalizedStrings getInstance() {
        return INSTANCE;
    }
}
