// Stand-in for the caller-ID SDK, which no registry serves.
package core;

public class LocalizedStrings {
    private static final LocalizedStrings INSTANCE = new LocalizedStrings();

    public final String firstTabTitle = "Follow up";
    public final String secondTabTitle = "Address book";

    public static LocalizedStrings getInstance() {
        return INSTANCE;
    }
}
