// Stand-in for the caller-ID SDK, which no registry serves: an address-book row.
package common;

public class AbItem {
    public String title;
    public String description;
    public int rating;
    public String phoneNumber;
    public int type;
    public int colorType;

    public AbItem(String title, String description, int rating, String phoneNumber, int type, int colorType) {
        this.title = title;
        this.description = description;
        this.rating = rating;
        this.phoneNumber = phoneNumber;
        this.type = type;
        this.colorType = colorType;
    }
}
