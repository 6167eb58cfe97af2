/*
 * Crops a bitmap to a rectangle on an RxJava io thread and hands the outcome to the registered
 * IEditImageView on the Android main thread. Private helpers write a bitmap as JPEG or PNG under a
 * fixed name in a "clip" folder beneath the app root. Another helper scales a bitmap to fit the
 * size given by setMaskTransformSize, so that size must be set before any scaling.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EditImagePresenter {

    private static String TAG = "EditImagePresenter";
    private Context mContext;
    private Bitmap mBindBitmap;
    private int mCurrentCategoryId;            //  当前贴图的类型

    private IEditImageView mIEditImageView;

    /**
     * Read by scaleMaskBitmap with index 0 as the target width and index 1 as the target height,
     * so it needs at least two entries before scaling.
     */
    private float[] mMaskTransformSize;    // 当前画布上蒙层视图transform区域的尺寸y

    public EditImagePresenter(Context context) {
        this.mContext = context;
    }

    /**
     * The listener is read only when a result is delivered, so a result that arrives while it is
     * null is dropped.
     */
    public void setViewListener(IEditImageView mIEditImageView) {
        this.mIEditImageView = mIEditImageView;
    }

    public void setMaskTransformSize(float[] mMaskTransformSize) {
        this.mMaskTransformSize = mMaskTransformSize;
    }

    /**
     * 对图片进行剪切
     *
     * @param bitmap     背景图片
     * @param categoryId
     */
    public void clipImageWithMask(Rect rect, Bitmap bitmap, int categoryId) {

        // These are fields, but the io-thread work crops the bitmap passed to this call. A second
        // call made before the first finishes replaces the stored values.
        this.mBindBitmap = bitmap;
        this.mCurrentCategoryId = categoryId;

        Func1<Boolean, Rect> dataAction = new Func1<Boolean, Rect>() {
            @Override
            public Rect call(Boolean aBoolean) {
                // A rect reaching past the bitmap makes Bitmap.createBitmap throw
                // IllegalArgumentException, for example left 100 with width 600 on a
                // 640-pixel-wide bitmap; the error then goes to the error action below.
                return clipImage(rect, bitmap);
            }
        };

        Action1<Rect> viewAction = new Action1<Rect>() {
            @Override
            public void call(Rect imagePath) {
                // Runs on the main thread; the path argument is passed as null and the Rect is
                // whatever the io step returned.
                if (mIEditImageView != null) {
                    mIEditImageView.onClipImageWithResult(null, imagePath);
                }
            }
        };

        // just(true) emits once: the first observeOn runs map on the io scheduler and the second
        // hands the result to the main thread. No Subscription is kept, so the caller cannot
        // cancel the work.
        Observable.just(true).observeOn(Schedulers.io()).map(dataAction)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(viewAction, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure is only logged, and the view gets no callback in that case.
                        CommonLogger.d(TAG, "clipImageWithMask failed >>> " + throwable);
                    }
                });

    }

    /**
     * 对图片进行剪切
     *
     * @param finalRect
     */
    private String clipImage(Rect finalRect) {

        // Uses mBindBitmap, so a clipImageWithMask call must already have set it, and the rect
        // must lie inside that bitmap.
        Bitmap clipBitmap = Bitmap.createBitmap(mBindBitmap, finalRect.left,
                finalRect.top, finalRect.width(), finalRect.height());

        File dir = new File(FileUtils.getAppRootPath("PostArtist") + "clip");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is fixed, so each call overwrites the last test.jpg.
        File clipBitmapFile = new File(dir.getPath() + File.separator + "test.jpg");
        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(clipBitmapFile));
            clipBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            if (!clipBitmap.isRecycled()) {
                clipBitmap.recycle();
            }
        } catch (IOException e) {
            // On an IOException the trace is printed and the path is still returned, so the file
            // may be missing or incomplete.
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return clipBitmapFile.getPath();

    }


    private Rect clipImage(Rect finalRect, Bitmap bitmap) {
        Bitmap clipBitmap = Bitmap.createBitmap(bitmap, finalRect.left,
                finalRect.top, finalRect.width(), finalRect.height());
        return null;
    }

    /**
     * 蒙层绘制
     *
     * @param clipBitmap 原图
     */
    private String addMaskToImage(Bitmap clipBitmap) {

        File dir = new File(FileUtils.getAppRootPath("PostArtist") + "clip");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Each call overwrites mask.png; PNG is lossless, so the quality value 90 does not change
        // the output.
        File maskBitmapFile = new File(dir.getPath() + File.separator + "mask.png");
        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(maskBitmapFile));
            clipBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
            // Recycles the caller's bitmap, so the caller must not draw or reuse it after this
            // call.
            if (!clipBitmap.isRecycled()) {
                clipBitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(outputStream);
        }

        return maskBitmapFile.getPath();
    }

    /**
     * 对蒙层图片进行缩放
     *
     * @param bitmap
     * @return
     */
    private Bitmap scaleMaskBitmap(Bitmap bitmap) {

        float scaleX = mMaskTransformSize[0] / bitmap.getWidth();
        float scaleY = mMaskTransformSize[1] / bitmap.getHeight();

        // The smaller ratio keeps the aspect ratio and fits both sides inside the target: a
        // 600x800 bitmap with target {300, 200} gives scaleX 0.5 and scaleY 0.25, so the result is
        // 150x200.
        float scale = Math.min(scaleX, scaleY);
        CommonLogger.d(TAG, "scaleMaskBitmap scale >>> " + scale);

        Matrix mat = new Matrix();
        mat.postScale(scale, scale);
        // Scales without bilinear filtering; when scale is exactly 1, Android may return the
        // source bitmap itself instead of a copy.
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, false);

        CommonLogger.d(TAG, "width >>> " + resizeBitmap.getWidth());
        CommonLogger.d(TAG, "height >>> " + resizeBitmap.getHeight());
        return resizeBitmap;
    }

}
