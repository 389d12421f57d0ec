/*
 * Draws a home-screen widget with a single button whose image shows whether the stored low-power
 * flag in PrefsSaveUtil is on, and whose tap sends the BROADCAST_WIDGET_CLICKED broadcast that
 * TraffiWidgetIntentReceiver handles. updateWidget and onUpdate build the same views and hand them
 * to pushWidgetUpdate. onUpdate also restarts the low-power service when the flag is set but no
 * service runs. onDeleted stops that service and clears the flag.
 */
package org.renralor.android.g4partner.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.traffipax.TraffipaxService;
import org.renralor.android.g4partner.traffipax.TraffipaxServiceLowPower;
import org.renralor.android.g4partner.util.DeviceUtil;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class TraffiWidget extends AppWidgetProvider {

	public static final String BROADCAST_WIDGET_CLICKED = "org.renralor.android.g4partner.BROADCAST_WIDGET_CLICKED";

	/**
	 * Rebuilds the full view from the stored flag instead of patching it, so any caller can run it
	 * right after changing the flag.
	 */
	public static void updateWidget(final Context context) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.traffi_widget);
		remoteViews.setOnClickPendingIntent(R.id.btn_traffi, buildButtonPendingIntent(context));

		remoteViews.setImageViewResource(R.id.btn_traffi,
				new PrefsSaveUtil(context).isRunningServiceLow() ? R.drawable.traffi_enabled : R.drawable.traffi_disabled);
		pushWidgetUpdate(context.getApplicationContext(), remoteViews);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.d("widget onUpdate");

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.traffi_widget);
		remoteViews.setOnClickPendingIntent(R.id.btn_traffi, buildButtonPendingIntent(context));

		remoteViews.setImageViewResource(R.id.btn_traffi,
				new PrefsSaveUtil(context).isRunningServiceLow() ? R.drawable.traffi_enabled : R.drawable.traffi_disabled);

		// When the flag is on but neither service is running, the low-power one is started so the
		// enabled image matches reality; nothing starts while the full TraffipaxService runs.
		if (new PrefsSaveUtil(context).isRunningServiceLow()) {
			if (!DeviceUtil.isMyServiceRunning(TraffipaxServiceLowPower.class, context) && !DeviceUtil.isMyServiceRunning(TraffipaxService.class, context)) {
				context.startService(new Intent(context, TraffipaxServiceLowPower.class));
			}
		}
		pushWidgetUpdate(context, remoteViews);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Logger.d("widget: onDeleted");

		if (DeviceUtil.isMyServiceRunning(TraffipaxServiceLowPower.class, context)) {
			context.stopService(new Intent(context, TraffipaxServiceLowPower.class));
		}
		// The flag is cleared even when the service was not running, so a later update shows the
		// disabled image.
		new PrefsSaveUtil(context).setRunningServiceLow(false);
	}

	@Override
	public void onDisabled(Context context) {
		Logger.d("widget: onDisabled");
	}

	public static PendingIntent buildButtonPendingIntent(Context context) {
		Intent intent = new Intent(BROADCAST_WIDGET_CLICKED);
		// Request code 0 with FLAG_UPDATE_CURRENT gives back the same PendingIntent on every call
		// rather than a new one per update.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
		// Targeting the provider component applies the same views to every instance of this
		// widget, ignoring individual ids.
		ComponentName myWidget = new ComponentName(context, TraffiWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(myWidget, remoteViews);
	}

}
