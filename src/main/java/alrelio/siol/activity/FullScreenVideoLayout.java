/*
 * A video view that overlays its own control bar (play/pause, playback and volume seek bars, mute
 * button, title and duration) and keeps it in step with the MediaPlayer. Once the player is
 * prepared, tryToPrepare sizes the playback bar to the duration in milliseconds, seeks to the
 * stored start time and shows the controls. onSeekComplete then starts playback, and start posts a
 * 200 ms repeating timer that moves the playback bar. Pausing, completion, some errors and the
 * user dragging the playback bar stop that timer. Touches toggle the controls, which also fade out
 * 5 s after being shown.
 */
package alrelio.siol.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.rtoshiro.view.video.FullscreenVideoView;

import alrelio.siol.R;

/**
 * Fullscreen video view with overlaid playback, volume and duration controls.
 */
public class FullScreenVideoLayout extends FullscreenVideoView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so every instance posts to the same Handler. removeCallbacks only drops the given
     * Runnable object, so one instance does not cancel another's posts.
     */
    protected static final Handler counterHandler = new Handler();
    protected static final Handler hideHandler = new Handler();
    protected ImageView playPauseButton;
    protected ImageView soundButton;
    protected SeekBar playbackSeekBar, volumeSeekBar;
    protected TextView durationText, titleText;
    protected View controlsView;
    /**
     * Start position in milliseconds that tryToPrepare uses for the bar and the seek. It only
     * applies if set before the player is prepared.
     */
    protected int currentPlayingTime = 0;
    /**
     * Holds the listener passed to the overridden setOnTouchListener. onTouch forwards events to
     * it after toggling the controls.
     */
    protected View.OnTouchListener userTouchListener;
    AudioManager audioManager;
    /**
     * Changes only through the sound button; moving the volume seek bar leaves it as it is.
     */
    protected boolean soundMuted = false;

    public FullScreenVideoLayout(Context context) {
        super(context);
    }

    public FullScreenVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        Log.d("FullscreenVideoLayout", "init");
        super.init();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The controls are inflated with no parent and added last, pinned to the bottom of this
        // layout, so they draw over the video.
        controlsView = inflater.inflate(R.layout.video_controls, null);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlsView.setLayoutParams(rlp);
        addView(controlsView);
        playbackSeekBar = (SeekBar) controlsView.findViewById(R.id.vcv_seekbar);
        playPauseButton = (ImageView) controlsView.findViewById(R.id.vcv_img_play);
        volumeSeekBar = (SeekBar) controlsView.findViewById(R.id.volumeSeekBar);
        soundButton = (ImageView) controlsView.findViewById(R.id.videoSoundButton);
        durationText = (TextView) controlsView.findViewById(R.id.txtDuration);
        titleText = (TextView) controlsView.findViewById(R.id.txtTitle);
        // Calls the superclass method directly because this class's setOnTouchListener only stores
        // a user listener. That way callers cannot displace the toggle logic in onTouch.
        super.setOnTouchListener(this);
        playPauseButton.setOnClickListener(this);
        playbackSeekBar.setOnSeekBarChangeListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        soundButton.setOnClickListener(this);
        setOnSeekCompleteListener(this);
        // Controls start hidden, and the first showControls fades them in.
        controlsView.setVisibility(INVISIBLE);

        //Manage volume controlSeekBar
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Starts with the muted icon when the music stream is already at 0.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0){
            soundButton.setImageResource(R.drawable.button_player_sound_off);
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setCurrentPlayingTime(int currentPlayingTime) {
        this.currentPlayingTime = currentPlayingTime;
    }

    /**
     * Returns the playback bar position in milliseconds, not the value set through
     * setCurrentPlayingTime. While the timer runs, that position trails the player by at most
     * about 200 ms.
     */
    public int getCurrentplayingTime(){
        return playbackSeekBar.getProgress();
    }

    protected void startCounter() {
        Log.d("FullscreenVideoLayout", "startCounter");
        // Each call adds a separate chain of counterRunnable. start avoids doubling it by posting
        // only when not already playing.
        counterHandler.postDelayed(counterRunnable, 200);
    }

    protected void stopCounter() {
        Log.d("FullscreenVideoLayout", "stopCounter");
        // Removes every pending post of counterRunnable, which ends its self-reposting loop.
        counterHandler.removeCallbacks(counterRunnable);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        userTouchListener = l;
    }

    /**
     * Reposts itself every 200 ms until stopCounter removes it. Positions of 0, or at or past the
     * duration, are skipped, so the bar is not moved at the very start or end of a clip.
     */
    protected Runnable counterRunnable = new Runnable() {
        public void run() {
            int elapsed = getCurrentPosition();
            Log.d("FullscreenVideoLayout", "elapsed = " + elapsed + " - duration = " + getDuration());
            if (elapsed > 0 && elapsed < getDuration()) {
                playbackSeekBar.setProgress(elapsed);
                Log.d("FullscreenVideoLayout", "seekBar = " + elapsed + " - seekBarMax = " + playbackSeekBar.getMax());
            }
            counterHandler.postDelayed(this, 200);
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("FullscreenVideoLayout", "onCompletion");
        super.onCompletion(mp);
        stopCounter();
        updatePlayPauseIcon();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean result = super.onError(mp, what, extra);
        // Stops the timer only when the player is no longer playing, and refreshes the icon either
        // way.
        if (!mp.isPlaying()) {
            stopCounter();
        }
        updatePlayPauseIcon();

        return result;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Maps the stream volume into the bar's progress. For example, a volume of 6 gives 100 * 6
        // / 15 = 40.
        volumeSeekBar.setProgress((int) (100.0f * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / 15.0f));
        super.onPrepared(mp);
        Log.d("FullscreenVideoLayout", "prepared");
        // Continues into tryToPrepare, which sets the bar range, seeks and shows the controls.
        tryToPrepare();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer is stopped here only when the state is END. In any other state it keeps
        // posting after detachment.
        if (getCurrentState() == State.END) {
            Log.d("FullscreenVideoLayout", "onDetachedFromWindow END");
            stopCounter();
        }
    }

    @Override
    protected void tryToPrepare() {
        Log.d("FullscreenVideoLayout", "tryToPrepare");
        super.tryToPrepare();
        // Duration is in milliseconds. Until it is positive, the bar, the seek and the duration
        // text are skipped, but the controls are still shown.
        int videoDuration = getDuration();
        if (videoDuration > 0) {
            if (playbackSeekBar != null) {
                playbackSeekBar.setMax(videoDuration);
                playbackSeekBar.setProgress(currentPlayingTime);
            }
            // The seek leads to onSeekComplete, which starts playback if it is not already
            // playing.
            seekTo(currentPlayingTime);
            // For 3,725,000 ms this gives 3725 s, then 5 s, 2 min and 1 h, shown as "1:02:05". For
            // 125,000 ms it shows "02:05". Hours are taken modulo 24.
            int videoDurationS = videoDuration / 1000;
            long seconds = videoDurationS % 60;
            long minutes = (videoDurationS / 60) % 60;
            long hours = (videoDurationS / 3600) % 24;
            if (hours > 0) {
                durationText.setText(String.format("%d:%02d:%02d", hours, minutes, seconds));
            } else {
                durationText.setText(String.format("%02d:%02d", minutes, seconds));
            }
        }
        showControls();
    }

    @Override
    public void start() {
        Log.d("FullscreenVideoLayout", "start");
        if (mediaPlayer != null) {
            // Player volume is set to full on every call, even when already playing.
            mediaPlayer.setVolume(1.0f, 1.0f);
        }
        // The guard keeps a second counterRunnable chain from being posted while playing.
        if (!isPlaying()) {
            super.start();
            startCounter();
            updatePlayPauseIcon();
        }
    }

    @Override
    public void pause() {
        Log.d("FullscreenVideoLayout", "pause");
        // Stops the timer before pausing so the bar freezes at the pause point.
        if (isPlaying()) {
            stopCounter();
            super.pause();
            updatePlayPauseIcon();
        }
    }

    protected void updatePlayPauseIcon() {
        // Shows the pause icon only in the STARTED state; every other state shows play.
        if (getCurrentState() == State.STARTED) {
            playPauseButton.setImageResource(R.drawable.button_player_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.button_player_play);
        }
    }

    /**
     * Hides the controls when they are visible. When they are already hidden, it clears any
     * remaining posts of itself instead.
     */
    protected Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (controlsView != null) {
                if (controlsView.getVisibility() == View.VISIBLE) {
                    hideControls();
                } else {
                    hideHandler.removeCallbacks(this);
                }
            }
        }
    };

    public void hideControls() {
        if (controlsView != null) {
            hideSystemUi();
            // Fades alpha over 250 ms. Visibility turns INVISIBLE only when the fade ends, so
            // during the fade the controls still count as visible.
            ValueAnimator controlsAnimator = ObjectAnimator.ofFloat(controlsView, "alpha", 1f, 0f);
            controlsAnimator.setDuration(250);
            controlsAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    controlsView.setVisibility(View.INVISIBLE);
                }
            });
            controlsAnimator.start();
            // Cancels every pending auto-hide, so the next showControls starts from a fresh 5 s
            // delay.
            hideHandler.removeCallbacks(hideControlsRunnable);
        }
    }

    @SuppressWarnings("deprecation")
    private void hideSystemUi() {
        // Hides the status and navigation bars from API 14 on, and only when an activity is set.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    public void showControls() {
        if (controlsView != null) {
            if (controlsView.getVisibility() != View.VISIBLE) {
                ValueAnimator controlsAnimator = ObjectAnimator.ofFloat(controlsView, "alpha", 0f, 1f);
                controlsAnimator.setDuration(250);
                controlsAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
                controlsAnimator.start();
                // Made visible at once while alpha rises from 0, so the fade-in can be seen.
                controlsView.setVisibility(View.VISIBLE);
            }
            // Each call posts another delayed hide without removing earlier posts, so an earlier
            // post can hide the controls less than 5 s after this call.
            hideHandler.postDelayed(hideControlsRunnable, 5000);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN toggles, so one tap toggles once. Move and up events just go to the
        // user listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN && controlsView != null) {
            if (controlsView.getVisibility() == VISIBLE) {
                hideControls();
            } else if (controlsView.getVisibility() != VISIBLE) {
                showControls();
            }
        }
        // Returns false when there is no user listener, so the event is not reported as consumed.
        return (userTouchListener != null) ? userTouchListener.onTouch(this, event) : false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vcv_img_play) {
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        } else if (v.getId() == R.id.videoSoundButton){
            if (!soundMuted){
                // Muting sets the music stream to 0. Unmuting sets it to 20, whatever it was
                // before muting.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                soundButton.setImageResource(R.drawable.button_player_sound_off);
                soundMuted =  true;
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
                soundButton.setImageResource(R.drawable.button_player_sound);
                soundMuted =  false;
            }
        } else {
            // A click on any other view leaves fullscreen.
            setFullscreen(false);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Acts only when the player is not playing. It then starts playback, which also starts the
        // timer, and clears the loading state.
        if (!isPlaying()) {
            start();
            super.stopLoading();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d("FullscreenVideoLayout", "onProgressChanged");

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dragging the playback bar stops the timer so it does not move the thumb under the
        // finger. The volume bar leaves the timer running.
        if (seekBar != volumeSeekBar) {
            stopCounter();
        }
        Log.d("FullscreenVideoLayout", "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == volumeSeekBar){
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Progress 40 with a stream maximum of 15 gives round(0.4 * 15) = 6. The icon check
            // below uses the same rounding, so a small nonzero progress that rounds to 0 shows the
            // muted icon.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round((seekBar.getProgress() / 100f) * max), 0);
            if (Math.round((seekBar.getProgress()/100f) * max) == 0){
                soundButton.setImageResource(R.drawable.button_player_sound_off);
            } else {
                soundButton.setImageResource(R.drawable.button_player_sound);
            }
        } else {
            // Progress is in milliseconds because tryToPrepare set the bar maximum to the
            // duration. onSeekComplete calls start only when the player is not playing.
            seekTo(seekBar.getProgress());
            Log.d("FullscreenVideoLayout", "onStopTrackingTouch");
        }
    }
}
