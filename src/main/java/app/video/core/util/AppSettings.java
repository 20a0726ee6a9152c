package app.video.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The stored settings, in the default preferences that the settings screen writes.
 */
public class AppSettings {

    public SharedPreferences prefs;

    public AppSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The code of the last failed download, "" when none waits to be posted.
     */
    public String getErrorCode() {
        return prefs.getString("error_code", "");
    }

    public void setErrorCode(String errorCode) {
        // commit() writes before returning, so a read that follows sees the new code.
        prefs.edit().putString("error_code", errorCode).commit();
    }
}
