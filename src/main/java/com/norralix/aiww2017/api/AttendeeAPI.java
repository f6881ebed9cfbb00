package com.norralix.aiww2017.api;

import android.content.Context;

/**
 * Loads the attendees of the stored event ("attendee_get_event").
 */
public class AttendeeAPI extends BaseAPI {

    public AttendeeAPI(IResult resultCallback, Context context) {
        super(resultCallback, context);
    }

    /**
     * Event and token come from the preferences; the reply arrives as "attendee_get_event".
     */
    public void getAttendees() {
        post("attendee_get_event");
    }
}
