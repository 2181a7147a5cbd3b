// Stand-in for the caller-ID SDK, which no registry serves: no header title is set.
package core;

public class HeaderTextHolder {
    private static final HeaderTextHolder INSTANCE = new HeaderTextHolder();

    public String title;

    public static HeaderTextHolder getInstance() {
        return INSTANCE;
    }
}
