/*
 * Receives GCM pushes and acts only when a non-empty token is stored in the HMPrefs preferences
 * and the payload's event equals the current event id. In the foreground it just broadcasts the
 * message text locally under Config.PUSH_NOTIFICATION and plays a sound. In the background the
 * payload's type selects one of four cases. Each case appends the message to a preference string
 * and shows a tray notification whose intent opens MapNorralixActivity with a type extra. The
 * private show helpers set the task flags on that intent and hand the data to NotificationUtils.
 */
package com.norralix.aiww2017.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.norralix.aiww2017.MapNorralixActivity;
import com.norralix.aiww2017.api.PreferencesNorralix;

import java.io.IOException;

public class MyGcmPushReceiver extends GcmListenerService {

	private static final String TAG = MyGcmPushReceiver.class.getSimpleName();
	/**
	 * Reassigned by each show helper to a NotificationUtils built for the given context; the
	 * foreground branch uses its own local instance instead.
	 */
	private NotificationUtils notificationUtils;

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// Every payload field is read from the data bundle as a string; a key absent from the
		// bundle yields null.
		String type = data.getString("type");
		String message = data.getString("message");
		String timestamp = data.getString("created_at");
		String event = data.getString("event");

        Log.e("TYPEEEEEEEE", "TYPEEEEE: "+ type);

			// si esta logueado recibe la notificacion
			SharedPreferences settings = getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
			// An empty stored token skips the push entirely; the current event id is compared in
			// its string form, so the payload's event must match it exactly.
			if(!settings.getString("token","").equals("") && event.equals(String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())))) {

				// In the foreground nothing is saved to preferences and no tray entry is made, so
				// the broadcast is the only delivery of the message.
				if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
					// app is in foreground, broadcast the push message
					Intent pushNotification = new Intent(Config.PUSH_NOTIFICATION);
					pushNotification.putExtra("message", message);
					LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

					NotificationUtils notificationUtils = new NotificationUtils();
					notificationUtils.playNotificationSound();

				} else {

					Intent resultIntent;
					String title;
					// Each case sets a type extra on the intent for MapNorralixActivity; a type
					// matching no case is neither saved nor shown.
					switch (type) {
						case "message":

							String id = data.getString("id");
							String image = data.getString("image");

							title = data.getString("title");

							resultIntent = new Intent(getApplicationContext(), MapNorralixActivity.class);
							resultIntent.putExtra("type", "message");

							SharedPreferences.Editor editor = settings.edit();
							// Entries are appended with fields separated by ";;;" and each entry
							// ended by "---", e.g. title T, message M, id 7 adds "T;;;M;;;7---";
							// readers of this key must split on the same markers.
							editor.putString("message",settings.getString("message","")+title+";;;"+message+";;;"+id+"---");
							editor.apply();

							try {
								// An IOException while building the notification is only printed;
								// the message is already saved by this point.
								showNotificationMessage(getApplicationContext(), title, message, timestamp, resultIntent, image);
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						case "board":
							// Board, notification and meeting pushes show an empty title and save
							// only the message text, each entry ended by "---".
							title = "";

							resultIntent = new Intent(getApplicationContext(), MapNorralixActivity.class);
							resultIntent.putExtra("type", "board");

							SharedPreferences.Editor editor2 = settings.edit();
							editor2.putString("board",settings.getString("board","")+message+"---");
							editor2.apply();

							try {
								showNotificationBoard(getApplicationContext(), title, message, timestamp, resultIntent);
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						case "notification":
							title = "";

							resultIntent = new Intent(getApplicationContext(), MapNorralixActivity.class);
							// The extra here is "noti", not the payload's type value
							// "notification".
							resultIntent.putExtra("type", "noti");

							SharedPreferences.Editor editor3 = settings.edit();
							editor3.putString("noti",settings.getString("noti","")+message+"---");
							editor3.apply();

							try {
								showNotificationNoti(getApplicationContext(), title, message, timestamp, resultIntent);
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						case "meeting":
							title = "";

							// The user field is parsed as a decimal int and passed on to the
							// meeting notification.
							int user = Integer.parseInt(data.getString("user"));

							resultIntent = new Intent(getApplicationContext(), MapNorralixActivity.class);
							resultIntent.putExtra("type", "meet");

							SharedPreferences.Editor editor4 = settings.edit();
							editor4.putString("meet",settings.getString("meet","")+message+"---");
							editor4.apply();

							try {
								showNotificationMeet(getApplicationContext(), title, message, timestamp, resultIntent, user);
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
					}
				}
			}


	}

	/**
	 * Each helper builds a fresh NotificationUtils for the context and sets NEW_TASK with
	 * CLEAR_TASK, so the opened activity starts in a new task that replaces any existing one.
	 */
	private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent, String img) throws IOException {
		notificationUtils = new NotificationUtils(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationUtils.showNotificationMessage(title, message, timeStamp, intent, img);
	}

	private void showNotificationBoard(Context context, String title, String message, String timeStamp, Intent intent) throws IOException {
		notificationUtils = new NotificationUtils(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationUtils.showNotificationBoard(title, message, timeStamp, intent);
	}

	private void showNotificationNoti(Context context, String title, String message, String timeStamp, Intent intent) throws IOException {
		notificationUtils = new NotificationUtils(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationUtils.showNotificationNoti(title, message, timeStamp, intent);
	}

	/**
	 * Same steps as the other helpers, but also forwards the parsed user id to
	 * NotificationUtils.showNotificationMeet.
	 */
	private void showNotificationMeet(Context context, String title, String message, String timeStamp, Intent intent, int user) throws IOException {
		notificationUtils = new NotificationUtils(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationUtils.showNotificationMeet(title, message, timeStamp, intent, user);
	}
}
