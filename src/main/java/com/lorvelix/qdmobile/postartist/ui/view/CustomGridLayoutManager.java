/*
 * Adds a flag, on by default, that setScrollEnabled toggles; canScrollVertically reports false
 * while it is off.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager whose vertical scrolling can be switched off.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    private boolean mIsScrollEnabled = true;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean enabled) {
        mIsScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // The flag can only turn scrolling off: a horizontal grid already gets false from the base
        // class.
        return mIsScrollEnabled && super.canScrollVertically();
    }
}
