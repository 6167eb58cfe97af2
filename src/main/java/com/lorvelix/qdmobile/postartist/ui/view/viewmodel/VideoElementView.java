/*
 * Shows one video element on an editing canvas: a SimpleVideoView plays the clip inside a
 * MaskableFrameLayout, while an ImageView holds bitmaps copied from the video's surface so that a
 * still frame, or the frames of a publish run, can be shown instead. When the element is updated,
 * the data source is set; once the surface is available the player is prepared, the view is sized
 * to the video, and the first frame is reached by muting, starting and seeking to position 1, then
 * pausing. Surface-texture updates drive both that first-frame capture and, in publish mode, a
 * bitmap copy of every frame. For publishing, callers run startPreparePublishUGCVideo, which may
 * download an online source, then startPublishUGCVideo and generateVideoAudio.
 */
package com.lorvelix.qdmobile.postartist.ui.view.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadManager;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadState;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadStateCallback;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadTask;
import com.lorvelix.qdmobile.commonlibrary.pool.JobManager;
import com.lorvelix.qdmobile.commonlibrary.utils.DigestUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.multimedialibrary.MultimediaProcessor;
import com.lorvelix.qdmobile.multimedialibrary.view.SimpleVideoView;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.VideoDuration;
import com.lorvelix.qdmobile.postartist.model.VideoElement;
import com.lorvelix.qdmobile.postartist.ui.tool.ImageEngine;
import com.lorvelix.qdmobile.postartist.ui.view.elements.DynamicElementView;
import com.lorvelix.qdmobile.postartist.ui.view.shape.MaskableFrameLayout;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * 视频元素View
 */
public final class VideoElementView extends DynamicElementView<VideoElement> implements SimpleVideoView.ISurfaceTextureUpdatedCallback {

    private static final String TAG = "VideoElementView";
    /**
     * Bounds in dp for the size a newly prepared video gets; updateMask also derives its mask box
     * from MAX_WIDTH.
     */
    public static final int MAX_WIDTH = 217;
    public static final int MAX_HEIGHT = 225;

    private SimpleVideoView mContentVideoView;
    private ImageView mPlayView;
    private MaskableFrameLayout mMaskableFrameLayout;
    private ImageView mImageVideoView;
    /**
     * Canvas over mBitmap, used only to clear the bitmap to transparent before each frame copy.
     */
    private Canvas canvas;
    /**
     * Reusable frame buffer sized to the layout params; created lazily by prepareBitmap and
     * recycled whenever the player finishes preparing.
     */
    private Bitmap mBitmap;
    private String mVideoSourceDirName;
    /**
     * True from startPublishUGCVideo until triggerPlayViewVisiable. While it is true, every
     * surface update copies a frame into mBitmap, and completion leaves the play button hidden.
     */
    private boolean mIsPublish;
    private OnCompletionCallback mOnCompletionCallback;
    private FrameLayout mHideFrameLayout;
    /**
     * Set before prepare starts and cleared on failure or on a new data source; decides whether an
     * available surface triggers a full prepare or only a first-frame seek.
     */
    private boolean hasPrepare;
    /**
     * Frame-capture task armed by the listeners in seekToFirstFrame and posted, with delayRun as
     * its delay, on the next surface update.
     */
    private Runnable seekRunnable;
    /**
     * 0 ms after the first render that follows prepare, 300 ms after a plain seek.
     */
    private long delayRun;

    public interface OnCompletionCallback {
        void onCompletionCallback();
    }

    /**
     * Parcelable record of one element's output. writeToParcel and the Parcel constructor must
     * keep the same field order. compareTo sorts results by ascending mElementPosition.
     */
    public static class VideoResult implements Parcelable , Comparable<VideoResult>{
        public File mOutputDir;
        public int mDirLength;
        public boolean mGenerateVideoFrameFinished;
        public String mVideoSourceDirName;
        public int mElementPosition;

        public VideoResult(){
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; the boolean travels as a
         * byte, and any non-zero value means true.
         */
        protected VideoResult(Parcel in) {
            mOutputDir = (File) in.readSerializable();
            mDirLength = in.readInt();
            mGenerateVideoFrameFinished = in.readByte() != 0;
            mVideoSourceDirName = in.readString();
            mElementPosition=in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(mOutputDir);
            dest.writeInt(mDirLength);
            dest.writeByte(mGenerateVideoFrameFinished ? (byte) 1 : (byte) 0);
            dest.writeString(mVideoSourceDirName);
            dest.writeInt(mElementPosition);
        }

        public static final Creator<VideoResult> CREATOR = new Creator<VideoResult>() {
            @Override
            public VideoResult createFromParcel(Parcel in) {
                return new VideoResult(in);
            }

            @Override
            public VideoResult[] newArray(int size) {
                return new VideoResult[size];
            }
        };

        @Override
        public String toString() {
            return "VideoResult{" +
                    "mOutputDir=" + mOutputDir +
                    ", mDirLength=" + mDirLength +
                    ", mGenerateVideoFrameFinished=" + mGenerateVideoFrameFinished +
                    ", mVideoSourceDirName='" + mVideoSourceDirName + '\'' +
                    ", mElementPosition='" + mElementPosition + '\'' +
                    '}';
        }

        @Override
        public int compareTo(@NonNull VideoResult o) {
            // Compares with < and > instead of subtraction; for example, positions 0 and 2 give
            // -1, and equal positions give 0.
            return mElementPosition < o.mElementPosition ? -1 : (mElementPosition > o.mElementPosition ? 1 : 0);
        }
    }

    /**
     * Accepts every file whose name does not end in .aac, ignoring case; for example, "a.AAC" is
     * rejected and "a.mp4" is accepted.
     */
    public FilenameFilter mAudioFileNameFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return !filename.toLowerCase().endsWith(".aac");
        }
    };

    /**
     * Returns false for every touch, so no point of this view is treated as transparent.
     */
    @Override
    protected boolean isTransparent(View v, MotionEvent event) {
        return false;
    }

    public VideoElementView(Context context) {
        super(context);
        // The layout must be inflated here, before any element update, because every other method
        // uses the child views found in initViews.
        initViews();
    }

    /**
     * 抽取aac文件
     */
    public String startRetrieveAudio() {
        // Same result as generateVideoAudio: the .aac path, or null when no non-empty file
        // results.
        return generateVideoAudio();
    }

    /**
     * Makes mOriginalVideoPath a local path and reports through handler: message 4 once the path
     * is usable, 5 when the download fails. A remote source is downloaded on a JobManager worker
     * into video_online under the app root, and the path is rewritten on completion. A local
     * source sends 4 at once.
     */
    public void startPreparePublishUGCVideo(final Handler handler) {
        // A remote current path replaces any stored original, so the remote file is the one
        // fetched; an empty original also falls back to the current path.
        if (TextUtils.isEmpty(mElement.mOriginalVideoPath)
                || mElement.mCurrentVideoPath.startsWith("http")) {
            mElement.mOriginalVideoPath = mElement.mCurrentVideoPath;
        }
        mElement.mOriginalVideoPath = mElement.mOriginalVideoPath.replace("file://", "");

        Uri computeUri = Uri.parse(mElement.mOriginalVideoPath);
        if (computeUri.toString().startsWith("http")) {
            String appRootPah = FileUtils.getAppRootPath("PostArtist");
            // The download root is the app root plus video_online; the completion branch below
            // rebuilds the same directory to locate the finished file.
            DownloadManager.initialize(appRootPah + "video_online");

            CommonLogger.d(TAG, "mElement.mOriginalVideoPath url >>>> " + mElement.mOriginalVideoPath);

            final OnlineVideoDownLoadTask task = new OnlineVideoDownLoadTask(mElement.mOriginalVideoPath);
            // The name must be set before the callback reads task.mDownloadFileName; it is the MD5
            // string of the URL plus .mp4.
            task.setDownloadFileName();
            task.setDownloadLocation();
            task.setDownloadStateCallback(new DownloadStateCallback() {
                @Override
                public void onDownloadStateChanged(DownloadState downloadState) {
                    if (downloadState == DownloadState.COMPLETE_DOWNLOAD_TASK) {
                        String appRootPah = FileUtils.getAppRootPath("PostArtist");
                        mElement.mOriginalVideoPath = appRootPah +
                                "video_online" +
                                File.separator +
                                task.mDownloadFileName;
                        CommonLogger.d(TAG, "mElement.mOriginalVideoPath >>> " + mElement.mOriginalVideoPath);

                        // 4 means the source is ready; the local branch below sends the same code.
                        handler.sendEmptyMessage(4);
                    } else if (downloadState == DownloadState.ERRO_DOWNLOAD_TASK) {
                        handler.sendEmptyMessage(5);
                    }
                }
            });
            JobManager.getInstance().submitRunnable(task);
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Enters publish mode and restarts playback from the start, muted, then returns the duration.
     * The duration and elementPosition go to the ImageEngine handler as message 2 first. The
     * ImageView takes the video view's transform matrix so copied frames line up with the video. A
     * one-shot seek listener starts muted playback and removes itself; each later surface update
     * then copies a frame. An IOException from prepare is only printed, and no restart follows.
     */
    public int startPublishUGCVideo(final int elementPosition) {
        mIsPublish = true;
        // The buffer must exist before playback resumes, since onSurfaceTextureUpdatedCallback
        // copies frames only while mBitmap is non-null.
        prepareBitmap();
        mImageVideoView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageVideoView.setImageMatrix(mContentVideoView.getTransformMatrix());
        if (TextUtils.isEmpty(mElement.mOriginalVideoPath)) {
            mElement.mOriginalVideoPath = mElement.mCurrentVideoPath;
        }
        mElement.mOriginalVideoPath = mElement.mOriginalVideoPath.replace("file://", "");
        final VideoDuration videoDuration = new VideoDuration();
        // MediaPlayer reports the duration in milliseconds; the same value is sent to the handler
        // and returned.
        videoDuration.mVideoDuration = mContentVideoView.getPlayer().getDuration();
        videoDuration.mVideoElementPosition = String.valueOf(elementPosition);

        final Message message = Message.obtain();
        message.what = 2;
        message.obj = videoDuration;
        ImageEngine.getInstance().getHandler().sendMessage(message);
        CommonLogger.i(TAG, "mContentVideoView.isPlaying() >>> " + mContentVideoView.isPlaying());

        mContentVideoView.getPlayer().setScreenOnWhilePlaying(true);
        if (mContentVideoView.isPlaying()) {
            mContentVideoView.stop();
            try {
                mContentVideoView.prepare();
                mContentVideoView.seekTo(1);

                mContentVideoView.getPlayer().setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mp.setVolume(0, 0);
                        mp.start();
                        mp.setOnSeekCompleteListener(null);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mContentVideoView.getPlayer().setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.setVolume(0, 0);
                    mp.start();
                    mp.setOnSeekCompleteListener(null);
                }
            });
            mContentVideoView.seekTo(1);
        }
        // The play button stays hidden for the whole run; completion keeps it hidden while
        // mIsPublish is set.
        mPlayView.setVisibility(GONE);
        return videoDuration.mVideoDuration;
    }

    public void setOnCompletionCallback(OnCompletionCallback onCompletionCallback) {
        mOnCompletionCallback = onCompletionCallback;
    }

    /**
     * Inflates the layout into this view, finds the child views and registers listeners. The
     * hardware layer on the mask layout is applied 100 ms later through postDelayed, not at once.
     */
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.pa_edit_video_element, this);
        mHideFrameLayout = (FrameLayout) findViewById(R.id.rl_hide_frame_videoview);
        mPlayView = (ImageView) findViewById(R.id.btn_play);
        mMaskableFrameLayout = (MaskableFrameLayout) findViewById(R.id.maskable_frame_layout);
        mContentVideoView = (SimpleVideoView) findViewById(R.id.videoview_content);
        mImageVideoView = (ImageView) findViewById(R.id.image_videoview);
        setListeners();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                mMaskableFrameLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }, 100);
    }

    /**
     * Wires the play-button toggle and the three surface callbacks. Starting playback also makes
     * the video view click into this same listener, so tapping the video pauses it. Pausing shows
     * the button again and makes the video unclickable.
     */
    private void setListeners() {
        mPlayView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mContentVideoView.isPlaying()) {
                    mContentVideoView.pause();

                    mContentVideoView.setClickable(false);
                    mPlayView.setVisibility(VISIBLE);
                } else {
                    // Mute elements are silenced on each start, because completion and first-frame
                    // handling restore full volume.
                    if (mElement.mIsMute) {
                        mContentVideoView.setVolume(0, 0);
                    }

                    mContentVideoView.setOnClickListener(this);
                    mContentVideoView.start();
                    mPlayView.setVisibility(GONE);
                }
            }
        });

        mContentVideoView.setOnSurfaceTextureUpdatedCallback(this);
        mContentVideoView.setOnSurfaceTextureDestoryCallback(new SimpleVideoView.OnSurfaceTextureDestoryCallback() {
            @Override
            public void onSuraceTextureDestory() {
                // When the surface is torn down, playback pauses. If the video was visible, the
                // ImageView takes its transform matrix and is shown in its place with the last
                // bitmap it received.
                stopVideo();
                if (mContentVideoView.getVisibility() == View.VISIBLE) {
                    mImageVideoView.setScaleType(ImageView.ScaleType.MATRIX);
                    mImageVideoView.setImageMatrix(mContentVideoView.getTransformMatrix());
                    mImageVideoView.setVisibility(View.VISIBLE);
                }
            }
        });
        mContentVideoView.setOnSurfaceTextureAvailable(new SimpleVideoView.OnSurfaceTextureAvailableCallback() {
            @Override
            public void onSurfaceTextureAvailableCallback() {
                // The first surface after a new data source prepares the player; later surfaces
                // only redo the first-frame seek.
                if (!hasPrepare) {
                    prepareMediaPlayer();
                } else {
                    seekToFirstFrame(false);
                }
            }
        });
    }

    /**
     * Pauses and shows the play button only when playing; used by onPause and when the surface is
     * destroyed.
     */
    private void stopVideo() {
        if (mContentVideoView.isPlaying()) {
            mContentVideoView.pause();
            mPlayView.setVisibility(VISIBLE);
        }
    }

    /**
     * Creates the ARGB_8888 buffer and its canvas once, sized from the layout params, and reuses
     * them until prepareMediaPlayer recycles the bitmap. Width and height must be positive here,
     * or Bitmap.createBitmap throws. Later size changes take effect only after recycling.
     */
    private void prepareBitmap() {
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(getLayoutParams().width, getLayoutParams().height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(mBitmap);
        }
    }

    /**
     * Prepares the player with a listener that sizes the view, drops any old frame bitmap, stores
     * the duration and seeks to the first frame; it also installs the completion listener.
     * hasPrepare is set before the call so a surface callback arriving meanwhile does not prepare
     * again. It is cleared if anything throws, so the next available surface retries.
     */
    private void prepareMediaPlayer() {
        try {
            hasPrepare = true;
            mContentVideoView.prepare(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(final MediaPlayer mediaPlayer) {
                    mContentVideoView.setLooping(false);
                    // Layout sizes that are already set are kept. Otherwise the video takes its own
                    // size, shrunk into MAX_WIDTH x MAX_HEIGHT dp with its aspect ratio kept. Example
                    // at 3 px/dp: a 1080x1920 video in a 651x675 box uses min(0.603, 0.352), giving
                    // 379x675. A video that already fits keeps its own size (scale 1).
                    if (getLayoutParams().width > 0 && getLayoutParams().height > 0) {
                        onSizeChange();
                        requestLayout();
                    } else {
                        float mediaPlayerWidth = mediaPlayer.getVideoWidth();
                        float mediaPlayerHeight = mediaPlayer.getVideoHeight();
                        float max_width = SystemTool.dip2px(getContext(), MAX_WIDTH);
                        float max_height = SystemTool.dip2px(getContext(), MAX_HEIGHT);
                        float scale_x = max_width / mediaPlayerWidth;
                        float scale_y = max_height / mediaPlayerHeight;
                        float scale = Math.min(1, Math.min(scale_x, scale_y));
                        getLayoutParams().width = (int) (scale * mediaPlayerWidth);
                        getLayoutParams().height = (int) (scale * mediaPlayerHeight);
                        onSizeChange();
                        requestLayout();
                    }
                    // The old bitmap matches the previous size, so it is recycled and
                    // prepareBitmap builds one at the new size. The ImageView lets go of it first
                    // so it never draws a recycled bitmap.
                    if (mBitmap != null) {
                        mImageVideoView.setImageDrawable(null);
                        mBitmap.recycle();
                        mBitmap = null;
                    }
                    // Inherited duration field, in milliseconds as MediaPlayer reports it.
                    mCurrentElementDuration = mediaPlayer.getDuration();
                    mPlayView.setVisibility(VISIBLE);
                    CommonLogger.i(TAG, "seekTo >>> " + 0);
                    CommonLogger.i(TAG, "isAvailable >>> " + mContentVideoView.isAvailable());
                    seekToFirstFrame(true);
                }
            });

            mContentVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The completion callback is one-shot: it is cleared after it runs, so the
                    // caller must set it again for the next playback.
                    if (mOnCompletionCallback != null) {
                        mOnCompletionCallback.onCompletionCallback();
                        mOnCompletionCallback = null;
                    }
                    // Restores full volume after a muted publish run or first-frame seek.
                    mContentVideoView.setVolume(1, 1);
                    if (!mIsPublish) {
                        mPlayView.setVisibility(VISIBLE);
                    }
                    // Hidden-frame elements never show the play button at completion, overriding
                    // the step above.
                    if (mElement.mHideVideoFrame) {
                        mPlayView.setVisibility(GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hasPrepare = false;
        }
    }

    /**
     * Shows the first frame by starting muted playback, seeking to 1, then pausing from a listener
     * and arming seekRunnable to copy the frame into the ImageView. Right after prepare it waits
     * for MEDIA_INFO_VIDEO_RENDERING_START and captures with no delay; otherwise it waits for seek
     * completion and captures 300 ms after the next surface update. Both listeners remove
     * themselves and restore full volume. Nothing happens unless the surface is available and the
     * layout has nonzero width and height.
     */
    private void seekToFirstFrame(final boolean isAfterPrepare) {
        if (mContentVideoView.isAvailable() && getLayoutParams().width != 0 && getLayoutParams().height != 0) {
            if (isAfterPrepare) {
                mContentVideoView.getPlayer().setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            Log.i(TAG, "seekToFirstFrame---info");
                            mContentVideoView.getPlayer().setOnInfoListener(null);
                            mContentVideoView.pause();
                            mContentVideoView.setVolume(1, 1);
                            delayRun = 0l;
                            seekRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "seekToFirstFrame---seekRunnable");
                                    prepareBitmap();
                                    canvas.drawColor(0xFFFFFFFF, PorterDuff.Mode.CLEAR);
                                    mContentVideoView.getBitmap(mBitmap);
                                    mImageVideoView.setImageBitmap(mBitmap);
                                    // The ImageView is hidden, but it keeps the bitmap so surface
                                    // destruction can show it.
                                    mImageVideoView.setVisibility(GONE);
                                }
                            };
                        }
                        // Returning false marks the info event as not handled.
                        return false;
                    }
                });
            } else {
                mContentVideoView.getPlayer().setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        Log.i(TAG, "seekToFirstFrame---complete");
                        mediaPlayer.setOnSeekCompleteListener(null);
                        mContentVideoView.pause();
                        mContentVideoView.setVolume(1, 1);
                        delayRun = 300l;
                        seekRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "seekToFirstFrame---seekRunnable");
                                prepareBitmap();
                                canvas.drawColor(0xFFFFFFFF, PorterDuff.Mode.CLEAR);
                                mContentVideoView.getBitmap(mBitmap);
                                mImageVideoView.setImageBitmap(mBitmap);
                                mImageVideoView.setVisibility(GONE);
                            }
                        };
                    }
                });
            }
            // Muted so the brief playback needed to reach a frame makes no sound.
            mContentVideoView.setVolume(0, 0);
            mContentVideoView.start();
            mContentVideoView.seekTo(1);
        }
    }

    /**
     * Applies the element's mask, scale and translation at the current layout size. Category 1
     * clears the mask; other categories fit the view to the mask's aspect ratio. Scale applies
     * only when positive. Translations are fractions of the layout width: transX 0.1 on a 600 px
     * wide view shifts 60 px, and transY is also multiplied by the width.
     */
    private void onSizeChange() {
        if (mElement.mCategoryId != 1) {
            updateMask();
        } else {
            mMaskableFrameLayout.clear();
        }
        if (mElement.scale > 0f) {
            mContentVideoView.setScaleX(mElement.scale);
            mContentVideoView.setScaleY(mElement.scale);
            mImageVideoView.setScaleX(mElement.scale);
            mImageVideoView.setScaleY(mElement.scale);
        }

        mContentVideoView.setTranslationX(mElement.transX * getLayoutParams().width);
        mContentVideoView.setTranslationY(mElement.transY * getLayoutParams().width);
        mImageVideoView.setTranslationX(mElement.transX * getLayoutParams().width);
        mImageVideoView.setTranslationY(mElement.transY * getLayoutParams().width);
    }

    /**
     * On each update with a non-empty current path, the data source is reset; the player is
     * prepared now if the surface already exists, otherwise the surface-available callback does
     * it. Hidden-frame elements show the cover layout instead of the play button.
     */
    @Override
    protected void onUpdateElement(VideoElement videoElement) {
        CommonLogger.i(TAG, videoElement.toString());
        if (!TextUtils.isEmpty(mElement.mCurrentVideoPath)) {
            initSimpleVideoView(mElement.mCurrentVideoPath);
            if (mContentVideoView.isAvailable()) {
                prepareMediaPlayer();
            }
        }
        if (mElement.mHideVideoFrame) {
            mHideFrameLayout.setVisibility(View.VISIBLE);
            mPlayView.setVisibility(View.GONE);
        } else {
            mHideFrameLayout.setVisibility(View.GONE);
            mPlayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shrinks the layout to the largest box with the mask's aspect ratio inside the current size.
     * Categories 2 and 3 use a square (MAX_WIDTH+34) dp box; others use (MAX_WIDTH+34) by
     * MAX_WIDTH dp, which is 251:217. Square example: a 600x400 view is wider than 1:1 and becomes
     * 400x400, while a 300x600 view becomes 300x300.
     */
    private void updateMask() {
        float maskWidth = 0;
        float maskHeight = 0;
        if (mElement.mCategoryId == 2 ||
                mElement.mCategoryId == 3) {
            maskWidth = SystemTool.dip2px(getContext(), MAX_WIDTH + 34);
            maskHeight = SystemTool.dip2px(getContext(), MAX_WIDTH + 34);
        } else {
            maskWidth = SystemTool.dip2px(getContext(), MAX_WIDTH + 34);
            maskHeight = SystemTool.dip2px(getContext(), MAX_WIDTH);
        }
        setMaskImage();
        int actualWidth = getLayoutParams().width;
        int actualHeight = getLayoutParams().height;
        float width;
        float height;
        if ((float) actualWidth / actualHeight > maskWidth / maskHeight) {
            width = actualHeight / maskHeight * maskWidth;
            height = actualHeight;
        } else {
            width = actualWidth;
            height = actualWidth / maskWidth * maskHeight;
        }

        getLayoutParams().width = (int) width;
        getLayoutParams().height = (int) height;
        requestLayout();
    }

    /**
     * Categories 2, 3 and 4 select square, circular and heart SVG masks; any other id leaves the
     * current mask as it is.
     */
    private void setMaskImage() {
        if (mElement.mCategoryId == 2) {
            mMaskableFrameLayout.setMaskSvgResource(R.raw.square_mask_image);
        } else if (mElement.mCategoryId == 3) {
            mMaskableFrameLayout.setMaskSvgResource(R.raw.circular_mask_image);
        } else if (mElement.mCategoryId == 4) {
            mMaskableFrameLayout.setMaskSvgResource(R.raw.heart_mask_image);
        }
    }

    /**
     * A new data source clears hasPrepare so the next available surface prepares again. If
     * setDataSource throws, the error is logged and hasPrepare keeps its old value.
     */
    private void initSimpleVideoView(String videoPath) {
        try {
            mContentVideoView.setDataSource(videoPath);
            hasPrepare = false;
            CommonLogger.i(TAG, "init isAvailable >>> " + mContentVideoView.isAvailable());
        } catch (Exception e) {
            e.printStackTrace();
            CommonLogger.d(TAG, "EXCEPTION >>> " + e.toString());
        }
    }

    /**
     * Redisplays the first frame only when the player is prepared and the surface exists;
     * otherwise the surface callback takes care of it.
     */
    @Override
    protected void onResume() {
        if (hasPrepare && mContentVideoView.isAvailable()) {
            seekToFirstFrame(false);
        }
    }

    @Override
    protected void onPause() {
        stopVideo();
    }

    @Override
    protected void onDestory() {
        if (mContentVideoView != null) {
            mContentVideoView.release();
        }
    }

    /**
     * Frames copied in the current publish run; reset by triggerPlayViewVisiable, and the start
     * callback fires while it is 0.
     */
    int count;

    /**
     * Leaves publish mode and returns to the editing look: play button shown and frame image
     * hidden, or for hidden-frame elements the cover layout shown without the play button.
     * Resetting count makes the next publish run fire the start callback again.
     */
    public void triggerPlayViewVisiable() {
        count = 0;
        mIsPublish = false;
        mPlayView.setVisibility(VISIBLE);
        mImageVideoView.setVisibility(GONE);
        if (mElement.mHideVideoFrame) {
            mContentVideoView.setVisibility(VISIBLE);
            mHideFrameLayout.setVisibility(VISIBLE);
            mPlayView.setVisibility(GONE);
        }
    }

    /**
     * Only mute, hidden-frame elements are reset to show the cover layout; others are left
     * unchanged.
     */
    public void restoreViewElementState() {
        if (mElement.mHideVideoFrame && mElement.mIsMute) {
            mContentVideoView.setVisibility(VISIBLE);
            mHideFrameLayout.setVisibility(VISIBLE);
            mPlayView.setVisibility(GONE);
            mImageVideoView.setVisibility(GONE);
        }
    }

    /**
     * Hides every child view that this class toggles.
     */
    public void setViewElementGone() {
        mContentVideoView.setVisibility(GONE);
        mHideFrameLayout.setVisibility(GONE);
        mPlayView.setVisibility(GONE);
        mImageVideoView.setVisibility(GONE);
    }

    /**
     * 生成视频音频文件(aac)
     */
    public String generateVideoAudio() {
        mVideoSourceDirName = mElement.getVideoName();
        CommonLogger.i(TAG, "VideoSourceDirName >>> " + mVideoSourceDirName);
        File outputDir = new File(FileUtils.getAppRootPath("PostArtist") + File.separator + mVideoSourceDirName);

        if (!outputDir.exists()) {
            boolean mkdirs = outputDir.mkdirs();
            CommonLogger.i(TAG, "mkdirs >>> " + mkdirs);
        }

        CommonLogger.i(TAG, "outputDir >>> " + outputDir.getPath());
        if (TextUtils.isEmpty(mElement.mOriginalVideoPath)) {
            mElement.mOriginalVideoPath = mElement.mCurrentVideoPath;
        }

        if (mElement.mOriginalVideoPath.startsWith("file://")) {
            mElement.mOriginalVideoPath = mElement.mOriginalVideoPath.replace("file://", "");
        }
        CommonLogger.i(TAG, "originalVideoPath >>> " + mElement.mOriginalVideoPath);
        CommonLogger.i(TAG, "dstVideoPath >>> " + outputDir.getPath());
        long startTime = System.currentTimeMillis();
        String audioFilePath = outputDir.getPath() + File.separator + mVideoSourceDirName + ".aac";
        if (!mElement.mIsMute) {
            MultimediaProcessor.getInstance().generateAudioByVideo(mElement.mOriginalVideoPath,
                    outputDir.getPath(), mVideoSourceDirName + ".aac");
            CommonLogger.i(TAG, "audio subTime >>> " + (System.currentTimeMillis() - startTime));
        }
        File audioFile = new File(audioFilePath);
        // A missing file or one of length 0 both give null.
        if (!(audioFile.exists() && audioFile.length() > 0)) {
            audioFilePath = null;
        }
        return audioFilePath;
    }

    @Override
    public String toString() {
        return mElement.toString();
    }

    private int PER_SECOND_FRAME_TIME = 25;

    /**
     * Driven by the video view's surface-update callback registered in setListeners. It first
     * posts any armed first-frame capture with its delay and clears it, so that capture runs only
     * once. In publish mode with a buffer, each frame is cleared and copied into mBitmap.
     */
    @Override
    public void onSurfaceTextureUpdatedCallback() {
        if (seekRunnable != null) {
            postDelayed(seekRunnable, delayRun);
            seekRunnable = null;
        }
        CommonLogger.i(TAG, "mIsPublish >>> " + mIsPublish);
        if (mIsPublish && mBitmap != null) {
            // count is 0 only before the first copy of a run, so the start callback fires once per
            // publish run.
            if (count == 0) {
                CommonLogger.i(TAG, "timetime");
                if (mOnStartCallback != null) {
                    mOnStartCallback.onStartCallback();
                }

            }
            // Cleared first so that transparent areas of the new frame do not keep pixels from the
            // previous one.
            canvas.drawColor(0xFFFFFFFF, PorterDuff.Mode.CLEAR);
            final Bitmap bitmap = mContentVideoView.getBitmap(mBitmap);
            count++;
            CommonLogger.i(TAG, "count >>> " + count);
            CommonLogger.i(TAG, "bitmap >>> " + bitmap);
            if (bitmap != null) {
                // For visible-frame elements the swap to the ImageView happens on the first copied
                // frame, and later frames only replace its bitmap. Hidden-frame elements instead
                // have all three views hidden and never receive the bitmap.
                if (mImageVideoView.getVisibility() != VISIBLE) {
                    mImageVideoView.setVisibility(VISIBLE);
                    mPlayView.setVisibility(INVISIBLE);
                    if (mElement.mHideVideoFrame) {
                        mContentVideoView.setVisibility(GONE);
                        mImageVideoView.setVisibility(GONE);
                        mHideFrameLayout.setVisibility(GONE);
                    }
                }
                if (!mElement.mHideVideoFrame) {
                    mImageVideoView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Counter-scales the play button and cover layout so they keep their on-screen size; for
     * example, an element scale of 2 gives them 0.5.
     */
    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        mPlayView.setScaleX(1 / scaleX);
        mHideFrameLayout.setScaleX(1 / scaleX);
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        mPlayView.setScaleY(1 / scaleY);
        mHideFrameLayout.setScaleY(1 / scaleY);
    }

    /**
     * Notified on the first copied frame of each publish run; unlike the completion callback, it
     * is not cleared after use.
     */
    private OnStartCallback mOnStartCallback;

    public interface OnStartCallback {
        public void onStartCallback();
    }

    public void setStartCallback(OnStartCallback onStartCallback) {
        mOnStartCallback = onStartCallback;
    }

    /**
     * Download task that names the file with the MD5 string of its URL plus .mp4, uses the URL
     * itself as the location, and clears mIsSupport302Location. If hashing throws, the stack trace
     * is printed and the name stays unset.
     */
    public static class OnlineVideoDownLoadTask extends DownloadTask {
        private String mOnlineVideoUrl;

        public OnlineVideoDownLoadTask(String url) {
            mOnlineVideoUrl = url;
        }

        @Override
        public void setDownloadFileName() {
            try {
                mDownloadFileName = DigestUtils.md5String(mOnlineVideoUrl) + ".mp4";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * startPreparePublishUGCVideo calls this and setDownloadFileName before submitting the
         * task.
         */
        public void setDownloadLocation() {
            mIsSupport302Location = false;
            mDownloadLocation = mOnlineVideoUrl;
        }
    }
}
