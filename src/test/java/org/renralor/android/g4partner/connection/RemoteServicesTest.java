/*
 * Tests what the app reports about its push registration to the in-process stub server. After
 * launch it sends the token and location, and a later location update reuses the id the server
 * gave. When a registration id is already stored, it sends the stored username and email at start.
 * Each test launches MainActivity through MainActivityTest.launch and then polls with WaitFor
 * until the stub server's pushRegistrations table shows the expected change.
 */
package org.renralor.android.g4partner.connection;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.WaitFor;
import org.renralor.android.g4partner.gcm.RegistrationIntentService;
import org.renralor.android.g4partner.ui.MainActivityTest;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * J26: the push token and location report at launch; J33: the registered user's profile sent at start.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServicesTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsSaveUtil prefs = new PrefsSaveUtil(app);

    @Test
    public void launchReportsTokenAndLocationAndKeepsTheGivenPushSenderId() throws Exception {
        MainActivityTest.launch();
        Intent intent;
        // Launch starts more than one service, so the started-service queue is drained until the
        // RegistrationIntentService intent comes up. Nothing else ends the loop, so the test
        // depends on launch having started that service.
        while (!(intent = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
        }
        // Robolectric only records started services, so the captured intent is handed to a service
        // built here, and that service's work is what reaches the stub server.
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
        // The wait ends once the id the stub server gave the new row, expected to be 1, has been
        // stored as the push sender id.
        WaitFor.until(() -> prefs.getPushSenderId() == 1);
        JsonArray registrations = stub.getServer().table("pushRegistrations");
        JsonObject registration = registrations.get(0).getAsJsonObject();
        assertFalse(prefs.getGcmToken().isEmpty());
        assertEquals(prefs.getGcmToken(), registration.get("token").getAsString());
        // The latitude is compared with a tolerance of 1e-4 degrees.
        assertEquals(47.49798, registration.get("lat").getAsDouble(), 1e-4);

        // A later fix updates the same registration, sent back under the id the server gave.
        Location fix = new Location("gps");
        fix.setLatitude(47.53);
        fix.setLongitude(21.625);
        RemoteServices.sendLocationInfoAndTokenToServer(app, fix);
        // registration is the live JsonObject held in the server's table, so it is polled until
        // the stub server writes the new latitude into it.
        WaitFor.until(() -> registration.get("lat").getAsDouble() == 47.53);
        // One row, not two: the second report updated the existing registration.
        assertEquals(1, registrations.size());
        assertEquals(1, prefs.getPushSenderId());
    }

    @Test
    public void startSendsTheRegisteredUsersProfile() throws Exception {
        // A row with id 1 is seeded and the same id is stored in preferences, so the profile sent
        // at start has a registration to land in.
        JsonObject registration = new JsonObject();
        registration.addProperty("id", 1);
        stub.getServer().table("pushRegistrations").add(registration);
        prefs.setPushSenderId(1);
        prefs.setAmpegoUsername("teszt");
        prefs.setAmpegoEmail("teszt@pelda.hu");

        MainActivityTest.launch();
        // The seeded JsonObject itself is polled, since the stub server writes the profile fields
        // into that object.
        WaitFor.until(() -> registration.has("username") && registration.has("email"));
        assertEquals("teszt", registration.get("username").getAsString());
        assertEquals("teszt@pelda.hu", registration.get("email").getAsString());
    }
}
