/*
 * A foreground service that follows the device's location at high accuracy every 5 s and keeps an
 * in-memory list of active traffipax entries loaded from the database. It checks each fix against
 * that list for the closest entry on the current route. Each fix is sent to the server, saved to
 * preferences and broadcast locally. The alert check then runs on a background task, and
 * TraffipaxDistanceUtil calls back onTraffiAlert to show the warning through
 * TraffiNotificationTask. One Handler loop reloads the list every 20 s and another polls the
 * server for road alerts every minute; stopThisService and onDestroy cancel both. Preferences
 * store this instance's hash, so a superseded instance stops itself, and hold the running flags
 * used to hand over to TraffipaxServiceLowPower.
 */
package org.renralor.android.g4partner.traffipax;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.List;
import java.util.Random;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.connection.RemoteServices;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.geocoder.AddressComponent;
import org.renralor.android.g4partner.geocoder.Geocode;
import org.renralor.android.g4partner.geocoder.GeocodeResponse;
import org.renralor.android.g4partner.location.LocationManager;
import org.renralor.android.g4partner.misc.ReverseGeocoder;
import org.renralor.android.g4partner.misc.Tools;
import org.renralor.android.g4partner.model.Traffipax;
import org.renralor.android.g4partner.util.DeviceUtil;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class TraffipaxService extends Service implements LocationListener,
		TraffipaxDistanceUtil.IAlertTraffi {

	/**
	 * Drives the 20 s list-refresh loop; it is created on the thread that calls onCreate, so its
	 * runnables run there.
	 */
	Handler         handler;
	/**
	 * Schedules the first road-alert poll 5 s after start.
	 */
	Handler         handlerAlert;
	Runnable        runnable;
	private ReverseGeocoder reverseGeocoder;

	private TraffipaxDistanceUtil traffipaxDistanceUtil;
	private PrefsSaveUtil         prefsSaveUtil;
	private DatabaseActions       databaseActions;

	private TraffiNotificationTask traffiNotificationTask;

	public final static String TRAFFIPAX           = "traffipax";
	public final static String TRAFFILIST_UPDATED  = "org.renralor.spormano.broadcast.traffilist_updated";
	public final static String LOCATION            = "location";
	public final static String LOCATION_UPDATE     = "org.renralor.spormano.broadcast.location_updated";
	public final static String TRAFFIPAX_TO_ALERT  = "org.renralor.spormano.broadcast.traffipax_to_alert";
	public final static String TRAFFI_FORCE_UPDATE = "org.renralor.spormano.broadcast.traffi_force_update";
	public static final String BROADCAST_STOP_TRAFFI_SERVICE = "org.renralor.spormano.broadcast.stop_service";

	/**
	 * The same id is used by startForeground and setNotificationButton, so the button variant
	 * replaces the foreground notification instead of adding a second one.
	 */
	private final int notificationId = 101;
	private LocationManager locationManager;
	/**
	 * Volatile because updateTraffis writes it on worker threads while alertTraffi and bound
	 * clients read it from other threads; it stays null until the first load finishes, and
	 * alertTraffi then skips the check.
	 */
	private volatile List<Traffipax> traffipaxes;

	/**
	 * Normalized route name from the last successful reverse geocode; it keeps its old value when
	 * a lookup fails or finds nothing.
	 */
	private String currentRoute;
	/**
	 * Time in ms of the last completed lookup; it is only set when updateRouteName finishes
	 * without an exception, so a failed lookup is retried on the next fix.
	 */
	private long   lastRouteUpdate;
	private boolean isPopulatedArea;
	/**
	 * isPopulatedAreaNOW is the geocoder's verdict, and isPopulatedArea is the value actually used
	 * after the preference override in alertTraffi.
	 */
	private boolean isPopulatedAreaNOW;

	IBinder mBinder = new LocalBinder();
	/**
	 * Registered on the context rather than through LocalBroadcastManager, because the
	 * notification's stop action delivers its broadcast through a PendingIntent.
	 */
	private final BroadcastReceiver stopServiceReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("service should stop....");
			stopThisService();
		}
	};

	public class LocalBinder extends Binder
	{
		public TraffipaxService getServerInstance()
		{
			Logger.e("traffi service getServiceInstance");
			return TraffipaxService.this;
		}
	}

	/**
	 * A true "btn" extra rebuilds the foreground notification with a stop action. START_NOT_STICKY
	 * means the system does not recreate the service after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.e("Traffi service onStartcommand");
		if(intent != null && intent.getBooleanExtra("btn",false)){
			setNotificationButton(true);
		}
		return START_NOT_STICKY;
	}

	/**
	 * Replaces the location manager created in onCreate with a fresh one using the same settings,
	 * stopping the old one first so only one keeps delivering fixes.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Logger.e("Traffi service onBind");
		if(locationManager != null) {
			locationManager.stop();
		}
		locationManager = new LocationManager(this, this, LocationRequest.PRIORITY_HIGH_ACCURACY, 5000, true);
		locationManager.start();

		return mBinder;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		Logger.e("Traffi service started");
		prefsSaveUtil = new PrefsSaveUtil(this);
		// Must be saved before the update loop starts, or the hash check in updateTraffis would
		// stop this instance.
		prefsSaveUtil.setCurrentServiceHash(hashCode());
		// Seconds, not ms; the first alert poll therefore asks only for alerts raised since this
		// start.
		prefsSaveUtil.setLastAlertSyncTime((int)(System.currentTimeMillis()/1000));

		if(prefsSaveUtil.isRunningServiceLow()){
			stopService(new Intent(this, TraffipaxServiceLowPower.class));
		}
		prefsSaveUtil.setRunningServiceHigh(true);
		databaseActions = new DatabaseActions(this);
		locationManager = new LocationManager(this, this, LocationRequest.PRIORITY_HIGH_ACCURACY, 5000, true);
		locationManager.start();
		reverseGeocoder = new ReverseGeocoder();

		// Promotes the service to foreground with the plain notification, without the stop button.
		startForeground(notificationId, buildNotification(false));
		traffipaxDistanceUtil = new TraffipaxDistanceUtil(this);
		traffiNotificationTask = new TraffiNotificationTask(this);
		startUpdateTraffis();
		startReceiveAlerts();

		IntentFilter forceUpdateFilter = new IntentFilter();
		forceUpdateFilter.addAction(TRAFFI_FORCE_UPDATE);
		LocalBroadcastManager.getInstance(this).registerReceiver(forceUpdateReceiver, forceUpdateFilter);

		IntentFilter stopServiceFilter = new IntentFilter();
		stopServiceFilter.addAction(BROADCAST_STOP_TRAFFI_SERVICE);
		registerReceiver(stopServiceReciever,stopServiceFilter);
	}

	/**
	 * The server call and preference write happen on the calling thread. The alert check goes to
	 * an AsyncTask because updateRouteName may run a blocking reverse geocode.
	 */
	@Override
	public void onLocationChanged(final Location location) {
		RemoteServices.sendLocationInfoAndTokenToServer(this, location);
		new PrefsSaveUtil(this).saveCurrentLocation(location);

		sendCurrentPositionIntent(location);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				alertTraffi(location);
				return null;
			}
		}.execute();
	}

	@Override
	public void onDestroy() {
		Logger.e("Traffi service onDestroy");
		stopForeground(true);
		if(locationManager != null) {
			locationManager.stop();
		}
		// Both receivers registered in onCreate are removed here; the low-power service is
		// restarted only if its flag is still set and it is not already running.
		unregisterReceiver(stopServiceReciever);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(forceUpdateReceiver);
		traffiNotificationTask.closeDialog();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if(handlerAlert != null){
			handlerAlert.removeCallbacksAndMessages(null);
		}
		if(prefsSaveUtil.isRunningServiceLow()){
			Intent i = new Intent(this, TraffipaxServiceLowPower.class);
			if(!DeviceUtil.isMyServiceRunning(TraffipaxServiceLowPower.class,this)) {
				startService(i);
			}
		}
		prefsSaveUtil.setRunningServiceHigh(false);
		super.onDestroy();
	}

	/**
	 * The first run comes after 600 ms; each run then reposts itself 20 s later, while the actual
	 * reload happens asynchronously in updateTraffis.
	 */
	private void startUpdateTraffis() {
		handler = new Handler();
		runnable = new Runnable() {
			public void run() {
				Logger.d("traffiservice: traffiupdate started");
				updateTraffis(false);
				handler.postDelayed(this, 20000);
			}
		};
		handler.postDelayed(runnable, 600);

	}

	/**
	 * Uses only the first geocoder result. When several components are typed "route", the last one
	 * wins. Its short name is stripped of accents and lowercased, and each pair of spaces becomes
	 * one, e.g. four spaces become two. The area counts as populated when any component has type
	 * "street_number".
	 */
	private void updateRouteName(Location location) {
		boolean popArea = false;
		try {
			GeocodeResponse response = reverseGeocoder.getAddress(location.getLatitude(), location.getLongitude());
			// On ZERO_RESULTS the populated flag becomes false and the timestamp is still updated,
			// so no new lookup happens until the interval passes again.
			if (!response.getStatus().equals("ZERO_RESULTS")) {
				Geocode geocode = response.getResults().get(0);

				for (AddressComponent ac : geocode.getAddress_components()) {
					if (ac.getTypes().contains("route")) {
						String route = Tools.removeAccent(ac.getShort_name()).toLowerCase().replaceAll("  ", " ");
						currentRoute = route;
					}
					if (ac.getTypes().contains("street_number")) {
						popArea = true;
					}
				}
			}
			lastRouteUpdate = System.currentTimeMillis();
			isPopulatedAreaNOW = popArea;
		} catch (Throwable t) {
			Logger.d("hiba az utcanév lekérése közben: " + t.getMessage());
		}
	}

	/**
	 * A populated-preference value of 0 follows the geocoder, 1 forces populated, and any other
	 * value forces not populated. The route is re-geocoded at most every 15 s in populated areas
	 * and every 30 s elsewhere, so the decision here uses the verdict from the previous lookup.
	 */
	private void alertTraffi(Location location) {
		int alertDistancePopulated = prefsSaveUtil.getAlertDistancePopulated();
		int alertDistanceNotPopulated = prefsSaveUtil.getAlertDistance();
		// The second alert distance is derived from the alert one by integer division, e.g. 300 m
		// populated gives 100, 1000 m elsewhere gives 200.
		int secondAlertDistancePopulated = alertDistancePopulated/3;
		int secondAlertDistanceNotPopulated = alertDistanceNotPopulated/5;

		if (traffipaxes != null) {
			int pop = prefsSaveUtil.getPopulatedOrNot();
			if(pop == 0) {
				isPopulatedArea = isPopulatedAreaNOW;
			} else if(pop == 1) {
				isPopulatedArea = true;
			} else {
				isPopulatedArea = false;
			}
			int populatedInterval = 15000;
			if(isPopulatedArea) {
				if ((System.currentTimeMillis() - lastRouteUpdate) > populatedInterval) {
					updateRouteName(location);
				}
			} else {
				if ((System.currentTimeMillis() - lastRouteUpdate) > (populatedInterval*2)) {
					updateRouteName(location);
				}
			}

			// Passes the first and second alert distances that match the area type, e.g. 300 and
			// 100 when populated, together with the last known route name.
			Traffipax traffipax = traffipaxDistanceUtil.getClosestTraffiOnRoad(
					isPopulatedArea ? alertDistancePopulated : alertDistanceNotPopulated,
					isPopulatedArea ? secondAlertDistancePopulated : secondAlertDistanceNotPopulated, location, currentRoute);
			if(traffipax != null){
				Location traffiLoc = new Location("traffiloc");
				traffiLoc.setLatitude(traffipax.getLat());
				traffiLoc.setLongitude(traffipax.getLon());
			} else {
				traffiNotificationTask.closeDialog();
			}
			sendTraffiIntent(traffipax);
		}
	}

	/**
	 * From Android O onward the platform builder with a notification channel id is required; older
	 * versions use NotificationCompat. The btn flag only adds the stop action. FLAG_CANCEL_CURRENT
	 * replaces any earlier broadcast PendingIntent with request code 1211.
	 */
	private Notification buildNotification(boolean btn) {
		Intent notificationIntent;
		Notification notification;

		notificationIntent = new Intent(this, TraffiActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this,  1211, notificationIntent, 0);

		Intent stopServiceBroadcast = new Intent(BROADCAST_STOP_TRAFFI_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(this, 1211, stopServiceBroadcast, PendingIntent.FLAG_CANCEL_CURRENT);

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
			if(btn) {
				notification = new Notification.Builder(this, "ampego")
						.setContentTitle("Ampego")
						.setContentText(getString(R.string.traffi_listener))
						.setContentIntent(contentIntent)
						.setSmallIcon(R.drawable.noti_traffi)
						.addAction(R.drawable.noti_traffi, getString(R.string.stop), pi)
						.build();
			} else {
				notification = new Notification.Builder(this, "ampego")
						.setContentTitle("Ampego")
						.setContentText(getString(R.string.traffi_listener))
						.setContentIntent(contentIntent)
						.setSmallIcon(R.drawable.noti_traffi)
						.build();
			}
		} else {
			if(btn) {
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
						.setContentText(getString(R.string.traffi_listener))
						.setContentIntent(contentIntent)
						.setSmallIcon(R.drawable.noti_traffi)
						.build();
			}
		}
		return notification;
	}

	/**
	 * Returns the shared list itself, which is null before the first load completes.
	 */
	public List<Traffipax> getTraffipaxes() {
		return traffipaxes;
	}

	private void sendTraffiIntent(Traffipax traffipax) {
		Intent intent = new Intent(TRAFFIPAX_TO_ALERT);
		intent.putExtra(TRAFFIPAX, traffipax);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendCurrentPositionIntent(Location location) {
		Intent intent = new Intent(LOCATION_UPDATE);
		intent.putExtra(LOCATION, location);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Runs a full update, including the database sync step, on request from other components.
	 */
	private BroadcastReceiver forceUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("force updated: service");
			updateTraffis(false);
		}
	};


	@SuppressLint("NewApi")
	private void updateTraffis(final boolean onlyDatabaseSync) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				// another instance of the service has taken over
				if (TraffipaxService.this.hashCode() != prefsSaveUtil.getCurrentServiceHash()) {
					stopThisService();
				} else {
					boolean modified = true;
					if (!onlyDatabaseSync && !DatabaseActions.isDatabaseUpdating) {
						try {
							modified = databaseActions.updateTraffiOnly();
							Logger.d("traffilista módosítva: " + modified);
						} catch (Exception e) {
							Logger.e(e);
							modified = false;
						}
					}
					Logger.d("updateTraffis: " + getClass().getSimpleName());
					if (modified || traffipaxes == null) {
						try {
							// Waits 250 ms before reading; an interrupt is only logged and the
							// reload continues.
							Thread.sleep(250);
						} catch (Exception e) {
							Logger.e("nem tudott aludni a szálacska :'((");
						}
						// The six display filters come from preferences. The result goes to the
						// distance util and is announced with TRAFFILIST_UPDATED.
						traffipaxes = databaseActions.getActiveTraffis(prefsSaveUtil.isShowOfficial(),
								prefsSaveUtil.isShowReport(),
								prefsSaveUtil.isShowPolice(),
								prefsSaveUtil.isShowFrequent(),
								prefsSaveUtil.isShowNkh(),
								prefsSaveUtil.isShowTengelySuly());
						Logger.d("traffilist size: " + traffipaxes.size());
						Logger.d("traffihash: service: " + TraffipaxService.this.hashCode());
						traffipaxDistanceUtil.updateTraffipaxList(traffipaxes);
						Intent i = new Intent(TRAFFILIST_UPDATED);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
					}
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}


	@Override
	public void onTraffiAlert(Traffipax traffipax) {
		traffiNotificationTask.notifyTraffi(traffipax, prefsSaveUtil.getTraffiAlertType());
	}

	/**
	 * Reposts with the foreground id, so it swaps the existing notification in place.
	 */
	public void setNotificationButton(boolean btn){
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationId, buildNotification(btn));
	}

	/**
	 * Reloads the list with the current filters without running the database sync.
	 */
	public void onFilterChanged() {
		updateTraffis(true);
	}

	/**
	 * Called from the stop receiver on the main thread and from the worker in updateTraffis; it
	 * cancels pending loop runs before stopSelf, and onDestroy does the remaining cleanup.
	 */
	public void stopThisService(){
		stopForeground(true);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if(handlerAlert != null){
			handlerAlert.removeCallbacksAndMessages(null);
		}
		stopSelf();
	}

	/**
	 * The first poll comes 5 s after start, and each run schedules the next one 60 s later.
	 */
	public void startReceiveAlerts(){
		handlerAlert = new Handler();
		handlerAlert.postDelayed(new Runnable() {
			@Override
			public void run() {
				getNewAlerts();
				handler.postDelayed(this, 60000);
			}
		}, 5000);
	}
	private boolean btn = false;
	/**
	 * Requests alerts newer than the stored sync time in seconds. The time advances only after the
	 * request returns, so a failed request is retried with the same time. An alert triggers a
	 * notification only when it lies within the road-alert distance in metres of the saved
	 * location and its category is enabled. An exception skips the rest of that batch.
	 */
	public void getNewAlerts(){

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					List<Traffipax> alerts = ConnUtils.getRestEndpointInterface().getAlerts(prefsSaveUtil.getLastAlertSyncTime());
					prefsSaveUtil.setLastAlertSyncTime((int) (System.currentTimeMillis() / 1000));
					for (Traffipax t : alerts) {
						Location location = new Location("roadAlert");
						location.setLatitude(t.getLat());
						location.setLongitude(t.getLon());

						if (location.distanceTo(prefsSaveUtil.getCurrentLocation()) < prefsSaveUtil.getRoadAlertDist()) {
							if(prefsSaveUtil.getAlertTypes().contains(t.getTraffikat()))
								sendNotificationRoadAlert(t.getTraffikat(), t.getUtca(), location);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
	/**
	 * Category codes 1 to 14 select the text; any other code leaves it empty. The distance is
	 * shown in whole km by integer division, e.g. 2500 m shows 2. Tapping the notification opens
	 * TraffiActivity with the alert location as an extra.
	 */
	private void sendNotificationRoadAlert(int traffikat, String utca, Location location) {
		Notification notification;
		String alertText =  "";
		switch (traffikat){
			case 1: alertText =  "Fix traffipaxot"; break;
			case 2: alertText = "Kamion ellenőrzést"; break;
			case 3: alertText =  "Mobil traffipaxot"; break;
			case 4: alertText = "Rendőrségi ellenőrzést"; break;
			case 5: alertText = "Piroslámpa figyelést"; break;
			case 6: alertText = "Piroslámpa figyelést és traffipaxot"; break;
			case 7: alertText = "Balesetet"; break;
			case 8: alertText = "Kis torlódást"; break;
			case 9: alertText = "Nagy torlódást"; break;
			case 10: alertText = "Tartós torlódást"; break;
			case 11: alertText = "Útlezárást"; break;
			case 12: alertText = "Veszélyt"; break;

			case 13: alertText = "Police.hu jelentést"; break;
			case 14: alertText = "Gyakori helyek jelentést"; break;

		}
		NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(this, TraffiActivity.class);
		notificationIntent.putExtra("location", location);
		PendingIntent pi = PendingIntent.getActivity(this, 1111, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		String note = "Az ön " + new PrefsSaveUtil(this).getRoadAlertDist()/1000 + " km-es környezetében " + alertText + " jelentettek (" + utca + ")";
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
			notification = new Notification.Builder(this, "ampego")
					.setContentTitle("Ampego")
					.setContentText(note)
					.setStyle(new Notification.BigTextStyle()
							.bigText(note))
					.setContentIntent(pi)
					.setAutoCancel(true)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.build();
		} else {
			notification = new NotificationCompat.Builder(this)
					.setContentTitle("Ampego")
					.setContentText(note)
					.setStyle(new NotificationCompat.BigTextStyle()
							.bigText(note))
					.setContentIntent(pi)
					.setAutoCancel(true)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.build();
		}
		// The random id lies in 2000..3999, so it never clashes with the foreground id 101 and
		// separate alerts rarely replace each other.
		mNotificationManager.notify(new Random().nextInt(2000)+2000, notification);
	}
}
