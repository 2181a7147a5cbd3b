// Stand-in for the caller-ID SDK, which no registry serves.
package core;

public class BannerHelper extends common.AdLoader {
}
