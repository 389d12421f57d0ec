/*
 * Robolectric tests of the home screen against a stub server: the banner slider's order and links,
 * the image viewer it opens, the banners after the menu's ad row is bound again, and the web tiles
 * whose pages carry the stored location. launchHomeAt prepares each test by storing a location and
 * the accepted terms, launching the main activity and clearing what the first start left behind.
 * After that, later checks see only the intents and dialogs the test itself causes. slide() finds
 * a banner by its caption in the view tree.
 */
package org.renralor.android.g4partner.ui.ampego.mainmenu;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.WaitFor;
import org.renralor.android.g4partner.ui.ImageViewerActivity;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.MainActivityTest;
import org.renralor.android.g4partner.ui.MainFragment;
import org.renralor.android.g4partner.ui.fragment.WebviewFragment;
import org.renralor.android.g4partner.ui.misc.SliderLayout;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The home screen's banner slider (J04) and web page tiles (J37).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sliderShowsTheBannersNearestFirstAndOpensThem() throws Exception {
        MainActivity activity = launchHomeAt(47.67, 19.07);
        // The stub serves banner images under this path, on the port it was given.
        String url = "http://localhost:" + server.getServer().getPort() + "/files/images/";
        // A one-element array lets the waiting lambda keep the slide it found.
        View[] slide = new View[1];
        // Waits until the captioned slide exists and its image has loaded, so the slider holds its
        // banners.
        WaitFor.until(() -> (slide[0] = slide(activity.findViewById(R.id.slider), "Szentendrei nyári fesztivál")) != null
                && ((ImageView) slide[0].findViewById(com.daimajia.slider.library.R.id.daimajia_slider_image)).getDrawable() != null);

        slide[0].performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://partner-portal.example/happenings/szentendre", open.getDataString());

        View ivSearch = activity.findViewById(R.id.ivSearch);
        assertEquals(View.VISIBLE, ivSearch.getVisibility());
        ivSearch.performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets all three banner URLs in the slider's order rather than file order, and
        // it opens at the banner the slider shows.
        assertArrayEquals(new String[]{url + "banner_2.png", url + "banner_3.png", url + "banner_1.png"}, viewer.getStringArrayExtra("urls"));
        int shown = ((SliderLayout) activity.findViewById(R.id.slider)).getCurrentPosition();
        ViewPager pages = (ViewPager) Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get().findViewById(R.id.vp);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(shown, pages.getCurrentItem());
    }

    @Test
    public void menuAdRowBoundAgainHoldsEachBannerOnce() throws Exception {
        MainActivity activity = launchHomeAt(47.67, 19.07);
        activity.replaceFragment(new MainFragment());
        idleMainLooper();
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.scrollableview);
        WaitFor.until(() -> menu.findViewById(R.id.ivSearch) != null && menu.findViewById(R.id.ivSearch).getVisibility() == View.VISIBLE);
        // Binds the ad row again; its banners must not be added a second time.
        menu.getAdapter().notifyDataSetChanged();
        idleMainLooper();

        // Three slides on, the slider is back at the same banner.
        SliderLayout slider = (SliderLayout) menu.findViewById(R.id.slider);
        int shown = slider.getCurrentPosition();
        // With three banners, three moves bring the slider back to where it was (3 mod 3 is 0), so
        // a duplicated banner would show up as a different position or a longer list.
        for (int i = 0; i < 3; i++) {
            slider.moveNextPosition(false);
        }
        menu.findViewById(R.id.ivSearch).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(3, viewer.getStringArrayExtra("urls").length);
        // The -1 default makes a missing position fail the assert.
        assertEquals(shown, viewer.getIntExtra("pos", -1));
    }

    @Test
    public void webTilesOpenThePagesOfTheStoredLocation() {
        MainActivity activity = launchHomeAt(47.5, 19.25);
        activity.findViewById(R.id.itemMenuInfos).performClick();
        // The location saved by launchHomeAt, 47.5 and 19.25, appears as lat and lon in the page
        // URL.
        assertPage(activity, "http://www.partner-portal.example/useful-info/?lat=47.5&lon=19.25");

        // Back returns to the home screen so that the next tile can be tapped.
        activity.onBackPressed();
        idleMainLooper();
        activity.findViewById(R.id.itemMenuSights).performClick();
        assertPage(activity, "http://partner-portal.example/happenings?lat=47.5&lon=19.25");

        activity.onBackPressed();
        idleMainLooper();
        // This tile asks for confirmation first, and only the positive button opens the page.
        activity.findViewById(R.id.itemMenuBike).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertPage(activity, "https://www.partner-portal.example/unicef");
    }

    private MainActivity launchHomeAt(double lat, double lon) {
        // The tile URLs checked later carry this stored location.
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lon);
        new PrefsSaveUtil(app).saveCurrentLocation(location);
        new PrefsSaveUtil(app).setAszfAccepted();
        MainActivity activity = MainActivityTest.launch();
        // Dismisses the dialog shown at launch; if there was none, getLatestDialog gives null and
        // this throws.
        ShadowDialog.getLatestDialog().dismiss();
        // Each call removes one recorded intent, so the loop empties the queue and later calls see
        // only the test's own intents.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the wizard of the first start
        }
        return activity;
    }

    private static void assertPage(MainActivity activity, String url) {
        // Idling first lets the tap's fragment transaction commit.
        idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WebviewFragment);
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** The slide showing the caption, or null. */
    private static View slide(View view, String caption) {
        // Depth-first over the children in order; on a caption match it climbs to the nearest
        // ancestor with a click listener, which is the clickable slide.
        if (view instanceof TextView && caption.equals(((TextView) view).getText().toString())) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = slide(((ViewGroup) view).getChildAt(i), caption);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
