/*
 * Closes the browser fragment's block dialog on each click; the dialog is not checked for null, so
 * it must exist by then.
 */
package app.browser;

import android.view.View;

public class BlockDialogSubmitListener implements View.OnClickListener {

    public final BrowserFragment fragment;

    public BlockDialogSubmitListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.blockDialog.dismiss();
    }
}
