/*
 * Launches the app's launcher activity under Robolectric on a 360x640 dp mdpi screen with native
 * graphics, after seeding the media provider with four empty video files in three folders.
 * Permissions and the provider are set up before the activity starts, so both are ready when it
 * first runs. The test then lets the main looper drain for about two seconds, prints the visible
 * view tree with ids and texts, and writes a PNG of the decor view.
 */
package com.zenlavex.stubevideodownloader.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.media.stub.MediaProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: mvn test -Dtest=StartApp. The device's media
 * provider is the stand-in, filled with a few video files. Prints the screen's views and saves
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Registers the stub under the "media" authority that MediaStore URIs use, so the resolver
        // calls below reach its in-memory tables.
        Robolectric.setupContentProvider(MediaProviderStub.class, "media");
        String[][] videos = {{"Camera", "clip1.mp4"}, {"Camera", "clip2.mp4"}, {"Video Download Pro", "VDP_1.mp4"}, {"Movies", "trip.mp4"}};
        for (String[] video : videos) {
            File file = new File(Environment.getExternalStorageDirectory(), video[0] + "/" + video[1]);
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Sets the length without writing any data, so each file is 20000 zero bytes and
                // file.length() later gives 20000 for _size.
                out.setLength(20000);
            }
            // date_modified is stored in seconds, so the millisecond lastModified is divided by
            // 1000; for example, 5000 ms becomes 5.
            app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaProviderStub.video(file.getPath(), video[0], file.lastModified() / 1000, file.length()));
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Loads the activity class named by the launcher intent, so no activity is hard-coded;
        // asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Twenty rounds of a 100 ms sleep plus a main-looper idle give background work about two
        // seconds to post its results, which then run on the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The size comes from the layout done during setup: 360x640 px, because mdpi maps one dp
        // to one pixel.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id carry View.NO_ID (-1), so only positive ids are looked up as
        // resource entry names.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
