package common.player.audio.library;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of paths that playback was started from. It is stored in preferences by setPlaylist,
 * so the service, created later, reads the same list.
 */
public class PlaylistNavigator {

    public static final String PREFS_NAME = "playlist";
    public static final String KEY_PATHS = "paths";

    public List<String> paths = new ArrayList<String>();

    public PlaylistNavigator(Context context) {
        // With no stored list, paths stays empty and getPath returns null for every index.
        String json = prefs(context).getString(KEY_PATHS, null);
        if (json == null) {
            return;
        }
        // A parse error ends reading without a report; entries read before it stay in the list.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // A null path written by setPlaylist comes back as null, not as the text "null".
                paths.add(array.isNull(i) ? null : array.getString(i));
            }
        } catch (JSONException ignored) {
        }
    }

    public static void setPlaylist(Context context, List<String> paths) {
        JSONArray array = new JSONArray();
        for (String path : paths) {
            array.put(path);
        }
        // Each call replaces the whole stored list; a navigator built earlier keeps the list it
        // read.
        prefs(context).edit().putString(KEY_PATHS, array.toString()).apply();
    }

    /**
     * Null when index is outside the list.
     */
    public String getPath(int index) {
        if (index < 0 || index >= paths.size()) {
            return null;
        }
        return paths.get(index);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
