/*
 * Starts SoundService under Robolectric with an intent naming a raw sound and asking for looping.
 * It checks that the service's player plays that sound on a loop, and that destroying the service
 * releases the player and clears its field.
 */
package maya.org.lettris.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import maya.org.lettris.R;

@RunWith(RobolectricTestRunner.class)
public class SoundServiceTest {

    @Test
    public void startedServicePlaysTheGivenMusicUntilDestroyed() {
        // MediaPlayer.create(context, id) reads the raw resource through this address
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.ahirabiguine_11),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoundService.class);
        intent.putExtra("id", R.raw.ahirabiguine_11);
        intent.putExtra("looping", true);
        // create() and then startCommand(flags 0, startId 1) run onCreate and onStartCommand with
        // this intent, in the order a real start takes, so the player is read only after both.
        ServiceController<SoundService> controller = Robolectric.buildService(SoundService.class, intent)
                .create().startCommand(0, 1);

        MediaPlayer player = controller.get().player;
        // The shadow is kept in a local so its state can still be read after destroy clears the
        // service's field.
        ShadowMediaPlayer shadow = Shadow.extract(player);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(R.raw.ahirabiguine_11, shadow.getSourceResId());

        controller.destroy();
        assertNull(controller.get().player);
        // END is the shadow's state after release(), so this checks that the player was released
        // and not only stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }
}
