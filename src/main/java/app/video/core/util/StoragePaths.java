package app.video.core.util;

import android.content.Context;
import android.os.Environment;

import com.zenlavex.stubevideodownloader.R;

import java.io.File;

public class StoragePaths {

    /**
     * The app's folder on external storage, ending with a separator. Named after the app, the
     * media scanner files its videos under the bucket MediaLoader.appFolderName.
     */
    public static String getDownloadDir(Context context) {
        // The name comes from R.string.app_name. Changing it moves the folder, and files saved
        // earlier stay in the old one.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + context.getString(R.string.app_name) + File.separator;
    }
}
