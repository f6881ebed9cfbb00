package com.norralix.aiww2017.api;

import android.content.Context;

/**
 * Loads the user's notes on attendees ("notes_get").
 */
public class NotesAPI extends BaseAPI {

    public NotesAPI(IResult resultCallback, Context context) {
        super(resultCallback, context);
    }

    /**
     * The reply arrives under the request type "notes_get".
     */
    public void getNotes() {
        post("notes_get");
    }
}
