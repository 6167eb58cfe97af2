/*
 * Turns a composed poster view into a published image, video or GIF. It also builds
 * processed-image URLs and decodes down-sampled bitmaps. publishUGCStep1 records the longest
 * dynamic-element duration and stores the result callback, so it must run before publishUGCStep2.
 * publishUGCStep2 then picks one of three paths. For an image, the content view is snapshotted to
 * a PNG. For video, the video views post download and duration messages to mHandler, which start
 * and stop a frame recorder. For a GIF, frames are recorded for a computed length. In the video
 * path, frames come from mGetBitmapInterface while audio is found or mixed in parallel, and the
 * finishState counter joins the two halves before mixAV and recordSuccess report the file. Per-run
 * state lives on the singleton, and init resets it at the start of each video or GIF run.
 */
package com.lorvelix.qdmobile.postartist.ui.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.ContextUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.IOUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.multimedialibrary.MultimediaProcessor;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.configuration.Constants;
import com.lorvelix.qdmobile.postartist.model.PublishResult;
import com.lorvelix.qdmobile.postartist.model.VideoDuration;
import com.lorvelix.qdmobile.postartist.model.VideoElement;
import com.lorvelix.qdmobile.postartist.ui.view.QdSaveLoadingView;
import com.lorvelix.qdmobile.postartist.ui.view.elements.DynamicElementView;
import com.lorvelix.qdmobile.postartist.ui.view.elements.IDynamic;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.GifElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.IMaterialElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.PublishElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.VideoElementView;
import com.lorvelix.qdmobile.postartist.utils.CollectionUtils;
import com.lorvelix.qdmobile.videokit.VideoKit;
import com.jiangdg.mediacodec4mp4.runnable.GetBitmapsInputRunnable;
import com.jiangdg.mediacodec4mp4.runnable.MixAVRunnable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Process-wide engine reached through getInstance; every publish run reads and writes the same
 * fields below.
 */
public class ImageEngine {


    private static final String TAG = "ImageEngine";
    /**
     * Volatile so a thread calling getInstance sees the fully built instance once it is assigned.
     */
    private static volatile ImageEngine sInstance;

    /**
     * Number of video views in the current run; both the duration messages and the download
     * messages are counted against it before acting.
     */
    private int mMaxVideoElementSize = 0;

    private ArrayList<VideoElementView.VideoResult> mVideoResults = new ArrayList<VideoElementView.VideoResult>();
    private ArrayList<File> mOutDirs = new ArrayList<File>();
    /**
     * Video views of the current run, in collection order; a position key from a duration message
     * is parsed as an index into this list. onPause treats a non-empty list as "still composing",
     * so each finish and error path empties it.
     */
    private ArrayList<VideoElementView> mVideoElementViews = new ArrayList<>();
    private PublishResult.OnPublishResultCallback mOnPublishResultCallback = null;

    private PublishElementView mFinalPublishElementView;
    /**
     * Position key to duration, filled by MESSAGE_CODE_MAX_DURATION; a repeated key overwrites its
     * entry, so only distinct positions count toward mMaxVideoElementSize.
     */
    private Map<String, Integer> mVideoDurationMap = new HashMap<>();
    /**
     * Count of download-finished messages; when it reaches mMaxVideoElementSize, recording starts
     * exactly once per run.
     */
    private int mDownloadVideoNum = 0;
    public final static int MESSAGE_CODE_MAX_DURATION = 2;
    public final static int MESSAGE_CODE_DOWNLOAD_ONLINE_VIDEO = 4;
    public final static int MESSAGE_CODE_DOWNLOAD_ONLINE_VIDEO_ERROR = 5;
    /**
     * Receives messages from the video views handed this handler in prepareVideoElementViews.
     * Durations decide when recording stops, download notices decide when it starts, and a
     * download error reports failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CODE_MAX_DURATION:
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof VideoDuration) {
                        // The position string is the key and the duration in milliseconds is the
                        // value.
                        mVideoDurationMap.put(((VideoDuration) obj).mVideoElementPosition, ((VideoDuration) obj).mVideoDuration);
                        // Acts only when every video view of the run has reported its duration.
                        if (mVideoDurationMap.size() == mMaxVideoElementSize) {
                            Set<String> keySet = CollectionUtils.valueUpSort(mVideoDurationMap).keySet();
                            String[] keyStrings = keySet.toArray(new String[keySet.size()]);
                            CommonLogger.d(TAG, "keyStrings >>> " + Arrays.toString(keyStrings));
                            // The last key is taken as the longest video: valueUpSort returns
                            // the entries ordered by ascending duration.
                            String lastKey = keyStrings[keyStrings.length - 1];
                            CommonLogger.d(TAG, "mVideoElementViews SIZE >>> " + mVideoElementViews.size());
                            // The key must be a decimal index into mVideoElementViews, or parseInt
                            // or get throws here.
                            VideoElementView maxDurationVideoElementView = mVideoElementViews.get(Integer.parseInt(lastKey));
                            // Picks the stop trigger. With the longest video at 6000 ms and
                            // dynamicDuration at 3000 ms, recording stops when that video
                            // completes. With 2000 ms against 5000 ms, it stops after 5000 ms.
                            if (maxDurationVideoElementView.getElementDuration() > dynamicDuration) {
                                maxDurationVideoElementView.setOnCompletionCallback(new VideoElementView.OnCompletionCallback() {
                                    @Override
                                    public void onCompletionCallback() {
                                        // exit ends frame capture; the recorder then reports
                                        // through the OnResultListener given in
                                        // startPublishVideoStep.
                                        mGetBitmapsInputRunnable.exit();
                                        for (VideoElementView videoElementView : mVideoElementViews) {
                                            videoElementView.triggerPlayViewVisiable();
                                        }
                                        // The list is emptied 50 ms later rather than at once,
                                        // after every view has had its play view toggled back.
                                        UiThreadHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mVideoElementViews.clear();
                                            }
                                        }, 50);

                                    }
                                });
                            } else {
                                // Posts to this same handler, because the call sits inside the
                                // anonymous Handler, so the stop runs dynamicDuration ms after the
                                // last duration arrives.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mGetBitmapsInputRunnable.exit();
                                        for (VideoElementView videoElementView : mVideoElementViews) {
                                            videoElementView.triggerPlayViewVisiable();
                                        }
                                        UiThreadHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mVideoElementViews.clear();
                                            }
                                        }, 50);
                                    }
                                }, dynamicDuration);
                            }
                        }
                    }
                    break;
                // Each video view sends this once its source is ready; the last one starts the
                // recording step.
                case MESSAGE_CODE_DOWNLOAD_ONLINE_VIDEO:
                    mDownloadVideoNum++;
                    CommonLogger.d(TAG, "mDownloadVideoNum >>> " + mDownloadVideoNum);
                    CommonLogger.d(TAG, "mMaxVideoElementSize >>> " + mMaxVideoElementSize);
                    if (mDownloadVideoNum == mMaxVideoElementSize) {
                        startPublishVideoStep(mMaxVideoElementSize);
                    }
                    break;
                case MESSAGE_CODE_DOWNLOAD_ONLINE_VIDEO_ERROR:

                    // The callback may still be null if no publish run has set it, hence the
                    // check.
                    if (mOnPublishResultCallback != null) {
                        mOnPublishResultCallback.onPublishErrorWithOnlineVideo();
                    }
                    Toast.makeText(ContextUtils.getContext(), R.string.pa_net_error_try_again, Toast.LENGTH_SHORT).show();

                    break;

            }
            super.handleMessage(msg);
        }
    };
    /**
     * Frame recorder for the current run, replaced on each start; exit stops it from the stop
     * timer, onPause or the GIF timer.
     */
    private GetBitmapsInputRunnable mGetBitmapsInputRunnable;
    /**
     * Volatile because the recorder callback, the I/O thread of mixAudio and the main thread all
     * write or read these paths.
     */
    private volatile String videoPath;
    private volatile String audioPath;
    private volatile String thumbnalPath;
    /**
     * Join counter for the video path: set to 2, then lowered once when the video file is ready
     * and once when the audio source is known. Whichever side brings it to 0 calls mixAV, so the
     * mix runs once with both paths set.
     */
    private AtomicInteger finishState = new AtomicInteger();
    /**
     * Longest dynamic-element duration in milliseconds from publishUGCStep1, or 0 when the poster
     * has none; the video path uses it as the recording length when the videos are shorter.
     */
    private long dynamicDuration;

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Lazily creates the singleton on first use.
     */
    public static ImageEngine getInstance() {
        if (sInstance == null) {
            synchronized (ImageEngine.class) {
                sInstance = new ImageEngine();
            }
        }
        return sInstance;
    }

    /**
     * Looks up a hidden View field by reflection once. If the lookup fails, viewBitmapField stays
     * null and convertViewToBitmap falls back to getDrawingCache.
     */
    private ImageEngine() {

        try {
            viewBitmapField = View.class.getDeclaredField("mUnscaledDrawingCache");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a processing query, so location must carry no query string of its own; for example
     * "a.jpg" with q 60 becomes "a.jpg?x-oss-process=image/quality,Q_60".
     */
    public static String getLowQUrl(String location, int q) {
        return location + "?x-oss-process=image/quality,Q_" + q;
    }

    public static String getThumUrlByWidthAndQ(String location, int w, int q) {
        return location + "?x-oss-process=image/resize,w_" + w + "/quality,Q_" + q;
    }

    /**
     * Addresses ending in "webp" come back unchanged; any other address gets a resize-and-quality
     * query with both height and width.
     */
    public static String getThumUrlByCrop(String location, int w, int height, int q) {
        String url = location;
        if (!TextUtils.isEmpty(location) && location.endsWith("webp")) {
            //webp 地址保持不变
        } else {
            url += "?x-oss-process=image/resize,m_lfit,h_" + height + ",w_" + w + "/quality,Q_" + q;
        }
        return url;
    }

    public static String getThumUrlByWidth(String location, int w) {
        return location + "?x-oss-process=image/resize,w_" + w;
    }

    /**
     * The single w value is used for both the width and the height parameters.
     */
    public static String getThumUrlByWidthWithLimitZero(String location, int w) {
        return location + "?x-oss-process=image/resize,w_" + w + ",h_" + w + ",limit_0";
    }

    /**
     * Unlike the other builders, location here is a path placed under the base URL's
     * box/downloads/ segment, and the argument order is quality, width, height.
     */
    public static String getThumUrl(String location, int q, int w, int h) {
        String url = Constants.getBaseUrl();
        url += "box/downloads/" + location + "?x-oss-process=image/resize,w_" + w + ",h_" + h + "/quality,Q_" + q;
        return url;
    }

    /**
     * Expects options already filled by a bounds-only decode. The ratio is taken on the shorter
     * side and rounded: 4000x3000 with a 1000x1000 request gives round(3000/1000) = 3. Rounding
     * can give 0, for example 1200x300 gives round(0.3) = 0, which BitmapFactory treats like 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        return inSampleSize;
    }

    /**
     * Blocking HTTP fetch with a 20 s connect timeout, so it must run off the main thread. It
     * returns null for any status other than 200, or when the stream does not decode.
     */
    public Bitmap getBitmap(String resUrl) throws IOException {
        Bitmap bitmap = null;
        URL url = new URL(resUrl);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(20000);
        conn.setRequestMethod("GET");

        // Only a 200 response is read; the stream is closed and the connection dropped even if
        // decoding throws.
        if (conn.getResponseCode() == 200) {
            InputStream inputStream = conn.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
                conn.disconnect();
            }
        }

        return bitmap;

    }

    //流程：第一步：生成效果；第二步：输出UGC
    public void publishUGCStep1(PublishElementView finalPublishElement, PublishResult.OnPublishResultCallback onPublishResultCallback) {
        // Stored for every later step, including publishUGCStep2's paths, so this method must be
        // called first in each run.
        mOnPublishResultCallback = onPublishResultCallback;


        // Reset so that an earlier run's duration does not carry over to a poster with no dynamic
        // elements.
        dynamicDuration = 0;
        if (finalPublishElement.isContainsDynamicElementView(DynamicElementView.class) || containDynamic(finalPublishElement)) {
            //获取整个合成的最大时间
            int finalDuration = 0;
            // Takes the largest duration over all DynamicElementView and IDynamic views; other
            // views add nothing.
            for (IMaterialElementView materialElementView : finalPublishElement.mMaterialElements) {

                View currentElementView = materialElementView.getCurrentElementView();
                if (currentElementView instanceof DynamicElementView) {
                    finalDuration = Math.max(finalDuration, ((DynamicElementView) currentElementView).getElementDuration());
                } else if (currentElementView instanceof IDynamic) {
                    finalDuration = (int) Math.max(finalDuration, ((IDynamic) currentElementView).getDuration());
                }
            }

            CommonLogger.d(TAG, "finalDuration >>> " + finalDuration);
            // Total dynamic length of 4000 ms or less sets the GIF selection tip on the element.
            if (finalDuration <= 4000) {
                finalPublishElement.showGifSelectTips = true;
            }
            dynamicDuration = finalDuration;
        }
        // Returns control to the caller synchronously with the same element, which is then
        // expected to go to publishUGCStep2.
        mOnPublishResultCallback.onPublishUGCStep1Callback(finalPublishElement);
    }

    /**
     * Tests the material wrapper objects themselves against IDynamic, whereas the loops elsewhere
     * test getCurrentElementView().
     */
    private boolean containDynamic(PublishElementView view) {
        for (IMaterialElementView v : view.mMaterialElements) {
            if (v instanceof IDynamic) {
                return true;
            }
        }
        return false;
    }

    //流程：第一步：生成效果；第二步：输出UGC
    public void publishUGCStep2(QdSaveLoadingView qdSaveLoadingView, PublishElementView finalPublishElement) {
        mFinalPublishElementView = finalPublishElement;

        // Chooses the path by priority: any video view makes a video, else any GIF or dynamic
        // element makes a GIF, else a still image; the status text follows mDefaultFormat.
        if (finalPublishElement.isContainsElementView(VideoElementView.class)) {

            if (mFinalPublishElementView.mDefaultFormat == PublishElementView.UGC_FORMAT.GIF) {
                qdSaveLoadingView.setStatuString(ContextUtils.getContext().getString(R.string.pa_compose_gif));
            } else {
                qdSaveLoadingView.setStatuString(ContextUtils.getContext().getString(R.string.pa_compose_video));
            }
            generateFinalVideo(finalPublishElement);
        } else if (finalPublishElement.isContainsElementView(GifElementView.class) || containDynamic(finalPublishElement)) {
            if (mFinalPublishElementView.mDefaultFormat == PublishElementView.UGC_FORMAT.GIF) {
                qdSaveLoadingView.setStatuString(ContextUtils.getContext().getString(R.string.pa_compose_gif));
            } else {
                qdSaveLoadingView.setStatuString(ContextUtils.getContext().getString(R.string.pa_compose_video));
            }
            generateFinalGif(finalPublishElement);
        } else {
            qdSaveLoadingView.setStatuString(ContextUtils.getContext().getString(R.string.pa_compose_image));
            generateFinalImage(finalPublishElement);
        }
    }

    /**
     * Posts to mHandler so that recorder, mixing and conversion threads can all report failure
     * through one place.
     */
    private void postPublishError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoElementView videoElementView : mVideoElementViews) {
                    videoElementView.triggerPlayViewVisiable();
                }
                // Emptying the list here keeps onPause from reporting the same failure a second
                // time.
                mVideoElementViews.clear();
                mOnPublishResultCallback.onPublishErrorWithPause();
            }
        });
    }

    /**
     * Runs synchronously on the calling thread, from snapshot to callback.
     */
    private void generateFinalImage(final PublishElementView finalPublishElement) {
        CommonLogger.d(TAG, "generateFinalImage");

        Bitmap canvasBitmap = convertViewToBitmap(finalPublishElement.mContentView);
        File outputDir = new File(FileUtils.getAppRootPath("PA") + "images");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        // A timestamped name keeps earlier published images from being overwritten.
        String imagePath = outputDir.getPath() + File.separator + "publish_" + System.currentTimeMillis() + ".png";
        File publishImageFile = new File(imagePath);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(publishImageFile));
            // PNG is lossless, so Bitmap.compress ignores the quality value 90.
            canvasBitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure, the error is reported and no result callback follows.
            postPublishError();
            return;
        } finally {
            IOUtils.close(bos);
        }

        CommonLogger.d(TAG, "publish result image path >>> " + publishImageFile.getPath());
        PublishResult publishResult = new PublishResult();
        publishResult.mCurrentMediaType = PublishResult.MEDIA_TYPE.IMAGE;
        publishResult.mPublishMediaPath = publishImageFile.getPath();
        mOnPublishResultCallback.onPublishResultCallback(publishResult);
    }

    /**
     * Resets per-run counters and lists, and clears the PostArtist working directory of earlier
     * intermediate files. It must run before views are collected, because it empties
     * mVideoElementViews.
     */
    private void init() {
        mVideoDurationMap.clear();
        mVideoElementViews.clear();
        mOutDirs.clear();
        mVideoResults.clear();

        mMaxVideoElementSize = 0;
        mDownloadVideoNum = 0;

        File outputVideoDir = new File(FileUtils.getAppRootPath("PostArtist"));
        FileUtils.deleteFileOnly(outputVideoDir);
    }

    /**
     * Waits 250 ms, and if a video run is still listed, aborts it. The steps are stopping the
     * recorder, clearing the working directory, restoring each play view and reporting
     * onPublishErrorWithPause.
     */
    public void onPause() {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {//延时后若仍在合成视频，则中止合成
                if (mVideoElementViews != null && !mVideoElementViews.isEmpty()) {

                    if (mGetBitmapsInputRunnable != null) {
                        mGetBitmapsInputRunnable.exit();
                    }
                    File outputVideoDir = new File(FileUtils.getAppRootPath("PostArtist"));
                    FileUtils.deleteFileOnly(outputVideoDir);

                    for (VideoElementView videoElementView : mVideoElementViews) {
                        videoElementView.triggerPlayViewVisiable();
                    }
                    if (mOnPublishResultCallback != null) {
                        mOnPublishResultCallback.onPublishErrorWithPause();
                    }
                }
            }
        }, 250);
    }

    private void generateFinalVideo(final PublishElementView finalPublishElement) {
        CommonLogger.d(TAG, "generateFinalVideo");
        if( !VideoKit.mIsSupportedDevice ){
        }


        // Keeps the screen on while recording captures the live content view.
        mFinalPublishElementView.mContentView.setKeepScreenOn(true);
        init();
        //收集需要合成的视频视图，并启动 GIF 与动态元素
        for (IMaterialElementView materialElementView : finalPublishElement.mMaterialElements) {
            View currentElementView = materialElementView.getCurrentElementView();
            if (currentElementView instanceof VideoElementView) {
                VideoElement currentVideoElement = (VideoElement) ((VideoElementView) currentElementView).getCurrentElement();
                if (currentVideoElement.mIsMute&&currentVideoElement.mHideVideoFrame) {
                    //静音且隐藏画面的视频不参与合成
                    ((VideoElementView) currentElementView).setViewElementGone();
                } else {
                    mVideoElementViews.add((VideoElementView) currentElementView);
                }
            } else if (currentElementView instanceof GifElementView) {
                ((GifElementView) currentElementView).startPublishFrameImage();
            }else if (currentElementView instanceof IDynamic) {
                ((IDynamic) currentElementView).start();
            }
        }
        CommonLogger.d(TAG, "mVideoElementViews >>> " + mVideoElementViews.toString());
        int videoElementsSize = mVideoElementViews.size();
        CommonLogger.d(TAG, "videoElementsSize >>> " + videoElementsSize);
        // No usable video cancels with onPublishCancelWithNoVideo. More than
        // SystemTool.maxSupportVideoSize() cancels with onPublishCancelWithLimit. Otherwise the
        // count is fixed and preparation begins.
        if (videoElementsSize == 0) {
            mOnPublishResultCallback.onPublishCancelWithNoVideo(finalPublishElement);
        } else if (videoElementsSize > SystemTool.maxSupportVideoSize()) {
            mOnPublishResultCallback.onPublishCancelWithLimit();
        } else {
            mMaxVideoElementSize = videoElementsSize;
            prepareVideoElementViews();
        }


    }

    /**
     * Gives each video view mHandler so it can post its download and duration messages. The last
     * download message then calls startPublishVideoStep.
     */
    private void prepareVideoElementViews() {
        for (int i = 0; i < mMaxVideoElementSize; i++) {
            VideoElementView videoElementView = mVideoElementViews.get(i);
            videoElementView.startPreparePublishUGCVideo(mHandler);
        }
    }

    private void startPublishVideoStep(final int videoElementsSize) {
        //视频与音频两部分都完成后才合成
        finishState.set(2);
        Log.i(TAG, "开始视频录制");
        // Paths are cleared so that values from an earlier run never reach mixAV.
        audioPath = null;
        videoPath = null;
        thumbnalPath = null;
        mGetBitmapsInputRunnable = new GetBitmapsInputRunnable();
        mGetBitmapsInputRunnable.setBitmapInterface(mGetBitmapInterface);

        File outputDir = new File(FileUtils.getAppRootPath("PA") + "videos");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        String outPath = outputDir.getPath() + File.separator + "video_" + System.currentTimeMillis() + ".mp4";
        // The thumbnail uses a fixed name and is deleted first, so the existence check in
        // recordSuccess reflects only this run.
        thumbnalPath = outputDir.getPath() + File.separator + "thum.jpg";
        File file = new File(thumbnalPath);
        if (file.exists()) {
            file.delete();
        }

        // The recorder is sized to the content view's measured size and pulls each frame through
        // mGetBitmapInterface.
        mGetBitmapsInputRunnable.start(outPath, thumbnalPath, false, null, mFinalPublishElementView.mContentView.getMeasuredWidth(), mFinalPublishElementView.mContentView.getMeasuredHeight(), new GetBitmapsInputRunnable.OnResultListener() {

            @Override
            public void onSuccuss(final String path, String thumbnal) {
                CommonLogger.i(TAG, "path >>> " + path);
                videoPath = path;

                // Video half of the join; if audio is already known, the mix starts from this
                // callback's thread.
                if (finishState.decrementAndGet() == 0) {
                    mixAV(audioPath, videoPath);
                }
            }

            @Override
            public void onFailed(String tipMsg) {
                CommonLogger.i(TAG, "onFailed");
                postPublishError();
            }
        }, new GetBitmapsInputRunnable.OnIntiDoneListener() {
            @Override
            public void onInitDone() {
                CommonLogger.d(TAG, "onInitDone");
                int duration = 0;
                String maxLongPath = null;
                // Counts down as views report they have started playing. Frame capture begins only
                // after the last one, so the first frame shows every video moving.
                final AtomicInteger ai = new AtomicInteger(videoElementsSize);
                for (int i = 0; i < videoElementsSize; i++) {
                    final VideoElementView videoElementView = mVideoElementViews.get(i);
                    // startPublishUGCVideo returns a duration, and the longest one picks the
                    // original file used as the audio source when no mixing happens.
                    int temp = videoElementView.startPublishUGCVideo(i);
                    videoElementView.setStartCallback(new VideoElementView.OnStartCallback() {
                        @Override
                        public void onStartCallback() {
                            if (ai.decrementAndGet() == 0) {
                                mGetBitmapsInputRunnable.startGetBitmap();
                            }
                        }
                    });
                    // Strict comparison keeps the first view among those with equal durations.
                    if (temp > duration) {
                        duration = temp;
                        //找到作为混音的音频，原视频的视频文件路径
                        maxLongPath =  ((VideoElement)videoElementView.getCurrentElement()).mOriginalVideoPath;
                    }
                }
                //不混音时，直接使用时长最长的原视频作为音频来源
                if ( videoElementsSize <= 1||!VideoKit.mIsSupportedDevice ) {
                    // Audio half of the join when one video or an unsupported device skips mixing;
                    // the longest original video file serves as the audio source.
                    audioPath = maxLongPath;
                    if (finishState.decrementAndGet() == 0) {
                        mixAV(audioPath, videoPath);
                    }
                }
            }
        });
        //多个视频先混音
        if ( videoElementsSize > 1&&VideoKit.mIsSupportedDevice ) {
            // With several videos on a supported device, the audio half comes from mixAudio
            // instead of onInitDone.
            mixAudio(videoElementsSize);
        }

    }

    /**
     * Extracts each view's audio on an I/O thread and delivers the final path on the main thread,
     * where it lowers finishState.
     */
    private void mixAudio(final int videoElementsSize) {

        Func1<Boolean, String> dataAction = new Func1<Boolean, String>() {
            @Override
            public String call(Boolean aBoolean) {
                ArrayList<String> audioFilePaths = new ArrayList<String>();
                for (int i = 0; i < videoElementsSize; i++) {
                    VideoElementView videoElementView = mVideoElementViews.get(i);
                    String audioPath = videoElementView.startRetrieveAudio();
                    // Views that return no audio path are skipped, so the mix covers only videos
                    // that have sound.
                    if (!TextUtils.isEmpty(audioPath)) {
                        audioFilePaths.add(audioPath);
                    }
                }
                CommonLogger.d(TAG, "audioFilePaths SIZE >>> " + audioFilePaths.toString());
                String finalAudioPath = null;
                if (!audioFilePaths.isEmpty()) {
                    // None found gives null, and mixAV then keeps the silent video. One found is
                    // used as is. Two or more are mixed into a new AAC file.
                    if (audioFilePaths.size() > 1) {
                        File outputAudioDir = new File(FileUtils.getAppRootPath("PostArtist") + File.separator + "mix_audio" + System.currentTimeMillis());
                        if (!outputAudioDir.exists()) {
                            outputAudioDir.mkdirs();
                        }
                        String audioFileName = "mix_audio_" + System.currentTimeMillis() + ".aac";
                        MultimediaProcessor.getInstance().mixAudios(audioFilePaths, outputAudioDir.getPath(), audioFileName);
                        // The path is built from the same directory and name passed to mixAudios;
                        // mixAV checks that the file exists before using it.
                        finalAudioPath = outputAudioDir.getPath() + File.separator + audioFileName;
                    } else {
                        finalAudioPath = audioFilePaths.get(0);
                    }
                }
                return finalAudioPath;
            }
        };
        Action1<String> viewAction = new Action1<String>() {
            @Override
            public void call(String finalAudioPath) {
                audioPath = finalAudioPath;

                if (finishState.decrementAndGet() == 0) {
                    mixAV(audioPath, videoPath);
                }
                CommonLogger.i(TAG, "finalAudioPath >>> " + finalAudioPath + finishState.get());
            }
        };
        // Starts on the I/O scheduler for the blocking extraction and mixing, then switches to the
        // main thread for viewAction.
        Observable.just(true).observeOn(Schedulers.io()).map(dataAction).observeOn(AndroidSchedulers.mainThread()).subscribe(viewAction);

    }

    /**
     * 生成混音后的视频
     */
    private void mixAV(String audio, final String video) {
        // With no audio path or no file on disk, the recorded video is published as is.
        if (TextUtils.isEmpty(audio)||!new File(audio).exists()) {
            //没有音频时直接使用视频
            recordSuccess(video);
            return;
        }
        // Muxed output goes to a new timestamped file in the same videos directory.
        String dstPath = FileUtils.getAppRootPath("PA") + "videos" + File.separator + "video_" + System.currentTimeMillis() + ".mp4";
        // Muxing runs on its own thread, and both listener methods are called from there.
        new Thread(new MixAVRunnable(dstPath, video, audio, new MixAVRunnable.ResultListener() {

            @Override
            public void onSuccess(String path) {
                // The silent recorded video is deleted once the muxed copy exists.
                FileUtils.deleteFile(video);
                recordSuccess(path);
            }

            @Override
            public void onFiled(String error) {
                Log.e(TAG, "混合音视频：" + error);
                postPublishError();
            }
        })).start();
    }

    /**
     * Emptying the list first tells onPause that composing has finished.
     */
    private void recordSuccess(final String path) {
        mVideoElementViews.clear();
        if (mFinalPublishElementView.mDefaultFormat == PublishElementView.UGC_FORMAT.GIF) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    generateGif(path);
                }
            };
            // GIF conversion blocks, so on the main thread it moves to a new thread; on any other
            // thread it runs inline.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                new Thread(r).start();
            } else {
                generateGif(path);
            }
        } else {
            //清理mp4的文件目录
            File outputAudioParentDir = new File(FileUtils.getAppRootPath("PostArtist"));
            // Intermediate files in the working directory are removed before the MP4 result is
            // reported.
            FileUtils.deleteFileOnly(outputAudioParentDir);

            PublishResult publishResult = new PublishResult();
            publishResult.mCurrentMediaType = PublishResult.MEDIA_TYPE.VIDEO;
            publishResult.mPublishMediaPath = path;
            // A thumbnail is attached only if the recorder actually wrote one.
            if (!TextUtils.isEmpty(thumbnalPath) && new File(thumbnalPath).exists()) {
                publishResult.mThumbnalPath = thumbnalPath;
            }

            CommonLogger.i(TAG, "视频录制-完成");
            CommonLogger.i(TAG, "视频录制-完成---视频路径 >>> " + path);
            mOnPublishResultCallback.onPublishResultCallback(publishResult);
        }
    }

    /**
     * Converts the MP4 into a GIF in the working directory, then copies it to the PA gifs
     * directory. The working directory is cleared and the MP4 deleted before the result is
     * reported.
     */
    private void generateGif(final String path) {
        File gifDir = new File(FileUtils.getAppRootPath("PostArtist") + "gif_" + System.currentTimeMillis());
        if (!gifDir.exists()) {
            gifDir.mkdirs();
        }

        String gifFilePath = gifDir.getPath() + File.separator + "gif_" + System.currentTimeMillis() + ".gif";
        // Converts at FPS_30 from the recorded or muxed MP4 to the GIF file path.
        MultimediaProcessor.getInstance().mp4ToGif(MultimediaProcessor.FPS.FPS_30, path, gifFilePath, 500);
        try {
            File sourceGifFile = new File(gifFilePath);
            File gifDstDir = new File(FileUtils.getAppRootPath("PA") + "gifs");
            if (!gifDstDir.exists()) {
                gifDstDir.mkdirs();
            }
            File dstGifFile = new File(gifDstDir.getPath() + File.separator + sourceGifFile.getName());
            // The copy must happen before deleteFileOnly clears the working directory that holds
            // the source GIF.
            FileUtils.copyFileUseNormal(sourceGifFile, dstGifFile);

            //清理mp4的文件目录
            File outputAudioParentDir = new File(FileUtils.getAppRootPath("PostArtist"));
            FileUtils.deleteFileOnly(outputAudioParentDir);

            PublishResult publishResult = new PublishResult();
            publishResult.mCurrentMediaType = PublishResult.MEDIA_TYPE.GIF;
            publishResult.mPublishMediaPath = dstGifFile.getPath();
            if (!TextUtils.isEmpty(thumbnalPath) && new File(thumbnalPath).exists()) {
                publishResult.mThumbnalPath = thumbnalPath;
            }

            //删除中间产物
            if (new File(path).exists()) {
                new File(path).delete();
            }

            CommonLogger.i(TAG, "视频转GIF-完成");
            CommonLogger.i(TAG, "视频转GIF-完成---GIF路径 >>> " + dstGifFile.getPath());
            mOnPublishResultCallback.onPublishResultCallback(publishResult);


        } catch (IOException e) {
            e.printStackTrace();
            postPublishError();
        }
    }

    /**
     * Called by the recorder for each frame; it returns a fresh snapshot of the whole content
     * view.
     */
    private GetBitmapsInputRunnable.GetBitmapInterface mGetBitmapInterface = new GetBitmapsInputRunnable.GetBitmapInterface() {
        @Override
        public Bitmap getNewBitmap() {
            return convertViewToBitmap(mFinalPublishElementView.mContentView);
        }
    };
    /**
     * Hidden View field found in the constructor, or null if the lookup failed.
     */
    private Field viewBitmapField;

    /**
     * Records the content view for a computed length with no audio. audioPath stays null, so mixAV
     * publishes the recorded video directly and no finishState join is needed.
     */
    private void generateFinalGif(final PublishElementView finalPublishElement) {
        CommonLogger.d(TAG, "generateFinalGif");

        mFinalPublishElementView.mContentView.setKeepScreenOn(true);
        init();
        Log.i(TAG, "开始视频录制");
        audioPath = null;
        videoPath = null;
        thumbnalPath = null;
        mGetBitmapsInputRunnable = new GetBitmapsInputRunnable();
        mGetBitmapsInputRunnable.setBitmapInterface(mGetBitmapInterface);

        File outputDir = new File(FileUtils.getAppRootPath("PA") + "videos");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        String outPath = outputDir.getPath() + File.separator + "video_" + System.currentTimeMillis() + ".mp4";
        thumbnalPath = outputDir.getPath() + File.separator + "thum.jpg";
        File file = new File(thumbnalPath);
        if (file.exists()) {
            file.delete();
        }

        mGetBitmapsInputRunnable.start(outPath, thumbnalPath, false, null, mFinalPublishElementView.mContentView.getMeasuredWidth(), mFinalPublishElementView.mContentView.getMeasuredHeight(), new GetBitmapsInputRunnable.OnResultListener() {

            @Override
            public void onSuccuss(final String path, String thumbnal) {
                CommonLogger.i(TAG, "path >>> " + path);
                videoPath = path;

                // Called as soon as the video is ready, because there is no audio half to wait
                // for.
                mixAV(audioPath, videoPath);
            }

            @Override
            public void onFailed(String tipMsg) {
                CommonLogger.i(TAG, "onFailed" + tipMsg);
                postPublishError();
            }
        }, new GetBitmapsInputRunnable.OnIntiDoneListener() {
            @Override
            public void onInitDone() {


                int duration=0;

                // GIF and dynamic elements start only after the recorder is ready, and the longest
                // of their durations sets the recording length.
                for (IMaterialElementView materialElementView : finalPublishElement.mMaterialElements) {
                    View currentElementView = materialElementView.getCurrentElementView();
                    if (currentElementView instanceof GifElementView) {
                        GifElementView gifView=(GifElementView) currentElementView;
                        int temp= (int) gifView.getTotalFrameTime();
                        if ( temp> duration) {
                            duration = temp;
                        }
                        gifView.startPublishFrameImage();
                    }
                    if (currentElementView instanceof IDynamic) {
                        ((IDynamic) currentElementView).start();

                        int temp=(int)((IDynamic) currentElementView).getDuration();
                        if ( temp> duration) {
                            duration = temp;
                        }

                    }
                }

                //不足2s时取时长的整数倍，使总时长超过2s；无时长时按2s算
                if( duration<2000 ){
                    if( duration<=0 ){
                        duration=2000;
                    }else{
                        // With a duration of 700, this is 700*(2000/700+1) = 700*3 = 2100 ms. With
                        // 500, it is 500*(4+1) = 2500 ms, so a loop never ends mid-cycle.
                        duration=duration*(2000/duration+1);
                    }
                }

                // Frame capture starts right away, since GIF and dynamic views need no start
                // handshake.
                mGetBitmapsInputRunnable.startGetBitmap();

                //到达时长后结束录制
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stopping the recorder leads to onSuccuss or onFailed above.
                        mGetBitmapsInputRunnable.exit();
                    }
                }, duration);

                CommonLogger.d(TAG, "onInitDone");
            }
        });

    }


    /**
     * Snapshots the view into a bitmap, and returns null if reflective access fails. With the
     * hidden field available, the cache is built and its unscaled bitmap read. The field is then
     * cleared, so the view no longer holds the returned bitmap. Without the field, the drawing
     * cache is copied with createBitmap so the result is its own bitmap.
     */
    private Bitmap convertViewToBitmap(View view) {
        view.invalidate();

        Bitmap bitmap = null;
        view.setDrawingCacheEnabled(true);
        try {
            if (viewBitmapField != null) {
                //通过反射取出未缩放的绘制缓存
                view.buildDrawingCache();
                viewBitmapField.setAccessible(true);
                bitmap = (Bitmap) viewBitmapField.get(view);
                viewBitmapField.set(view, null);
                viewBitmapField.setAccessible(false);
            } else {
                view.setDrawingCacheEnabled(true);
                Bitmap tb = view.getDrawingCache();
                bitmap = Bitmap.createBitmap(tb);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Zero-pads to four digits: 7 gives "0007" and 42 gives "0042". Values of 1000 or more are
     * returned as plain digits, for example 12345 gives "12345".
     */
    public static String getFileName(int indexNum) {
        String subfileName;
        if (indexNum < 10) {
            subfileName = "000" + indexNum;
        } else if (indexNum >= 10 && indexNum < 100) {
            subfileName = "00" + indexNum;
        } else if (indexNum >= 100 && indexNum < 1000) {
            subfileName = "0" + indexNum;
        } else if (indexNum >= 1000 && indexNum < 10000) {
            subfileName = indexNum + "";
        } else {
            subfileName = indexNum + "";
        }
        return subfileName;
    }

    /**
     * Two-pass decode. The first pass reads only the bounds, the second decodes at the computed
     * inSampleSize. A passed bitmap is set as inBitmap for reuse.
     */
    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight, Bitmap bmp) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass allocates no pixels and fills outWidth and outHeight for
        // calculateInSampleSize.
        options.inJustDecodeBounds = true;

        // 复用传入的 bitmap
        if (bmp != null) {
            options.inBitmap = bmp;
        }
        BitmapFactory.decodeFile(filename, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // Second pass with real decoding; it may return null if the file cannot be decoded.
        return BitmapFactory.decodeFile(filename, options);
    }

    /**
     * Same decode with no bitmap to reuse.
     */
    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromFile(filename, reqWidth, reqHeight, null);
    }

}
