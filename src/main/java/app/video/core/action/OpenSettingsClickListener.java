/*
 * Serves as a dialog button listener: whichever button it is bound to and whatever which is, the
 * click starts the system's application details screen.
 */
package app.video.core.action;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.zenlavex.stubevideodownloader.act.MainAct;

/**
 * Opens the app's page in the system settings, where its permissions are granted.
 */
public class OpenSettingsClickListener implements DialogInterface.OnClickListener {

    public final MainAct activity;

    public OpenSettingsClickListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package URI names this app, so the settings screen opens on its own entry rather
        // than on the list of apps.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
