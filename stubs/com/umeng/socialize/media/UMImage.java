/*
 * Stand-in for Umeng share's image media (com.umeng.socialize.media.UMImage), not served.
 * Holds a file, a drawable resource or a bitmap; with a UMImageMark the mark is drawn onto a copy
 * of the bitmap at the mark's gravity.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;

import com.umeng.social.tool.UMImageMark;

import java.io.File;

public class UMImage {

    public enum CompressStyle {
        SCALE
    }

    /** How the image is compressed before sending; null leaves the image as it is. */
    public CompressStyle compressStyle;

    /** Encoding used when the image is compressed. */
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private final Context mContext;
    private File mFile;
    private int mResId;
    private Bitmap mBitmap;

    public UMImage(Context context, File file) {
        mContext = context;
        mFile = file;
    }

    public UMImage(Context context, int resId) {
        mContext = context;
        mResId = resId;
    }

    public UMImage(Context context, Bitmap bitmap, UMImageMark mark) {
        mContext = context;
        mBitmap = drawMark(bitmap, mark);
    }

    public UMImage(Context context, int resId, UMImageMark mark) {
        mContext = context;
        mResId = resId;
        mBitmap = drawMark(BitmapFactory.decodeResource(context.getResources(), resId), mark);
    }

    private static Bitmap drawMark(Bitmap source, UMImageMark mark) {
        if (source == null) {
            return null;
        }
        if (mark == null || mark.getMarkBitmap() == null) {
            return source;
        }
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap markBitmap = mark.getMarkBitmap();
        Rect outRect = new Rect();
        Gravity.apply(mark.getGravity(), markBitmap.getWidth(), markBitmap.getHeight(),
                new Rect(0, 0, result.getWidth(), result.getHeight()), outRect);
        new Canvas(result).drawBitmap(markBitmap, outRect.left, outRect.top, null);
        return result;
    }

    public File getFile() {
        return mFile;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Where the image comes from: the file path, an android.resource URI, or "bitmap:WxH".
     * Null when the source cannot be shared (missing file, undecodable bitmap, no resource).
     */
    public String getSource() {
        if (mBitmap != null) {
            return "bitmap:" + mBitmap.getWidth() + "x" + mBitmap.getHeight();
        }
        if (mFile != null) {
            return mFile.isFile() && mFile.canRead() ? mFile.getAbsolutePath() : null;
        }
        if (mResId != 0 && mContext != null) {
            return "android.resource://" + mContext.getPackageName() + "/" + mResId;
        }
        return null;
    }
}
