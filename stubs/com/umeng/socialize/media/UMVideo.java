/*
 * Stand-in for Umeng share's video-link media (com.umeng.socialize.media.UMVideo), not served.
 */
package com.umeng.socialize.media;

import android.text.TextUtils;

public class UMVideo {

    private final String mUrl;
    private UMImage mThumb;
    private String mTitle;
    private String mDescription;

    public UMVideo(String url) {
        mUrl = url;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public UMImage getThumb() {
        return mThumb;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * The video URL, or null when it is empty.
     */
    public String getSource() {
        return TextUtils.isEmpty(mUrl) ? null : mUrl;
    }
}
