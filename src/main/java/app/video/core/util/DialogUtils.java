/*
 * Looks up and shows dialog fragments by tag; showDialog reads the tag that
 * MessageDialog.newInstance stored in the arguments, so the dialog passed must come from there.
 */
package app.video.core.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class DialogUtils {

    /**
     * Null when no fragment has the tag; the cast fails if the tag belongs to a fragment that is
     * not a DialogFragment.
     */
    public static DialogFragment findDialog(FragmentManager manager, String tag) {
        return (DialogFragment) manager.findFragmentByTag(tag);
    }

    public static void showDialog(FragmentManager manager, MessageDialog dialog) {
        dialog.show(manager, dialog.getArguments().getString("tag"));
    }
}
