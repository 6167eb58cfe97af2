/*
 * Stand-in for mediacodec4mp4's H.264 encoder thread (com.jiangdg.mediacodec4mp4.runnable.EncoderVideoRunnable),
 * not served (it drove the device's MediaCodec). Here the frames go as raw RGBA into this machine's
 * ffmpeg (/usr/bin/ffmpeg), which writes the mp4: libx264, yuv420p, size cropped to even numbers.
 * Each frame is repeated or dropped so that it lands at its capture time on the output frame grid.
 */
package com.jiangdg.mediacodec4mp4.runnable;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.jiangdg.mediacodec4mp4.RecordMp4;
import com.lorvelix.qdmobile.videokit.VideoKit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class EncoderVideoRunnable implements Runnable {

    private static final String TAG = "EncoderVideoRunnable";

    /** Bit rate as bits per pixel per frame. */
    public enum Quality {
        LOW(0.1f);

        final float bitsPerPixel;

        Quality(float bitsPerPixel) {
            this.bitsPerPixel = bitsPerPixel;
        }
    }

    public enum FrameRate {
        _30fps(30);

        final int fps;

        FrameRate(int fps) {
            this.fps = fps;
        }
    }

    public interface MediaCodecStartListener {
        void onMediaCodecStart();
    }

    private static final class Frame {
        final byte[] rgba;
        final long nanoTime;

        Frame(byte[] rgba, long nanoTime) {
            this.rgba = rgba;
            this.nanoTime = nanoTime;
        }
    }

    private static final Frame END = new Frame(null, 0);

    private final EncoderParams mParams;
    private final RecordMp4.OnRecordResultListener mResultListener;
    private final MediaCodecStartListener mStartListener;
    private final LinkedBlockingQueue<Frame> mQueue = new LinkedBlockingQueue<>(8);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mStopped;

    public EncoderVideoRunnable(EncoderParams params, RecordMp4.OnRecordResultListener resultListener,
                                MediaCodecStartListener startListener) {
        mParams = params;
        mResultListener = resultListener;
        mStartListener = startListener;
    }

    /**
     * Queues one RGBA frame of the configured size; waits up to 2 s when the encoder is behind,
     * then drops it.
     */
    public void addFrame(byte[] rgba, long nanoTime) {
        int expected = mParams.getFrameWidth() * mParams.getFrameHeight() * 4;
        if (mStopped || rgba == null || rgba.length != expected) {
            return;
        }
        try {
            if (!mQueue.offer(new Frame(rgba, nanoTime), 2, TimeUnit.SECONDS)) {
                Log.w(TAG, "encoder busy, frame dropped");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Ends the input; the frames already queued are still encoded.
     */
    public void exit() {
        while (!mStopped) {
            try {
                if (mQueue.offer(END, 100, TimeUnit.MILLISECONDS)) {
                    return;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private List<String> buildCommand(int width, int height, int fps) {
        List<String> command = new ArrayList<>();
        command.add(VideoKit.FFMPEG_PATH);
        command.add("-nostdin");
        command.add("-hide_banner");
        command.add("-loglevel");
        command.add("error");
        command.add("-y");
        command.add("-f");
        command.add("rawvideo");
        command.add("-pix_fmt");
        command.add("rgba");
        command.add("-s");
        command.add(width + "x" + height);
        command.add("-r");
        command.add(String.valueOf(fps));
        command.add("-i");
        command.add("-");
        String audioPath = mParams.getAudioPath();
        boolean withAudio = mParams.isHasAudio() && !TextUtils.isEmpty(audioPath) && new File(audioPath).isFile();
        if (withAudio) {
            command.add("-i");
            command.add(audioPath);
        }
        command.add("-vf");
        command.add("crop=trunc(iw/2)*2:trunc(ih/2)*2");
        command.add("-c:v");
        command.add("libx264");
        command.add("-preset");
        command.add("veryfast");
        command.add("-b:v");
        command.add(String.valueOf(Math.max(100000, (int) (width * height * fps * mParams.getBitRateQuality().bitsPerPixel))));
        command.add("-pix_fmt");
        command.add("yuv420p");
        if (withAudio) {
            command.add("-map");
            command.add("0:v");
            command.add("-map");
            command.add("1:a?");
            command.add("-c:a");
            command.add("aac");
            command.add("-shortest");
        }
        command.add("-movflags");
        command.add("+faststart");
        command.add(mParams.getPath());
        return command;
    }

    @Override
    public void run() {
        int width = mParams.getFrameWidth();
        int height = mParams.getFrameHeight();
        int fps = mParams.getFrameRateDegree().fps;
        if (width < 2 || height < 2 || TextUtils.isEmpty(mParams.getPath())) {
            finish(false, "bad encoder params: " + width + "x" + height + " " + mParams.getPath());
            return;
        }
        File parent = new File(mParams.getPath()).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        final Process process;
        try {
            List<String> command = buildCommand(width, height, fps);
            Log.d(TAG, "run: " + command);
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            finish(false, "ffmpeg failed to start: " + e.getMessage());
            return;
        }
        final StringBuilder log = new StringBuilder();
        Thread logThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    InputStream in = process.getInputStream();
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        synchronized (log) {
                            log.append(new String(buffer, 0, n));
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        }, "ffmpeg-log");
        logThread.start();

        if (mStartListener != null) {
            mStartListener.onMediaCodecStart();
        }

        OutputStream out = process.getOutputStream();
        long firstNanos = -1;
        long written = 0;
        String writeError = null;
        try {
            while (true) {
                Frame frame = mQueue.take();
                if (frame == END) {
                    break;
                }
                if (firstNanos < 0) {
                    firstNanos = frame.nanoTime;
                }
                // The frame covers every output slot up to its own capture time.
                long slot = Math.round((frame.nanoTime - firstNanos) * fps / 1e9);
                long repeat = written == 0 ? 1 : slot + 1 - written;
                for (long i = 0; i < repeat; i++) {
                    out.write(frame.rgba);
                    written++;
                }
            }
        } catch (IOException e) {
            writeError = e.getMessage();
        } catch (InterruptedException e) {
            writeError = "interrupted";
        }
        mStopped = true;
        mQueue.clear();
        int exitCode;
        try {
            out.close();
        } catch (IOException ignored) {
        }
        try {
            exitCode = process.waitFor();
            logThread.join(2000);
        } catch (InterruptedException e) {
            process.destroy();
            exitCode = -1;
        }
        File output = new File(mParams.getPath());
        if (exitCode == 0 && writeError == null && written > 0 && output.length() > 0) {
            Log.i(TAG, "encoded " + written + " frames at " + fps + " fps into " + output);
            finish(true, output.getPath());
        } else {
            String message;
            synchronized (log) {
                message = "ffmpeg exit " + exitCode + ", frames " + written
                        + (writeError != null ? ", " + writeError : "") + ": " + log.toString().trim();
            }
            finish(false, message);
        }
    }

    private void finish(final boolean success, final String message) {
        mStopped = true;
        if (!success) {
            Log.e(TAG, message);
        }
        if (mResultListener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    mResultListener.onSuccuss(message);
                } else {
                    mResultListener.onFailed(message);
                }
            }
        });
    }
}
