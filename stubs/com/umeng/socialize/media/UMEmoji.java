/*
 * Stand-in for Umeng share's animated-image media (com.umeng.socialize.media.UMEmoji), not served.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMEmoji {

    private final File mFile;
    private UMImage mThumb;

    public UMEmoji(Context context, File file) {
        mFile = file;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    public UMImage getThumb() {
        return mThumb;
    }

    /**
     * The file path, or null when the file cannot be read.
     */
    public String getSource() {
        return mFile != null && mFile.isFile() && mFile.canRead() ? mFile.getAbsolutePath() : null;
    }
}
