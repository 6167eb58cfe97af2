/*
 * Stand-in for Umeng share's watermark settings (com.umeng.social.tool.UMImageMark), not served.
 * UMImage draws the mark bitmap over its image at the given Gravity.
 */
package com.umeng.social.tool;

import android.graphics.Bitmap;
import android.view.Gravity;

public class UMImageMark {

    private int mGravity = Gravity.BOTTOM | Gravity.RIGHT;
    private Bitmap mMarkBitmap;

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setMarkBitmap(Bitmap markBitmap) {
        mMarkBitmap = markBitmap;
    }

    public int getGravity() {
        return mGravity;
    }

    public Bitmap getMarkBitmap() {
        return mMarkBitmap;
    }
}
