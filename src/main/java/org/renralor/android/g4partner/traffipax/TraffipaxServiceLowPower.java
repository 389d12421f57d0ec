/*
 * Runs as a foreground service that watches the device's low-power location and warns about nearby
 * speed cameras. A main-thread Handler loop reloads the camera list every 20 seconds into the
 * volatile traffipaxes field and hands it to TraffipaxDistanceUtil. Each location fix is sent to
 * the server, saved to preferences and checked against that list on a background AsyncTask. The
 * check refreshes the road name and populated-area flag by reverse geocoding, then asks
 * TraffipaxDistanceUtil for the closest camera on that road. Alerts come back through
 * onTraffiAlert and go to TraffiNotificationTask.
 */
package org.renralor.android.g4partner.traffipax;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.RemoteServices;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.geocoder.AddressComponent;
import org.renralor.android.g4partner.geocoder.Geocode;
import org.renralor.android.g4partner.geocoder.GeocodeResponse;
import org.renralor.android.g4partner.location.LocationManager;
import org.renralor.android.g4partner.misc.ReverseGeocoder;
import org.renralor.android.g4partner.misc.Tools;
import org.renralor.android.g4partner.model.Traffipax;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class TraffipaxServiceLowPower extends Service implements LocationListener, TraffipaxDistanceUtil.IAlertTraffi {

    /**
     * Binding is not supported, so clients can only start and stop this service.
     */
    @Override
    public IBinder onBind (Intent intent){
        return null;
        }

    private DatabaseActions databaseActions;
    private TraffipaxDistanceUtil traffipaxDistanceUtil;
    private boolean isPopulatedArea;
    private LocationManager locationManager;
    private PrefsSaveUtil prefsSaveUtil;
    private ReverseGeocoder reverseGeocoder;
    /**
     * Normalized road name from the last geocode that had a route component; it stays null until
     * then and keeps its old value when a result has none.
     */
    private String currentRoute;
    /**
     * Wall-clock time of the last reverse geocode that did not throw; it starts at 0, so the first
     * fix always geocodes.
     */
    private long lastRouteUpdate;
    /**
     * Verdict from the last successful geocode: true when the first result had a street number.
     * alertTraffi copies it into isPopulatedArea only when the preference is 0.
     */
    private boolean isPopulatedAreaNOW;

    private TraffiNotificationTask traffiNotificationTask;

    /**
     * Written by the list-reload task and read by the location check; it is null until the first
     * load, and alertTraffi does nothing while it is null.
     */
    private volatile List<Traffipax> traffipaxes;

Handler handler;

    Runnable runnable;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.e("Traffi service onStartcommand");
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.e("Traffi service started");

        // Promotes the service to the foreground before location setup, using the notification
        // variant without a stop button.
        startForeground(102, buildNotification(false));

        databaseActions = new DatabaseActions(this);
        // Requests low-power priority with a 5000 ms interval; this service is the
        // LocationListener that receives the fixes.
        locationManager = new LocationManager(this, this, LocationRequest.PRIORITY_LOW_POWER, 5000, true);
        locationManager.start();
        prefsSaveUtil = new PrefsSaveUtil(this);
        reverseGeocoder = new ReverseGeocoder();
        traffipaxDistanceUtil = new TraffipaxDistanceUtil(this);
        traffiNotificationTask = new TraffiNotificationTask(this);

        // Starts the periodic list reload, whose first run comes 600 ms later.
        startUpdateTraffis();
    }

    private Notification buildNotification(boolean hasButton) {

        Intent notificationIntent = new Intent(this, TraffiActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                1311, notificationIntent, 0);



        Notification notification = null;

            // The stop broadcast is prepared on every call but attached only when hasButton is
            // true; FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request
            // code and intent.
            Intent stopServiceBroadcast = new Intent("org.renralor.spormano.broadcast.stop_service");
            PendingIntent pi = PendingIntent.getBroadcast(this, 1311,
                    stopServiceBroadcast, PendingIntent.FLAG_CANCEL_CURRENT);

        if (hasButton) {

            notification = new NotificationCompat.Builder(this)
                    .setContentTitle("Ampego")
                    .setContentText(getString(R.string.traffi_listener))
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.noti_traffi)
                    .addAction(R.drawable.noti_traffi, getString(R.string.stop), pi)
                    .build();

        } else {
            notification = new NotificationCompat.Builder(this)
                    .setContentTitle("Ampego")
                    .setContentText("Traffipax widget figyelés folyamatban...")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.noti_traffi)
                    .build();
        }
        return notification;
    }

    @Override
    public void onLocationChanged(final Location location) {

        // The server send and preference save run on the calling thread; only the camera check is
        // moved off it.
        RemoteServices.sendLocationInfoAndTokenToServer(this, location);
        new PrefsSaveUtil(this).saveCurrentLocation(location);
        // Plain execute() uses AsyncTask's shared serial executor, the same queue updateTraffis
        // uses. A location check therefore never overlaps a list reload, and a slow reverse
        // geocode delays the next reload.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                alertTraffi(location);

                return null;
            }
        }.execute();

    }

    @Override
    public void onDestroy() {
        Logger.e("Traffi service onDestroy");
        stopForeground(true);
        if (locationManager != null) {
            locationManager.stop();
        }

        // Closes any open warning before teardown.
        traffiNotificationTask.closeDialog();

        // Removing the callbacks stops the reload loop from rescheduling itself after the service
        // is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    private void startUpdateTraffis() {
        // The Handler is created on the thread running onCreate, which for a service is the main
        // thread, so the runnable runs there and only posts the heavy work to an AsyncTask.
        handler = new Handler();
        runnable = new Runnable() {

            @Override
            public void run() {
                Logger.d("traffiservice: traffiupdate started");
                updateTraffis(false);
                // The runnable reschedules itself, so the reload repeats every 20 seconds until
                // the callbacks are removed.
                handler.postDelayed(this, 20000);
            }
        };
        handler.postDelayed(runnable, 600);
    }


    private void updateRouteName(Location location) {

        try {

            GeocodeResponse response = reverseGeocoder.getAddress(location.getLatitude(),
                    location.getLongitude());

            boolean popArea = false;

            // On ZERO_RESULTS the route is left unchanged and the area counts as not populated;
            // otherwise only the first result is examined.
            if (!response.getStatus().equals("ZERO_RESULTS")) {

                Geocode geocode = response.getResults().get(0);

                for (AddressComponent ac : geocode.getAddress_components()) {

                    // If several components are routes, the last one wins. Its name is
                    // accent-stripped, lower-cased and has double spaces collapsed before it is
                    // passed on to getClosestTraffiOnRoad.
                    if (ac.getTypes().contains("route")) {
                        String route = ac.getShort_name();
                        route = Tools.removeAccent(route).toLowerCase().replaceAll("  ", " ");
                        currentRoute = route;
                    }

                    if (ac.getTypes().contains("street_number")) {
                        popArea = true;
                    }
                }
            }
            // Reached only when nothing threw; after a failure the timestamp stays old, so the
            // next fix retries the geocode.
            lastRouteUpdate = System.currentTimeMillis();
            isPopulatedAreaNOW = popArea;

        } catch (Throwable t) {
            Logger.d("hiba az utcanév lekérése közben: " + t.getMessage());
        }

    }

    private void alertTraffi(Location location) {



        int alertDistancePopulated = prefsSaveUtil.getAlertDistancePopulated();
        int alertDistanceNotPopulated = prefsSaveUtil.getAlertDistance();
        // Minimum distances are integer fractions of the alert distances: a populated alert
        // distance of 600 gives 200, and an other-area distance of 1000 gives 200.
        int populatedMinDistance = alertDistancePopulated / 3;
        int notPopulatedMinDistance = alertDistanceNotPopulated / 5;

        if (traffipaxes != null ) {

            // Preference 0 follows the geocoder, 1 forces populated, and any other value forces
            // not populated.
            int pop = prefsSaveUtil.getPopulatedOrNot();
            if (pop == 0) {
                isPopulatedArea = isPopulatedAreaNOW;
            } else if (pop == 1) {
                isPopulatedArea = true;
            } else {
                isPopulatedArea = false;
            }

             if (isPopulatedArea) {

                // The road name is refreshed at most every 15 seconds in populated areas and every
                // 30 seconds elsewhere, and only when a fix arrives.
                if (System.currentTimeMillis() - lastRouteUpdate > 15000) {
                    updateRouteName(location);
                }

            } else {

                if (System.currentTimeMillis() - lastRouteUpdate > 30000) {
                    updateRouteName(location);
                }
            }

            // Passes the distance pair that matches the chosen area type, together with the
            // current road name.
            Traffipax traffipax = traffipaxDistanceUtil.getClosestTraffiOnRoad(
                    isPopulatedArea ? alertDistancePopulated : alertDistanceNotPopulated,
                    isPopulatedArea ? populatedMinDistance : notPopulatedMinDistance,
                    location, currentRoute);

            if (traffipax != null) {
                Location traffiLoc = new Location("traffiloc");
                traffiLoc.setLatitude(traffipax.getLat());
                traffiLoc.setLongitude(traffipax.getLon());
            } else {
                // No camera qualifies, so any open warning is dismissed.
                traffiNotificationTask.closeDialog();
            }
        }


    }

    public List<Traffipax> getTraffipaxes() {
        return traffipaxes;
    }

    private void updateTraffis(final boolean onlyDatabaseSync) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                boolean modified = true;

                // The network update is skipped while another database update is flagged as
                // running. In that case modified stays true, so the list is re-read anyway.
                if (!onlyDatabaseSync && !DatabaseActions.isDatabaseUpdating) {
                    modified = databaseActions.updateTraffiOnly();
                    Logger.d("traffilista módosítva: " + modified);
                }


                // The list is reloaded only when the update reported a change or nothing has been
                // loaded yet; an interrupted pause is just logged.
                if (modified || traffipaxes == null) {


                    try {
                        Thread.sleep(250);
                    } catch (Exception e) {
                        Logger.e("nem tudott aludni a szálacska :'((");
                    }
                    traffipaxes = databaseActions.getActiveTraffis(true, true, true, true, true, true);

                    Logger.d("traffilist size: " + traffipaxes.size());

                    // Hands the same list to the distance helper, so its lookups match
                    // traffipaxes.
                    traffipaxDistanceUtil.updateTraffipaxList(traffipaxes);

                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    @Override
    public void onTraffiAlert(Traffipax traffipax) {
        traffiNotificationTask.notifyTraffi(traffipax, prefsSaveUtil.getTraffiAlertType());
    }

    public void stopThisService() {

        // Stops the reload loop before stopSelf; onDestroy then releases location updates and
        // closes the warning.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        stopSelf();
    }
}
