/*
 * Stand-in for mediacodec4mp4's recorder (com.jiangdg.mediacodec4mp4.RecordMp4), not served.
 * One recording at a time: startMuxerThread starts an EncoderVideoRunnable (frames piped into
 * this machine's ffmpeg), addVideoFrameData hands it captured bitmaps as RGBA frames (through
 * EncoderKit's buffer), stopMuxerThread ends the input; the listener then gets the mp4 path or
 * the failure on the main thread.
 */
package com.jiangdg.mediacodec4mp4;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fundurmobile.encode.EncoderKit;
import com.jiangdg.mediacodec4mp4.runnable.EncoderParams;
import com.jiangdg.mediacodec4mp4.runnable.EncoderVideoRunnable;
import com.lorvelix.qdmobile.videokit.VideoKit;

public class RecordMp4 {

    public interface OnRecordResultListener {
        void onSuccuss(String path);

        void onFailed(String tipMsg);
    }

    private static RecordMp4 sInstance;

    private EncoderVideoRunnable mVideoRunnable;
    private String mAudioPath;

    public static synchronized RecordMp4 getMuxerRunnableInstance() {
        if (sInstance == null) {
            sInstance = new RecordMp4();
        }
        return sInstance;
    }

    public synchronized void startMuxerThread(EncoderParams params, final OnRecordResultListener resultListener,
                                              EncoderVideoRunnable.MediaCodecStartListener startListener) {
        final String error;
        if (mVideoRunnable != null) {
            error = "a recording is already running";
        } else if (!VideoKit.mIsSupportedDevice) {
            error = "ffmpeg not found at " + VideoKit.FFMPEG_PATH;
        } else {
            error = null;
        }
        if (error != null) {
            if (resultListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onFailed(error);
                    }
                });
            }
            return;
        }
        if (TextUtils.isEmpty(params.getAudioPath()) && !TextUtils.isEmpty(mAudioPath)) {
            params.setAudioPath(mAudioPath);
        }
        mAudioPath = null;
        mVideoRunnable = new EncoderVideoRunnable(params, resultListener, startListener);
        new Thread(mVideoRunnable, "EncoderVideoRunnable").start();
    }

    /**
     * Converts the bitmap at once (the caller recycles it right after) and queues it with its
     * capture time in nanoseconds.
     */
    public void addVideoFrameData(Bitmap bitmap, long nanoTime) {
        EncoderVideoRunnable runnable;
        synchronized (this) {
            runnable = mVideoRunnable;
        }
        if (runnable == null) {
            return;
        }
        runnable.addFrame(EncoderKit.toRgba(bitmap), nanoTime);
    }

    public void stopMuxerThread() {
        EncoderVideoRunnable runnable;
        synchronized (this) {
            runnable = mVideoRunnable;
            mVideoRunnable = null;
        }
        if (runnable != null) {
            runnable.exit();
        }
    }

    /**
     * Audio for the next recording whose params name none (used when hasAudio is set).
     */
    public synchronized void setAudioPath(String audioPath) {
        mAudioPath = audioPath;
    }
}
