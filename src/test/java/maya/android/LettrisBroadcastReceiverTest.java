/*
 * Checks that the receiver shows the toast "Intent Detected." for an intent with any action,
 * reading Robolectric's record of the latest toast.
 */
package maya.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LettrisBroadcastReceiverTest {

    @Test
    public void receivedIntentShowsToast() {
        new LettrisBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("any.ACTION"));
        assertEquals("Intent Detected.", ShadowToast.getTextOfLatestToast());
    }
}
