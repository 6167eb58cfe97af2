/*
 * Plays video in a SimpleVideoView that the user can drag and pinch-zoom once transforming is
 * enabled. All edits accumulate in one Matrix passed to setTransform. After attachment the view
 * listens for global layouts, and the first layout after setUri reads the video's size and
 * rotation with MediaMetadataRetriever. It then fits the video to the view, shrinks it so the dp
 * margins stay free, and stores that as the base matrix with zoom bounds of one and four times its
 * scale. A drag only starts past the system touch slop, and a one-finger tap that never moved is
 * reported through OnTouchUpViewCallback.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.multimedialibrary.view.SimpleVideoView;

import java.util.HashMap;

public class TransformTextureView extends SimpleVideoView implements ViewTreeObserver.OnGlobalLayoutListener {
    public interface OnTouchUpViewCallback {
        void onTouchUpView();
    }

    private static final String TAG = "TransformTextureView";

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * Set after the base matrix is built, so later layout passes leave the user's edits alone. It
     * stays false when metadata reading fails, so the next layout pass tries again.
     */
    private boolean mIsInited = false;
    private int mode = NONE;
    private PointF downPoint = new PointF();
    private float pointerDownDistance;
    private float[] mMartixValue = new float[9];
    private Matrix mInitMatrix = new Matrix();//默认的矩阵，视频适应屏幕的
    private float mBaseScale;//默认填充屏幕的情况下的最小缩放比例
    private Matrix mTransformMatrix = new Matrix();//视频编辑矩阵
    private boolean mCanTransform;
    private OnTouchUpViewCallback mOnTouchUpViewCallback;
    private boolean mIsMultiPointTouch = false;
    private ScaleGestureDetector mScaleGestureDetector;

    public float mMaxScale;
    private int mTouchSlop;
    /**
     * True once the current drag has passed the touch slop. It both enables translation and
     * suppresses the tap callback, and is cleared on ACTION_UP.
     */
    private boolean mIsMove = false;
    /**
     * Top-left quarter of the view, set during init. getCenter maps this rect in place.
     */
    private RectF mCenterRect = new RectF();
    /**
     * Source read in onGlobalLayout. Initialization waits until this is set and then for the next
     * layout pass.
     */
    private Uri mUri;


    //裁剪框的边距
    private static final float MARGIN_LEFT = 62;
    private static final float MARGIN_TOP = 30;
    private static final float MARGIN_RIGHT = 62;
    private static final float MARGIN_BOTTOM = 30;

    public TransformTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        //滑动距离小于TouchSlop不会触发滑动事件
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        CommonLogger.d(TAG, "mTouchSlop >>> " + mTouchSlop);
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }


    public void setCanTransform(boolean canTransform) {
        mCanTransform = canTransform;
    }

    public void setOnTouchUpViewCallback(OnTouchUpViewCallback onTouchUpViewCallback) {
        mOnTouchUpViewCallback = onTouchUpViewCallback;
    }

    /**
     * Resets the drawn transform and the working matrix together, so later gestures build on the
     * base placement again.
     */
    public void restoreInitState() {
        setTransform(mInitMatrix);
        mTransformMatrix.set(mInitMatrix);
        invalidate();
    }

    /**
     * Returns the live working matrix, which includes the base placement. Changes a caller makes
     * to it carry into later drags and pinches.
     */
    public Matrix getEditMatrix() {
        return mTransformMatrix;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Newer releases use removeOnGlobalLayoutListener; the deprecated name covers the rest.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCanTransform) {
            return super.onTouchEvent(event);
        }
        int pointerCount = event.getPointerCount();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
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
                mIsMultiPointTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                pointerDownDistance = 0;
                CommonLogger.d(TAG, "mIsMove >>> " + mIsMove);
                // A tap needs one pointer, no earlier multi-finger phase and no drag past the
                // slop.
                if (!mIsMultiPointTouch && pointerCount == 1 && !mIsMove) {
                    if (mOnTouchUpViewCallback != null) {
                        mOnTouchUpViewCallback.onTouchUpView();
                    }
                }
                mIsMultiPointTouch = false;
                mIsMove = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float offsetX = event.getX() - downPoint.x;
                    float offsetY = event.getY() - downPoint.y;
                    // Until the slop is passed, downPoint is kept, so the offset grows from the
                    // original touch. Example: with an 8px slop, a move of (5, 6) is ignored. The
                    // first applied step then includes the whole distance travelled.
                    if (!mIsMove && (Math.abs(offsetX) > mTouchSlop || Math.abs(offsetY) > mTouchSlop)) {
                        //满足滑动条件
                        mIsMove = true;
                    }
                    if (mIsMove) {
                        CommonLogger.d(TAG, "offsetX >>> " + offsetX + ";offsetY >>> " + offsetY);
                        // Translation is in view coordinates after the existing scale, so the
                        // content follows the finger one-to-one at any zoom.
                        mTransformMatrix.postTranslate(offsetX, offsetY);
                        setTransform(mTransformMatrix);
                        invalidate();
                        downPoint.set(event.getX(), event.getY());
                    }
                } else if (mode == ZOOM) {

                }
                break;
        }
        mScaleGestureDetector.onTouchEvent(event);

        return true;
    }


    @Override
    public void onGlobalLayout() {
        // Runs on every layout pass but does work only until init succeeds, and only once a URI is
        // set.
        if (!mIsInited && mUri != null) {
            final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                //根据文件的路径或URL获取视频数据
                CommonLogger.d(TAG, "mUri >>> " + mUri.toString());
                if (mUri != null) {
                    // Strings starting with http use the URL overload with empty headers. Any
                    // other URI uses the Context overload.
                    if (mUri.toString().startsWith("http")) {
                        mmr.setDataSource(mUri.toString(), new HashMap<String, String>());
                    } else {
                        mmr.setDataSource(getContext(), mUri);
                    }
                }
                CommonLogger.d(TAG, "mUri after >>> ");
                String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                CommonLogger.d(TAG, "rotation >>> " + rotation);
                int videoWidth, videoHeight;//测量原始视频大小
                // A rotation of 90 or 270 swaps the dimensions, so a 1920x1080 clip with rotation 90
                // is treated as 1080x1920. A missing value makes parseInt throw, which the catch
                // below handles.
                if (Integer.parseInt(rotation) % 180 != 0) {
                    videoWidth = Integer.parseInt(height);
                    videoHeight = Integer.parseInt(width);
                } else {
                    videoWidth = Integer.parseInt(width);
                    videoHeight = Integer.parseInt(height);
                }

                CommonLogger.e(TAG, "getWidth() >>> " + getWidth() + ";getHeight() >>> " + getHeight());
                CommonLogger.e(TAG, "videoWidth >>> " + videoWidth + ";videoHeight >>> " + videoHeight);

                // Total horizontal and vertical margins, converted from dp to pixels. At 3x
                // density these are 372px and 180px.
                int marginWidth = SystemTool.dip2px(getContext(), MARGIN_LEFT + MARGIN_RIGHT);
                int marginHeight = SystemTool.dip2px(getContext(), MARGIN_TOP + MARGIN_BOTTOM);

                int textureViewWidth = getWidth() - marginWidth;
                int textureViewHeight = getHeight() - marginHeight;
                CommonLogger.d(TAG, "textureViewWidth >>> " + textureViewWidth + ";textureViewHeight >>> " + textureViewHeight);

                int viewWidth = getWidth();
                int viewHeight = getHeight();
                double aspectRatio = (double) videoHeight / videoWidth;

                //先按比例适配视图，再扣除边距后等比缩小
                float newW, newH;
                // If the view is taller than the video fitted to its width, the video fills the
                // width and the horizontal margin is removed. Otherwise it fills the height and
                // the vertical margin is removed, keeping the aspect ratio either way. Example:
                // 1080x1920 video in a 1080x1600 view gives 1920 > 1600, so the else branch runs.
                // There fitWidth = 900, newH = 1600 - 180 = 1420 and newW = 0.8875 * 900 = 798.75.
                if (viewHeight > (int) (viewWidth * aspectRatio)) {
                    int fitWidth = viewWidth;
                    int fitHeight = (int) (viewWidth * aspectRatio);
                    newW = fitWidth - marginWidth;
                    float scaleX = newW / fitWidth;
                    newH = scaleX * fitHeight;
                } else {
                    int fitWidth = (int) (viewHeight / aspectRatio);
                    int fitHeight = viewHeight;
                    newH = fitHeight - marginHeight;
                    float scaleY = newH / fitHeight;
                    newW = scaleY * fitWidth;
                }
                float xoff = (viewWidth - newW) / 2f;
                float yoff = (viewHeight - newH) / 2f;
                CommonLogger.v(TAG, "video=" + videoWidth + "x" + videoHeight +
                        " view=" + viewWidth + "x" + viewHeight +
                        " newView=" + newW + "x" + newH +
                        " off=" + xoff + "," + yoff);

                // The smaller of the two axis ratios becomes the zoom floor. In the example,
                // 798.75/1080 ≈ 0.74 and 1420/1600 = 0.8875, so mBaseScale ≈ 0.74.
                mBaseScale = Math.min(newW / viewWidth, newH / viewHeight);
                mMaxScale = mBaseScale * 4;
                mCenterRect.set(0, 0, getWidth() / 2, getHeight() / 2);

                // Each axis gets its own ratio, scaled about the view center so the shrunk area
                // stays centered.
                mTransformMatrix.postScale(newW / viewWidth, newH / viewHeight, getWidth() / 2, getHeight() / 2);

                setTransform(mTransformMatrix);
                invalidate();
                mInitMatrix.set(mTransformMatrix);
                mIsInited = true;

            } catch (Exception ex) {
                Log.e(TAG, "MediaMetadataRetriever exception " + ex);
            } finally {
                // Released in finally, so the retriever is freed even when reading metadata fails.
                // Since API 29 release() declares IOException.
                try {
                    mmr.release();
                } catch (Exception ex) {
                    Log.e(TAG, "MediaMetadataRetriever release exception " + ex);
                }
            }
        }
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public float getScale() {
        mTransformMatrix.getValues(mMartixValue);
        return mMartixValue[Matrix.MSCALE_X];
    }

    /**
     * mapRect writes the result back into mCenterRect, so the stored rect differs after each call.
     * Returns the center of the mapped rect.
     */
    public float[] getCenter(Matrix matrix) {
        matrix.mapRect(mCenterRect);   //最终缩放后的矩形的中心点x值
        float startX = mCenterRect.centerX();
        float startY = mCenterRect.centerY();
        float[] center = {startX, startY};
        return center;
    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Switching to ZOOM here stops further drag steps while two fingers are scaling.
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is clamped so the x scale stays within [mBaseScale, mMaxScale]. Example:
            // at scale 0.80 with base 0.74, a factor of 0.8 would give 0.64. The factor then
            // becomes 0.74/0.80 = 0.925.
            float scaleFactor = detector.getScaleFactor();
            //超过最大比例或者小于原始比例时不再继续缩放
            float mScale = getScale();
            CommonLogger.d(TAG, "scale >>> " + mScale);
            CommonLogger.d(TAG, "scaleFactor >>> " + scaleFactor);
            CommonLogger.d(TAG, "mMaxScale >>> " + mMaxScale);
            CommonLogger.d(TAG, "mBaseScale >>> " + mBaseScale);
            if ((mScale < mMaxScale && scaleFactor > 1.0f) || (mScale > mBaseScale && scaleFactor < 1.0f)) {
                if (mScale * scaleFactor < mBaseScale) {
                    scaleFactor = mBaseScale / mScale;
                } else if (mScale * scaleFactor > mMaxScale){
                    scaleFactor = mMaxScale / mScale;
                }
                CommonLogger.d(TAG, "scaleFactor >>> " + scaleFactor);
                // Zooms about the view center, not about the fingers. Both axes get the same
                // factor, so the ratio between them set at init carries through.
                mTransformMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight()/2);
                setTransform(mTransformMatrix);
                invalidate();
            }
            return true;
        }

    }


}
