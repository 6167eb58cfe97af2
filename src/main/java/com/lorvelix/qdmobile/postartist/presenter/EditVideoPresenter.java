/*
 * Crops a video to a rectangle on an RxJava io thread through MultimediaProcessor and hands the
 * output file path to the registered IEditVideoView on the Android main thread. Every crop writes
 * to the same clipVideo.mp4 in a "clip" folder under the app root, so a later crop replaces the
 * earlier file.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.multimedialibrary.MultimediaProcessor;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 视频剪切类
 */

public class EditVideoPresenter {

    private static String TAG = "EditImagePresenter";
    private Context mContext;
    private Uri mBindVideoUri;

    private IEditVideoView mIEditVideoView;

    private float[] mMaskTransformSize;    // 当前画布上蒙层视图transform区域的尺寸y

    public EditVideoPresenter(Context context) {
        this.mContext = context;
    }

    /**
     * The listener is read only at delivery time; when it is null the path is dropped.
     */
    public void setViewListener(IEditVideoView mIEditVideoView) {
        this.mIEditVideoView = mIEditVideoView;
    }

    public void setMaskTransformSize(float[] mMaskTransformSize) {
        this.mMaskTransformSize = mMaskTransformSize;
    }

    /**
     * 对视频进行剪切
     */
    public void clipVideoWithMask(Rect rect, Uri uri) {

        Func1<Boolean, String> dataAction = new Func1<Boolean, String>() {
            @Override
            public String call(Boolean aBoolean) {
                // The field is set under the lock right before the crop, so a newer call cannot
                // swap the uri while this crop runs.
                synchronized (EditVideoPresenter.this) {
                    mBindVideoUri = uri;
                    return clipVideo(rect);
                }
            }
        };

        Action1<String> viewAction = new Action1<String>() {
            @Override
            public void call(String videoPath) {
                // Runs on the main thread with the fixed output path that clipVideo returned.
                if (mIEditVideoView != null) {
                    mIEditVideoView.onClipVideoWithResult(videoPath);
                }
            }
        };

        // just(true) emits once, the crop runs on the io scheduler and its result moves to the
        // main thread. The method keeps no Subscription.
        Observable.just(true).observeOn(Schedulers.io()).map(dataAction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(viewAction);
    }

    /**
     * 对视频进行剪切
     *
     * @param finalRect 最终区域
     */
    private String clipVideo(Rect finalRect) {

        int startX = (int) finalRect.left;
        int startY = (int) finalRect.top;
        int targetX = finalRect.width();
        int targetY = finalRect.height();

        // Reads mBindVideoUri, so it must be set first, as the synchronized block in
        // clipVideoWithMask does; the uri's path component is used as the input location.
        String videoPath = mBindVideoUri.getPath();
        File dir = new File(FileUtils.getAppRootPath("PostArtist") + "clip");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File clipVideoFile = new File(dir.getPath() + File.separator + "clipVideo.mp4");
        long time0 = System.currentTimeMillis();
        // The whole rect is handed to the processor, and the crop's elapsed milliseconds are
        // logged afterwards.
        MultimediaProcessor.getInstance().cropVideo(videoPath, clipVideoFile.getPath(), finalRect);
        CommonLogger.d(TAG, "subTime >>> " + (System.currentTimeMillis() - time0));
        return clipVideoFile.getPath();
    }

}
