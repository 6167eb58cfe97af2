/*
 * Stand-in for EncoderKit (com.fundurmobile.encode.EncoderKit), a native frame-conversion buffer,
 * not served. allocateMemo sets up the frame size and pixel buffer; RecordMp4 turns captured
 * bitmaps into raw RGBA frames of that size through it; releaseMemo frees it.
 */
package com.fundurmobile.encode;

import android.graphics.Bitmap;

public class EncoderKit {

    private static int sWidth;
    private static int sHeight;
    private static int[] sPixels;

    public static synchronized void allocateMemo(int width, int height) {
        sWidth = width;
        sHeight = height;
        sPixels = width > 0 && height > 0 ? new int[width * height] : null;
    }

    public static synchronized void releaseMemo() {
        sPixels = null;
        sWidth = 0;
        sHeight = 0;
    }

    /**
     * One frame as width * height * 4 bytes in R, G, B, A order, scaled to the allocated size when
     * the bitmap differs. Null when no buffer is allocated or the bitmap is gone.
     */
    public static synchronized byte[] toRgba(Bitmap bitmap) {
        if (sPixels == null || bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap source = bitmap;
        if (bitmap.getWidth() != sWidth || bitmap.getHeight() != sHeight) {
            source = Bitmap.createScaledBitmap(bitmap, sWidth, sHeight, true);
        }
        source.getPixels(sPixels, 0, sWidth, 0, 0, sWidth, sHeight);
        if (source != bitmap) {
            source.recycle();
        }
        byte[] rgba = new byte[sPixels.length * 4];
        for (int i = 0, j = 0; i < sPixels.length; i++) {
            int argb = sPixels[i];
            rgba[j++] = (byte) (argb >> 16);
            rgba[j++] = (byte) (argb >> 8);
            rgba[j++] = (byte) argb;
            rgba[j++] = (byte) (argb >>> 24);
        }
        return rgba;
    }
}
