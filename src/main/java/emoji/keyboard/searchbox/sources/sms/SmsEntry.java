package emoji.keyboard.searchbox.sources.sms;

/**
 * One message found by the SMS source, with the sender's contact name and photo when known.
 */
public class SmsEntry {
    public String address;
    public String body;
    public String person;
    public String threadId;
    public String typeIcon;
    public String displayName;
    public String photoUri;
    public String intentAction;
}
