package org.renralor.android.g4partner.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import org.renralor.android.g4partner.connection.RemoteServices;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

/**
 * Gets the push token at launch, stores it and reports it to the server with the current location.
 */
public class RegistrationIntentService extends IntentService {

    /**
     * The project number of the Google project the push messages come from.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            PrefsSaveUtil prefsSaveUtil = new PrefsSaveUtil(this);
            prefsSaveUtil.saveGcmToken(token);
            RemoteServices.sendLocationInfoAndTokenToServer(this, prefsSaveUtil.getCurrentLocation());
        } catch (IOException e) {
            Logger.e(e);
        }
    }
}
