/*
 * Carries a finished publish's media kind, output file and thumbnail path. It also declares the
 * callback interface through which a publish run reports its first step, its result, or one of
 * several cancel and error outcomes.
 */
package com.lorvelix.qdmobile.postartist.model;

import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.PublishElementView;

/**
 * What a publish produced: the kind of media, its file and a thumbnail.
 */
public class PublishResult {

    public enum MEDIA_TYPE {
        IMAGE, VIDEO, GIF
    }

    public MEDIA_TYPE mCurrentMediaType;
    public String mPublishMediaPath;
    public String mThumbnalPath;

    /**
     * Steps and outcomes of a publish run.
     */
    public interface OnPublishResultCallback {
        void onPublishUGCStep1Callback(PublishElementView publishElementView);

        void onPublishResultCallback(PublishResult publishResult);

        void onPublishCancelWithLimit();

        void onPublishCancelWithNotSupport();

        void onPublishErrorWithPause();

        /**
         * Unlike the other cancel callbacks, this one also receives the element view along with
         * the outcome.
         */
        void onPublishCancelWithNoVideo(PublishElementView publishElementView);

        void onPublishErrorWithOnlineVideo();
    }

    @Override
    public String toString() {
        return "PublishResult{mCurrentMediaType=" + mCurrentMediaType + ", mPublishMediaPath='"
                + mPublishMediaPath + "', mThumbnalPath='" + mThumbnalPath + "'}";
    }
}
