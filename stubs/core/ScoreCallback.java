// Stand-in for the caller-ID SDK, which no registry serves.
package core;

public interface ScoreCallback {
    void onSubmit(float score);

    void onSkip(float score);
}
