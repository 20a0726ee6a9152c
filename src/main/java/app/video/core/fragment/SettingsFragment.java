/*
 * Binds each control on the settings screen to a stored value, reading it once in initData and
 * writing it back on every change. Three switches go to SharedPreferences through bindSwitch,
 * while the equalizer switch and the boost bar go to PlaybackSettings. The time filter bar stores
 * its step count in the same preferences. showBoost and showTimeFilter turn a bar position into
 * the label next to it, so the label matches the stored value both at start and while dragging.
 */
package app.video.core.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.video.core.util.AppSettings;

import com.videodownloader.app.base.BaseFragment;
import com.zenlavex.stubevideodownloader.R;

import common.player.audio.control.PlaybackSettings;

/**
 * The stored settings that the app reads: cellular data for downloads, the badge's count (new
 * downloads or all), the shortest video length to offer in 15 s steps (0 = off), keeping the
 * browser's data, and the player's equalizer and volume boost (0 = off, the service applies it to
 * one track).
 */
public class SettingsFragment extends BaseFragment {

    public static final String TITLE = "Settings";

    public SharedPreferences prefs;
    public PlaybackSettings playbackSettings;
    public TextView timeFilterText;
    public TextView boostText;

    @Override
    public int getLayoutId() {
        return R.layout.fra_settings;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Writes below use apply, which saves to disk asynchronously and does not block the UI.
        prefs = new AppSettings(requireContext()).prefs;
        playbackSettings = new PlaybackSettings(requireContext());
        // Each default here is what the switch shows while nothing has been stored under its key
        // yet.
        bindSwitch(R.id.switch_cellular, "use_cellular_data", false);
        bindSwitch(R.id.switch_badge_new, "set_use_notification", true);
        bindSwitch(R.id.switch_keep_browsing, "set_keep_browsing_data", false);
        CompoundButton equalizer = findView(R.id.switch_equalizer);
        equalizer.setChecked(playbackSettings.isEqualizerEnabled());
        equalizer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                playbackSettings.setEqualizerEnabled(checked);
            }
        });
        boostText = findView(R.id.text_boost);
        SeekBar boost = findView(R.id.seek_boost);
        // A negative stored level is shown as 0, which means off. The position is set before the
        // listener is attached, so reading the stored value does not write it back.
        boost.setProgress(Math.max(0, playbackSettings.getBoostLevel()));
        showBoost(boost.getProgress());
        boost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is saved, whether it comes from the user or not.
                playbackSettings.setBoostLevel(progress);
                showBoost(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        timeFilterText = findView(R.id.text_time_filter);
        SeekBar timeFilter = findView(R.id.seek_time_filter);
        // As with the boost bar, the position is set before the listener exists, so nothing is
        // written during setup.
        timeFilter.setProgress(prefs.getInt("set_use_time_filtering", 0));
        showTimeFilter(timeFilter.getProgress());
        timeFilter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The step count is stored, not seconds; position 4 stores 4 and shows 60 seconds.
                prefs.edit().putInt("set_use_time_filtering", progress).apply();
                showTimeFilter(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Loads the stored boolean into the switch, then saves each later toggle under the same key.
     */
    public void bindSwitch(int id, final String key, boolean defaultValue) {
        CompoundButton button = findView(id);
        button.setChecked(prefs.getBoolean(key, defaultValue));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.edit().putBoolean(key, checked).apply();
            }
        });
    }

    public void showBoost(int level) {
        // Level 0 shows the off text, and any other level is put into the formatted boost string.
        boostText.setText(level == 0 ? getString(R.string.set_boost_off) : getString(R.string.set_boost_level, level));
    }

    /**
     * Each step is 15 seconds, so 2 steps show 30 and 0 shows the off text.
     */
    public void showTimeFilter(int steps) {
        timeFilterText.setText(steps == 0 ? getString(R.string.set_time_filter_off)
                : getString(R.string.set_time_filter_seconds, steps * 15));
    }
}
