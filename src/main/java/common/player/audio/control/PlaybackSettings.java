/*
 * Reads and writes the player's repeat mode, boost level and equalizer switch in a private
 * SharedPreferences file named by PREFS_NAME, so any later instance on the same context reads back
 * what an earlier one wrote. Each getter falls back to 0 or false for a key that was never
 * written.
 */
package common.player.audio.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Player settings kept in the "playback_settings" preferences, so they outlive the service.
 */
public class PlaybackSettings {

    public static final String PREFS_NAME = "playback_settings";

    public SharedPreferences preferences;

    public PlaybackSettings(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getRepeatMode() {
        return preferences.getInt("repeat_mode", 0);
    }

    public void setRepeatMode(int mode) {
        // apply updates the in-memory value at once, so an immediate getter call already sees it;
        // the disk write follows in the background.
        preferences.edit().putInt("repeat_mode", mode).apply();
    }

    public int getBoostLevel() {
        return preferences.getInt("boost_level", 0);
    }

    public void setBoostLevel(int level) {
        preferences.edit().putInt("boost_level", level).apply();
    }

    public boolean isEqualizerEnabled() {
        return preferences.getBoolean("equalizer_enabled", false);
    }

    public void setEqualizerEnabled(boolean enabled) {
        preferences.edit().putBoolean("equalizer_enabled", enabled).apply();
    }
}
