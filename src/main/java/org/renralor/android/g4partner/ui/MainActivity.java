/*
 * Hosts the app's single fragment container and navigation drawer, and routes launch and new
 * intents to the matching screen. Each launch first goes through a four-permission request,
 * preceded on the first run by an explanatory dialog. The report then triggers init, which creates
 * the notification channel, starts the background services and the location manager, picks the
 * start fragment, wires the drawer and calls initResume. initResume refreshes the drawer and
 * starts location updates on every resume, and onPause stops them. replaceFragment and
 * replaceFragmentNoBackStack record the current fragment so onBackPressed can offer it the back
 * press before popping the back stack or finishing. Flags kept through PrefsSaveUtil (permissions
 * accepted, first start, token, unread messages, rate state) carry state between launches.
 */
package org.renralor.android.g4partner.ui;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.location.LocationListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.RemoteServices;
import org.renralor.android.g4partner.gcm.RegistrationIntentService;
import org.renralor.android.g4partner.location.LocationManager;
import org.renralor.android.g4partner.location.background.AlarmSetter;
import org.renralor.android.g4partner.model.ParkingLot;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.parking.ui.ParkingInProgressFragment;
import org.renralor.android.g4partner.parking.util.SmsSenderUtil;
import org.renralor.android.g4partner.service.MessageManagerIntentService;
import org.renralor.android.g4partner.traffipax.ReportTask;
import org.renralor.android.g4partner.ui.ampego.mainmenu.MainFragmentAmpego;
import org.renralor.android.g4partner.ui.fragment.AszfWebviewFragment;
import org.renralor.android.g4partner.ui.fragment.MySpormanoFragment;
import org.renralor.android.g4partner.ui.fragment.PushMessageListFragment;
import org.renralor.android.g4partner.ui.fragment.registration.RegistrationAndLoginFragment;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.renralor.android.g4partner.util.SettingsActivity;
import org.renralor.android.g4partner.util.Utils;

/**
 * The main activity of the application, it inflates the first fragment also
 */

public class MainActivity extends BaseActivity implements LocationListener{

    /**
     * Intent extra keys; for INTENT_MESSAGE, INTENT_DETAILS, INTENT_EXTRA_REG and
     * INTENT_EXTRA_LOGIN only their presence selects a screen, while INTENT_EXTRA_POI holds the
     * Parcelable PoiReszletek read when INTENT_DETAILS is present.
     */
    public static final String INTENT_EXTRA_POI = "intent_extra_partner";
    public static final String INTENT_MESSAGE = "intent_message";
    public static final String INTENT_DETAILS = "intent_details";
    public static final String INTENT_EXTRA_REG = "intent_extra_reg";
    public static final String INTENT_EXTRA_LOGIN = "intent_extra_login";


    /**
     * Drawer views and the location manager are assigned only inside init, so they stay null until
     * the permission report has arrived.
     */
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private LocationManager locationManager;
    /**
     * True when the activity was opened for registration or login; it suppresses the
     * unread-message dialog in init and the rate prompt when the last back press exits.
     */
    private boolean temporaryOpen = false;

    boolean grid = true;

    public DetailFragment fragment;

    /**
     * Last fragment handed to replaceFragment or replaceFragmentNoBackStack; onBackPressed asks it
     * first whether it consumes the back press.
     */
    private BaseFragment currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // init() runs only from a permission-report callback, so the drawer, location manager and
        // start fragment are set up only after the user goes through the system permission
        // request. Tapping "Bezár" leaves them unset, which is why onResume, onPause and
        // onBackPressed guard their calls.
        if (!new PrefsSaveUtil(this).isPermissionsAccepted()) {
            // Shown only until acceptance has been recorded; the permission request starts only
            // from its positive button.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Engedélyek");
            builder.setMessage("Kérlek fogadd el a következő engedélyeket az alkalmazás helyes működése érdekében."
                    + " Az engedélyekre a következők miatt van szükség:\n\n" +
                    "Kamera és tárhely olvasása: kártyák befényképezésére és letárolására\n" +
                    "SMS: A parkolás fizetéséhez\n" +
                    "Helyzet: Az útinfó használatához\n" +
                    "Amennyiben nem fogadod az engedélyeket, előfordulhat hogy az alkalmazás bizonyos részei nem fognak működni és az alkalmazás kilép.");
            builder.setPositiveButton("Tovább az elfogadásra", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Requests camera, fine location, SMS sending and external storage writing
                    // together; onSameThread makes the listener run on the thread that called
                    // check, here the UI thread, so init can touch views.
                    Dexter.withActivity(MainActivity.this)
                            .withPermissions(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.SEND_SMS,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    // The report is never inspected, so acceptance is stored and
                                    // init runs even if some permissions were denied; storing the
                                    // flag first lets later launches skip this dialog and lets
                                    // onResume run initResume.
                                    new PrefsSaveUtil(MainActivity.this).setPermissionsAccepted();
                                    MainActivity.this.init();
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                                }
                            }).onSameThread()
                            .check();
                }
            });
            // A null listener only closes the dialog, so in this launch init never runs and the
            // screen stays as the bare layout.
            builder.setNegativeButton("Bezár", null);
            builder.show();
        } else {
            // Later launches go straight to the same four-permission check, and init runs once its
            // report is delivered.
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.SEND_SMS,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            MainActivity.this.init();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                        }
                    }).onSameThread()
                    .check();
        }
    }

    private void init () {
        // Notification channels exist only from API 26 on; creating one again with the same id on
        // later launches does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("ampego", "Ampego notifications", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channel);
        }
        new SmsSenderUtil(this, new SmsSenderUtil.SuccessListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });

        // The wizard opens once: the flag is cleared right after launching it, so later inits skip
        // it.
        if (new PrefsSaveUtil(this).isFirstStartAmpego()) {
            WizardActivity.newInstance(this);
            new PrefsSaveUtil(this).setAmpegoFirstStartToFalse();
        }

        new PrefsSaveUtil(this).checkAndDeleteOldVersion();

        // All three services are started on every init, that is once per launch that reaches the
        // permission report.
        startService(new Intent(this, RegistrationIntentService.class));
        startService(new Intent(this, AlarmSetter.class));
        startService(new Intent(this, MessageManagerIntentService.class));
        // The activity is both context and LocationListener for the manager; updates are started
        // in initResume and stopped in onPause.
        locationManager = new LocationManager(this, this, 0, 0, false);

        // The first matching key wins, checked in this order; for example an intent carrying both
        // INTENT_MESSAGE and INTENT_DETAILS opens the message list, and one carrying none of the
        // keys opens MainFragmentAmpego.
        if (getIntent() != null) {
            if (getIntent().hasExtra(INTENT_MESSAGE)) {
                replaceFragment(new PushMessageListFragment());
            } else if (getIntent().hasExtra(INTENT_DETAILS)) {
                // The INTENT_DETAILS key only selects this branch; the POI itself is read from
                // INTENT_EXTRA_POI.
                replaceFragment(DetailFragment.newInstance((PoiReszletek) getIntent().getParcelableExtra(MainActivity.INTENT_EXTRA_POI)));
            } else if (getIntent().hasExtra(INTENT_EXTRA_REG)) {
                temporaryOpen = true;
                replaceFragment(RegistrationAndLoginFragment.newInstance(RegistrationAndLoginFragment.Type.REGISTRATION, true));
            } else if (getIntent().hasExtra(INTENT_EXTRA_LOGIN)) {
                temporaryOpen = true;
                replaceFragment(RegistrationAndLoginFragment.newInstance(RegistrationAndLoginFragment.Type.LOGIN, true));
            } else if (getIntent().hasExtra("parkingOpen")) {
                // Parking screens go in without a back stack entry, so with an empty stack the
                // count check in onBackPressed sends the first back press straight to the exit
                // path.
                replaceFragmentNoBackStack(new ParkingInProgressFragment());
            } else if (getIntent().hasExtra("parkingEnd")) {
                replaceFragmentNoBackStack(ParkingInProgressFragment.newInstanceEndParking());
            } else {
                replaceFragment(new MainFragmentAmpego());
            }
        }

        // One-time switch: the reset flag is set first and push receiving turned on, so later
        // inits skip this and keep whatever the user chose afterwards.
        if (!new PrefsSaveUtil(this).isPushReseted()) {
            new PrefsSaveUtil(this).setPushReseted();
            new PrefsSaveUtil(this).setPushReceive(true);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigation);
        // Header buttons live in the NavigationView header at index 0, not in the activity layout.
        final ImageView fbLike = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.facebookButton);


        fbLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(newFacebookIntent(getPackageManager(), "https://www.facebook.com/examplepage"));
            }
        });


        final AppCompatButton btnVoteApp = (AppCompatButton) navigationView.getHeaderView(0).findViewById(R.id.btn_vote_app);
        btnVoteApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    // The store app scheme is tried first; when no activity handles it,
                    // ActivityNotFoundException falls back to the store's web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "org.renralor.android.g4partner")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "org.renralor.android.g4partner")));
                }
            }
        });

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The drawer closes before any item is handled, including items that open another
                // activity or a dialog.
                drawerLayout.closeDrawer(Gravity.START);
                switch (menuItem.getItemId()) {
                    case R.id.navigation_item_home:
                        // popBackStackImmediate returns true while it removed something, so the
                        // loop ends with an empty stack; home is then pushed as the only entry and
                        // the next back press goes to the exit path.
                        while(getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)){
                            //do nothing
                        }
                        replaceFragment(new MainFragmentAmpego());
                        return true;
                    case R.id.navigation_item_push:

                        replaceFragment(new PushMessageListFragment());
                        // Opening the message list resets the icon and the "(ÚJ)" title that
                        // initResume sets while unread messages exist.
                        menuItem.setIcon(R.drawable.ic_email_outline_grey600_36dp);
                        menuItem.setTitle("Üzenetek");

                        return true;
                    case R.id.navigation_item_website:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-website.example/")));
                        return true;
                    case R.id.navigation_item_spormano:
                        replaceFragment(new MySpormanoFragment());
                        break;
                    case R.id.navigation_item_settings:
                        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                        break;
                    case R.id.navigation_item_info:

                        showInfoDialog();
                        return true;
                        case R.id.changeData:
                        replaceFragment(RegistrationAndLoginFragment.newInstance(RegistrationAndLoginFragment.Type.DATACHANGE, false));
                        break;
                    // A null token means logged out, so the login form opens; otherwise the token
                    // and user id are cleared and the title and the menu item at index 5 are set
                    // the same way setLoginLogout sets them for a null token.
                    case R.id.login_logout:

                        PrefsSaveUtil prefsSaveUtil = new PrefsSaveUtil(MainActivity.this);

                        if (prefsSaveUtil.getToken() == null) {

                            replaceFragment(RegistrationAndLoginFragment.newInstance(RegistrationAndLoginFragment.Type.LOGIN, false));

                        } else {

                            prefsSaveUtil.setToken(null);

                            prefsSaveUtil.setUserId(0);

                            menuItem.setTitle("Bejelentkezés");

                            navigationView.getMenu().getItem(5).setVisible(false);
                        }
                        break;
                    case R.id.send_poi:
                        sendPoi();
                        break;

                    case R.id.navigation_item_aszf:
                        replaceFragment(AszfWebviewFragment.newInstance());
                        break;


                }

                // Items that break out of the switch end here; returning false leaves the drawer's
                // checked item unchanged, while the cases returning true mark their item as
                // selected.
                return false;
            }
        });

        // Both header emergency numbers share one dialog and differ only in the number passed.
        navigationView.getHeaderView(0).findViewById(R.id.tv112).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showCallInfoDialog("112");
            }
        });

        navigationView.getHeaderView(0).findViewById(R.id.tv116000).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showCallInfoDialog("116000");
            }
        });

        // The unread-message dialog is skipped when the activity was opened for registration or
        // login.
        if (new PrefsSaveUtil(this).isNewMessage() && !temporaryOpen) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Üzenetek");
            builder.setMessage("Olvastlan üzeneteid vannak!");
            builder.setPositiveButton("Megnyit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    replaceFragment(new PushMessageListFragment());
                }
            });
            builder.setNegativeButton("Mégsem", null);
            builder.show();
        }

        // User data goes to the server only when the stored state says the user is registered.
        if (!new PrefsSaveUtil(this).isNotRegistered()) {
            RemoteServices.sendUserDataToServer(this);
        }
        // Runs the resume-time refresh here because this launch's onResume has already passed;
        // from now on onResume repeats it.
        initResume();
    }

    /**
     * Builds a dialog from dialog_eu whose call button opens the dialer with the number filled in
     * via ACTION_DIAL, so the user still confirms the call and no call permission is needed; the
     * other button opens an information web page.
     */
    private void showCallInfoDialog(final String number) {
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_eu, null);
        dialogView.findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent);
            }
        });
        dialogView.findViewById(R.id.btnMoreInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://europa.eu/youreurope/citizens/travel/safety/emergency/index_hu.htm")));
            }
        });
        new AlertDialog.Builder(this)
                .setTitle("Műveletek")
                .setView(dialogView)
                .setNegativeButton("Bezár", null)
                .show();
    }

    /**
     * Opens ReportActivity in POI-sending mode with the location last stored in preferences, not a
     * fresh fix from locationManager.
     */
    public void sendPoi() {
        Intent i = new Intent(this, ReportActivity.class);
        i.putExtra(ReportActivity.POI_SEND, true);
        i.putExtra(ReportActivity.LOCATION, new PrefsSaveUtil(this).getCurrentLocation());
        startActivity(i);
    }

    /**
     * Utils.getLang() equal to "hu" selects the Hungarian text, any other value the English one;
     * Html.fromHtml turns the paragraph and strong tags into styled text for the dialog.
     */
    private void showInfoDialog() {
        // Welcome text and legal notice, in Hungarian or English
        new AlertDialog.Builder(this)
                .setTitle("Információ")
                .setMessage(
                        Html.fromHtml(Utils.getLang().equals("hu") ?
                                "<p>\n" +
                                        "    <strong>Kedves Felhasználó!</strong>\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    <strong> </strong>\n" +
                                        "</p>\n" +
                                        "<p align=\"center\">\n" +
                                        "    Köszönjük, hogy az Ampego alkalmazást választottad!\n" +
                                        "</p>\n" +
                                        "<p align=\"center\">\n" +
                                        "    Ennek az alkalmazásnak a napi szintű használatával csak jól járhatsz.\n" +
                                        "</p>\n" +
                                        "<p align=\"center\">\n" +
                                        "    Miért?\n" +
                                        "</p>\n" +
                                        "<p align=\"center\">\n" +
                                        "    Az Ampegora kattintva minden számodra hasznos információt megtalálsz, ami könnyebbé teszi számodra a hétköznapokat is. Vásárláskor, utazáskor, parkoláskor\n" +
                                        "    és még sok hasznos információt is találsz.\n" +
                                        "</p>\n" +
                                        "<p align=\"center\">\n" +
                                        "    <strong> </strong>\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    <strong>Jogi nyilatkozat</strong>\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    A Traffipax és útinfó előjelző rendszer forrásai:\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    - publikus forrásból és a rendőrség által hivatalosan közzétett traffipax információk, melyek a police.hu oldalon jelennek meg\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    - az alkalmazást használók beküldött információi\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    Az alkalmazásban megjelenő a felhasználók által beküldött jelentésekért mindenkor a jelentést beküldő tartozik teljes felelősséggel. A közölt adatok\n" +
                                        "    tájékoztató jellegűek.\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    KRESZ szabályok betartása a mindenkori gépjárművezető kötelessége, és annak megszegéséért csakis Ő tartozik felelősséggel!\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    Hogy INGYENESEK maradhassunk és elsők között értesülj az akciókról engedélyezd a PUSH üzeneteket.\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    Az alkalmazás egyedi beállításokra ad lehetőséget, ezért a felhasználó jogi eljárást nem kezdeményezhet.\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    <strong>Ampego</strong>\n" +
                                        "</p>"
                                :

                                "<p>\n" +
                                        "    <strong>Dear User!</strong>\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    <strong> </strong>\n" +
                                        "</p>\n" +
                                        "<p align=\"center\">\n" +
                                        "   Thank you fro choosing Ampego app\n" +
                                        "</p>\n" +
                                        "<p align=\"center\">\n" +
                                        "    You can make benefit from using daily this app\n" +
                                        "</p>\n" +
                                        "<p align=\"center\">\n" +
                                        "    Why?\n" +
                                        "</p>\n" +
                                        "<p align=\"center\">\n" +
                                        "    Click on Ampego and you can find all of the useful info you need and make your everyday easier: during shopping, parking, traveling and more useful info.\n" +
                                        "</p>\n" +
                                        "<p align=\"center\">\n" +
                                        "    <strong> </strong>\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    <strong>Legal notice</strong>\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    Sources of the Traffic Control and road info forecasting system:\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    1. traffic info published officially by the police from public source and it is shown on police.hu website\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "   2. submitted info by the users of the application\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    Always the sender is fully responsible for the submitted data shown in the application.The published data is for information purposes only. </p>\n" +
                                        "<p>\n" +
                                        "    It is the duty of the driver to observe the Highway Code and breaking the rule is only his responsibility.\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    In order to stay free and you will be informed first about the sales, please allow the PUSH messages\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    The application allows private settings thus the user must not initiate civil proceedings.\n" +
                                        "</p>\n" +
                                        "<p>\n" +
                                        "    <strong>Ampego</strong>\n" +
                                        "</p>")
                )
                .setPositiveButton("Rendben", null)
                .show();
    }

    /**
     * Until init() has run (it runs from the permission callback, which comes after this first
     * resume), initResume would find the drawer and location manager unset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On launches after acceptance the flag is already true before the permission report
        // arrives, so the navigationView check is what tells whether init has run yet.
        if(new PrefsSaveUtil(this).isPermissionsAccepted() && navigationView != null){
            initResume();
        }

    }

    private void initResume() {
        // The info dialog appears once: the first-start flag is cleared right after it is shown.
        if (new PrefsSaveUtil(this).isFirstStart()) {
            showInfoDialog();
            new PrefsSaveUtil(this).setFirstStartFalse();
        }

        // Until the terms are accepted, every resume pushes another terms fragment onto the back
        // stack.
        if (!new PrefsSaveUtil(this).isAszfAccepted()) {
            replaceFragment(AszfWebviewFragment.newInstance());

        }

        // The menu item at index 1 is marked new only here; its normal icon and title come back
        // when the message list is opened from the drawer or by a message intent.
        MenuItem item = navigationView.getMenu().getItem(1);
        if (new PrefsSaveUtil(this).isNewMessage()) {
            item.setIcon(R.drawable.ic_email_outline_grey600_36dp_new);
            item.setTitle("Üzenetek (ÚJ)");
        }

        setLoginLogout();

        // Paired with stop in onPause, so location updates run only while the activity is in the
        // foreground.
        locationManager.start();

    }

    /**
     * Derives drawer login state from the stored token: a null token gives the login title at
     * index 4 and hides the item at index 5; any token gives the logout title and shows that item.
     */
    public void setLoginLogout() {
        MenuItem loginLogoutItem = navigationView.getMenu().getItem(4);
        if (new PrefsSaveUtil(this).getToken() == null) {
            loginLogoutItem.setTitle("Bejelentkezés");
            navigationView.getMenu().getItem(5).setVisible(false);

        } else {
            loginLogoutItem.setTitle("Kijelentkezés");
            navigationView.getMenu().getItem(5).setVisible(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause can run before init has created the location manager, for example while the
        // permission dialog is still open.
        if(locationManager != null) {
            locationManager.stop();
        }
    }


    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the branches below that read
        // getIntent() test the same extras as those that read intent.
        setIntent(intent);
        Logger.d("on new intent");
        // Same routing order as init, but with no fallback: an intent carrying none of the keys
        // leaves the current fragment in place.
        if (intent.hasExtra(INTENT_MESSAGE)) {
            MenuItem item = navigationView.getMenu().getItem(1);
            item.setIcon(R.drawable.ic_email_outline_grey600_36dp);
            item.setTitle("Üzenetek");

            replaceFragment(new PushMessageListFragment());
        } else if (intent.hasExtra(INTENT_DETAILS)) {
            replaceFragment(DetailFragment.newInstance((PoiReszletek) intent.getParcelableExtra(MainActivity.INTENT_EXTRA_POI)));
        } else if (getIntent().hasExtra(INTENT_EXTRA_REG)) {
            temporaryOpen = true;
            replaceFragment(RegistrationAndLoginFragment.newInstance(RegistrationAndLoginFragment.Type.REGISTRATION, true));
        } else if (getIntent().hasExtra(INTENT_EXTRA_LOGIN)) {
            temporaryOpen = true;
            replaceFragment(RegistrationAndLoginFragment.newInstance(RegistrationAndLoginFragment.Type.LOGIN, true));
        } else if (getIntent().hasExtra("parkingOpen")) {
            replaceFragmentNoBackStack(new ParkingInProgressFragment());
        } else if (getIntent().hasExtra("parkingEnd")) {
            replaceFragmentNoBackStack(ParkingInProgressFragment.newInstanceEndParking());
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling order: close the open drawer, else let the current fragment consume the
        // press, else pop the back stack, else exit.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (currentFragment == null || !currentFragment.onBackPressed()) {
            // The first fragment from init already holds one entry, so only deeper entries are
            // popped; for example home (1 entry) then messages (2 entries): the first back press
            // pops to home, the second reaches the exit path instead of emptying the container.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                if (!temporaryOpen) {
                    // The rate prompt appears only when the stored state is NOT_RATED; every one
                    // of its buttons stores a state and finishes the activity, so the exit happens
                    // whichever is chosen.
                    if (new PrefsSaveUtil(this).getRateState() == PrefsSaveUtil.RateState.NOT_RATED) {

                        // Created rather than shown from the builder so the button listeners can
                        // dismiss it through this reference.
                        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        final PrefsSaveUtil pref = new PrefsSaveUtil(this);
                        alertDialog.setTitle("Ampego");
                        alertDialog.setMessage("Ha elégedett vagy a Ampegoval, kérjük, értékeld az alkalmazást!");

                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Értékelem", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // RATE stops the prompt from appearing on later exits; the store
                                // is then opened with the same web fallback as the drawer's vote
                                // button.
                                pref.setRateState(PrefsSaveUtil.RateState.RATE);

                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "org.renralor.android.g4partner")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "org.renralor.android.g4partner")));
                                }
                                alertDialog.dismiss();
                                MainActivity.this.finish();
                            }
                        });

                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Nem", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // NEVER also stops the prompt from appearing again.
                                pref.setRateState(PrefsSaveUtil.RateState.NEVER);
                                alertDialog.dismiss();
                                MainActivity.this.finish();
                            }
                        });

                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Most nem", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Keeping NOT_RATED brings the prompt back on the next exit.
                                pref.setRateState(PrefsSaveUtil.RateState.NOT_RATED);
                                alertDialog.dismiss();
                                MainActivity.this.finish();
                            }
                        });

                        alertDialog.show();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * The back stack entry is named after the fragment's class; the four fade animations cover
     * enter, exit, pop enter and pop exit.
     */
    public void replaceFragment(final BaseFragment fragment) {
        currentFragment = fragment;
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .addToBackStack(fragment.getClass().getSimpleName())
                .replace(R.id.container, fragment)
                .commit();

    }

    /**
     * Adds no back stack entry, so a back press cannot return to the fragment this transaction
     * replaced.
     */
    public void replaceFragmentNoBackStack(final BaseFragment fragment) {
        currentFragment = fragment;
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.container, fragment)
                .commit();

    }

    /**
     * getPackageInfo throws NameNotFoundException when the given package is not installed; in that
     * case the plain web URL is opened, otherwise the URL is wrapped in that app's own scheme.
     */
    private Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri;
        try {
            pm.getPackageInfo("com.facebook.katana", 0);
            uri = Uri.parse("fb://facewebmodal/f?href=" + url);
        } catch (PackageManager.NameNotFoundException e) {
            uri = Uri.parse(url);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void testSnippetJoe() {
        ParkingLot p = new ParkingLot();
        p.setAdditionalInfo("valami add info");
        p.setLat(12.2324312);
        p.setLon(42.213213);
        p.setMutat((short) 1);
        p.setName("hogy neve is legyen");
        p.setPrice("Ez biztony drága lesz");
        List<File> files = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "IMG.png");
        files.add(file);
        new ReportTask(p, files, this, null).execute();

    }
}
