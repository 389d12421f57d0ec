/*
 * Checks the home-screen widget's button by sending the button's pending intent, as the launcher
 * would. After each tap the test checks three things: the low-power service the app starts or
 * stops, the running flag the app saves in preferences, and the icon the widget now shows. The
 * Home shadow passes updates made for the whole provider to each widget id. Because of that,
 * getViewFor(id) shows what the widget last pushed. Each step idles the main looper before
 * asserting, so queued work has run.
 */
package org.renralor.android.g4partner.widget;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.traffipax.TraffipaxServiceLowPower;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TraffiWidgetTest.Home.class)
public class TraffiWidgetTest {

    /** The home screen redraws every widget of a provider it is given views for. */
    @Implements(AppWidgetManager.class)
    public static class Home extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up the ids of the widgets created for the provider and updates each through
            // the per-id overload, so views pushed for the whole provider reach every widget.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private int icon(View widget) {
        // Returns the resource id Robolectric recorded when the button's drawable was made, so the
        // check compares icon resources rather than bitmaps; the cast fails if the button view is
        // not an ImageView.
        return shadowOf(((ImageView) widget.findViewById(R.id.btn_traffi)).getDrawable()).getCreatedFromResId();
    }

    /** A tap on the widget's button: the launcher sends the button's pending intent. */
    private void tap() throws PendingIntent.CanceledException {
        TraffiWidget.buildButtonPendingIntent(app).send();
        // Runs whatever the send queued on the main looper, so the following asserts see its
        // effects.
        idleMainLooper();
    }

    /**
     * J19: the widget's button starts the low-power watch and shows it, a second tap stops it, and
     * removing the widget stops a running watch.
     */
    @Test
    public void buttonTogglesLowPowerWatch() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates one widget of the provider; all later views are read by this id.
        int id = widgets.createWidget(TraffiWidget.class, R.layout.traffi_widget);
        assertEquals(R.drawable.traffi_disabled, icon(widgets.getViewFor(id)));

        tap();
        // Each call removes the oldest recorded start, so every start is checked once and in
        // order.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TraffipaxServiceLowPower.class.getName(), started.getComponent().getClassName());
        assertTrue(new PrefsSaveUtil(app).isRunningServiceLow());
        assertEquals(R.drawable.traffi_enabled, icon(widgets.getViewFor(id)));

        tap();
        // Reads the first recorded stop; the start from the previous tap was already taken at the
        // earlier check.
        assertEquals(TraffipaxServiceLowPower.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(new PrefsSaveUtil(app).isRunningServiceLow());
        assertEquals(R.drawable.traffi_disabled, icon(widgets.getViewFor(id)));

        // Starts the watch again, so that removing the widget has a running watch to stop.
        tap();
        // The system reports the started watch as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TraffipaxServiceLowPower.class);
        // The activity manager now lists the watch among running services, for code that asks it
        // what is running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // The deletion is sent straight to the provider with the removed widget's id, as the
        // system does when a widget is removed.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(new ComponentName(app, TraffiWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idleMainLooper();
        // The stop recorded by the second tap was already taken, so this can only be the stop
        // caused by the deletion.
        assertEquals(TraffipaxServiceLowPower.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(new PrefsSaveUtil(app).isRunningServiceLow());
    }
}
