/*
 * Plays the key-click sound through one shared MediaPlayer. playKeySound first checks the cached
 * ringer mode and the system sound-effects setting. It then creates the player on first use under
 * lock and restarts it from the beginning. releasePlayer frees the player so the next press builds
 * a new one. onRingerModeChanged keeps the cached mode current, since it is read from AudioManager
 * only once.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;

import com.oneplus.calculator.R;

public class SoundUtils {

    public static volatile SoundUtils instance;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static SoundUtils getInstance() {
        if (null == instance) {
            synchronized (SoundUtils.class) {
                if (null == instance) {
                    instance = new SoundUtils();
                }
            }
        }
        return instance;
    }

    private static final String TAG = "SoundUtils";

    /**
     * -1 means not read yet; after the first read it changes only through onRingerModeChanged.
     */
    public int ringerMode = -1;

    public MediaPlayer mediaPlayer;

    public final Object lock = new Object();

    public final MediaPlayer createPlayer(Context context) {
        AudioManager imp = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int sessionId = imp.generateAudioSessionId();
        // generateAudioSessionId returns a negative error code on failure, so the code falls back
        // to 0.
        if (sessionId < 0) {
            sessionId = 0;
        }
        AudioAttributes attribute = new AudioAttributes.Builder().setLegacyStreamType(
            AudioManager.STREAM_SYSTEM).build();
        // May return null if the player cannot be created; playKeySound checks for that.
        MediaPlayer player = MediaPlayer.create(context, R.raw.calc_key,
            attribute, sessionId);
        return player;
    }

    public final int getRingerMode(Context context) {
        if (-1 == ringerMode) {
            AudioManager imp = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            ringerMode = imp.getRingerMode();
            LogUtils.debug(TAG, "ringer mode:" + ringerMode);
        }
        return ringerMode;
    }

    public final boolean isSoundEffectEnabled(Context context) {
        ContentResolver resolver = context.getContentResolver();
        int soundEffects = 0;
        try {
            soundEffects = Settings.System.getInt(resolver, Settings.System.SOUND_EFFECTS_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.error(TAG, "isSoundEffectEnabled setting not found");
            LogUtils.error(TAG, "Exception:" + e.getMessage());
            // A missing setting is treated as sound effects turned off.
            return false;
        }
        return 1 == soundEffects;
    }

    public final boolean isSoundAllowed(Context context) {
        int mode = getRingerMode(context);
        if (AudioManager.RINGER_MODE_SILENT == mode || AudioManager.RINGER_MODE_VIBRATE == mode) {
            return false;
        }
        return isSoundEffectEnabled(context);
    }

    public void playKeySound(Context context) {
        if (!isSoundAllowed(context)) {
            return;
        }
        // The permission check runs outside the lock; creation and playback share the lock with
        // releasePlayer, so the player cannot be freed between the null check and start.
        synchronized (lock) {
            if (null == mediaPlayer) {
                mediaPlayer = createPlayer(context);
                if (null == mediaPlayer) {
                    LogUtils.error(TAG, "create mediaPlayer fail");
                    return;
                }
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        LogUtils.error(TAG,
                            "play error what:" + what + ",extra:" + extra);
                        return false;
                    }
                });
            }
            try {
                // Seeking to 0 replays the click from the start even while the last one is still
                // playing; a player in an invalid state is logged and the press is skipped.
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                LogUtils.error(TAG, "play error");
                return;
            }
        }
    }

    public void releasePlayer() {
        synchronized (lock) {
            if (null != mediaPlayer) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public void onRingerModeChanged(int newMode) {
        ringerMode = newMode;
        LogUtils.debug(TAG, "ringer mode changed:" + ringerMode);
    }

}
