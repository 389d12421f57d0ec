package org.renralor.android.g4partner.traffipax;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.model.Traffipax;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The rules the warnings rest on: which event is approaching on the same road, and the two radii.
 */
@RunWith(RobolectricTestRunner.class)
public class TraffipaxDistanceUtilTest {

    private final List<Integer> alerts = new ArrayList<>();
    private final TraffipaxDistanceUtil util = new TraffipaxDistanceUtil(t -> alerts.add(t.getId()));

    private static Traffipax traffi(int id, double lon, String utnev) {
        Traffipax t = new Traffipax();
        t.setId(id);
        t.setLat(47.456);
        t.setLon(lon);
        t.setUtnev(utnev);
        return t;
    }

    /** The closest event on this road getting nearer, after a fix on the M1 at lon (1/1000 degrees). */
    private Integer closest(int lon, String road) {
        Traffipax t = util.getClosestTraffiOnRoad(1000, 200, Road.location(47.456, lon / 1000.0), road);
        return t == null ? null : t.getId();
    }

    @Test
    public void onlyAnEventAheadOnTheSameRoadIsApproaching() {
        // West to east along the M1: event 1 ahead, 2 ahead but nearer on another road, 3 behind.
        util.updateTraffipaxList(Arrays.asList(traffi(1, 18.956, "m1"), traffi(2, 18.950, "m0"), traffi(3, 18.940, "m1")));
        assertEquals(null, closest(18944, "m1"));
        assertEquals(Integer.valueOf(1), closest(18946, "m1"));
        assertEquals(Arrays.asList(1), alerts);
        assertEquals(null, closest(18948, "m0"));
        // Accents of the stored road name do not matter; the geocoded name comes without them.
        util.updateTraffipaxList(Arrays.asList(traffi(4, 18.956, "üllői út")));
        closest(18944, "ulloi ut");
        assertEquals(Integer.valueOf(4), closest(18946, "ulloi ut"));
    }

    @Test
    public void warnsOnEnteringEachRadiusOnceAndAgainAfterLeaving() {
        util.updateTraffipaxList(Arrays.asList(traffi(1, 18.956, "m1")));
        int[] path = {18940, 18944, 18946, 18948, 18952, 18954, 18955};
        for (int lon : path) {
            closest(lon, "m1");
        }
        // First radius (1000 m) at 18946, second (200 m) at 18954; no repeat in between or after.
        assertEquals(Arrays.asList(1, 1), alerts);
        // A refreshed list keeps what was already said.
        util.updateTraffipaxList(Arrays.asList(traffi(1, 18.956, "m1")));
        closest(18955, "m1");
        closest(18956, "m1");
        assertEquals(2, alerts.size());
        // Out of range and back: warned again.
        closest(18900, "m1");
        closest(18944, "m1");
        closest(18946, "m1");
        assertEquals(3, alerts.size());
    }
}
