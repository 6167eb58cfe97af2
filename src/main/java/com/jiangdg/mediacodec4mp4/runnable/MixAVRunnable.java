/*
 * Copies the already-encoded samples of one video file and one audio file into a new MP4 without
 * decoding them. run opens a MediaExtractor per input, and initTrack selects the first matching
 * track and registers its format with the MediaMuxer, while also recording the largest sample
 * size. One shared ByteBuffer sized to that value then carries every sample. All video samples are
 * written first, then all audio samples, both re-timed by addToMuxer from one common start stamp,
 * before everything is released and ResultListener gets the outcome.
 */
package com.jiangdg.mediacodec4mp4.runnable;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 将本地已存在的音视频 进行合并
 */
public class MixAVRunnable implements Runnable {
    private ResultListener listener;
    private static final String TAG = "MixAVRunnable";

    private String videPath;
    private String audioPath;
    private int videoTrackIndex;
    private String dstPath;
    private MediaExtractor videoExtra;
    private MediaExtractor audioExtra;
    private MediaMuxer mediaMuxer;
    private int audioTrackIndex;
    private ByteBuffer buffer;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Largest sample size reported by initTrack, starting at 0; it sizes buffer, which every
     * sample of both tracks reuses.
     */
    private int maxSize;

    public MixAVRunnable(String dstPath, String videoPath, String audioPath, ResultListener listener) {
        this.dstPath = dstPath;
        this.videPath = videoPath;
        this.audioPath = audioPath;
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.i(TAG, "开始混合音视频");
        audioExtra = new MediaExtractor();
        videoExtra = new MediaExtractor();
        try {
            audioExtra.setDataSource(audioPath);
            videoExtra.setDataSource(videPath);
            mediaMuxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Both tracks must be added, and maxSize known, before the buffer is allocated and the
            // muxer is started.
            this.videoTrackIndex = initTrack(videoExtra, "video/");
            this.audioTrackIndex = initTrack(audioExtra, "audio/");
            buffer = ByteBuffer.allocate(maxSize);
            bufferInfo = new MediaCodec.BufferInfo();
            mediaMuxer.start();
            // bufferInfo is new, so presentationTimeUs is 0 and getPTSUs returns nanoTime in
            // microseconds; both tracks start from this one stamp, which keeps them aligned.
            long stampTimeUS = getPTSUs(System.nanoTime());
            addToMuxer(videoExtra, stampTimeUS, videoTrackIndex);
            addToMuxer(audioExtra, stampTimeUS, audioTrackIndex);
            mediaMuxer.stop();
            mediaMuxer.release();
            audioExtra.release();
            videoExtra.release();
            mediaMuxer = null;
            audioExtra = null;
            videoExtra = null;
            if (listener != null)
                listener.onSuccess(dstPath);
        } catch (IOException e) {
            // Only IOException is handled; the muxer may not exist yet if setDataSource failed,
            // hence its null check, while both extractors were already created.
            e.printStackTrace();
            if (mediaMuxer != null) {
                mediaMuxer.release();
                mediaMuxer = null;
            }
            audioExtra.release();
            videoExtra.release();
            audioExtra = null;
            videoExtra = null;
            if (listener != null) {
                listener.onFiled(e.getMessage());
            }
        }
        Log.i(TAG, "混合音视频完成");
    }

    private void addToMuxer(MediaExtractor oldExtra, long stampL, int trackIndex) {
        bufferInfo.presentationTimeUs = 0;
        long preVideoSpeStampL = 0;
        long currVideoSpeStampL = 0;
        int count = 0;
        buffer.clear();
        while (true) {
            // Returns the sample size read into buffer at offset 0, or a negative value once the
            // selected track has no more samples.
            int read = oldExtra.readSampleData(buffer, 0);
            if (read < 0) {
                break;
            }
            int flags = oldExtra.getSampleFlags();
            long sampleTime = oldExtra.getSampleTime();
            // Flags and time are read before advance, which moves the extractor to the next
            // sample.
            oldExtra.advance();

            currVideoSpeStampL = sampleTime;
            bufferInfo.offset = 0;
            bufferInfo.size = read;
            // Sample flags, such as key-frame marks, are copied only when writing the video track.
            if (trackIndex == videoTrackIndex) {
                bufferInfo.flags = flags;
            }
            // The first sample gets stampL and each later one adds the gap between source times:
            // with stampL 5,000,000 and source times 200,000, 233,333, 266,666 the written times
            // are 5,000,000, 5,033,333, 5,066,666.
            if (count == 0) {
                bufferInfo.presentationTimeUs = stampL;
            } else {
                bufferInfo.presentationTimeUs += (currVideoSpeStampL - preVideoSpeStampL);
            }
            mediaMuxer.writeSampleData(trackIndex, buffer, bufferInfo);
            preVideoSpeStampL = currVideoSpeStampL;
            count++;
        }
    }

    /**
     * 初始化  妙音轨道，将音视频对应的轨道加入到数转换器中
     */
    private int initTrack(MediaExtractor mediaExtractor, String key) {
        for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
            try {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                // The first track whose MIME starts with the prefix wins; when none match, -1 is
                // returned.
                if (mime.startsWith(key)) {
                    // Without KEY_MAX_INPUT_SIZE the size falls back to 1080 × 1080 bytes.
                    int maxInputSize = trackFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1080 * 1080;
                    maxSize = Math.max(maxInputSize, maxSize);
                    mediaExtractor.selectTrack(i);
                    int addTrack = mediaMuxer.addTrack(trackFormat);
                    return addTrack;
                }
            } catch (Exception e) {
                // A track that throws is logged and skipped, so the search continues.
                Log.e(TAG, " read error " + e.getMessage());
            }
        }
        return -1;
    }

    /**
     * 将纳秒转换为微秒，且不早于当前的显示时间戳
     */
    private long getPTSUs(long nanoTime) {
        // Example: 5,000,000,000 ns becomes 5,000,000 µs; a smaller result is raised to exactly
        // presentationTimeUs.
        long currTime = nanoTime / 1000L;
        if (currTime < bufferInfo.presentationTimeUs) {
            currTime += (bufferInfo.presentationTimeUs - currTime);
        }
        return currTime;
    }

    /**
     * 执行合成结果回调处理
     */
    public interface ResultListener {
        void onSuccess(String path);

        void onFiled(String msg);
    }
}
