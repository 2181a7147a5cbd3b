// Stand-in for the caller-ID SDK, which no registry serves.
package common;

public interface RatingCallback {
    void onRated(float starRating);

    void onRatedWithComment(float rating);
}
