package com.norralix.aiww2017.api;

import android.content.Context;

/**
 * Loads the event's sessions ("agenda_get") and session categories ("cat_agenda_get").
 */
public class AgendaAPI extends BaseAPI {

    public AgendaAPI(IResult resultCallback, Context context) {
        super(resultCallback, context);
    }

    /**
     * The reply arrives under the request type "agenda_get".
     */
    public void getAgenda() {
        post("agenda_get");
    }

    /**
     * The reply arrives under the request type "cat_agenda_get".
     */
    public void getCategoriesAgenda() {
        post("cat_agenda_get");
    }
}
