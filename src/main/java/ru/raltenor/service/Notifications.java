/*
 * Builds and posts an auto-cancelling notification on the single "Raltenor" channel, making sure
 * that channel exists first on Android O and later. makeNotification scales the given drawable to
 * the platform's large-icon size, uses a big-text style so long text can expand, and posts under
 * notificationId. Posting again with the same id replaces the earlier notification.
 */
package ru.raltenor.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ru.raltenor.R;
import ru.raltenor.utils.project.DrawableUtils;

public final class Notifications {

    public static final String NOTIFICATION_CHANNEL_DEFAULT = "Raltenor";

    public static void makeNotification(Context context,
                                        int notificationId,
                                        PendingIntent resultPendingIntent,
                                        int iconId,
                                        String contentTitle,
                                        String contentText) {
        // iconId must be a drawable resource; it becomes the large icon, sized from the platform
        // notification_large_icon width and height dimensions.
        Drawable largeIcon = context.getResources().getDrawable(iconId);
        Bitmap largeIconBitmap = DrawableUtils.drawableToBitmap(largeIcon,
                context.getResources().getDimensionPixelOffset
                        (android.R.dimen.notification_large_icon_width),
                context.getResources().getDimensionPixelOffset
                        (android.R.dimen.notification_large_icon_height)
        );
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(contentText)
                .setBigContentTitle(contentTitle);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_DEFAULT)
                .setAutoCancel(true)
                .setLargeIcon(largeIconBitmap)
                .setSmallIcon(R.drawable.ic_bank_notification)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setLights(context.getResources().getColor(R.color.green), 1000, 1000)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setStyle(bigTextStyle);

        // A null intent is allowed and simply leaves the notification without a content intent.
        if (resultPendingIntent != null) {
            builder.setContentIntent(resultPendingIntent);
        }
        // The channel has to exist before notify on API 26+, otherwise a notification posted to it
        // is not shown.
        createDefaultChannel(context);
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }

    /**
     * Idempotent: on API 26+ it creates the channel with high importance only when the manager has
     * none with this id, and on older versions it does nothing.
     */
    public static void createDefaultChannel(Context context) {
        // create channel for API >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //проверка на помещение канала если по какой-то причине он не был помещен ранее.
            if (notificationManager != null && notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_DEFAULT) == null) {
                String channelName = context.getString(R.string.push_uvedomleniya);
                notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_DEFAULT,
                        channelName, NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }

}
