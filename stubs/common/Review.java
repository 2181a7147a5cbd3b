// Stand-in for the caller-ID SDK, which no registry serves.
package common;

public class Review {
    public int rating;
    public String comment;
}
