/*
 * Carries one analytics event's fields from its Builder to BeaconSender, which reads the
 * package-private fields directly. Events are created only through Builder. Its constructor fixes
 * app id, type tag and event name, while query, error message, position and extras are optional
 * and stay null or 0 when unset.
 */
package com.yahoo.android.logger;

import java.util.HashMap;

public class Event {
    // Use the builder to create the object, and use the instance of Logger to fire the event
    // using the API fireEvent()

    String eventName;
    String query;
    final String typeTag;
    final int position;
    String appId;
    final HashMap<String, String> extras;
    private final String errorMessage;

    /**
     * Copies each builder field. The extras map is stored by reference, so later changes to the
     * caller's map show up in the event.
     */
    private Event(Builder builder) {

        this.appId = builder.appId;
        this.query = builder.query;
        this.eventName = builder.eventName;
        this.errorMessage = builder.errorMessage;
        this.typeTag = builder.typeTag;
        this.position = builder.position;
        this.extras = builder.extras;

    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public static final class Builder {
        private String query;
        private String errorMessage;
        private String typeTag;
        private int position;
        private HashMap<String, String> extras;
        private String appId;
        private String eventName;

        /**
         * The event name is not checked here; Logger.fireEvent rejects any name other than
         * page_view, click or error.
         */
        public Builder(String appId, String typeTag, String eventName) {
            this.appId = appId;
            this.eventName = eventName;
            this.typeTag = typeTag;
        }

        public final Builder setQuery(String query) {
            this.query=query;
            return this;

        }

        public final Builder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        /**
         * Read only for click beacons, where it is joined to the query.
         */
        public final Builder setPosition(int position) {
            this.position=position;
            return this;
        }

        public final Builder setExtras(HashMap<String, String> extras) {
            this.extras=extras;
            return this;
        }

        /**
         * Each call creates a new Event from the builder's current values, so one builder can
         * yield several events.
         */
        public final Event build() {
            return new Event(this);
        }
    }
}
