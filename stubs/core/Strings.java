// Stand-in for the caller-ID SDK, which no registry serves.
package core;

public class Strings {
    private static final Strings INSTANCE = new Strings();

    public final String ratingTitle = "Rate this caller";
    public final String buttonSubmit = "SUBMIT";
    public final String buttonSkip = "SKIP";
    public final String buttonCancel = "CANCEL";
    public final String buttonConfirm = "OK";
    public final String buttonSetReminder = "SET REMINDER";
    public final String multiLineDialogTitle = "Leave a comment";
    public final String singleLineDialogTitle = "Who is calling?";
    public final String singleLineDialogHint = "Name";
    public final String timePickerTitle = "Pick a time";
    public final String reminderTitle = "Remind me";
    public final String reminderOptionFiveMinutes = "In 5 minutes";
    public final String reminderOptionThirtyMinutes = "In 30 minutes";
    public final String reminderOptionOneHour = "In 1 hour";
    public final String reminderOptionCustomTime = "Pick a time";
    public final String overlayMessage = "Tap to continue";

    public static Strings getInstance() {
        return INSTANCE;
    }
}
