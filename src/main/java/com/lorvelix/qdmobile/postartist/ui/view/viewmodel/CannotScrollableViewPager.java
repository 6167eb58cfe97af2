/*
 * One flag gates both touch entry points. While it is false, the pager neither intercepts nor
 * consumes touches, so they stay with the child pages or pass up to the parent.
 */
package com.lorvelix.qdmobile.postartist.ui.view.viewmodel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages can still be changed in code.
 */
public class CannotScrollableViewPager extends ViewPager {

    /**
     * Starts true, so the pager acts as a plain ViewPager until setCanScroll(false).
     */
    private boolean mCanScroll = true;

    public CannotScrollableViewPager(Context context) {
        super(context);
    }

    public CannotScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves clicks and scrolls inside the pages working while paging is off.
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
