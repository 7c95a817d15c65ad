package alrelio.siol.activity;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.network.AppPreferences;

/**
 * Plays a trailer full screen: the given url with its title over the player controls. Back, or
 * the back button on the player, closes it.
 */
public class PlayerActivity extends BaseActivity {

    private static final String TAG = PlayerActivity.class.getSimpleName();

    AppPreferences preferences;
    AnalyticsTracker application;
    FullScreenVideoLayout videoView;
    String url;
    String title;

    void setupPlayer() {
        videoView.setActivity(this);
        videoView.setTitle(title);
        // Playback starts as soon as the video is loaded.
        videoView.setShouldAutoplay(true);
        try {
            // Only an IOException is caught here.
            videoView.setVideoURI(Uri.parse(url));
        } catch (IOException e) {
            Log.e(TAG, "Cannot play " + url, e);
            // A video that cannot be set closes the screen rather than leaving an empty player.
            closePlayer();
        }
    }

    void closePlayer() {
        finish();
    }
}
