/*
 * Shared constants for push handling: notification ids for the tray, the local broadcast action,
 * and preference key names.
 */
package com.norralix.aiww2017.notifications;

public class Config {

    // id to handle the notification in the notification tray
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BOARD = 101;
    public static final int NOTIFICATION_ID_NOTI = 103;
    public static final int NOTIFICATION_ID_MEETS = 104;


    /**
     * Action of the local broadcast MyGcmPushReceiver sends when a push arrives while the app is
     * in the foreground.
     */
    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public static String prefsNorralix = "prefNorralix";
    public static String KEY_STATE = "state";
}
