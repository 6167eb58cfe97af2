package com.lorvelix.qdmobile.postartist.ui.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps around RecyclerView items: half of each space on either side of an item, so two
 * neighbours are one full space apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHorizontalSpace;
    private final int mVerticalSpace;

    /**
     * @param horizontalSpace gap between items side by side, in px
     * @param verticalSpace   gap between items one above the other, in px
     */
    public SpaceItemDecoration(int horizontalSpace, int verticalSpace) {
        mHorizontalSpace = horizontalSpace;
        mVerticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = mHorizontalSpace / 2;
        outRect.right = mHorizontalSpace / 2;
        outRect.top = mVerticalSpace / 2;
        outRect.bottom = mVerticalSpace / 2;
    }
}
