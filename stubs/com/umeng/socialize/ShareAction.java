/*
 * Stand-in for Umeng share's share builder (com.umeng.socialize.ShareAction), not served.
 * No platform app is reached here. share() checks the media, keeps what was shared (platform,
 * media type, file path or URL, title, thumbnail) in a static list so a run can see it, and
 * reports through the listener on the main thread: onStart, then onResult, or onError when the
 * media cannot be shared. A WeChat share (WEIXIN, WEIXIN_CIRCLE) waits for WeChat's answer, which
 * WXCallbackActivity hands to weChatAnswered.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.utils.ContextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareAction {

    private static final String TAG = "ShareAction";

    /** One share as it was handed over. */
    public static final class Shared {
        public final SHARE_MEDIA platform;
        /** "image", "emoji" or "video". */
        public final String mediaType;
        /** File path (image/emoji), URL (video), android.resource URI or "bitmap:WxH". */
        public final String path;
        public final String title;
        public final String thumb;

        Shared(SHARE_MEDIA platform, String mediaType, String path, String title, String thumb) {
            this.platform = platform;
            this.mediaType = mediaType;
            this.path = path;
            this.title = title;
            this.thumb = thumb;
        }

        @Override
        public String toString() {
            return platform + " " + mediaType + " " + path
                    + (title != null ? " title=" + title : "")
                    + (thumb != null ? " thumb=" + thumb : "");
        }
    }

    private static final List<Shared> sShared = Collections.synchronizedList(new ArrayList<Shared>());

    private static SHARE_MEDIA sWeChatPlatform;
    private static UMShareListener sWeChatListener;

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private String mMediaType;
    private String mPath;
    private String mTitle;
    private String mThumb;

    public ShareAction(Activity activity) {
        mActivity = activity;
        ContextUtil.setContext(activity);
    }

    public ShareAction withMedia(UMImage image) {
        mMediaType = "image";
        mPath = image.getSource();
        return this;
    }

    public ShareAction withMedia(UMEmoji emoji) {
        mMediaType = "emoji";
        mPath = emoji.getSource();
        mThumb = emoji.getThumb() != null ? emoji.getThumb().getSource() : null;
        return this;
    }

    public ShareAction withMedia(UMVideo video) {
        mMediaType = "video";
        mPath = video.getSource();
        mTitle = video.getTitle();
        mThumb = video.getThumb() != null ? video.getThumb().getSource() : null;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA platform = mPlatform;
        final UMShareListener listener = mListener;
        final String error;
        if (platform == null) {
            error = "no platform set";
        } else if (mMediaType == null) {
            error = "no media set";
        } else if (mPath == null) {
            error = "the " + mMediaType + " cannot be read";
        } else {
            error = null;
        }
        if (error == null) {
            Shared shared = new Shared(platform, mMediaType, mPath, mTitle, mThumb);
            sShared.add(shared);
            Log.i(TAG, "share: " + shared);
        } else {
            Log.w(TAG, "share failed: " + error);
        }
        if (listener == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
            }
        });
        if (error == null && (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE)) {
            sWeChatPlatform = platform;
            sWeChatListener = listener;
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onResult(platform);
                } else {
                    listener.onError(platform, new IllegalArgumentException(error));
                }
            }
        });
    }

    /**
     * WeChat's answer to the share waiting for it: 0 done, -2 cancelled, any other code failed.
     */
    public static void weChatAnswered(int errCode, String errStr) {
        UMShareListener listener = sWeChatListener;
        sWeChatListener = null;
        if (listener == null) {
            return;
        }
        if (errCode == 0) {
            listener.onResult(sWeChatPlatform);
        } else if (errCode == -2) {
            listener.onCancel(sWeChatPlatform);
        } else {
            listener.onError(sWeChatPlatform, new Exception(errStr));
        }
    }

    /**
     * Shares made so far, oldest first (a copy).
     */
    public static List<Shared> getShared() {
        synchronized (sShared) {
            return new ArrayList<>(sShared);
        }
    }
}
