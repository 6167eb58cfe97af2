/*
 * Lets the user drag a bound view with one finger and pinch it to scale between 0.5 and 4, by
 * moving the view's position and setting its scaleX/scaleY, while the total drag is summed in
 * mTranslateX/mTranslateY and the user scale is kept in mScaleFactor. setOriginalMediaSize records
 * the media size and, in a runnable posted to the view, reads the view's starting image or texture
 * matrix to get a base scale. getEditMatrix and calculateRect multiply the base and user scales
 * and divide the screen-pixel drag by that product to express it in media pixels, giving an edit
 * matrix and a crop rectangle clipped to the media. setBindView must come before touches, resets
 * or setOriginalMediaSize, which only posts when a view is bound.
 */
package com.lorvelix.qdmobile.postartist.ui.tool;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.multimedialibrary.utils.MatrixUtils;

public class TransformWrapper implements View.OnTouchListener {

    private static final String TAG = "TransformWrapper";
    private Context mContext;
    private View mBindView;

    /**
     * Set to DRAG on ACTION_DOWN, and to ZOOM on a wide enough second finger or when the scale
     * detector begins; MOVE events only translate in DRAG and onScale only scales in ZOOM.
     */
    private int mode = NONE;
    /**
     * Last raw screen point seen during a drag, reset on each MOVE so that each delta is an
     * increment rather than a total.
     */
    private PointF downPoint = new PointF();
    private float pointerDownDistance;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * User scale on top of the media's base scale, kept within [0.5, 4] by onScale.
     */
    private float mScaleFactor = 1;
    /**
     * Sum of every drag delta in screen pixels since the last resetBindViewState.
     */
    private float mTranslateX = 0;
    private float mTranslateY = 0;

    /**
     * Taken from the x-scale entry of the view's starting matrix, so one factor is used for both
     * axes.
     */
    private float mOriginalScaleFactor;
    private float mOriginalTranslateX;
    private float mOriginalTranslateY;

    private float mOriginalMinScale;

    private Matrix mOriginalMediaMatrix;
    private int mOriginalMediaWidth;
    private int mOriginalMediaHeight;

    private OnTouchUpViewCallback mOnTouchUpViewCallback;

    /**
     * Crop size in media pixels from the last calculateRect call, zero until it runs.
     */
    private float mMaskTransformWidth = 0;
    private float mMaskTransformHeight = 0;

    /**
     * Screen position of the bound view captured in setBindView, used as the base position by
     * resetBindViewState.
     */
    private int[] mLocation=new int[2];
    /**
     * Set when any extra finger lifts, so the ACTION_UP that ends a multi-finger gesture does not
     * fire the tap callback, then cleared.
     */
    private boolean mIsMultiPointTouch = false;

    Matrix matrix = new Matrix();

    //模式
    private static final int NONE = 0; // 初始状态
    private static final int DRAG = 1; // 拖动
    private static final int ZOOM = 2; // 缩放

    public interface OnTouchUpViewCallback{
        void onTouchUpView();
    }

    public TransformWrapper(Context context) {
        mContext = context;
        // The detector is fed every event first in onTouch, so onScaleBegin can switch the mode
        // before the switch below runs.
        mScaleGestureDetector = new ScaleGestureDetector(mContext,new ScaleListener());
    }

    public void setBindView(View v){
        mBindView = v;
        mBindView.getLocationOnScreen(mLocation);
    }

    public void setOriginalMediaSize(int width,int height){
        mOriginalMediaWidth = width;
        mOriginalMediaHeight = height;
        CommonLogger.d(TAG, "mOriginalMediaWidth >>> " + mOriginalMediaWidth);
        CommonLogger.d(TAG, "mOriginalMediaHeight >>> " + mOriginalMediaHeight);

        if(mBindView != null) {
            // The matrix is read in a runnable posted to the view rather than during this call.
            mBindView.post(new Runnable() {
                @Override
                public void run() {
                    if (mBindView instanceof ImageView) {
                        mOriginalMediaMatrix = ((ImageView) mBindView).getImageMatrix();
                        CommonLogger.d("DEBUG","original matrix >>> " + MatrixUtils.toString(mOriginalMediaMatrix));
                    }
                    if (mBindView instanceof TextureView) {
                        mOriginalMediaMatrix = ((TextureView) mBindView).getTransform(null);
                        CommonLogger.d("DEBUG","original matrix >>> " + MatrixUtils.toString(mOriginalMediaMatrix));
                    }

                    // If the view is neither an ImageView nor a TextureView, the matrix stays null
                    // and the base values keep their earlier values, zero at first.
                    if(mOriginalMediaMatrix != null){
                        float[] value = new float[9];
                        mOriginalMediaMatrix.getValues(value);
                        mOriginalScaleFactor = value[0];
                        mOriginalTranslateX = value[2];
                        mOriginalTranslateY = value[5];
                    }
                }
            });
        }
    }

    public void setOnTouchUpViewCallback(OnTouchUpViewCallback onTouchUpViewCallback) {
        this.mOnTouchUpViewCallback = onTouchUpViewCallback;
    }

    public void resetBindViewState(){
        // Scale, position and the accumulated translation are reset together.
        mBindView.setScaleX(1);
        mBindView.setScaleY(1);
        mScaleFactor = 1;
        mTranslateX = 0;
        mTranslateY = 0;
        // The position goes back to the location captured at bind time plus fixed offsets of 62dp
        // and 22.5dp converted to pixels.
        mBindView.setX(mLocation[0]+SystemTool.dip2px(mContext,62f));
        mBindView.setY(mLocation[1]+SystemTool.dip2px(mContext,22.5f));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match for any finger.
        int actionType = event.getAction() & MotionEvent.ACTION_MASK;
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based, so moving the view itself does not shift the
                // reference point.
                downPoint.set(event.getRawX(), event.getRawY());
                mode = DRAG;
                CommonLogger.d(TAG, "mode >>> " + mode);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerDownDistance = spacing(event);
                // Only a finger spread above 5 pixels switches to ZOOM here.
                if (pointerDownDistance > 5f) { // 两指间距的阈值
                    mode = ZOOM;
                    CommonLogger.d(TAG, "mode >>> " + mode);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mIsMultiPointTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                pointerDownDistance = 0f;
                // The callback fires only when a gesture ends without any second finger having
                // lifted during it.
                if(!mIsMultiPointTouch  && pointerCount == 1 && mOnTouchUpViewCallback != null) {
                    mOnTouchUpViewCallback.onTouchUpView();
                }
                mIsMultiPointTouch = false;
                CommonLogger.d("Touch", "mTranslateX >>> " + mTranslateX);
                CommonLogger.d("Touch", "mTranslateY >>> " + mTranslateY);
                CommonLogger.d("Touch", "mScaleFactor >>> " + mScaleFactor);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    CommonLogger.d(TAG, "draging....");
                    // 平移
                    float dx = event.getRawX() - downPoint.x;
                    float dy = event.getRawY() - downPoint.y;
                    mTranslateX = mTranslateX + dx;
                    mTranslateY = mTranslateY + dy;
                    mBindView.setX(mBindView.getX() + dx);
                    mBindView.setY(mBindView.getY() + dy);
                    downPoint.set(event.getRawX(), event.getRawY());

                } else if (mode == ZOOM) {
                }
                break;
        }

        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Distance between pointers 0 and 1 in view coordinates; it is called only on
     * ACTION_POINTER_DOWN, when at least two pointers exist.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Forcing ZOOM here lets scaling run even when the 5-pixel spread check did not switch
            // the mode.
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(mode == ZOOM) {
                // The detector gives a per-event ratio, so the product builds up: 1.1 and then 1.1
                // gives 1.21.
                mScaleFactor *= detector.getScaleFactor();
                CommonLogger.d(TAG, "mScaleFactor >>> " + mScaleFactor);
                // The stored value is clamped, so 4.5 becomes 4 and 0.3 becomes 0.5, and further
                // pinching continues from the bound.
                mScaleFactor = Math.max(0.5f, Math.min(mScaleFactor,4));
                mBindView.setScaleX(mScaleFactor);
                mBindView.setScaleY(mScaleFactor);
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }

    public Matrix getEditMatrix(){
        Matrix matrix = new Matrix();
        // The original scale is applied to a local copy, so the user scale stays as it is. With
        // original 0.5 and user 2, every call gives 1. calculateRect does the same.
        float scaleFactor = mOriginalScaleFactor * mScaleFactor;
        CommonLogger.d(TAG, "scaleFactor >>> " + scaleFactor);
        float contentCenterX = mOriginalMediaWidth / 2;
        float contentCenterY = mOriginalMediaHeight / 2;

        float translateX = (-mTranslateX / scaleFactor) + contentCenterX;
        float translateY = (-mTranslateY / scaleFactor) + contentCenterY;

        // This reduces to mTranslateX / scaleFactor. For example, translate 100 at scale 2 gives
        // dx 50.
        float realMappedDx = -(translateX - contentCenterX);
        float realMappedDy = -(translateY - contentCenterY);

        // Uniform scale with the translation in media pixels, with no rotation or skew.
        float[] value = new float[] {
                scaleFactor, 0, realMappedDx,
                0, scaleFactor, realMappedDy,
                0, 0, 1
        };
        matrix.setValues(value);

        CommonLogger.d(TAG, "matrix value >>> " + MatrixUtils.toString(matrix));
        return matrix;
    }

    /**
     * Gives the media-pixel crop of a maskWidth by maskHeight screen area centred on the media and
     * shifted against the drag. With a 1000x800 media, scale 0.5 times 2 = 1, a drag of 100 on x
     * and a 300x200 mask, the centre is (400,400) and the result is (250,300,550,500).
     */
    public Rect calculateRect(float maskWidth,float maskHeight) {
        float scaleFactor = mOriginalScaleFactor * mScaleFactor;
        float contentCenterX = mOriginalMediaWidth / 2;
        float contentCenterY = mOriginalMediaHeight / 2;
        float cropWidth = maskWidth;
        float cropHeight = maskHeight;

        float offsetX = -mTranslateX / scaleFactor;
        float offsetY = -mTranslateY / scaleFactor;

        contentCenterX += offsetX;
        contentCenterY += offsetY;
        cropWidth = cropWidth / scaleFactor;
        cropHeight = cropHeight / scaleFactor;
        mMaskTransformWidth = cropWidth;
        mMaskTransformHeight = cropHeight;

        float cropX = contentCenterX - cropWidth / 2;
        float cropY = contentCenterY - cropHeight / 2;

        CommonLogger.d("clip","original >>> cropX :"+cropX+";cropY:"+cropY+";cropWidth:"+cropWidth+";cropHeight:"+cropHeight);

        Rect rect1=new Rect(0,0,mOriginalMediaWidth,mOriginalMediaHeight);
        Region region1=new Region(rect1);

        // Each edge is rounded to whole pixels before clipping.
        Rect rect2=new Rect(Math.round(cropX),Math.round(cropY),Math.round(cropWidth+cropX),Math.round(cropHeight+cropY));
        Region region2=new Region(rect2);
        // The intersection clips the crop to the media bounds; with no overlap the bounds come
        // back as an empty rect.
        region1.op(region2, Region.Op.INTERSECT);
        Rect rect = region1.getBounds();

        CommonLogger.d("clip","rect1 >>> "+rect1.toString());
        CommonLogger.d("clip","rect2 >>> "+rect2.toString());
        CommonLogger.d("clip","rect >>> "+rect.toString());
        CommonLogger.d("clip","rect width >>> "+rect.width());
        CommonLogger.d("clip","rect height >>> "+rect.height());

        CommonLogger.d("clip","cropX :"+rect.left+";cropY:"+rect.top+";cropWidth:"+rect.width()+";cropHeight:"+rect.height());
        return rect;
    }

    /**
     * Returns the sizes stored by the last calculateRect call, zeros before any call.
     */
    public float[] getMaskTransformSize(){
        return new float[] { mMaskTransformWidth,mMaskTransformHeight };
    }
}
