// Stand-in for the caller-ID SDK, which no registry serves.
package common;

public interface UndoCallback {
    void onUndo();
}
