package com.norralix.aiww2017.api;

import android.content.Context;

import java.util.Map;

/**
 * Fire-and-forget usage log ("add_access", as MeetmapFragment.addInteraccion posts it). The int
 * given is the page id, except for addClickDoc, where it is the document's id. Replies and errors
 * are ignored.
 */
public class AccesPageAPI extends BaseAPI {
    private int id;

    public AccesPageAPI(Context context, int id) {
        // A null IResult makes every request here fire-and-forget.
        super(null, context);
        this.id = id;
    }

    /** The page was opened. */
    public void addInteraction() {
        addAccess(String.valueOf(id), null);
    }

    /** An item of the page was opened (a session, board, chat or gallery); content is its id. */
    public void addInteractionContent(int content) {
        addAccess(String.valueOf(id), content);
    }

    /** A document was opened from the documents section. */
    public void addClickDoc() {
        // The page is the fixed "document" and the id goes as content.
        addAccess("document", id);
    }

    private void addAccess(String page, Integer content) {
        Map<String, String> params = eventParams("add_access");
        params.put("page", page);
        params.put("device", "android");
        // A plain page open sends no "content" field at all.
        if (content != null) {
            params.put("content", String.valueOf(content));
        }
        post("add_access", params);
    }
}
