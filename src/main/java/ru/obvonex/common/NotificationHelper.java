/*
 * Builds and posts a status-bar notification titled with the app label and showing the given text,
 * optionally with an indeterminate progress bar and marked unclearable. The resource and
 * plain-text variants both pass id 0 to showNotificationWithId, which means the id comes from the
 * notification type's ordinal. Each type therefore holds one slot, and a new post replaces the old
 * one.
 */
package ru.obvonex.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import ru.obvonex.tabletpos.R;

public class NotificationHelper {

	public static void showNotificationWithResource(Context context, NotificationManager notificationManager, Bitmap largeIcon, NotificationType notificationType, int text, boolean silent, boolean loading) {
        showNotification(context, notificationManager, largeIcon, notificationType, context.getString(text), silent, loading);
	}
	
	public static void showNotification(Context context, NotificationManager notificationManager, Bitmap largeIcon, NotificationType notificationType, String text, boolean silent, boolean loading) {
		showNotificationWithId(context, notificationManager, largeIcon, notificationType, text, silent, loading, 0);
	}

	public static void showNotificationWithId(Context context, NotificationManager notificationManager, Bitmap largeIcon, NotificationType notificationType, String text, boolean silent, boolean loading, int notificationId) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.tabletpos_small);
        builder.setLargeIcon(largeIcon);
        builder.setTicker(text);
        builder.setContentTitle(context.getString(R.string.tabletpos_application_label));
        builder.setContentText(text);
        if (loading) {
        	builder.setProgress(0, 0, true);
        }

        int id;
        if (notificationId == 0) {
        	id = notificationType.ordinal();
        } else {
        	id = notificationId;
        }
        
        Notification notification;
		// Notification.Builder.build() exists only from API 16; older releases use
		// getNotification().
		if (Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            //noinspection deprecation
            notification = builder.getNotification();
        }
        // silent adds FLAG_NO_CLEAR, which stops the user from clearing the notification; no sound
        // setting is changed.
        if (silent) {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }
		notificationManager.notify(id, notification);
	}
    
    public static void cancelNotification(NotificationManager notificationManager, NotificationType notificationType) {
        // Cancels by ordinal, so it only removes notifications of this type that were posted with
        // id 0.
        notificationManager.cancel(notificationType.ordinal());
    }

}
