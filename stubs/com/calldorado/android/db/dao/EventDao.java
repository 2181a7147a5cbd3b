// Stand-in for the caller-ID SDK, which no registry serves: keeps the events of this process in memory; no re-engagement campaign exists here.
package com.calldorado.android.db.dao;

import android.content.Context;

import com.calldorado.data.ReEngagement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventDao {
    private static EventDao instance;
    private final List<EventModel> events = new ArrayList<EventModel>();

    public static synchronized EventDao getInstance(Context context) {
        if (instance == null) {
            instance = new EventDao();
        }
        return instance;
    }

    public synchronized void insertEvent(EventModel event) {
        events.add(event);
    }

    public ReEngagement getReEngagement(Date date) {
        return null;
    }
}
