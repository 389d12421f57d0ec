/*
 * Shows a map of traffipax markers and POI/ATM markers, and lets the user report from the current
 * location. It starts and binds TraffipaxService and copies the service's traffipax list into map
 * markers. POI and ATM markers come from the local database. Three local broadcasts are registered
 * in onStart and dropped in onStop: list updates redraw traffipax markers, location updates move
 * the camera in drive mode and refresh the speed and distance labels, and alerts set the closest
 * traffipax. Most map wiring runs in the onMapReady callback, so code that touches map must cope
 * with it being null until then. Night mode, the populated-area mode and the layer switches are
 * kept in PrefsSaveUtil.
 */
package org.renralor.android.g4partner.traffipax;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.albinmathew.transitions.ExitActivityTransition;
import com.androidmapsextensions.ClusterGroup;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.kml.KmlLayer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.connection.RemoteServices;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.News;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.model.Traffipax;
import org.renralor.android.g4partner.traffipax.adapter.CustonTraffiInfoWindowAdapter;
import org.renralor.android.g4partner.traffipax.adapter.DataType;
import org.renralor.android.g4partner.traffipax.adapter.MapWrapperLayout;
import org.renralor.android.g4partner.traffipax.adapter.MarkerIconAdapter;
import org.renralor.android.g4partner.traffipax.adapter.TraffikatAdapter;
import org.renralor.android.g4partner.ui.BaseActivity;
import org.renralor.android.g4partner.ui.DetailActivity;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.ReportActivity;
import org.renralor.android.g4partner.ui.misc.MarginDecoration;
import org.renralor.android.g4partner.util.DeviceUtil;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.renralor.android.g4partner.util.SettingsActivity;

public class TraffiActivity extends BaseActivity implements AtmDialog.AtmDialogListener {

    /**
     * Set true in onStart and false in onStop, so it is true only while this screen is visible.
     */
    public static boolean isTraffiActivityRunning = false;
    /**
     * Static so that it survives recreation. onStop clears it on a configuration change, so a
     * rotation does not fetch and show the news dialog again; onCreate sets it back afterwards.
     */
    private static boolean shouldShowDialog = true;
    /**
     * Set only by alertReceiver from the broadcast's "traffipax" extra. Each location update
     * measures the distance to it, or shows "---" while it is null.
     */
    private Traffipax closestTraffi;
    /**
     * Built in onMapReady with the same traffipaxes and pois list instances. reloadTraffiMarkers
     * hands it the current traffipaxes, and the marker click handler installs it on the map again
     * before each info window.
     */
    private CustonTraffiInfoWindowAdapter custonTraffiInfoWindowAdapter;
    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;
    /**
     * Markers taken out of clustering by declusterify. clusterifyMarkers returns them to the
     * default group and resets this to null.
     */
    private List<Marker> declusterifiedMarkers;
    /**
     * True while the camera follows the user with tilt and travel bearing. onCreate starts it as
     * true, restores it from the "drive" key of the saved state, and forces it false when a fresh
     * launch carries a location extra.
     */
    private boolean driveMode;
    @BindView(R.id.fabDrive)
    FloatingActionButton fabDrive;
    @BindView(R.id.fabMode)
    FloatingActionButton fabMode;
    @BindView(R.id.fabNightMode)
    FloatingActionButton fabNightMode;
    /**
     * Mirrors the night-mode preference. The night button flips it after changing the overlay, so
     * it always describes what is on screen.
     */
    boolean isNight;
    /**
     * Location handed in by an intent before the map existed. onMapReady animates to it when
     * locLoaded is also set.
     */
    private Location locationFromNoti;
    /**
     * Result of the last bindService call. It is reset on disconnect and after unbinding, so
     * unbindService runs only while a binding is believed to exist.
     */
    private boolean mBounded;
    private GoogleMap map;
    ExtendedMapFragment mapFragment;
    /**
     * Listener that the map passes to the custom LocationSource. Location broadcasts are forwarded
     * to it, so the map's location dot follows the service's fixes instead of its own provider. It
     * is null while the map has the source deactivated.
     */
    private LocationSource.OnLocationChangedListener mapLocationListener;
    @BindView(R.id.mapWrapperLayout)
    MapWrapperLayout mapWrapperLayout;
    private MarkerIconAdapter markerIconChooser;
    @BindView(R.id.nightModeLayer)
    View nightLayer;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.sliding_layout)
    SlidingUpPanelLayout slidingUpPanel;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private TraffipaxService traffipaxService;
    @BindView(R.id.tvTraffiDistance)
    TextView tvClosestTraffiDistance;
    @BindView(R.id.tvSpeed)
    TextView tvSpeed;
    @BindView(R.id.etAdditionalInfoTraffi)
    AppCompatEditText etAdditionalInfoTraffi;
    /**
     * Once true, location updates stop doing the one-time jump to zoom 17 on the user. It is set
     * early when a location from an intent has to win over that jump.
     */
    boolean locLoaded = false;
    /**
     * Whether traffipax markers have been drawn. onMapReady draws them itself only when the
     * service connection has not already done so.
     */
    boolean isLoaded = false;
    /**
     * Epoch milliseconds of the last drag and of the last multi-finger touch in drive mode. The
     * location receiver compares them to decide whether the camera keeps following.
     */
    private long lastTouchTime = 0;
    private long lastZoomTime = 0;
    /**
     * Current populated-area mode. It is read from preferences in onMapReady and cycled by the
     * mode button.
     */
    private Mode mode;

    /**
     * Only records the closest traffipax. The distance label is refreshed on the next location
     * update, not here.
     */
    private final BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("alertTraffi received");
            closestTraffi = intent.getParcelableExtra("traffipax");
        }
    };
    /**
     * Every bike-route layer added by showKmlLayers. removeKmlLayers takes each one off the map.
     */
    private List<KmlLayer> kmlLayers = new ArrayList<>();

    /**
     * Local copy of the service's list, cleared and refilled on connect and on each list
     * broadcast. As a copy-on-write list, iterating it in reloadTraffiMarkers cannot throw while
     * it is being refilled.
     */
    private List<Traffipax> traffipaxes = new CopyOnWriteArrayList<>();

    /**
     * POIs first, then ATMs, in marker-index order. A POI marker's DataType position indexes this
     * list, so the list must change only together with poiMarkers, through loadPois and
     * reloadPois.
     */
    private List<PoiReszletek> pois = new ArrayList<>();
    private ExitActivityTransition exitTransition;
    @BindView(R.id.sPois)
    SwitchCompat sPois;
    @BindView(R.id.sBicikli)
    SwitchCompat sBicikli;
    @BindView(R.id.sPolice)
    SwitchCompat sPolice;
    @BindView(R.id.sTengelySuly)
    SwitchCompat sTengelySuly;
    @BindView(R.id.sNkh)
    SwitchCompat sNkh;
    @BindView(R.id.sOfficial)
    SwitchCompat sOfficial;
    @BindView(R.id.sFrequent)
    SwitchCompat sFrequent;
    @BindView(R.id.sReport)
    SwitchCompat sReport;
    @BindView(R.id.sAtms)
    SwitchCompat sAtms;

    private boolean first = true;

    /**
     * Lets the first location update in drive mode run the full activateDriveMode zoom and tilt,
     * instead of only following.
     */
    private boolean firstDriveMode = true;

    private final BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver() {
        @SuppressWarnings("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("location updated . ");
            Location location = intent.getParcelableExtra("location");
            // After that first fix, the camera follows while the user has not dragged for 30
            // seconds, or when the last drag came within 500 ms of a multi-finger touch, as during
            // a pinch. Example: a drag at 10,000 ms and a pinch at 9,800 ms give 200 < 500, so
            // following continues. Both times start at 0, so following is on from the start.
            if (firstDriveMode && driveMode) {
                firstDriveMode = false;
                activateDriveMode();
            } else if (driveMode && map != null && (lastTouchTime + 30000 < System.currentTimeMillis() || (lastTouchTime - lastZoomTime) < 500)) {
                // Keeps the current zoom, turns to the travel bearing and asks for a 50° tilt.
                // animateCameraToLocation skips the tilt when it is already within 1°.
                animateCameraToLocation(new LatLng(location.getLatitude(), location.getLongitude()),
                        map.getCameraPosition().zoom,
                        location.getBearing(),
                        50);
            }

            // Only the first fix after start moves the camera onto the user at zoom 17. Later
            // fixes leave the view alone unless drive mode follows.
            if (!locLoaded && map != null) {
                locLoaded = true;
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .zoom(17)
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        .bearing(location.getBearing())
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            // Feeds the fix to the map's location layer through the LocationSource set in
            // onMapReady.
            if (mapLocationListener != null) {
                mapLocationListener.onLocationChanged(location);
            }
            // The fix gives speed in metres per second; times 3.6 gives km/h, truncated. Example:
            // 13.9 m/s shows 50.
            tvSpeed.setText("" + (int) (location.getSpeed() * 3.6));
            if (closestTraffi != null) {
                // distanceTo gives the distance in metres from the fix to the closest traffipax,
                // which DeviceUtil turns into display text.
                Location traffiLoc = new Location("traffi");
                traffiLoc.setLatitude(closestTraffi.getLat());
                traffiLoc.setLongitude(closestTraffi.getLon());
                tvClosestTraffiDistance.setText(DeviceUtil.getDistanceString(traffiLoc.distanceTo(location)));
            } else {
                tvClosestTraffiDistance.setText("---");
            }
            // Set again on every location update once the map is ready. A marker's data holds its
            // index into pois at the time the marker was added. Only POI markers open the detail
            // screen; traffipax markers are ignored here.
            if (map != null) {
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        if (marker != null) {
                            DataType dataType = (DataType) marker.getData();
                            if (dataType.getType() == DataType.Type.POI) {
                                PoiReszletek poi = pois.get(dataType.getPos());
                                Intent intent = new Intent(TraffiActivity.this, DetailActivity.class);
                                intent.putExtra(DetailActivity.POI, poi);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        }
    };
    /**
     * One marker per entry of traffipaxes, in the same order. reloadTraffiMarkers removes all of
     * them before drawing again.
     */
    private List<Marker> traffiMarkers = new CopyOnWriteArrayList<>();

    /**
     * Binding callbacks. On connect, the service is told to hide its notification button, its list
     * is copied and markers are drawn. On disconnect only the references are dropped, and the
     * markers stay on the map.
     */
    ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            traffipaxService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.e("traffi activity: service connected");
            mBounded = true;
            TraffipaxService.LocalBinder mLocalBinder = (TraffipaxService.LocalBinder) service;
            traffipaxService = mLocalBinder.getServerInstance();
            traffipaxService.setNotificationButton(false);
            // A null list from the service leaves the previous copy in place, and
            // reloadTraffiMarkers redraws from that.
            if (traffipaxService.getTraffipaxes() != null) {
                traffipaxes.clear();
                traffipaxes.addAll(traffipaxService.getTraffipaxes());
            }
            isLoaded = reloadTraffiMarkers();
        }
    };

    /**
     * Handles list updates from the service. The bound instance's hashCode is compared with the
     * hash stored in preferences. When they differ, that instance is stopped and a new binding is
     * made, and onServiceConnected then copies the list and draws markers. When they match, the
     * list is copied and the markers redrawn here.
     */
    private final BroadcastReceiver traffilistUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("org.renralor.spormano.broadcast.traffilist_updated") && traffipaxService != null) {
                Logger.d("traffilist received");
                Logger.d("traffihash: activity: " + traffipaxService.hashCode());
                int hash = traffipaxService.hashCode();
                int currentServiceHash = (new PrefsSaveUtil(getApplicationContext())).getCurrentServiceHash();
                Logger.d("current service traffihash: activity: " + currentServiceHash);
                if (hash != currentServiceHash) {
                    traffipaxService.stopThisService();
                    if (mBounded) {
                        unbindService(mConnection);
                        mBounded = false;
                    }
                    Intent serviceIntent = new Intent(TraffiActivity.this, TraffipaxService.class);
                    // BIND_AUTO_CREATE creates a service instance when none is running.
                    mBounded = bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
                } else {
                    if (traffipaxService.getTraffipaxes() != null) {
                        TraffiActivity.this.traffipaxes.clear();
                        TraffiActivity.this.traffipaxes.addAll(traffipaxService.getTraffipaxes());
                        isLoaded = reloadTraffiMarkers();
                    }
                }
            }
        }
    };

    private List<Marker> poiMarkers = new CopyOnWriteArrayList<>();

    /**
     * Multiplies dp by the screen density and rounds half up, since 0.5 is added before the int
     * cast. Example: 60 dp at density 1.5 gives 90.5, cast to 90; at 2.625 it gives 157.5 + 0.5,
     * so 158.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * The running activity got a location extra. With the map ready, it leaves drive mode so the
     * camera is not pulled back to the user, then animates to the location. Otherwise it stores
     * the location for onMapReady and sets locLoaded, so the first fix does not override it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null && intent.hasExtra("location")) {
            Logger.d("has location extra on new intent");
            Location location = intent.getParcelableExtra("location");
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .zoom(17)
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .bearing(location.getBearing())
                    .build();
            if (map != null) {
                deactivateDriveMode();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                locLoaded = true;
                locationFromNoti = location;
            }
        }
    }

    /**
     * Order matters: driveMode is defaulted, restored, then overridden by a location extra on a
     * fresh launch, all before the async map callback reads it. Everything that needs the map is
     * wired in that callback. The drawer, report grid and vote button are set up right away after
     * the map is requested.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffi);
        ButterKnife.bind(this);

        // Keeps the display on while this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        driveMode = true;
        // Starts the service as a started service, so it keeps running after the binding made in
        // onStart is released. Skipped when it is already running.
        if (!DeviceUtil.isMyServiceRunning(TraffipaxService.class, this)) {
            startService(new Intent(this, TraffipaxService.class));
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("drive")) {
            driveMode = savedInstanceState.getBoolean("drive");
        }

        setSupportActionBar(toolbar);

        // Only a fresh launch honours the extra. After recreation savedInstanceState is non-null,
        // so the restored drive flag wins.
        if (getIntent() != null && savedInstanceState == null && getIntent().hasExtra("location")) {
            locLoaded = true;
            Logger.d("has location extra on create");
            locationFromNoti = getIntent().getParcelableExtra("location");
            driveMode = false;
        }

        mapFragment = (ExtendedMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getExtendedMapAsync(new OnMapReadyCallback() {

            @SuppressWarnings("MissingPermission")
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // Custom location source: the map gets its fixes from the location broadcast
                // through mapLocationListener instead of tracking location itself.
                map.setLocationSource(new LocationSource() {
                    @Override
                    public void activate(OnLocationChangedListener onLocationChangedListener) {
                        mapLocationListener = onLocationChangedListener;
                    }

                    @Override
                    public void deactivate() {
                        mapLocationListener = null;
                    }
                });
                map.setTrafficEnabled(true);
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);

                mapWrapperLayout.init(map, getPixelsFromDp(TraffiActivity.this, 60));

                // activateDriveMode and deactivateDriveMode apply these same clustering settings
                // again.
                ClusteringSettings clusteringSettings = new ClusteringSettings();
                clusteringSettings.addMarkersDynamically(true);
                clusteringSettings.minMarkersCount(3000);
                map.setClustering(clusteringSettings);

                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setAllGesturesEnabled(true);
                uiSettings.setMyLocationButtonEnabled(true);

                // Moves without animation to the location stored in preferences, so the map does
                // not sit at its default view while waiting. A location from an intent then
                // animates over it.
                final PrefsSaveUtil pref = new PrefsSaveUtil(TraffiActivity.this);
                Location loc = pref.getCurrentLocation();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .zoom(17).target(new LatLng(loc.getLatitude(), loc.getLongitude()))
                        .build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                if (locLoaded && locationFromNoti != null) {
                    CameraPosition cameraPositionFromNoti = new CameraPosition.Builder()
                            .zoom(17)
                            .target(new LatLng(locationFromNoti.getLatitude(), locationFromNoti.getLongitude()))
                            .bearing(locationFromNoti.getBearing())
                            .build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionFromNoti));
                }
                // Installs the info window adapter again on every marker click. Returning false
                // keeps the map's default behaviour of centring on the marker and opening its info
                // window.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        Logger.d("Marker click");

                        if (marker == null) {
                            Logger.d("Marker click false");
                        } else {
                            map.setInfoWindowAdapter(custonTraffiInfoWindowAdapter);
                        }
                        return false;
                    }
                });
                // Watches touches without consuming them (it returns false), so map gestures still
                // work. Any event with more than one pointer counts as a zoom.
                mapFragment.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (driveMode) {
                            if (motionEvent.getPointerCount() > 1) {
                                lastZoomTime = System.currentTimeMillis();
                            }
                        }
                        switch (motionEvent.getAction()) {
                            // Only drags in drive mode count as touches that pause camera following.
                            case MotionEvent.ACTION_MOVE:
                                if (driveMode) {
                                    lastTouchTime = System.currentTimeMillis();
                                }
                                break;
                        }
                        return false;
                    }
                });

                // Must exist before loadPois and reloadTraffiMarkers, which ask it for marker
                // icons.
                markerIconChooser = new MarkerIconAdapter(TraffiActivity.this);
                loadPois();

                fabDrive.setImageResource(R.drawable.ic_car_white_48dp);
                fabDrive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (driveMode) {
                            deactivateDriveMode();
                        } else {
                            activateDriveMode();
                        }
                    }
                });
                // Applies the restored or default drive mode now that the map exists; the drive
                // button shows the map icon while drive mode is on.
                if (driveMode) {
                    fabDrive.setImageResource(R.drawable.ic_map_white_48dp);
                    activateDriveMode();
                }


                PrefsSaveUtil prefsSaveUtil = new PrefsSaveUtil(TraffiActivity.this);
                // Stored as 0, 1 or 2, written as strings by modeChanged. Any other value leaves
                // mode null, and the first button press then yields AUTO.
                int savedMode = prefsSaveUtil.getPopulatedOrNot();
                switch (savedMode) {
                    case 0:
                        mode = Mode.AUTO;
                        fabMode.setImageResource(R.drawable.ic_brightness_auto_white_48dp);
                        break;
                    case 1:
                        mode = Mode.POPULATED;
                        fabMode.setImageResource(R.drawable.ic_city_white_48dp);
                        break;
                    case 2:
                        mode = Mode.NOT_POPULATED;
                        fabMode.setImageResource(R.drawable.ic_road_white_48dp);
                        break;
                }
                // Cycles AUTO → POPULATED → NOT_POPULATED → AUTO and saves the choice through
                // modeChanged.
                fabMode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mode = mode == Mode.AUTO ? Mode.POPULATED
                                : (mode == Mode.POPULATED ? Mode.NOT_POPULATED : Mode.AUTO);
                        modeChanged(mode);
                    }
                });

                // Night mode is a visible overlay view plus a semi-transparent black panel
                // background, restored from preferences here and toggled by the button below.
                isNight = new PrefsSaveUtil(TraffiActivity.this).isNightMode();
                if (isNight) {
                    nightLayer.setVisibility(View.VISIBLE);
                    slidingUpPanel.setBackgroundColor(Color.parseColor("#99000000"));
                    fabNightMode.setImageResource(R.drawable.ic_weather_sunny_white_48dp);
                } else {
                    fabNightMode.setImageResource(R.drawable.ic_weather_night_white_48dp);
                }
                fabNightMode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNight) {
                            nightLayer.setVisibility(View.GONE);
                            fabNightMode.setImageResource(R.drawable.ic_weather_night_white_48dp);
                            slidingUpPanel.setBackgroundColor(Color.TRANSPARENT);
                            new PrefsSaveUtil(TraffiActivity.this).setNightMode(false);
                        } else {
                            nightLayer.setVisibility(View.VISIBLE);
                            fabNightMode.setImageResource(R.drawable.ic_weather_sunny_white_48dp);
                            slidingUpPanel.setBackgroundColor(Color.parseColor("#99000000"));
                            new PrefsSaveUtil(TraffiActivity.this).setNightMode(true);
                        }
                        isNight = !isNight;

                    }
                });


                // The adapter gets the same traffipaxes and pois lists that the activity clears
                // and refills.
                map.setInfoWindowAdapter(custonTraffiInfoWindowAdapter = new CustonTraffiInfoWindowAdapter(
                        traffipaxes, TraffiActivity.this, "", mapWrapperLayout,
                        pois
                ));
                // If the service connected before the map was ready, its reloadTraffiMarkers call
                // returned false, so the markers are drawn now.
                if (!isLoaded) {
                    isLoaded = reloadTraffiMarkers();
                }

                // Switches are restored before their listeners are attached, so restoring them
                // writes no preferences and reloads no markers.
                sFrequent.setChecked(pref.isShowFrequent());
                sPois.setChecked(pref.isShowPois());
                sPolice.setChecked(pref.isShowPolice());
                sTengelySuly.setChecked(pref.isShowTengelySuly());
                sNkh.setChecked(pref.isShowNkh());
                sOfficial.setChecked(pref.isShowOfficial());
                sReport.setChecked(pref.isShowReport());
                sBicikli.setChecked(pref.isShowBicikli());
                sAtms.setChecked(pref.isShowAtms());
                if (sBicikli.isChecked()) {
                    showKmlLayers();
                }


                // The traffipax filter switches save the preference and tell the service; they do
                // not touch markers here.
                sFrequent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        pref.setShowFrequent(checked);
                        traffipaxService.onFilterChanged();
                    }
                });

                // The POI and ATM switches rebuild POI markers locally through reloadPois, which
                // reads the preferences just saved.
                sPois.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        pref.setShowPois(checked);
                        reloadPois();
                    }
                });

                sPolice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        pref.setShowPolice(checked);
                        traffipaxService.onFilterChanged();
                    }
                });


                sTengelySuly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        pref.setShowTengelySuly(checked);
                        traffipaxService.onFilterChanged();
                    }
                });

                sNkh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        pref.setShowNkh(checked);
                        traffipaxService.onFilterChanged();
                    }
                });

                sOfficial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        pref.setShowOfficial(checked);
                        traffipaxService.onFilterChanged();
                    }
                });

                sReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        pref.setShowReport(checked);
                        traffipaxService.onFilterChanged();
                    }
                });

                sAtms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        pref.setShowAtms(checked);
                        reloadPois();
                    }
                });
                // Bike routes are KML overlays rather than markers, so they are added and removed
                // as layers.
                sBicikli.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        pref.setShowBicikli(isChecked);
                        if (isChecked) {
                            showKmlLayers();
                        } else {
                            removeKmlLayers();
                        }
                    }
                });
            }
        });


        setSupportActionBar(toolbar);
        getSupportActionBar();
        // The toggle links the toolbar's drawer icon to the drawer; syncState draws the icon for
        // the drawer's current state.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Grid of report categories in three columns; a tapped cell starts a report.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        TraffikatAdapter adapter = new TraffikatAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new MarginDecoration(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Hides the keyboard as soon as the grid is dragged.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    View view = TraffiActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // A tapped cell reports at the map's current location. The category is the 1-based cell
        // position as a string; the first cell sends "1". Extra text is sent only when non-empty
        // and is cleared after the report screen starts. Without a location, a no-GPS toast is
        // shown.
        adapter.setOnItemClickListener(new TraffikatAdapter.ITraffikatOnCLickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // Collapses an open panel first, so the map is visible again behind the report.
                if (slidingUpPanel != null &&
                        (slidingUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                    slidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                if (map != null && map.getMyLocation() != null) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), ReportActivity.class);
                    if (!etAdditionalInfoTraffi.getText().toString().equals("")) {
                        intent.putExtra(ReportActivity.ADDITIONAL_INFO_TEXT, etAdditionalInfoTraffi.getText().toString());
                    }
                    intent.putExtra(ReportActivity.CATEGORY, "" + (position + 1));
                    intent.putExtra(ReportActivity.LOCATION, map.getMyLocation());
                    startActivity(intent);
                    etAdditionalInfoTraffi.setText("");
                } else {
                    Toast.makeText(TraffiActivity.this, R.string.no_gps, Toast.LENGTH_SHORT).show();
                }
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation);
        TextView btnVoteApp = (TextView) navigationView.getHeaderView(0).findViewById(R.id.btn_vote_app);
        btnVoteApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries the store's market: URI first and falls back to the web page when no
                // activity handles that URI.
                final String packageName = "org.renralor.android.g4partner";
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id="
                                    + packageName)));
                }
            }
        });
        // Skipped once right after a configuration change, because onStop cleared the flag.
        if (shouldShowDialog) {
            showGameDialog();
        }
        shouldShowDialog = true;

    }

    /**
     * Parses the raw KML resource and adds it as a new layer on each call. Any failure is logged
     * and nothing is added. Needs map to be set.
     */
    private void showKmlLayers() {
        try {
            KmlLayer kmlLayer = new KmlLayer(map, R.raw.bicikliutak, getApplicationContext());
            kmlLayer.addLayerToMap();
            kmlLayers.add(kmlLayer);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Takes every remembered layer off the map; the layers stay in kmlLayers.
     */
    private void removeKmlLayers() {
        for (KmlLayer kmlLayer : kmlLayers) {
            kmlLayer.removeLayerFromMap();
        }
    }


    /**
     * Refills pois from the database according to the POI and ATM switches and adds one marker per
     * entry. Example: 5 POIs get indexes 0–4, then 3 ATMs get 5–7, so marker data 6 means
     * pois.get(6). It adds markers without removing old ones; reloadPois does the removal. While
     * map is null it only empties pois.
     */
    private void loadPois() {

        PrefsSaveUtil prefsSaveUtil = new PrefsSaveUtil(this);
        // Emptied up front, so with both switches off the list ends empty.
        pois.clear();
        if (prefsSaveUtil.isShowPois() && map != null) {
            List<PoiReszletek> poisTmp = (new DatabaseActions(this)).getPoiByCategoryForMaps(prefsSaveUtil.getPoiIdsToShow());

            pois.addAll(poisTmp);

            if (pois != null) {
                first = false;
                int index = 0;
                for (PoiReszletek poi : pois) {
                    Marker marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(poi.getLat(), poi.getLon()))
                            .icon(markerIconChooser.getPoiIcon(poi)));
                    poiMarkers.add(marker);
                    marker.setData(new DataType(index, DataType.Type.POI));
                    index++;
                }
            }
        }
        if (prefsSaveUtil.isShowAtms() && map != null) {
            List<PoiReszletek> poisTmp = (new DatabaseActions(this)).getPoiByCategoryForMaps(prefsSaveUtil.getAtmIdsToShow());

            // Appended after the POIs, so the indexes of both kinds of marker point into pois.
            int index = pois.size();
            pois.addAll(poisTmp);

            if (pois != null) {
                first = false;
                for (PoiReszletek poi : poisTmp) {
                    Marker marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(poi.getLat(), poi.getLon()))
                            .icon(markerIconChooser.getPoiIcon(poi)));
                    poiMarkers.add(marker);
                    marker.setData(new DataType(index, DataType.Type.POI));
                    index++;
                }
            }

        }

    }

    /**
     * Changes the button icon, saves the mode as "0", "1" or "2" (the values onMapReady reads
     * back) and shows a snackbar naming the mode.
     */
    private void modeChanged(Mode mode) {
        String msg = "";
        switch (mode) {
            case AUTO:
                fabMode.setImageResource(R.drawable.ic_brightness_auto_white_48dp);
                msg = "Automata lakott terület meghatározás";
                new PrefsSaveUtil(this).setPopulatedOrNot("0");
                break;
            case POPULATED:
                fabMode.setImageResource(R.drawable.ic_city_white_48dp);
                msg = "Lakott terület mód";
                new PrefsSaveUtil(this).setPopulatedOrNot("1");
                break;
            case NOT_POPULATED:
                fabMode.setImageResource(R.drawable.ic_road_white_48dp);
                msg = "Lakott területen kívüli mód";
                new PrefsSaveUtil(this).setPopulatedOrNot("2");
                break;
        }
        Snackbar.make(mapWrapperLayout, msg, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Back first closes the drawer, then collapses the panel, and only then asks whether to keep
     * listening. The positive answer leaves with the service still running; the negative one stops
     * the service first.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (slidingUpPanel != null &&
                (slidingUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.traffi_listening));
            builder.setMessage(getString(R.string.traffi_listening_question));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    TraffiActivity.super.onBackPressed();
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (traffipaxService != null) {
                        traffipaxService.stopThisService();
                        traffipaxService = null;
                    }
                    TraffiActivity.super.onBackPressed();
                }
            });
            builder.show();
        }

    }

    /**
     * Binding and the three receivers are set up here and released in onStop, so the screen reacts
     * only while it is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isTraffiActivityRunning = true;
        Intent intent = new Intent(this, TraffipaxService.class);
        mBounded = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        IntentFilter traffiListFilter = new IntentFilter();
        traffiListFilter.addAction("org.renralor.spormano.broadcast.traffilist_updated");
        LocalBroadcastManager.getInstance(this).registerReceiver(traffilistUpdateReceiver, traffiListFilter);

        IntentFilter locationFilter = new IntentFilter();
        locationFilter.addAction("org.renralor.spormano.broadcast.location_updated");
        LocalBroadcastManager.getInstance(this).registerReceiver(locationUpdateReceiver, locationFilter);

        IntentFilter alertFilter = new IntentFilter();
        alertFilter.addAction("org.renralor.spormano.broadcast.traffipax_to_alert");
        LocalBroadcastManager.getInstance(this).registerReceiver(alertReceiver, alertFilter);
    }


    /**
     * Hides the service's notification button while this screen is in front. onServiceConnected
     * does the same, because the service may not be bound yet at this point.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (traffipaxService != null) {
            traffipaxService.setNotificationButton(false);
        }
    }


    /**
     * Leaving for real, not for a rotation, lets the service show its notification button again.
     * The camera target and zoom are saved to preferences as floats.
     */
    @Override
    protected void onStop() {
        super.onStop();

        isTraffiActivityRunning = false;
        if (!isChangingConfigurations()) {
            if (traffipaxService != null) {
                traffipaxService.setNotificationButton(true);
            }
        } else {
            shouldShowDialog = false;
        }
        if (mBounded) {
            unbindService(mConnection);
            mBounded = false;
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(traffilistUpdateReceiver);
        localBroadcastManager.unregisterReceiver(locationUpdateReceiver);
        localBroadcastManager.unregisterReceiver(alertReceiver);


        if (map != null) {
            CameraPosition loc = map.getCameraPosition();
            if (loc != null) {
                PrefsSaveUtil pref = new PrefsSaveUtil(TraffiActivity.this);
                pref.setLastLat((float) loc.target.latitude);
                pref.setLastLng((float) loc.target.longitude);
                pref.setLastZoom(loc.zoom);
            }
        }
    }

    /**
     * Each marker's data records its entry's index in traffipaxes with type TRAFFI, which the
     * info-window click handler ignores.
     */
    private boolean reloadTraffiMarkers() {
        // Old markers are removed before new ones are added, so each traffipax has exactly one
        // marker, and an empty list clears the map.
        for (Marker traffiMarker : traffiMarkers) {
            traffiMarker.remove();
        }
        traffiMarkers.clear();
        // With an empty list or no map yet, false is returned, so the caller retries later.
        if (traffipaxes != null && !traffipaxes.isEmpty() && map != null) {
            Logger.d("marker update started: size: " + traffipaxes.size());
            isLoaded = true;
            custonTraffiInfoWindowAdapter.setTraffis(traffipaxes);
            int index = 0;
            for (Traffipax traffipax : traffipaxes) {

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(traffipax.getLat(), traffipax.getLon()));
                markerOptions.icon(markerIconChooser.getTraffiIcon(traffipax));

                Marker marker = map.addMarker(markerOptions);
                marker.setData(new DataType(index, DataType.Type.TRAFFI));
                traffiMarkers.add(marker);
                index++;

            }

            Logger.d("marker update finished: traffimarkers size: " + traffiMarkers.size());
            return true;

        } else {
            return false;
        }
    }

    /**
     * Animates to the map's own location at zoom 17, tilted 50°, facing the travel bearing.
     * Without a known location, only the flag, icon and snackbar change. Exceptions from the map
     * are logged.
     */
    private void activateDriveMode() {
        driveMode = true;
        fabDrive.setImageResource(R.drawable.ic_map_white_48dp);
        Snackbar.make(mapWrapperLayout, getString(R.string.drive_mode_activated), Snackbar.LENGTH_SHORT).show();
        if (map != null) {
            try {
                if (map.getMyLocation() != null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .zoom(17)
                            .target(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()))
                            .bearing(map.getMyLocation().getBearing())
                            .tilt(50)
                            .build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                ClusteringSettings clusteringSettings = new ClusteringSettings();
                clusteringSettings.addMarkersDynamically(true);
                clusteringSettings.minMarkersCount(3000);
                map.setClustering(clusteringSettings);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    /**
     * Keeps target, zoom and bearing and only flattens the tilt to 0, so the map stops following
     * but stays where it is.
     */
    private void deactivateDriveMode() {
        driveMode = false;
        fabDrive.setImageResource(R.drawable.ic_car_white_48dp);
        Snackbar.make(mapWrapperLayout, getString(R.string.map_mode_activated), Snackbar.LENGTH_SHORT).show();
        if (map != null) {
            try {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .zoom(map.getCameraPosition().zoom)
                        .target(map.getCameraPosition().target)
                        .bearing(map.getCameraPosition().bearing)
                        .tilt(0)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                ClusteringSettings clusteringSettings = new ClusteringSettings();
                clusteringSettings.addMarkersDynamically(true);
                clusteringSettings.minMarkersCount(3000);
                map.setClustering(clusteringSettings);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    /**
     * Puts back any cluster expanded earlier, so only one cluster is expanded at a time, then
     * marks this cluster's markers as not clustered.
     */
    private void declusterify(Marker cluster) {
        clusterifyMarkers();
        declusterifiedMarkers = cluster.getMarkers();
        cluster.getPosition();
        for (Marker marker : declusterifiedMarkers) {
            marker.setClusterGroup(ClusterGroup.NOT_CLUSTERED);
        }
    }

    /**
     * Returns the expanded markers to the default cluster group; does nothing when none are
     * expanded.
     */
    private void clusterifyMarkers() {
        if (declusterifiedMarkers != null) {
            for (Marker marker : declusterifiedMarkers) {
                marker.setClusterGroup(ClusterGroup.DEFAULT);
            }
            declusterifiedMarkers = null;
        }
    }

    @OnClick(R.id.btnPoiSettings)
    public void openPoiSettings() {
        PoiDialog dialog = new PoiDialog();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * The dialog reports changes through selectedBankAtmPoikatChanged, which redraws POI markers.
     */
    @OnClick(R.id.btnAtmSettings)
    public void openAtmSettings() {
        AtmDialog dialog = new AtmDialog();
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Needs a location from the map; without one it shows the no-GPS toast instead of opening the
     * report screen.
     */
    @OnClick(R.id.btnPoiSend)
    public void sendPoi() {
        if (map != null && map.getMyLocation() != null) {
            Intent intent = new Intent(this, ReportActivity.class);
            intent.putExtra(ReportActivity.POI_SEND, true);
            intent.putExtra(ReportActivity.LOCATION, map.getMyLocation());
            startActivity(intent);
        } else {
            Toast.makeText(TraffiActivity.this, R.string.no_gps, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.btnSettings)
    public void openSettings() {
        Intent intent = new Intent(TraffiActivity.this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the external maps app through its explicit class, in a new task.
     */
    @OnClick(R.id.fabMaps)
    public void openMaps() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps"));
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Removes every POI and ATM marker, then loads them again, so poiMarkers and the indexes in
     * pois stay in step.
     */
    public void reloadPois() {
        for (Marker marker : poiMarkers) {
            marker.remove();
        }
        poiMarkers.clear();
        loadPois();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    /**
     * Home returns to an existing MainActivity, clearing the screens above it. The list item opens
     * DetailActivity in traffipax mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuHome:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menuTraffiList:
                Intent intent1 = new Intent(this, DetailActivity.class);
                intent1.putExtra(DetailActivity.TRAFFI, true);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                break;
            default:
                super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Saves drive mode under the key that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("drive", driveMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts from the current camera. A null target, or a negative zoom or bearing, keeps the
     * current value. Tilt changes only when it is off by more than 1°; a current 49.5 with a
     * request of 50 stays at 49.5, while a current 0 becomes 50. The animation takes 200 ms.
     */
    private void animateCameraToLocation(LatLng gotoLocation, float zoom, float setBearing, float tilt) {
        if (map!=null) {
            CameraPosition.Builder pos = CameraPosition.builder(map.getCameraPosition());
            if (gotoLocation != null) {
                pos.target(gotoLocation);
            }
            if (zoom >= 0) {
                pos.zoom(zoom);
            }
            if (setBearing >= 0) {
                pos.bearing(setBearing);
            }
            if (map.getCameraPosition().tilt + 1 < tilt || map.getCameraPosition().tilt - 1 > tilt) {
                pos.tilt(tilt);
                Logger.d("tilted");
            }
            map.animateCamera(CameraUpdateFactory.newCameraPosition(pos.build()), 200, null);
        }
    }

    /**
     * The list argument is not read; loadPois takes the ATM ids from PrefsSaveUtil.
     */
    @Override
    public void selectedBankAtmPoikatChanged(List<Integer> selectedAtms) {
        reloadPois();
    }

    /**
     * Populated-area mode; AUTO, POPULATED and NOT_POPULATED are stored as 0, 1 and 2.
     */
    enum Mode {
        POPULATED,
        NOT_POPULATED,
        AUTO
    }

    /**
     * Fetches news off the main thread. A network failure is logged and leaves news null, so
     * nothing is shown. When news arrives, an unregistered user gets the login prompt. Otherwise
     * the news is shown only on the first start, and that flag is then cleared.
     */
    private void showGameDialog() {

        new AsyncTask<Void, Void, Void>() {
            private News news = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    news = ConnUtils.getRestEndpointInterface().getNewsFromServer();
                } catch (Exception e) {
                    Logger.e(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (news != null) {
                    PrefsSaveUtil prefsSaveUtil = new PrefsSaveUtil(TraffiActivity.this);
                    if (prefsSaveUtil.isNotRegistered()) {
                        showDialogAmpego();
                    } else if (prefsSaveUtil.isFirstStartTraffi()) {
                        // Calls the task's own showGameDialog below, not the activity's method, so
                        // it shows the fetched news instead of starting another fetch.
                        showGameDialog();
                        prefsSaveUtil.setTraffiFirstStartToFalse();
                    }
                }
            }


            // The positive and negative buttons both open MainActivity, one with a login extra and
            // one with a registration extra; the neutral button only dismisses the dialog.
            private void showDialogAmpego() {
                new AlertDialog.Builder(TraffiActivity.this)
                        .setTitle("Bejelentkezés ajánlott")
                        .setMessage(getString(R.string.registration_header_text))
                        .setPositiveButton("Bejelentkezés", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent msgIntent = new Intent(TraffiActivity.this, MainActivity.class);
                                msgIntent.putExtra("intent_extra_login", true);
                                startActivity(msgIntent);
                            }
                        })
                        .setNegativeButton("Regisztráció", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent msgIntent = new Intent(TraffiActivity.this, MainActivity.class);
                                msgIntent.putExtra("intent_extra_reg", true);
                                startActivity(msgIntent);
                            }
                        })
                        .setNeutralButton("Most nem", null)
                        .show();
            }

            // Form with the email prefilled from the device. Saving needs a non-empty username and
            // email and rejects one email domain. Valid data is stored and sent to the server;
            // anything else shows an error toast.
            @Deprecated
            private void showRegisterDialog(final PrefsSaveUtil prefsSaveUtil) {
                LayoutInflater li = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = li.inflate(R.layout.registration_dialog, null);

                final EditText tvEmail = (EditText) view.findViewById(R.id.etEmail);
                final EditText tvUsername = (EditText) view.findViewById(R.id.etUsername);
                Button btnSave = (Button) view.findViewById(R.id.btnLogin);
                Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
                tvEmail.setText(DeviceUtil.getEmail(TraffiActivity.this));

                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!tvUsername.getText().toString().equals("") && !tvEmail.getText().toString().equals("") && !tvEmail.getText().toString().contains("freemail.hu")) {
                            prefsSaveUtil.setUsername(tvUsername.getText().toString());
                            prefsSaveUtil.setEmail(tvEmail.getText().toString());
                            Toast.makeText(TraffiActivity.this, "Adatok sikeres mentve!", Toast.LENGTH_SHORT).show();
                            RemoteServices.sendUserDataToServer(TraffiActivity.this);

                        } else {
                            Toast.makeText(TraffiActivity.this, "Hibás, vagy hiányzó adatok.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(TraffiActivity.this);
                builder.setTitle("Regisztráció");
                builder.setView(view);
                // Created before the cancel listener is attached, so that listener can dismiss
                // this dialog.
                final AlertDialog dialog = builder.create();
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }

            private void showGameDialog() {
                // Shows nothing for null or empty content. The style rule scales images to the
                // dialog width, and the content loads as UTF-8 HTML with no base URL.
                if (news.getContent() != null && !news.getContent().equals("")) {
                    WebView wv = new WebView(TraffiActivity.this);
                    wv.loadDataWithBaseURL(null, "<style>img{display: inline; height: auto; max-width: 100%;}</style>" + news.getContent(), "text/html", "utf-8", null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(TraffiActivity.this);
                    builder.setTitle(news.getTitle());
                    builder.setView(wv);
                    builder.setPositiveButton("Bezár", null);
                    builder.show();
                }
            }
        }.execute();
    }
}
