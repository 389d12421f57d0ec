/*
 * Sends the device's push token, location and stored identity to the server, and separately the
 * stored user data, each from its own AsyncTask so the blocking Retrofit calls run off the calling
 * thread. Both methods read their inputs from PrefsSaveUtil when the task runs. The location call
 * writes back the pushSenderId the server returns, and the user-data call sends whatever id is
 * stored at that time. Nothing is returned to the caller: errors are logged or dropped.
 */
package org.renralor.android.g4partner.connection;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

/**
 * RemoteServices asynch calls.
 */
public class RemoteServices {

    /**
     * Fire-and-forget: the method returns at once, and the stored pushSenderId changes only after
     * the request succeeds.
     */
    public static void sendLocationInfoAndTokenToServer(final Context context, final Location mCurrentLocation) {
        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                PrefsSaveUtil pSaveUtil = new PrefsSaveUtil(context);
                String mToken = pSaveUtil.getGcmToken();
                PrefsSaveUtil prefsSaveUtil = new PrefsSaveUtil(context);
                String email = prefsSaveUtil.getAmpegoEmail();
                // Only a null triggers the fallback; an empty string is sent as it is.
                if (email == null) {
                    email = prefsSaveUtil.getEmail();
                }

                // The phone number is always sent as an empty string.
                final String tel = "";
                final RestEndpointInterface iface = ConnUtils.getRestEndpointInterface();
                try {
                    prefsSaveUtil = new PrefsSaveUtil(context);
                    int pushSenderId = prefsSaveUtil.getPushSenderId();
                    // The server's int reply replaces the stored id. If the call throws, including
                    // a NullPointerException when the location is null, the old id is kept.
                    pushSenderId = iface.sendPushLocationUpdate(mToken, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), email, tel, pushSenderId);
                    prefsSaveUtil.setPushSenderId(pushSenderId);
                    Logger.d("Location sent to server: lat=" + mCurrentLocation.getLatitude() + " long=" + mCurrentLocation.getLongitude());
                } catch (Exception ex) {
                    Logger.e("Push update error: " + ex.getMessage());
                }
                return null;
            }
        }.execute();
    }

    /**
     * Sends the stored pushSenderId as the userId, together with the stored username and email.
     */
    public static void sendUserDataToServer(final Context context) {
        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                PrefsSaveUtil prefsSaveUtil = new PrefsSaveUtil(context);
                int pushSenderId = prefsSaveUtil.getPushSenderId();
                String username = prefsSaveUtil.getAmpegoUsername();
                String email = prefsSaveUtil.getAmpegoEmail();

                final RestEndpointInterface iface = ConnUtils.getRestEndpointInterface();
                // The Response is discarded, and any failure is swallowed without a retry.
                try {
                    iface.putUserDataToServer(pushSenderId, username, email);
                } catch (Exception ex) {
                    // Failures are ignored.
                }
                return null;
            }
        }.execute();
    }
}
