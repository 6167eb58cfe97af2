/*
 * Shows an animated element: an image from res_url is loaded into a SimpleDraweeView, then a
 * ResLoader chosen by the suffix of res_url_zip yields a path that is listed as a directory of
 * frame files on an RxJava io thread. The sorted paths, with an interval perDuration that an .ini
 * file name may override, go on the main thread to FrameBitmapManager2, whose callback posts each
 * frame bitmap to the image view. Background elements fill the parent and load frames at once;
 * others first wait for Fresco's final image to size the view. onResume, onPause and onDestory
 * start, stop and release the manager.
 */
package com.lorvelix.qdmobile.postartist.ui.view.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.PasterDetail;
import com.lorvelix.qdmobile.postartist.ui.tool.Callback;
import com.lorvelix.qdmobile.postartist.ui.tool.ResLoader;
import com.lorvelix.qdmobile.postartist.ui.view.elements.DynamicElementView;
import com.lorvelix.qdmobile.postartist.ui.view.shape.MaskableFrameLayout;
import com.lorvelix.qdmobile.postartist.utils.FrameBitmapManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class GifElementView extends DynamicElementView<PasterDetail> {
    private static final String TAG = "GifElementView";
    private MaskableFrameLayout mMaskableFrameLayout;
    private SimpleDraweeView mContentImageView;

    /**
     * Frame file paths from the last directory listing, sorted by string; filled on the io thread
     * in getDirFilesPath and read by initManager and getTotalFrameTime.
     */
    private ArrayList<String> framePathArr = new ArrayList<>();
    /**
     * Interval handed to FrameBitmapManager2.setTakeTime and counted once per frame in
     * getTotalFrameTime; stays 33 unless an .ini file name gives a positive value.
     */
    private int perDuration = 33;
    private FrameBitmapManager2 frameBitmapManager;
    /**
     * Holds at most the two newest frame bitmaps from the manager callback; the older one is
     * returned to the manager when a second arrives.
     */
    private ArrayList<Bitmap> arrayList = new ArrayList<>();

    public GifElementView(Context context) {
        super(context);
        // Inflation must come before initViews, whose findViewById calls look up views in the
        // inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.pa_edit_gif_element, this);
        initViews();
        // Children may draw outside this view's bounds, so scaled or translated content is not
        // clipped.
        setClipChildren(false);
        mMaskableFrameLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onUpdateElement(PasterDetail mElement) {
        // A background element fills its parent and shows res_url directly, so sizing and frame
        // loading start without waiting for the image.
        if (mElement.isBackground) {
            setOnClickListener(null);
            setClickable(false);
            ViewGroup.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            mContentImageView.setLayoutParams(localLayoutParams);
            mContentImageView.setImageURI(Uri.parse(mElement.res_url));
            onSizeChange();
            getLocalZip();
        } else {
            // Other elements load res_url through a controller whose final-image callback sizes
            // the view and only then calls getLocalZip.
            setControllerListener(mElement.res_url);
        }
        CommonLogger.d(TAG, "mElement >>> " + mElement.toString());
    }

    protected void initViews() {
        mMaskableFrameLayout = (MaskableFrameLayout) findViewById(R.id.maskable_frame_layout);
        mContentImageView = (SimpleDraweeView) findViewById(R.id.iv_content);
    }

    /**
     * Picks the ResLoader by the suffix of res_url_zip and passes the path it reports to
     * handleDecodeFile; a URL ending in none of .gif, .webp or .zip loads no frames, so
     * frameBitmapManager stays null.
     */
    private void getLocalZip() {
        Callback callback = new Callback() {
            @Override
            public void onResult(String s) {
                handleDecodeFile(s);
            }
        };
        if (mElement.res_url_zip.endsWith(".gif")) {
            ResLoader.gifResLoaderInstance().get(mElement.res_url_zip, callback);
        } else if (mElement.res_url_zip.endsWith(".webp")) {
            ResLoader.webPResLoaderInstance().get(mElement.res_url_zip, callback);
        } else if (mElement.res_url_zip.endsWith(".zip")) {
            ResLoader.zipResLoaderInstance().get(mElement.res_url_zip, callback);
        }
    }

    @Override
    protected void onResume() {
        startupUpdateThread();
    }

    @Override
    protected void onPause() {
        shutdownUpdateThread();
    }

    @Override
    protected void onDestory() {
        releaseUpdateThread();
    }

    /**
     * Lists the frame directory off the main thread, then builds the manager on the main thread; a
     * null list (missing path, not a directory, unlistable) builds nothing, and any exception in
     * the listing, such as a bad .ini number, reaches the error action and is only logged.
     */
    private void handleDecodeFile(final String filePath) {
        Observable<ArrayList<String>> observable = Observable.just(filePath).observeOn(Schedulers.io()).map(new Func1<String, ArrayList<String>>() {
            @Override
            public ArrayList<String> call(String s) {
                return getDirFilesPath(s);
            }
        }).observeOn(AndroidSchedulers.mainThread());
        Action1<ArrayList<String>> action1 = new Action1<ArrayList<String>>() {
            @Override
            public void call(ArrayList<String> pathList) {
                if (pathList != null) {
                    initManager();
                }
            }
        };
        observable.subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                CommonLogger.e(TAG, "listing frames failed: " + throwable);
            }
        });
    }

    /**
     * Rebuilds framePathArr from the plain files in dirFilePath, skipping .e files and reading the
     * interval from an .ini file name, and returns that same list, or null when the path is not a
     * listable directory.
     */
    public ArrayList<String> getDirFilesPath(String dirFilePath) {
        framePathArr.clear();

        File dir = null;
        try {
            dir = new File(dirFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dir.exists()) {
            CommonLogger.e(TAG, dir + " does not exist");
            return null;
        }
        if (!dir.isDirectory()) {
            CommonLogger.e(TAG, dir + " is not a directory");
            return null;
        }
        // 查询当前目录下文件列表
        File[] files = dir.listFiles();
        if (files == null) {
            CommonLogger.e(TAG, "文件夹为空");
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!file.isDirectory()) {
                String name = file.getPath();
                if (name.endsWith(".e")) {
                    continue;
                }

                if (name.endsWith(".ini")) {
                    String hz = file.getName();
                    String[] info = hz.split("_");
                    // The second underscore-separated part of the name must be an integer:
                    // a_40_b.ini gives 40, while a name with fewer parts or a non-number there
                    // throws.
                    int per = Integer.parseInt(info[1]);
                    // Zero or negative values keep the previous interval.
                    if (per > 0) {
                        perDuration = per;
                    }
                    CommonLogger.d(TAG, "间隔时长");
                    continue;
                }

                framePathArr.add(name);
            }
        }
        // 排序帧列表，从小到大
        Collections.sort(framePathArr);
        return framePathArr;
    }

    /**
     * Stores and returns frame count times interval; 30 frames at the default 33 give 990.
     */
    public int getTotalFrameTime() {
        mCurrentElementDuration = framePathArr.size() * perDuration;
        return mCurrentElementDuration;
    }

    /**
     * An empty frame list returns early, leaving the lifecycle methods below as no-ops. The image
     * view's measured size is passed to the manager, so it is only meaningful once layout has run.
     */
    private void initManager() {
        if (framePathArr.size() == 0) {
            return;
        }
        frameBitmapManager = new FrameBitmapManager2(framePathArr, mContentImageView.getMeasuredWidth(), mContentImageView.getMeasuredHeight());
        frameBitmapManager.setTakeTime(perDuration);
        frameBitmapManager.start();
        frameBitmapManager.setOnCallback(new FrameBitmapManager2.onTakeCallBack() {
            @Override
            public Bitmap onTake(final Bitmap bmp) {
                if (bmp == null) {
                    return null;
                }
                // The bitmap is added before display so the list holds the shown frame and the one
                // before it.
                arrayList.add(bmp);
                // Frames are shown only while hosted in a non-finishing Activity, and display goes
                // through runOnUiThread so setImageBitmap runs on the UI thread.
                if ((getContext() instanceof Activity) && !((Activity) getContext()).isFinishing()) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // clearCache may have nulled the view, or the bitmap may be
                                // recycled by the time this runs; either case skips the frame.
                                if (mContentImageView == null || bmp.isRecycled()) {
                                    return;
                                }
                                mContentImageView.setImageBitmap(bmp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // From the second frame on, the older bitmap leaves the list and is returned to
                // the manager; the first call returns null.
                if (arrayList.size() == 2) {
                    return arrayList.remove(0);
                }
                return null;
            }

            @Override
            public void clearCache() {
                // Clears the shown bitmap and drops the image view reference, after which posted
                // frame runnables return early.
                if ((getContext() instanceof Activity) && !((Activity) getContext()).isFinishing()) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mContentImageView != null) {
                                mContentImageView.setImageBitmap(null);
                                mContentImageView = null;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Resumes frame delivery; like the three methods below, it does nothing until initManager has
     * created a manager.
     */
    public void startupUpdateThread() {
        if (frameBitmapManager != null) {
            frameBitmapManager.start();
        }
    }

    public void shutdownUpdateThread() {
        if (frameBitmapManager != null) {
            frameBitmapManager.stop();
        }
    }

    public void releaseUpdateThread() {
        if (frameBitmapManager != null) {
            frameBitmapManager.release();
        }
    }

    /**
     * Unlike startupUpdateThread, this calls restart on the manager rather than start.
     */
    public void startPublishFrameImage() {
        if (frameBitmapManager != null) {
            frameBitmapManager.restart();
        }
    }

    /**
     * Only the final image triggers sizing and frame loading; an intermediate image is just logged
     * and a failure only prints its stack trace.
     */
    public void setControllerListener(String path) {
        ControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                // Without image info the view is neither sized nor given frames.
                if (imageInfo == null) {
                    return;
                }
                int mHeight = imageInfo.getHeight();
                int mWidth = imageInfo.getWidth();

                CommonLogger.d(TAG, "onFinalImageSet=====width:" + mWidth + "=====height:" + mHeight
                        + "=========mwidth:" + getLayoutParams().width
                        + "========mHeigth:" + getLayoutParams().height);

                // With no width set yet, the width becomes 100 dp in pixels and the height keeps
                // the image's aspect ratio: for a 200-pixel width and a 200 by 150 image, height =
                // 200 * 150 / 200 = 150.
                if (getLayoutParams().width <= 0) {
                    getLayoutParams().width = SystemTool.dip2px(getContext(), 100);
                    getLayoutParams().height = (int) ((float) (getLayoutParams().width * mHeight) / mWidth);
                    requestLayout();
                }
                onSizeChange();
                getLocalZip();
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                Log.d("TAG", "Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setUri(Uri.parse(path))
                .build();
        mContentImageView.setController(controller);
    }

    /**
     * Categories above 1 get a mask and its fitted size, others clear the mask. Scale applies only
     * when positive, and both translations are fractions of the layout width: transX 0.1 and
     * transY 0.2 at width 300 give 30 and 60.
     */
    private void onSizeChange() {
        if (mElement.mCategoryId > 1) {
            updateMask();
        } else {
            mMaskableFrameLayout.clear();
        }

        if (mElement.scale > 0.0f) {
            mContentImageView.setScaleX(mElement.scale);
            mContentImageView.setScaleY(mElement.scale);
        }
        mContentImageView.setTranslationX((float) mElement.transX * getLayoutParams().width);
        mContentImageView.setTranslationY((float) mElement.transY * getLayoutParams().width);
    }

    /**
     * Shrinks the layout to the largest rectangle with the mask's aspect ratio that fits the
     * current size; categories 2 and 3 use a square base. For category 2, a 300 by 200 layout has
     * ratio 1.5 > 1, so rectWidth = 200 / maskHeight * maskWidth = 200, giving 200 by 200.
     */
    private void updateMask() {
        float maskWidth = 251;
        float maskHeight = 217;
        if (mElement.mCategoryId == 2 || mElement.mCategoryId == 3) {
            maskHeight = maskWidth;
        }
        maskWidth = SystemTool.dip2px(getContext(), maskWidth);
        maskHeight = SystemTool.dip2px(getContext(), maskHeight);
        setMaskImage();
        int imageViewWidth = getLayoutParams().width;
        int imageViewHeight = getLayoutParams().height;
        float rectWidth;
        float rectHeight;
        if ((float) imageViewWidth / imageViewHeight > maskWidth / maskHeight) {
            rectWidth = imageViewHeight / maskHeight * maskWidth;
            rectHeight = imageViewHeight;
        } else {
            rectWidth = imageViewWidth;
            rectHeight = imageViewWidth / maskWidth * maskHeight;
        }
        getLayoutParams().width = (int) rectWidth;
        getLayoutParams().height = (int) rectHeight;
        requestLayout();
    }

    /**
     * Categories 2, 3 and 4 select the square, circular and heart SVG masks; any other category
     * clears the mask, though updateMask still resizes the view.
     */
    private void setMaskImage() {
        if (mElement.mCategoryId == 2) {
            mMaskableFrameLayout.setMaskSvgResource(R.raw.square_mask_image);
        } else if (mElement.mCategoryId == 3) {
            mMaskableFrameLayout.setMaskSvgResource(R.raw.circular_mask_image);
        } else if (mElement.mCategoryId == 4) {
            mMaskableFrameLayout.setMaskSvgResource(R.raw.heart_mask_image);
        } else {
            mMaskableFrameLayout.clear();
        }
    }
}
