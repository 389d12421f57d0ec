/*
 * Checks how SmsSenderUtil builds parking SMS intents. sender sets the network operator name the
 * util sees through TelephonyManager and counts onSuccess calls. assertSms takes the next started
 * activity and checks that it is an ACTION_VIEW of an sms: URI with the expected number and
 * sms_body extra.
 */
package org.renralor.android.g4partner.parking.util;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.parking.model.Car;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsSenderUtilTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every sender built in a test shares this field, so it counts the successes of all of them
     * together.
     */
    private int successes;

    private SmsSenderUtil sender(String carrier) {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName(carrier);
        return new SmsSenderUtil(activity, new SmsSenderUtil.SuccessListener() {
            @Override
            public void onSuccess() {
                successes++;
            }

            @Override
            public void onError() {
            }
        });
    }

    private void assertSms(String number, String body) {
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        assertEquals(number, sms.getData().getSchemeSpecificPart());
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    @Test
    public void numberCarriesTheOperatorOfTheCarrierAndTheZone() {
        Car car = new Car("ABC123", "H", 0);
        sender("Telenor HU").sendParkingStartSms(car, "0501", 45, false);
        // Traced: carrier "Telenor HU" with zone 0501 gives +36207630501, with the zone id at the
        // end of the number. Because the last flag is false, the 45 is appended to "ABC123 H".
        assertSms("+36207630501", "ABC123 H 45");
        sender("vodafone HU").sendParkingStartSms(car, "0501", 45, true);
        // With the flag true, the minutes are left out of the body.
        assertSms("+36707630501", "ABC123 H");
        sender("Magyar Telekom").sendParkingEndSms(car, "2001");
        assertSms("+36307632001", "STOP");
        // No carrier matches and no provider was picked: the provider is asked before any SMS.
        sender("Yettel").sendParkingStartSms(car, "2001", 15, false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Only the three sends that started an SMS count as successes. The unmatched carrier adds
        // none.
        assertEquals(3, successes);
    }
}
