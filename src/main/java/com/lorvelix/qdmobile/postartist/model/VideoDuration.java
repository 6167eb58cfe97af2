package com.lorvelix.qdmobile.postartist.model;

/**
 * Length (ms) of the video of one video element, keyed by the element's position.
 */
public class VideoDuration {

    public int mVideoDuration;
    public String mVideoElementPosition;

    @Override
    public String toString() {
        return "VideoDuration{mVideoDuration=" + mVideoDuration + ", mVideoElementPosition='"
                + mVideoElementPosition + "'}";
    }
}
