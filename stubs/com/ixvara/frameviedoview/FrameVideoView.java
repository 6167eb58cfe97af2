/*
 * Stand-in for frame-video-view's video view (com.ixvara.frameviedoview.FrameVideoView), not served.
 * A FrameLayout that plays one video with a MediaPlayer drawn on a TextureView child. setup()
 * prepares the player at once (asynchronously); the listener hears of the outcome even when it is
 * set after setup(). The player is handed to the listener, which starts and seeks it.
 */
package com.ixvara.frameviedoview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FrameVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextureView mTextureView;
    private ImageView mPlaceholderView;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private FrameVideoViewListener mListener;

    /** Outcome not yet told because no listener was set: 1 prepared, 2 failed. */
    private int mPendingResult;
    private String mPendingError;

    public FrameVideoView(Context context) {
        super(context);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * @param uri                 the video
     * @param placeholderResource drawable shown until the first video frame is drawn; -1 for none
     */
    public void setup(Uri uri, int placeholderResource) {
        if (placeholderResource > 0) {
            mPlaceholderView = new ImageView(getContext());
            mPlaceholderView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mPlaceholderView.setImageResource(placeholderResource);
            addView(mPlaceholderView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mPendingResult = 0;
        final MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                deliverPrepared();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                deliverFailed("MediaPlayer error what=" + what + " extra=" + extra);
                return true;
            }
        });
        if (mSurface != null) {
            player.setSurface(mSurface);
        }
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (Exception e) {
            deliverFailed("cannot open " + uri + ": " + e.getMessage());
        }
    }

    public void setFrameVideoViewListener(FrameVideoViewListener listener) {
        mListener = listener;
        if (listener == null) {
            return;
        }
        if (mPendingResult == 1) {
            mPendingResult = 0;
            listener.mediaPlayerPrepared(mMediaPlayer);
        } else if (mPendingResult == 2) {
            mPendingResult = 0;
            listener.mediaPlayerPrepareFailed(mMediaPlayer, mPendingError);
        }
    }

    private void deliverPrepared() {
        if (mListener != null) {
            mListener.mediaPlayerPrepared(mMediaPlayer);
        } else {
            mPendingResult = 1;
        }
    }

    private void deliverFailed(String errorDescription) {
        if (mListener != null) {
            mListener.mediaPlayerPrepareFailed(mMediaPlayer, errorDescription);
        } else {
            mPendingResult = 2;
            mPendingError = errorDescription;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // The first drawn frame replaces the placeholder.
        if (mPlaceholderView != null) {
            removeView(mPlaceholderView);
            mPlaceholderView = null;
        }
    }
}
