/*
 * Posts a notification for one child. It reloads the child and uses the ringed picture from
 * ScreenTimeListCursorAdapter.getChildPicture as the large icon. It puts the stored elapsed time
 * in minutes into the title and opens MainActivity on tab 0 when tapped. cancel removes the
 * notification posted under the same tag and child id.
 */
package com.bririra.childscreen;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class ScreenTimeNotification {

    private static final String NOTIFICATION_TAG = "ScreenTimeNotif";

    public static void notify(final Context context, int childId) {

        final Resources res = context.getResources();

        // This image is used as the notification's large icon (thumbnail).
        int colorIndex;
        Bitmap picture;
        DBHandler dbHandler;
        Child c;

        dbHandler = DBHandler.getInstance(context);

        c = dbHandler.getChild(childId);

        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("tab", 0);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every child; its
        // extras are the same each time.
        PendingIntent mainActivityPendingIntent = PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        colorIndex = dbHandler.getInitialPosition(c);

        picture = ScreenTimeListCursorAdapter.getChildPicture(context, c, colorIndex).getBitmap();

        // Only the stored total is used, so time running since t0 is not included in the title.
        final String title = res.getString(
                R.string.screen_time_notification_title_template, c.getTimeElapsed() / 60000
        );

        NotificationCompat.Builder notifBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.screens)
                        .setContentTitle(title)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setVibrate(null)
                        .setLargeIcon(picture)
                        .setContentIntent(mainActivityPendingIntent)
                        .setAutoCancel(true);

        notify(context, childId, notifBuilder.build());
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, int childId, final Notification notification) {
        final NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag plus the child id gives each child its own notification; below API 5 all
        // children share the single id made from the tag's hash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, childId, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context, int childId) {
        final NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // Uses the same tag and id as notify, so only that child's notification is removed.
            nm.cancel(NOTIFICATION_TAG, childId);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }

}
