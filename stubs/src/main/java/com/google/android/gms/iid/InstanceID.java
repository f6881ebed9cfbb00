// Stand-in for Google Play services' InstanceID (not served here): hands out registration tokens
// without the GCM host. The instance id is a random UUID kept for the life of the process, and a
// token is made from it, the authorized entity (the GCM sender id) and the scope, so the same
// request gives the same token within a run.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    private final String id = UUID.randomUUID().toString();

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        // The token is built locally at once, where the library blocks on a server request for it.
        return id + ":" + scope + ":" + authorizedEntity;
    }
}
