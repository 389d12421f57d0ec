/*
 * Provides the launch helpers other tests use and checks MainActivity's first start and its later
 * starts. launch grants four permissions, builds the activity, and clicks the explainer's positive
 * button when that dialog shows. If the next recorded start is DexterActivity, it pops that start
 * and runs Dexter through its whole lifecycle, idling the main looper between steps. The tests
 * then read the shadow application's queues of started activities and services to see what a
 * launch set off.
 */
package org.renralor.android.g4partner.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.gcm.RegistrationIntentService;
import org.renralor.android.g4partner.location.background.AlarmSetter;
import org.renralor.android.g4partner.service.MessageManagerIntentService;
import org.renralor.android.g4partner.ui.ampego.mainmenu.MainFragmentAmpego;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Launches MainActivity as the launcher does, goes on from the permission explainer when it shows
     * and, as the system does, runs the permission activity Dexter asks for, with the permissions granted.
     */
    public static MainActivity launch() {
        return launch(null);
    }

    /** The same, started with the given intent (null: the launcher's). */
    public static MainActivity launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the permission request sees them all granted
        // and no denial path runs.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.SEND_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AlertDialog explainer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The explainer only shows on a first start; when it is absent or already closed, nothing
        // is clicked.
        if (explainer != null && explainer.isShowing()) {
            explainer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        idleMainLooper();
        // Only peeks first, so a start that is not Dexter, such as the wizard, stays queued for
        // the caller to assert.
        Intent dexter = shadowOf(app).peekNextStartedActivity();
        if (dexter != null && dexter.getComponent().getClassName().equals(DexterActivity.class.getName())) {
            shadowOf(app).getNextStartedActivity();
            // Dexter is run through create to destroy so it completes its request and hands back
            // to MainActivity before the looper idles.
            Robolectric.buildActivity(DexterActivity.class, dexter).setup().pause().stop().destroy();
            idleMainLooper();
        }
        return controller.get();
    }

    @Test
    public void firstLaunchAsksPermissionsThenShowsWizardStartsServicesAndHome() {
        MainActivity activity = launch();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // The first start recorded after a first launch is the wizard.
        assertEquals(WizardActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        List<String> services = new ArrayList<>();
        // Drains the whole service queue and checks membership, so neither the order nor extra
        // services affect the test.
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.contains(RegistrationIntentService.class.getName()));
        assertTrue(services.contains(AlarmSetter.class.getName()));
        assertTrue(services.contains(MessageManagerIntentService.class.getName()));
        // The home screen is the first screen; the terms (J02) lie over it until accepted.
        assertEquals(MainFragmentAmpego.class.getSimpleName(), activity.getSupportFragmentManager().getBackStackEntryAt(0).getName());

        // A later launch shows neither the explainer nor the wizard, and goes on to the home screen.
        ShadowDialog.reset();
        // Preferences written by the first launch remain within the test, so the second launch
        // shows no dialog and records no activity start.
        MainActivity again = launch();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(null, app.getNextStartedActivity());
        assertEquals(MainFragmentAmpego.class.getSimpleName(), again.getSupportFragmentManager().getBackStackEntryAt(0).getName());
    }

    @Test
    public void backAfterThePermissionExplainerWasClosedAsksForTheRating() {
        // Built without granting permissions or going through launch, so the explainer shows. Its
        // negative button closes it, and back then still reaches the rate prompt.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        activity.onBackPressed();
        idleMainLooper();
        assertEquals("Ha elégedett vagy a Ampegoval, kérjük, értékeld az alkalmazást!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
