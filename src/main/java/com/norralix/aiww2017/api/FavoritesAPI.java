package com.norralix.aiww2017.api;

import android.content.Context;

/**
 * Loads the ids of the user's favorite attendees ("favorites_get").
 */
public class FavoritesAPI extends BaseAPI {

    public FavoritesAPI(IResult resultCallback, Context context) {
        super(resultCallback, context);
    }

    /**
     * The reply arrives under the request type "favorites_get".
     */
    public void getFavorites() {
        post("favorites_get");
    }
}
