// Stand-in for the caller-ID SDK, which no registry serves.
package common;

public class TextResources {
    private static final TextResources INSTANCE = new TextResources();

    public final String defaultCallerName = "Unknown caller";

    public static TextResources getInstance() {
        return INSTANCE;
    }
}
