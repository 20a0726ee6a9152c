/*
 * A ViewPager whose dragging between pages can be switched off through enableSwipe.
 */
package com.zenlavex.stubevideodownloader.app_base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class BaseViewPager_frag extends ViewPager {

    public boolean enableSwipe = true;

    public BaseViewPager_frag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipe(boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With swipe off the pager neither takes touches from its children nor reacts to drags;
        // super is not even called. setCurrentItem still changes pages from code.
        return enableSwipe && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return enableSwipe && super.onTouchEvent(event);
    }
}
