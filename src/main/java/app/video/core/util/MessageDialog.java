/*
 * An alert dialog fragment built from plain fields set between newInstance and show: title,
 * message, button texts and a positive click listener. Only the tag goes into the arguments, where
 * DialogUtils.showDialog reads it as the fragment tag.
 */
package app.video.core.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class MessageDialog extends DialogFragment {

    public static final String TAG = "MessageDialog";

    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    /**
     * Set directly before show; when null the positive button only dismisses the dialog.
     */
    public DialogInterface.OnClickListener positiveListener;

    public static MessageDialog newInstance(String tag) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        dialog.setArguments(args);
        return dialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener);
        // The negative button is added only when a text was set; it has no listener, so a tap just
        // dismisses.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        return builder.create();
    }
}
