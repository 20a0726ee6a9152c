package app.browser;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes the web view's touches to the fragment's gesture detector alongside normal handling.
 */
public class WebViewTouchListener implements View.OnTouchListener {

    public final BrowserFragment fragment;

    public WebViewTouchListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The web view still gets every event, so it scrolls and follows links itself.
        fragment.gestureDetector.onTouchEvent(event);
        return false;
    }
}
