/*
 * Stand-in for mediacodec4mp4's encoder settings (com.jiangdg.mediacodec4mp4.runnable.EncoderParams),
 * not served.
 */
package com.jiangdg.mediacodec4mp4.runnable;

public class EncoderParams {

    private String path;
    private int frameWidth;
    private int frameHeight;
    private boolean hasAudio;
    private String audioPath;
    private EncoderVideoRunnable.Quality bitRateQuality = EncoderVideoRunnable.Quality.LOW;
    private EncoderVideoRunnable.FrameRate frameRateDegree = EncoderVideoRunnable.FrameRate._30fps;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setBitRateQuality(EncoderVideoRunnable.Quality bitRateQuality) {
        this.bitRateQuality = bitRateQuality;
    }

    public EncoderVideoRunnable.Quality getBitRateQuality() {
        return bitRateQuality;
    }

    public void setFrameRateDegree(EncoderVideoRunnable.FrameRate frameRateDegree) {
        this.frameRateDegree = frameRateDegree;
    }

    public EncoderVideoRunnable.FrameRate getFrameRateDegree() {
        return frameRateDegree;
    }
}
