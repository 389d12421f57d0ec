/*
 * Checks how MapManagerUtil handles map taps in a Robolectric activity. The util draws the zones
 * served by the stub server rule on the shared map. Each map click must report exactly one zone,
 * or null, to the listener, which appends it to found. tap measures found before and after the
 * click, so the helper works whatever the util reported before the taps.
 */
package org.renralor.android.g4partner.parking.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.WaitFor;
import org.renralor.android.g4partner.parking.model.ParkingZone;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MapManagerUtilTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final GoogleMap map = new GoogleMap();
    /**
     * Every zone the listener hears of, in order, including the null entries for taps that hit no
     * zone.
     */
    private final List<ParkingZone> found = new ArrayList<>();

    /** The zone the listener hears of at once for a tap (the tap's city stays Budapest). */
    private ParkingZone tap(double lat, double lng) {
        int calls = found.size();
        map.performMapClick(new LatLng(lat, lng));
        assertEquals(calls + 1, found.size());
        return found.get(calls);
    }

    @Test
    public void theZonePolygonHoldingThePointIsPicked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapManagerUtil mapManagerUtil = new MapManagerUtil(activity, map, found::add);
        // The util reports once on its own after construction, so the test waits for that report
        // before it counts shapes or taps.
        WaitFor.until(() -> found.size() == 1);
        // The two shapes go with the two zones the taps later hit, 0601 and 0501.
        assertEquals(2, map.getShapes().size());

        assertEquals("0601", tap(47.508, 19.066).getZoneId());
        // getCurrentParkingZone follows the last tap, here the one that landed in 0601.
        assertEquals(450, mapManagerUtil.getCurrentParkingZone().getFee());
        assertEquals("0501", tap(47.4981, 19.0441).getZoneId());
        // Inside the bounds of zone 0601 but below its slanting edge.
        assertNull(tap(47.501, 19.073));
        assertNull(tap(47.47, 19.12));
        // A tap that hits no zone still sets the parking place to the tapped point.
        assertEquals(new LatLng(47.47, 19.12), mapManagerUtil.getParkingPlace());
    }
}
