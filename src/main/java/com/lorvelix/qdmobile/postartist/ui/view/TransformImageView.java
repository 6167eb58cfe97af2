/*
 * Shows an image that, once transforming is enabled, the user can drag with one finger and
 * pinch-zoom with two. Every edit goes into one Matrix, which is pushed to the ImageView. On the
 * first layout that has a drawable, initMatrix centers the image and scales it to cover the whole
 * view. It stores that matrix as the base, its scale as the lower zoom bound and four times that
 * scale as the upper bound. The touch handler and the scale listener both write into
 * mTransformMatrix, and the getters read it back. calculateRect maps a fixed 251dp square at the
 * view center back into drawable pixels.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;

public class TransformImageView extends ImageView {
    public interface OnTouchUpViewCallback {
        void onTouchUpView();
    }

    private static final String TAG = "TransformImageView";
    /**
     * Set once initMatrix has run with a drawable present, so later layouts keep the user's
     * transform instead of rebuilding it.
     */
    private boolean mIsInited = false;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * DRAG after ACTION_DOWN, and ZOOM once a second finger lands more than 5px away. Only DRAG
     * changes the matrix in the move handler; zooming comes from the scale listener. ZOOM lasts
     * until the next ACTION_DOWN, so a finger left after a pinch does not drag.
     */
    private int mode = NONE;
    private PointF downPoint = new PointF();
    private float pointerDownDistance;
    /**
     * Scratch buffer for Matrix.getValues, reused by every getter.
     */
    private float[] mMartixValue = new float[9];
    /**
     * Base placement captured by initMatrix. restoreInitState returns to it and getEditMatrix
     * measures edits against it.
     */
    private Matrix mInitMatrix = new Matrix();
    private float mBaseScale;
    private Matrix mTransformMatrix = new Matrix();
    private boolean mCanTransform;
    private OnTouchUpViewCallback mOnTouchUpViewCallback;
    private boolean mIsMultiPointTouch = false;
    private float mGlobalScaleFactor;
    private float mOriginalScaleFactor;
    private float mGlobalTranslateX;
    private float mGlobalTranslateY;
    private ScaleGestureDetector mScaleGestureDetector;
    private int mOriginalBitmapWidth;
    private int mOriginalBitmapHeight;
    /**
     * Upper zoom bound, four times mBaseScale, set in initMatrix.
     */
    public float mMaxScale;

    //裁剪框的边距
    private static final float MARGIN_LEFT = 50;
    private static final float MARGIN_TOP = 35;
    private static final float MARGIN_RIGHT = 50;
    private static final float MARGIN_BOTTOM = 35;

    public TransformImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }



    public void setCanTransform(boolean canTransform) {
        mCanTransform = canTransform;
    }

    /**
     * Resets both what is drawn and the working matrix, so later drags and pinches start again
     * from the base placement.
     */
    public void restoreInitState() {
        setImageMatrix(mInitMatrix);
        mTransformMatrix.set(mInitMatrix);
    }

    public Matrix getEditMatrix() {
        Matrix invertMatrixOfInit = new Matrix();
        mInitMatrix.invert(invertMatrixOfInit);
        Matrix savedMatrix = new Matrix(mTransformMatrix);
        savedMatrix.preConcat(invertMatrixOfInit);

        return savedMatrix;
    }

    /**
     * When transforming is off the event goes to ImageView's own handling. Otherwise the scale
     * detector sees the event first and the event is always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCanTransform) {
            return super.onTouchEvent(event);
        }
        mScaleGestureDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Drag offsets are measured from this point. It is reset after each applied move,
                // so each move adds only the step since the previous event.
                downPoint.set(event.getX(), event.getY());
                mode = DRAG;
                CommonLogger.d(TAG, "mode >>> " + mode);
                break;
            case MotionEvent.ACTION_POINTER_DOWN://多点触控
                pointerDownDistance = spacing(event);
                if (pointerDownDistance > 5f) {
                    mode = ZOOM;
                    CommonLogger.d(TAG, "mode >>> " + mode);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Marks that a multi-finger gesture happened, so the following ACTION_UP is not
                // taken as a tap.
                mIsMultiPointTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                pointerDownDistance = 0;
                // Only a gesture that never had a second pointer reaches the callback. No movement
                // check is made here, so a one-finger drag also reaches it.
                if (!mIsMultiPointTouch && pointerCount == 1) {
                    if (mOnTouchUpViewCallback != null) {
                        mOnTouchUpViewCallback.onTouchUpView();
                    }
                }
                mIsMultiPointTouch = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float offsetX = event.getX() - downPoint.x;
                    float offsetY = event.getY() - downPoint.y;
                    CommonLogger.d(TAG, "offsetX >>> " + offsetX + ";offsetY >>> " + offsetY);
                    // postTranslate works in view coordinates after the existing scale, so a 10px
                    // finger move shifts the image 10px on screen at any zoom.
                    mTransformMatrix.postTranslate(offsetX, offsetY);
                    setImageMatrix(mTransformMatrix);
                    downPoint.set(event.getX(), event.getY());
                } else if (mode == ZOOM) {

                }
                break;
        }
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is the span change since the previous callback. It is clamped so the
            // matrix scale stays within [mBaseScale, mMaxScale]. Example: scale 1.8, base 1.0 and
            // factor 0.5 would give 0.9. The factor then becomes 1.0/1.8 ≈ 0.556 and the scale
            // lands on exactly 1.0.
            float scaleFactor = detector.getScaleFactor();
            mGlobalScaleFactor *= scaleFactor;
            //超过最大比例或者小于原始比例时不再继续缩放
            float mScale = getScale();
            CommonLogger.d(TAG, "scale >>> " + mScale);
            CommonLogger.d(TAG, "scaleFactor >>> " + scaleFactor);
            CommonLogger.d(TAG, "mMaxScale >>> " + mMaxScale);
            CommonLogger.d(TAG, "mBaseScale >>> " + mBaseScale);
            // Zooming in is ignored at or above the maximum and zooming out at or below the base.
            // A factor of exactly 1 changes nothing.
            if ((mScale < mMaxScale && scaleFactor > 1.0f) || (mScale > mBaseScale && scaleFactor < 1.0f)) {
                if (mScale * scaleFactor < mBaseScale) {
                    scaleFactor = mBaseScale / mScale;
                } else if (mScale * scaleFactor > mMaxScale){
                    scaleFactor = mMaxScale / mScale;
                }
                CommonLogger.d(TAG, "scaleFactor >>> " + scaleFactor);
                // Scaling about the image's current on-screen center keeps it in place, rather
                // than zooming toward the fingers.
                float[] centerCoors = getCenter(mTransformMatrix);
                mTransformMatrix.postScale(scaleFactor, scaleFactor, centerCoors[0], centerCoors[1]);
                setImageMatrix(mTransformMatrix);
            }
            return true;
        }

        /**
         * Maps the drawable's bounds through the given matrix and returns the center of the result
         * in view coordinates.
         */
        public float[] getCenter(Matrix matrix){
            Drawable d = getDrawable();
            Rect r = d.getBounds();   //获取图片原始的高宽信息
            RectF rect = new RectF(r.left, r.top, r.right, r.bottom);

            matrix.mapRect(rect);
            float startX = rect.centerX();   //最终缩放后的矩形的中心点x值
            float startY = rect.centerY();  //y值
            float[] center = {startX, startY};
            return center;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        initMatrix();
    }


    /**
     * 首次布局时计算让图片填满视图的初始矩阵
     */
    private void initMatrix() {
        if (!mIsInited) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                int imgWidth = drawable.getIntrinsicWidth();
                int imgHeight = drawable.getIntrinsicHeight();
                // Intrinsic drawable size defines the pixel space that calculateRect clips
                // against.
                mOriginalBitmapWidth = imgWidth;
                mOriginalBitmapHeight = imgHeight;
                CommonLogger.e(TAG, "getWidth() >>> " + getWidth() + ";getHeight() >>> " + getHeight());
                CommonLogger.e(TAG, "imgWidth >>> " + imgWidth + ";imgHeight >>> " + imgHeight);

                int imageViewWidth = getWidth();
                int imageViewHeight = getHeight();
                //全部填充条件下最小的缩放比例
                float scale = Math.max(imageViewWidth/(float)imgWidth, imageViewHeight/(float)imgHeight);
                CommonLogger.e(TAG, "scale" + scale);
                mBaseScale = scale;
                mMaxScale = mBaseScale * 4;

                // First moves the image center onto the view center, then scales about that center
                // so the image stays centered. In the example: translate by (-200, 50), then scale
                // 1.2 about (300, 300), giving translation (-300, 0).
                mTransformMatrix.postTranslate((getWidth() - imgWidth) / 2f, (getHeight() - imgHeight) / 2f);
                mTransformMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);

                mOriginalScaleFactor = scale;
                setImageMatrix(mTransformMatrix);
                // Copied after the scale, so the base matrix includes it.
                mInitMatrix.set(mTransformMatrix);
                mIsInited = true;
            }
        }
    }

    /**
     * Distance between the first two pointers. It is only called on ACTION_POINTER_DOWN, when at
     * least two pointers exist.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Reads the x scale entry. Only uniform scales and translations are applied, so this equals
     * the zoom level.
     */
    public float getScale() {
        mTransformMatrix.getValues(mMartixValue);
        return mMartixValue[Matrix.MSCALE_X];
    }

    public float getTranslateX() {
        mTransformMatrix.getValues(mMartixValue);
        return mMartixValue[Matrix.MTRANS_X];
    }

    public float getTranslateY() {
        mTransformMatrix.getValues(mMartixValue);
        return mMartixValue[Matrix.MTRANS_Y];
    }

    /**
     * Where the image is wider or taller than the view, shifts it to close gaps at that axis's
     * edges. Where it is smaller, centers it on that axis. Example: width 400 with right at 450 in
     * a 600 view gives 300 - 450 + 200 = 50, moving it to 100..500. The shift goes into the
     * working matrix without redrawing.
     */
    private void borderAndCenterCheck() {
        RectF rectF = getMatrixRectF();
        float deltaX = 0, deltaY = 0;

        int width = getWidth();
        int height = getHeight();

        // 拖动时，处理边界的值
        if (rectF.width() >= width) {
            if (rectF.left > 0) {
                deltaX = -rectF.left;
            }
            if (rectF.right < width) {
                deltaX = width - rectF.right;
            }
        }
        if (rectF.height() >= height) {
            if (rectF.top > 0) {
                deltaY = -rectF.top;
            }
            if (rectF.bottom < height) {
                deltaY = height - rectF.bottom;
            }
        }

        // 拖动时，处理非边界情况的中心处理
        if (rectF.width() < width) {
            deltaX = width / 2f - rectF.right + rectF.width() / 2f;
        }
        if (rectF.height() < height) {
            deltaY = height / 2f - rectF.bottom + rectF.height() / 2f;
        }
        mTransformMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Returns the drawable's intrinsic rect mapped into view coordinates, or an empty rect when
     * there is no drawable.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = mTransformMatrix;
        RectF rectF = new RectF();

        Drawable d = getDrawable();
        if (null != d) {
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    /**
     * Inverts the matrix by hand: a view point v maps to image point (v - translate) / scale. With
     * the earlier example (scale 1.2, translation (-300, 0)), the view center (300, 300) maps to
     * image point (500, 250). A 600px crop square then spans 500 image pixels, from (250, 0) to
     * (750, 500).
     */
    public Rect calculateRect() {
        float mScaleFactor = this.getScale();
        float mTranslateX = this.getTranslateX();
        float mTranslateY = this.getTranslateY();
        float projectImgX = getWidth() / 2f / mScaleFactor;
        float projectImgY = getHeight() / 2f / mScaleFactor;
        float cropRectWidth = SystemTool.dip2px(getContext(), 251f);
        float cropRectHeight = SystemTool.dip2px(getContext(), 251f);
        // 裁剪框中心映射回原图坐标
        float imgX = projectImgX + (-mTranslateX / mScaleFactor);
        float imgY = projectImgY + (-mTranslateY / mScaleFactor);
        float cropWidth = cropRectWidth / mScaleFactor;
        float cropHeight = cropRectHeight / mScaleFactor;
        float cropX = imgX - cropWidth / 2;
        float cropY = imgY - cropHeight / 2;

        CommonLogger.d("clip", "original >>> cropX :" + cropX + ";cropY:" + cropY + ";cropWidth:"
                + cropWidth + ";cropHeight:" + cropHeight);

        // 与原图区域求交集，保证裁剪区域不越界
        Rect rect1 = new Rect(0,0,mOriginalBitmapWidth,mOriginalBitmapHeight);
        Region region = new Region(rect1);
        // Rounding to whole pixels can move each edge by up to half a pixel.
        Rect rect2 = new Rect(Math.round(cropX), Math.round(cropY), Math.round(cropWidth + cropX), Math.round(cropHeight + cropY));
        Region rgn = new Region(rect2);
        region.op(rgn, Region.Op.INTERSECT);
        Rect rect = region.getBounds();
        CommonLogger.d("clip", "rect1 >>> " + rect1.toString());
        CommonLogger.d("clip", "rect2 >>> " + rect2.toString());
        CommonLogger.d("clip", "rect >>> " + rect.toString());
        CommonLogger.d("clip", "rect width >>> " + rect.width());
        CommonLogger.d("clip", "rect height >>> " + rect.height());



        CommonLogger.d("clip", "cropX :" + rect.left + ";cropY:" + rect.top + ";cropWidth:"
                + rect.width() + ";cropHeight:" + rect.height());
        return rect;
    }
}
