/*
 * Checks MainAct's own behaviour under Robolectric: tab selection and highlighting, the exit
 * dialog on back, volume keys and cleanup on recreation. Each test builds the activity through
 * start() or a controller, acts on it directly and asserts on public fields or platform shadows.
 * The recreation test places entries in a shared request map and then checks that recreating the
 * activity empties that map, deletes their files and leaves the listener count unchanged.
 */
package com.zenlavex.stubevideodownloader.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import b.t.z;

import com.zenlavex.stubevideodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

    private MainAct start() {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        // Runs work posted during setup so the tests see the settled UI.
        ShadowLooper.idleMainLooper();
        return act;
    }

    @Test
    public void startsWithFiveTabsAndATabClickSelectsItsPage() {
        MainAct act = start();
        assertEquals(5, act.viewPager.getAdapter().getCount());
        assertEquals(0, act.viewPager.getCurrentItem());

        act.downloadLayout.performClick();

        int blue = ContextCompat.getColor(act, R.color.app_blue);
        int black = ContextCompat.getColor(act, R.color.black);
        // The download tab is page 3 of 0–4, and the static currentTab follows the selection.
        assertEquals(3, act.viewPager.getCurrentItem());
        assertEquals(3, MainAct.currentTab);
        assertEquals(blue, act.downloadText.getCurrentTextColor());
        assertEquals(black, act.folderText.getCurrentTextColor());
        // The selected tab's icon is tinted with the same blue through a MULTIPLY filter.
        assertEquals(new PorterDuffColorFilter(blue, PorterDuff.Mode.MULTIPLY), act.downloadIcon.getColorFilter());
        assertEquals("Downloads", act.viewPager.getAdapter().getPageTitle(3));
    }

    @Test
    public void backOnFirstTabOpensExitDialogWhosePositiveButtonFinishes() {
        MainAct act = start();
        act.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On the first tab, back opens the exit dialog instead of finishing.
        assertTrue(dialog == act.exitDialog && dialog.isShowing());

        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void volumeKeysStepTheMusicStreamWithinItsRange() {
        MainAct act = start();
        AudioManager audio = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starts one step above the bottom so the first press reaches 0 and the second shows the
        // floor holds.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

        act.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        act.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Likewise one step below the maximum, so the second press shows the ceiling holds.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aRecreatedActivityCancelsQueuedRequestsAndLeavesNoListenerBehind() throws Exception {
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        MainAct act = controller.get();
        File dir = act.getCacheDir();
        // Two requests with ids 5 and 7 in the cache directory. For each, the path built by z.a
        // from its directory and file name gets an empty file, and the request goes into the
        // shared map under its id.
        c.c.g.b_2[] requests = {new c.c.g.b_2(5, dir.getPath(), "a"), new c.c.g.b_2(7, dir.getPath(), "b")};
        for (c.c.g.b_2 request : requests) {
            new File(z.a(request.dirPath, request.fileName)).createNewFile();
            c.c.f.b_2.a().a.put(request.id, request);
        }
        // Listener count before recreation, compared on the same manager afterwards.
        int listeners = act.downloadManager.listeners.size();
        controller.recreate();

        assertTrue(c.c.f.b_2.a().a.isEmpty());
        for (c.c.g.b_2 request : requests) {
            assertEquals(c.c.c_2.CANCELLED, request.b);
            File temp = new File(z.a(request.dirPath, request.fileName));
            // Polls up to 100 times at 10 ms, about one second, because the file may be deleted
            // after recreate() returns.
            for (int i = 0; i < 100 && temp.exists(); i++) {
                Thread.sleep(10);
            }
            assertFalse(temp.exists());
        }
        assertEquals(listeners, act.downloadManager.listeners.size());
    }
}
