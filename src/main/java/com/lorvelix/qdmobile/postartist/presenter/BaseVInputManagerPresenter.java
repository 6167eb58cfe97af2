/*
 * Base for a text-input panel holding three font panels, for color, family and static family, each
 * with a display flag that starts false; subclasses build the panels and handle back presses.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import android.view.View;

public abstract class BaseVInputManagerPresenter {
    protected View mFontColorContentView;
    protected View mFontFamilyContentView;
    protected View mStaticFontFamilyContentView;

    protected boolean mIsDisplayFontColor = false;
    protected boolean mIsDisplayFontFamily = false;
    protected boolean mIsDisplayStaticFontFamily = false;

    public abstract boolean onBackPressed() ;

    protected abstract void initFontColorContentView();

    protected abstract void initFontFamilyContentView();

    protected abstract void initStaticFontFamilyContentView();
}
