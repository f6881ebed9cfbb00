package com.norralix.aiww2017.api;

import android.content.Context;

/**
 * Loads the event's roles ("meetmap_get_roles") and subrole lists ("meetmap_get_subroles").
 */
public class RolesAPI extends BaseAPI {

    public RolesAPI(IResult resultCallback, Context context) {
        super(resultCallback, context);
    }

    /**
     * The reply arrives under the request type "meetmap_get_roles".
     */
    public void getRoles() {
        post("meetmap_get_roles");
    }

    /**
     * The reply arrives under the request type "meetmap_get_subroles".
     */
    public void getSubRoles() {
        post("meetmap_get_subroles");
    }
}
