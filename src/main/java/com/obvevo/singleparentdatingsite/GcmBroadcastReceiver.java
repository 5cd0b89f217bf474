/*
 * Turns each incoming push broadcast into a status-bar notification that opens MainActivity. Only
 * extras whose type is "notification" supply their own "text" as the title and increment
 * notification_count in the default shared preferences. A missing or different type shows a fixed
 * title. createNotification is static, so it can be called without a receiver instance.
 */
package com.obvevo.singleparentdatingsite;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Bundle.getString with a default value needs API level 12, the level this annotation names.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle b = intent.getExtras();
		String type = b.getString("type", null);
		if (type == null) {
			createNotification(context, "Dating notification", "Check now!");
		} else {
			if (type.equals("notification")) {
				String text = b.getString("text", "Dating notification");
				createNotification(context, text, "Check now!");

				// Notification counter
				SharedPreferences mPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				int notification_count = mPreferences.getInt(
						"notification_count", 0);
				// apply saves the incremented counter asynchronously.
				mPreferences.edit()
						.putInt("notification_count",
								(notification_count + 1)).apply();
			} else {
				createNotification(context, "Dating notification", "Check now!");
			}
		}

	}

	public static void createNotification(Context context, String title,
			String text) {

		Intent intent = new Intent(context, MainActivity.class);
		// Request code 0 and flags 0 make every notification here use the same PendingIntent for
		// MainActivity.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
				0);

		// The light blinks blue, 100 ms on and 3000 ms off.
		Notification noti = new NotificationCompat.Builder(context)
				.setContentTitle(title).setContentText(text).setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_stat_social_person)
				.setContentIntent(pIntent).setLights(Color.BLUE, 100, 3000)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT).build();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		noti.flags |= Notification.FLAG_SHOW_LIGHTS;
		noti.defaults |= Notification.DEFAULT_VIBRATE;

		// With the fixed id 0, each new notification replaces the previous one instead of
		// stacking.
		notificationManager.notify(0, noti);
	}

}
