/*
 * Decodes an image file downsampled so it roughly fits a maximum size, by reading its bounds first
 * and then decoding with an inSampleSize.
 */
package com.lorvelix.qdmobile.postartist.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {
    public static Bitmap decode(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;//只解析边界
        BitmapFactory.decodeFile(path, bitmapOptions);
        float f1 = (float) bitmapOptions.outWidth / maxWidth;
        float f2 = (float) bitmapOptions.outHeight / maxHeight;
        // The larger ratio wins and the cast truncates, e.g. 1800x900 into 500x500 gives 3.6 and
        // 1.8, so 3; BitmapFactory rounds that down to 2, and values below 1 act as 1.
        float scale = Math.max(f1, f2);

        bitmapOptions.inSampleSize = (int) scale;
        bitmapOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
        return bitmap;
    }
}
