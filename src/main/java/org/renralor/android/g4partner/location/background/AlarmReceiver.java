package org.renralor.android.g4partner.location.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.renralor.android.g4partner.service.MessageManagerIntentService;

/**
 * Fired by the message poll alarm; the poll it starts arms the next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final String ACTION_UPDATE_MESSAGES = "hu.greenstone.action.UPDATE_MESSAGES";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_UPDATE_MESSAGES.equals(intent.getAction())) {
            context.startService(new Intent(context, MessageManagerIntentService.class));
        }
    }
}
