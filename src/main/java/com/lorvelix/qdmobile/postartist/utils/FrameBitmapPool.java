package com.lorvelix.qdmobile.postartist.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;

import java.util.ArrayList;

/**
 * Decodes animation frames into a ring of reusable bitmaps (inBitmap). The ring is larger than
 * FrameBitmapManager's queue (5) plus the frame on screen, so a bitmap is decoded into again only
 * after it has left the queue and the screen.
 */
public class FrameBitmapPool {
    private static final String TAG = "FrameBitmapPool";
    private static final int POOL_SIZE = 7;

    private final ArrayList<Bitmap> mBitmaps = new ArrayList<>(POOL_SIZE);
    private int mNext;

    /**
     * Returns null when the file cannot be decoded.
     */
    public synchronized Bitmap loadBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        options.inMutable = true;

        Bitmap reuse = mBitmaps.size() == POOL_SIZE ? mBitmaps.get(mNext) : null;
        if (reuse != null && !reuse.isRecycled()) {
            options.inBitmap = reuse;
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (IllegalArgumentException e) {
            // The frame does not fit the reused bitmap; decode it into a new one.
            CommonLogger.d(TAG, "inBitmap not reusable for " + path);
            options.inBitmap = null;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        if (bitmap == null) {
            return null;
        }
        if (mBitmaps.size() < POOL_SIZE) {
            mBitmaps.add(bitmap);
        } else {
            if (reuse != bitmap && reuse != null && !reuse.isRecycled()) {
                reuse.recycle();
            }
            mBitmaps.set(mNext, bitmap);
            mNext = (mNext + 1) % POOL_SIZE;
        }
        return bitmap;
    }

    public synchronized void releaseBitmapPool() {
        for (Bitmap bitmap : mBitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mBitmaps.clear();
        mNext = 0;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
