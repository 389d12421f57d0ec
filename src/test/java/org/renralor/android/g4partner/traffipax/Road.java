package org.renralor.android.g4partner.traffipax;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;

import org.junit.Assert;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The road jobs' common ground under Robolectric: what the system does (running the bound service,
 * starting activities, GPS fixes), the state a user brings (catalogue, login), and waiting.
 */
public final class Road {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits, the clock of the main looper going on with it, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        Assert.fail("timed out");
    }

    /** The catalogue is synced (J05) and, if asked, the user is logged in. */
    public static void user(boolean registered) {
        new DatabaseActions(app()).updateAll();
        if (registered) {
            PrefsSaveUtil prefs = new PrefsSaveUtil(app());
            prefs.setAmpegoEmail("teszt@example.hu");
            prefs.setAmpegoUsername("teszt");
        }
    }

    /** Creates the warning service and hands its binder to whoever binds it, as the system does. */
    public static TraffipaxService bindableService() {
        TraffipaxService service = Robolectric.buildService(TraffipaxService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app(), TraffipaxService.class),
                service.onBind(new Intent(app(), TraffipaxService.class)));
        return service;
    }

    /** The next activity started of the given class. */
    public static Intent started(Class<?> activity) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(activity.getName()));
        return intent;
    }

    public static GoogleMap map(SupportMapFragment fragment) throws InterruptedException {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getExtendedMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static Location location(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    /** A GPS fix, 5 s after the one before, as the services ask for. */
    public static void fix(double lat, double lon, float speed) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location location = location(lat, lon);
        location.setSpeed(speed);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
