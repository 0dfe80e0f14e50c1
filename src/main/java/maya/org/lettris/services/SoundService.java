package maya.org.lettris.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

/**
 * Plays the raw resource given in the extra "id", looping when the extra "looping" is true.
 * Stopping the service stops the music.
 */
public class SoundService extends Service {
    public static final String TAG = SoundService.class.getName();

    public MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces the music being played.
        release();
        if (intent != null) {
            int id = intent.getIntExtra("id", 0);
            player = MediaPlayer.create(this, id);
            if (player != null) {
                player.setLooping(intent.getBooleanExtra("looping", false));
                player.start();
            } else {
                Log.e(TAG, "no music for resource " + id);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
