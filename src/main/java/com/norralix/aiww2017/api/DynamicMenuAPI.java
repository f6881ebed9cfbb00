/*
 * Posts the meetmap_get_menu action with the stored event and token, and the reply reaches the
 * IResult under that same name.
 */
package com.norralix.aiww2017.api;

import android.content.Context;

/**
 * Loads the event's menu entries ("meetmap_get_menu").
 */
public class DynamicMenuAPI extends BaseAPI {

    public DynamicMenuAPI(IResult resultCallback, Context context) {
        super(resultCallback, context);
    }

    public void getMenu() {
        post("meetmap_get_menu");
    }
}
