/*
 * Stand-in for frame-video-view's listener (com.ixvara.frameviedoview.FrameVideoViewListener), not served.
 */
package com.ixvara.frameviedoview;

import android.media.MediaPlayer;

public interface FrameVideoViewListener {

    void mediaPlayerPrepared(MediaPlayer mediaPlayer);

    void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String errorDescription);
}
