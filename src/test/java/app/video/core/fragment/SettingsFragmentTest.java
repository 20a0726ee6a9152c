/*
 * Clicks each switch on the settings tab and moves the time-filter seek bar, then reads the values
 * back from where other code looks for them: the activity's settings preferences, BrowserPrefs and
 * PlaybackSettings.
 */
package app.video.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.TextView;

import app.browser.BrowserPrefs;

import com.zenlavex.stubevideodownloader.R;
import com.zenlavex.stubevideodownloader.act.MainAct;

import common.player.audio.control.PlaybackSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void theSettingsTabStoresWhatTheAppReads() {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        act.settingLayout.performClick();
        SettingsFragment settings = act.settingsFragment;

        settings.findView(R.id.switch_cellular).performClick();
        // Each click flips a switch from its default; notifications start on, so one click stores
        // false.
        settings.findView(R.id.switch_badge_new).performClick();
        settings.findView(R.id.switch_keep_browsing).performClick();
        settings.findView(R.id.switch_equalizer).performClick();
        ((SeekBar) settings.findView(R.id.seek_time_filter)).setProgress(2);

        assertTrue(act.settings.prefs.getBoolean("use_cellular_data", false));
        assertFalse(act.settings.prefs.getBoolean("set_use_notification", true));
        assertTrue(BrowserPrefs.keepBrowsingData());
        assertTrue(new PlaybackSettings(act).isEqualizerEnabled());
        assertEquals(2, act.settings.prefs.getInt("set_use_time_filtering", 0));
        // Step 2 is shown as a 30 s minimum, the value DownloadsFragmentTest uses to reject a 29 s
        // clip.
        assertEquals("Shortest video to offer: 30 s", ((TextView) settings.findView(R.id.text_time_filter)).getText().toString());
    }
}
