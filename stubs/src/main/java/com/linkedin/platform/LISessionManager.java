// Stand-in for the LinkedIn mobile SDK's LISessionManager (the SDK is not served here): the real
// one signs in through the LinkedIn app. Here the sign-in always succeeds: init opens a session
// for the asked scope and calls onAuthSuccess on the main looper.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

public class LISessionManager {

    private static LISessionManager instance;

    private Scope sessionScope;

    private LISessionManager() {
    }

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    /**
     * Never fails in this stub, unlike the SDK's sign-in; activity and showGoToAppStoreDialog are
     * ignored.
     */
    public void init(Activity activity, Scope scope, final AuthListener callback, boolean showGoToAppStoreDialog) {
        sessionScope = scope;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAuthSuccess();
            }
        });
    }

    /**
     * The real SDK finishes the sign-in here, with the LinkedIn app's answer. The stand-in opens
     * no other app, so there is nothing to finish.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** The scope of the open session, or null before any sign-in. */
    Scope getSessionScope() {
        return sessionScope;
    }
}
