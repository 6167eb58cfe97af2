package com.lorvelix.qdmobile.postartist.ui.tool;

import android.view.View;
import android.view.ViewGroup;

/**
 * Small visibility helpers for the text panels. A ViewStub that has been inflated passes
 * setVisibility on to its inflated view, so hide and show work on stubs too; isViewVisiable reads
 * the view's own visibility.
 */
public final class UiHelper {

    private UiHelper() {
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static boolean isViewVisiable(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * A height set to 0 in the layout params counts as zero even before the next layout pass.
     */
    public static boolean isViewHeightZero(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height == 0) {
            return true;
        }
        return view.getHeight() == 0;
    }
}
