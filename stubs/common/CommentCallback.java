// Stand-in for the caller-ID SDK, which no registry serves.
package common;

public interface CommentCallback {
    void onComment(String text);
}
