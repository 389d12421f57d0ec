/*
 * Handles the widget tap broadcast by toggling the low-power service and its stored flag, then
 * redraws the widget.
 */
package org.renralor.android.g4partner.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.renralor.android.g4partner.traffipax.TraffipaxService;
import org.renralor.android.g4partner.traffipax.TraffipaxServiceLowPower;
import org.renralor.android.g4partner.util.DeviceUtil;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class TraffiWidgetIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(TraffiWidget.BROADCAST_WIDGET_CLICKED)) {
			// With the flag on, a tap stops the service and clears the flag; with it off, the
			// service starts only if neither service runs.
			if (new PrefsSaveUtil(context).isRunningServiceLow()) {
				context.stopService(new Intent(context, TraffipaxServiceLowPower.class));
				new PrefsSaveUtil(context).setRunningServiceLow(false);
			} else {
				if (!DeviceUtil.isMyServiceRunning(TraffipaxServiceLowPower.class, context) && !DeviceUtil.isMyServiceRunning(TraffipaxService.class, context)) {
					Intent i = new Intent(context, TraffipaxServiceLowPower.class);
					context.startService(i);
					new PrefsSaveUtil(context).setRunningServiceLow(true);
				}
			}
			Logger.d("widget onReceive");
			// Redraws from the flag, so a tap while TraffipaxService runs leaves the flag false
			// and the disabled image shown.
			TraffiWidget.updateWidget(context);
		}
	}

}
