/*
 * Ties one MediaPlayer to the surface of a TextureView. The constructor makes the player and
 * registers the view as its own surface listener; when the surface appears it is wrapped in a
 * Surface and handed to the player, and setDataSource hands over the same Surface after a reset.
 * The player and the Surface are shared between the control methods and the surface callbacks, and
 * release frees both. Owners learn of the surface appearing, of new frames and of teardown through
 * three optional callbacks.
 */
package com.lorvelix.qdmobile.multimedialibrary.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;

import java.io.IOException;

/**
 * A TextureView that plays one video with its own MediaPlayer. The player draws into the view's
 * surface as soon as the surface exists; the surface callbacks tell the owner when it appears,
 * is updated with a new frame, and goes away.
 */
public class SimpleVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "SimpleVideoView";

    public interface ISurfaceTextureUpdatedCallback {
        void onSurfaceTextureUpdatedCallback();
    }

    public interface OnSurfaceTextureDestoryCallback {
        void onSuraceTextureDestory();
    }

    public interface OnSurfaceTextureAvailableCallback {
        void onSurfaceTextureAvailableCallback();
    }

    /**
     * Null after release() until setDataSource makes a new one; most control methods check for
     * null and then do nothing.
     */
    private MediaPlayer mPlayer;
    /**
     * Wraps the view's current SurfaceTexture; null before the surface exists and after it is
     * destroyed or released.
     */
    private Surface mSurface;

    private ISurfaceTextureUpdatedCallback mSurfaceTextureUpdatedCallback;
    private OnSurfaceTextureDestoryCallback mSurfaceTextureDestoryCallback;
    private OnSurfaceTextureAvailableCallback mSurfaceTextureAvailableCallback;

    public SimpleVideoView(Context context) {
        this(context, null);
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPlayer = new MediaPlayer();
        // Registers this view as its own listener, so the surface callbacks below fire without any
        // setup by the owner.
        setSurfaceTextureListener(this);
    }

    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    public void setOnSurfaceTextureUpdatedCallback(ISurfaceTextureUpdatedCallback callback) {
        mSurfaceTextureUpdatedCallback = callback;
    }

    public void setOnSurfaceTextureDestoryCallback(OnSurfaceTextureDestoryCallback callback) {
        mSurfaceTextureDestoryCallback = callback;
    }

    public void setOnSurfaceTextureAvailable(OnSurfaceTextureAvailableCallback callback) {
        mSurfaceTextureAvailableCallback = callback;
    }

    /**
     * Resets the player to the new source (a file path or URL). A player released before is
     * replaced by a new one.
     */
    public void setDataSource(String path) throws IOException {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            // Reset returns a used player to the idle state that setDataSource needs; a new player
            // is idle already.
            mPlayer.reset();
        }
        mPlayer.setDataSource(path);
        // If the surface already exists it is attached now; otherwise onSurfaceTextureAvailable
        // attaches it later, so either order of setup works.
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    /**
     * Prepares synchronously.
     */
    public void prepare() throws IOException {
        mPlayer.prepare();
    }

    /**
     * Prepares synchronously; the listener is told once the player is prepared.
     */
    public void prepare(MediaPlayer.OnPreparedListener listener) throws IOException {
        mPlayer.setOnPreparedListener(listener);
        mPlayer.prepare();
    }

    /**
     * Prepares in the background; the listener is told once the player is prepared.
     */
    public void prepareAsync(MediaPlayer.OnPreparedListener listener) {
        // Returns at once; the listener runs when preparation finishes.
        mPlayer.setOnPreparedListener(listener);
        mPlayer.prepareAsync();
    }

    public void start() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /**
     * Frees the player and the surface it drew into; getPlayer() is null afterwards.
     */
    public void release() {
        if (mPlayer != null) {
            // The player is freed before the Surface it draws into.
            mPlayer.release();
            mPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (mPlayer != null) {
            mPlayer.seekTo(msec);
        }
    }

    public void seekTo(int msec, MediaPlayer.OnSeekCompleteListener listener) {
        if (mPlayer != null) {
            // The listener stays on the player and also fires for later plain seekTo calls.
            mPlayer.setOnSeekCompleteListener(listener);
            mPlayer.seekTo(msec);
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mPlayer != null) {
            mPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setLooping(boolean looping) {
        if (mPlayer != null) {
            mPlayer.setLooping(looping);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (mPlayer != null) {
            // Listeners go to the current player only; a player made by setDataSource after
            // release() has none until they are set again.
            mPlayer.setOnCompletionListener(listener);
        }
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnInfoListener(listener);
        }
    }

    public int getVideoWidth() {
        return mPlayer == null ? 0 : mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer == null ? 0 : mPlayer.getVideoHeight();
    }

    /**
     * A copy of the transform the view draws the video with.
     */
    public Matrix getTransformMatrix() {
        // getTransform(null) builds a new Matrix, so changing it does not change the view.
        return getTransform(null);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        CommonLogger.d(TAG, "onSurfaceTextureAvailable >>> " + width + "x" + height);
        // A new Surface is made each time the texture appears; it is released in
        // onSurfaceTextureDestroyed.
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
        if (mSurfaceTextureAvailableCallback != null) {
            mSurfaceTextureAvailableCallback.onSurfaceTextureAvailableCallback();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        CommonLogger.d(TAG, "onSurfaceTextureDestroyed");
        // The owner is told before the player is detached and the Surface released, while both are
        // still usable.
        if (mSurfaceTextureDestoryCallback != null) {
            mSurfaceTextureDestoryCallback.onSuraceTextureDestory();
        }
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true tells TextureView that it may release the SurfaceTexture itself now.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Fires once for each new frame drawn into the texture.
        if (mSurfaceTextureUpdatedCallback != null) {
            mSurfaceTextureUpdatedCallback.onSurfaceTextureUpdatedCallback();
        }
    }
}
