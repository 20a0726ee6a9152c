package app.browser;

import android.preference.PreferenceManager;

import com.zenlavex.stubevideodownloader.act.BaseApplication_act;

public class BrowserPrefs {

    /**
     * Whether cookies, storage and form data of the browser are kept between visits.
     */
    public static boolean keepBrowsingData() {
        // Defaults to false, so browsing data is not kept until the setting is turned on.
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication_act.instance)
                .getBoolean("set_keep_browsing_data", false);
    }
}
