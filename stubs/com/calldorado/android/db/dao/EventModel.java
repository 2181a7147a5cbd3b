// Stand-in for the caller-ID SDK, which no registry serves: one call-screen event.
package com.calldorado.android.db.dao;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EventModel {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public enum CallType {
        SEARCH,
        COMPLETED,
        MISSED,
        REDIAL,
        AUTOSUGGEST,
        UNKNOWN
    }

    public enum Action {
        REENGAGE,
        REVIEW
    }

    public final CallType callType;
    public final boolean business;
    public final boolean incoming;
    public final boolean inContacts;
    public final Action action;
    public final String timestamp;
    public final String reference;
    public final String extra;
    public int rating;
    public String comment;

    public EventModel(CallType callType, boolean business, boolean incoming, boolean inContacts, Action action,
            String timestamp, String reference, String extra) {
        this.callType = callType;
        this.business = business;
        this.incoming = incoming;
        this.inContacts = inContacts;
        this.action = action;
        this.timestamp = timestamp;
        this.reference = reference;
        this.extra = extra;
    }

    public EventModel(CallType callType, boolean business, boolean incoming, boolean inContacts, Action action,
            String timestamp, String reference, String extra, int rating, String comment) {
        this(callType, business, incoming, inContacts, action, timestamp, reference, extra);
        this.rating = rating;
        this.comment = comment;
    }
}
