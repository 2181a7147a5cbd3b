// Stand-in for the caller-ID SDK, which no registry serves.
package common;

public class Strings {
    private static final Strings INSTANCE = new Strings();

    public final String unknownCallerTitle = "Unknown caller";
    public final String completedCallTitle = "Call ended";
    public final String missedCallTitle = "Missed call";
    public final String redialTitle = "No answer";
    public final String notAnsweredTitle = "Not answered";
    public final String numberBlocked = "Number blocked";
    public final String numberUnblocked = "Number unblocked";
    public final String followUpEmail = "Send e-mail";
    public final String followUpBannerFree = "Remove ads";
    public final String followUpWarn = "Warn your friends";
    public final String followUpReminder = "Set a reminder";
    public final String followUpRate = "Rate this caller";
    public final String followUpHelp = "Help us identify this number";
    public final String followUpSearch = "Search the web";
    public final String warnSubject = "Warning";
    public final String warnMessage = "Watch out for calls from ###.";
    public final String feedbackThanks = "Thanks for your feedback";
    public final String reminderSet = "Reminder set";
    public final String contactSaved = "Contact saved";

    public static Strings getInstance() {
        return INSTANCE;
    }
}
