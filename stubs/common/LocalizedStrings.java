// Stand-in for the caller-ID SDK, which no registry serves.
package common;

public class LocalizedStrings {
    private static final LocalizedStrings INSTANCE = new LocalizedStrings();

    public final String spamCaller = "Spam caller";
    public final String unknownCaller = "Unknown caller";
    public final String privateNumber = "Private number";

    public static LocalizedStrings getInstance() {
        return INSTANCE;
    }
}
