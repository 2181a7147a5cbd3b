// Stand-in for the caller-ID SDK, which no registry serves.
package common;

public class MediaInfo {
    public int width;
    public int height;
    public double aspectRatio;
    public String url;
}
