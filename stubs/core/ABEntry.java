// Stand-in for the caller-ID SDK, which no registry serves: an address-book row.
package core;

public class ABEntry {
    public int type;
    public int colorType;
    public String title;
    public String description;
    public float rating;
    public String phoneNumber;
}
