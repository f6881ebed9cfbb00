package com.norralix.aiww2017.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Tray notifications for pushes, one tray id per kind (Config), so a new push replaces only the
 * previous one of its kind; a tap fires the given Intent. Also the short sound for pushes that
 * arrive while the app is open.
 */
public class NotificationUtils {

    /**
     * Created again before each notify; creating a channel that already exists keeps the user's
     * settings for it.
     */
    private static final String CHANNEL_ID = "pushes";

    // Kept for the app's life; a tone needs no Context.
    private static ToneGenerator toneGenerator;

    private Context mContext;

    /**
     * Leaves mContext null, so only playNotificationSound works on such an instance; every show
     * method needs a Context.
     */
    public NotificationUtils() {
    }

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        // On current Android this lists only this app's processes; a null list counts as
        // background.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A foreground process counts only when its pkgList, which may be null, includes
                // this package.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null && Arrays.asList(process.pkgList).contains(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    public void playNotificationSound() {
        try {
            // Created on first use and shared by every instance; it is never released, so later
            // pushes reuse it.
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }
            // startTone returns at once and the tone stops by itself after 200 ms.
            toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 200);
        } catch (RuntimeException e) {
            // No audio output to play on: the push is handled without a sound.
        }
    }

    /**
     * A chat message; the title is the sender's name. The image is not loaded.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // All chat messages share one tray id, so a new message replaces the previous one whatever
        // its sender.
        showNotification(Config.NOTIFICATION_ID, title, message, timeStamp, intent);
    }

    public void showNotificationBoard(String title, String message, String timeStamp, Intent intent) {
        showNotification(Config.NOTIFICATION_ID_BOARD, title, message, timeStamp, intent);
    }

    public void showNotificationNoti(String title, String message, String timeStamp, Intent intent) {
        showNotification(Config.NOTIFICATION_ID_NOTI, title, message, timeStamp, intent);
    }

    /**
     * A meeting request; the title names the attendee asking when they are stored locally.
     */
    public void showNotificationMeet(String title, String message, String timeStamp, Intent intent, int user) {
        // Reads the local database on the calling thread. An id of 0 means no stored attendee, and
        // the push's own title is kept.
        Attendee attendee = new AttendeeDAOImplem().selectAttendee(EventDatabase.getInstance(mContext), user);
        if (attendee.getId() != 0) {
            title = attendee.getName() + " " + attendee.getApellido();
        }
        showNotification(Config.NOTIFICATION_ID_MEETS, title, message, timeStamp, intent);
    }

    private void showNotification(int id, String title, String message, String timeStamp, Intent intent) {
        // The tray id is also the request code, so each kind gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT puts the newest Intent's extras into it.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // A null or empty title falls back to the app name. From Android O the sound set here is
        // ignored and the channel's sound applies.
        Notification notification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_menu_drawer_noti)
                .setContentTitle(title == null || title.equals("") ? mContext.getString(R.string.app_name) : title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(getTimeMilliSec(timeStamp))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification with no channel is not shown at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            // This support library predates channels, so the channel is set on the built notification.
            notification = Notification.Builder.recoverBuilder(mContext, notification).setChannelId(CHANNEL_ID).build();
        }
        // The same id replaces the earlier notification of this kind instead of adding another.
        notificationManager.notify(id, notification);
    }

    /**
     * The push's "created_at", a server time "yyyy-MM-dd HH:mm:ss" in UTC; now when it is missing
     * or in another format.
     */
    private static long getTimeMilliSec(String timeStamp) {
        // A new format on every call, because SimpleDateFormat is not thread-safe; Locale.US keeps
        // the parse independent of the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Example: "2017-09-20 12:00:00" gives 1505908800000 ms.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(timeStamp).getTime();
        } catch (ParseException | NullPointerException e) {
            return System.currentTimeMillis();
        }
    }
}
