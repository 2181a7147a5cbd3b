/*
 * Process-wide entry point: it checks an event's name and hands the event to the shared beacon
 * executor. initAppContext must be called first, or fireEvent throws IllegalStateException.
 */
package com.yahoo.android.logger;

import android.content.Context;

public class Logger {
    private static Logger instance = new Logger();
    private Context appContext;

    public static Logger getInstance() {
        return instance;
    }

    /**
     * Any name other than page_view, click or error throws IllegalArgumentException. The request
     * is made later on the beacon thread, so this returns before anything is sent.
     */
    public void fireEvent(Event event) {
        String eventName = event.eventName;
        if(eventName.equals("page_view") || eventName.equals("click") || eventName.equals("error")){
            if(this.appContext != null) {
                BeaconSender beacon = new BeaconSender(this.appContext,event);
                BeaconExecutor.getInstance().executor.execute(beacon);
            }else {
                throw new IllegalStateException("App context not set");
            }
        }else {
            throw new IllegalArgumentException("Not a known event - "+event.eventName);
        }

    }

    public void initAppContext(Context context) {
        this.appContext = context;
    }
}
