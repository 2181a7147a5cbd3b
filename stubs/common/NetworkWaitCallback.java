// Stand-in for the caller-ID SDK, which no registry serves.
package common;

public interface NetworkWaitCallback {
    void onResult(boolean success);
}
