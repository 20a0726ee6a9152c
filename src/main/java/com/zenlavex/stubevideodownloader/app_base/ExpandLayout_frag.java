/*
 * Shows or hides itself by scaling vertically; expanded records the latest request and decides,
 * when a collapse animation ends, whether the view is really hidden.
 */
package com.zenlavex.stubevideodownloader.app_base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel that expands and collapses, sliding from its top edge when animated.
 */
public class ExpandLayout_frag extends LinearLayout {

    public static final long DURATION = 300;

    public boolean expanded = true;

    public ExpandLayout_frag(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pivot at the top, so scaling grows and shrinks toward the top edge.
        setPivotY(0);
    }

    public void expand(boolean animate) {
        expanded = true;
        // Cancelling a running collapse ends it, and its end callback then sees expanded already
        // true and leaves the view visible.
        animate().cancel();
        setVisibility(View.VISIBLE);
        if (animate) {
            setScaleY(0);
            // Clears any collapse listener so the end of this animation cannot hide the view.
            animate().scaleY(1).setDuration(DURATION).setListener(null);
        } else {
            setScaleY(1);
        }
    }

    public void collapse(boolean animate) {
        expanded = false;
        animate().cancel();
        if (animate) {
            animate().scaleY(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Skipped when expand was called while the collapse ran.
                    if (!expanded) {
                        setVisibility(View.GONE);
                    }
                }
            });
        } else {
            setVisibility(View.GONE);
        }
    }
}
