// Stand-in for the caller-ID SDK, which no registry serves.
package common;

public class AdImage {
    public String url;
}
