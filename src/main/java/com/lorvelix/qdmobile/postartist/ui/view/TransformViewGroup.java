/*
 * Lets a child view be dragged and pinch-scaled inside this FrameLayout while keeping a given
 * rectangle covering that view's own bounds. dispatchTouchEvent passes every event to handleEvent
 * and, until the finger moves past a small threshold, also to the children. Once past it, the
 * children get a cancel and only handleEvent sees the rest of the gesture. handleEvent moves the
 * view on drags and feeds a ScaleGestureDetector whose listener scales it. Both paths map the
 * limit rectangle through the view's current matrix and pull its edges back to the view's bounds.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;

/**
 * 自由拖动容器，在FrameLayout的基础上重定义事件分发，拖动开始后取消子View的事件，由本容器处理平移缩放
 */
public class TransformViewGroup extends FrameLayout{

    private static final String TAG = "TransformImageView";
    /**
     * When false, handleEvent only forwards events to the stock onTouchEvent, so nothing is moved
     * or scaled.
     */
    private boolean mCanTransform;
    private View mTranslateView;        // 此View能够平移缩放
    /**
     * Must be set through setMinRect before a drag or pinch in transform mode, because both paths
     * copy it into rectF with no null check.
     */
    private RectF mRectF;               //贴图的最大活动区域

    public void setCanTransform(boolean canTransform) {
        mCanTransform = canTransform;
    }

    public void setmTranslateView(View view){
        mTranslateView = view;
    }

    public void setMinRect(RectF rectF){
        mRectF = rectF;
    }

    /**
     * The tag lookup only finds children already attached at this point; setmTranslateView can
     * replace the target later.
     */
    public TransformViewGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        mTranslateView = findViewWithTag("transform");
    }

    /**
     * Always returns true, so this container takes the whole gesture even when no child handles
     * it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isTranforming){
            handleEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP){
                isTranforming = false;
            }
        }else{
            handleEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                down.set(event.getX(), event.getY());
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE){
                // 20 is the slop in pixels on either axis; smaller moves still reach the children,
                // so taps and small presses behave normally.
                if (Math.abs(event.getX() - down.x) > 20 || Math.abs(event.getY() - down.y) > 20){
                    isTranforming = true;
                    // A cancel copy tells the children to drop the gesture they started, and every
                    // later event goes only to handleEvent.
                    MotionEvent event2 = MotionEvent.obtain(event);
                    event2.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(event2);
                    event2.recycle();
                }else{
                    super.dispatchTouchEvent(event);
                }
            }else{
                super.dispatchTouchEvent(event);
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Clears rotation and translation but keeps the current scale.
     */
    public void restoreInitState(){
        mTranslateView.setRotation(0);
        mTranslateView.setTranslationX(0);
        mTranslateView.setTranslationY(0);
    }

    /**
     * The view's own transform matrix, holding its translation, rotation and scale.
     */
    public Matrix getEditMatrix(){
        return mTranslateView.getMatrix();
    }

    /**
     * First touch point, used only for the slop test in dispatchTouchEvent.
     */
    private PointF down = new PointF();

    private boolean isTranforming;

    /**
     * Keeps the current mode between calls; a new ACTION_DOWN always starts in DRAG, and a second
     * finger more than 5 px away switches to ZOOM until the next down.
     */
    public boolean handleEvent(MotionEvent event){
        boolean isEventHandled = true;
        if (!mCanTransform) {
            isEventHandled = super.onTouchEvent(event);
            return isEventHandled;
        }
        // The detector sees every event before the switch, so onScale can run while the switch is
        // in either mode.
        mScaleGestureDetector.onTouchEvent(event);
        int pointCount = event.getPointerCount();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(event.getX(), event.getY());
                mode = DRAG;
                CommonLogger.d(TAG, "mode >>> " + mode);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // The offset is measured from the previous move, not from the first down,
                    // because downPoint is updated after each step.
                    float offsetX = event.getX() - downPoint.x;
                    float offsetY = event.getY() - downPoint.y;
                    CommonLogger.i(TAG, "offsetX >>> " + offsetX + ";offsetY >>> " + offsetY);
                    rectF.set(mRectF);
                    // Maps the limit rectangle into the coordinates used by the view's width and
                    // height.
                    mTranslateView.getMatrix().mapRect(rectF);
                    //边界限制
                    if (offsetX < 0 && rectF.right + offsetX < mTranslateView.getWidth()) {
                        // For example, with width 1080, right edge 1200 and offset -200, the edge
                        // would land at 1000, so the offset becomes -120 and the edge stops
                        // exactly at 1080.
                        offsetX = mTranslateView.getWidth() - rectF.right;
                    }else if (offsetX > 0 && rectF.left + offsetX > 0){
                        offsetX = -rectF.left;
                    }
                    if (offsetY < 0 && rectF.bottom + offsetY < mTranslateView.getHeight()){
                        offsetY = mTranslateView.getHeight() - rectF.bottom;
                    }else  if (offsetY > 0 && rectF.top + offsetY > 0){
                        offsetY = - rectF.top;
                    }
                    mTranslateView.setTranslationX(mTranslateView.getTranslationX() +offsetX );
                    mTranslateView.setTranslationY(mTranslateView.getTranslationY() + offsetY);
                    downPoint.set(event.getX(), event.getY());
                } else if (mode == ZOOM) {
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // spacing needs pointers 0 and 1, which exist once a second pointer is down.
                pointerDownDistance = spacing(event);
                if (pointerDownDistance > 5f) {
                    mode = ZOOM;
                    CommonLogger.d(TAG, "mode >>> " + mode);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Marks the gesture as multi-touch, so the next ACTION_UP skips the callback and
                // clears the flag.
                mIsMultiPointTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                pointerDownDistance = 0f;
                // The callback fires only for a single-finger gesture; the null check covers an
                // unset callback.
                if (!mIsMultiPointTouch) {// no multi or over multi
                    if (pointCount == 1 && mOnTouchUpViewCallback != null) {
                        mOnTouchUpViewCallback.onTouchUpView();
                    }
                } else {
                    mIsMultiPointTouch = false;
                }
                isTranforming = false;
        }
        return isEventHandled;
    }

    /**
     * Euclidean distance between the first two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    private boolean mIsInited = false;

    private int mOriginalBitmapWidth;
    private int mOriginalBitmapHeight;

    private int mode = 0;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private float mBaseScale = 1.0f;

    // 设置最大平移缩放比例
    public float mMaxScale = 4.0f;

    /**
     * Last point used for the drag, moved forward after each step.
     */
    private PointF downPoint = new PointF();

    private float[] mMartixValue = new float[9];

    private float pointerDownDistance;

    private boolean mIsMultiPointTouch = false;

    private TransformImageView.OnTouchUpViewCallback mOnTouchUpViewCallback;

    public interface OnTouchUpViewCallback {

        void onTouchUpView();
    }

    /**
     * Scratch rectangle reused by the drag and scale paths, so no new object is made per event.
     */
    private RectF rectF = new RectF();

    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * onScaleBegin returns true so the detector keeps sending scale steps.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            mGlobalScaleFactor = mGlobalScaleFactor * scaleFactor;
            float scale = mTranslateView.getScaleX();
            CommonLogger.d("TransformImageView", "scale >>> " + scale );
            CommonLogger.d("TransformImageView", "scaleFactor >>> " + scaleFactor);
            CommonLogger.d("TransformImageView", "mMaxScale >>> " + mMaxScale);
            CommonLogger.d("TransformImageView", "mBaseScale >>> " + mBaseScale);
            // A step runs only when it grows below the maximum or shrinks above the base scale.
            // Steps pushing past a limit are clamped to it.
            if ((scale < mMaxScale && scaleFactor > 1)
                    || (scale > mBaseScale && scaleFactor < 1)){
                // For example, scale 3.8 and factor 1.1 give 4.18, above the 4.0 maximum, so the
                // factor becomes about 1.0526 and the scale ends at exactly 4.0.
                if (scale * scaleFactor < mBaseScale){
                    scaleFactor = mBaseScale / scale;
                }else if (scale * scaleFactor > mMaxScale){
                    scaleFactor = mMaxScale / scale;
                }
                CommonLogger.d("TransformImageView", "scaleFactor >>> " + scaleFactor);
                mTranslateView.setScaleX(scale * scaleFactor);
                mTranslateView.setScaleY(scale * scaleFactor);
                rectF.set(mRectF);
                mTranslateView.getMatrix().mapRect(rectF);
                // After scaling, a limit edge can sit inside the view's bounds. Each axis shifts
                // the translation by that gap so the rectangle covers the bounds again.
                if (rectF.top > 0){
                    mTranslateView.setTranslationY(mTranslateView.getTranslationY() - rectF.top);
                }else if (rectF.bottom < mTranslateView.getHeight()){
                    mTranslateView.setTranslationY(mTranslateView.getTranslationY() +mTranslateView.getHeight() - rectF.bottom);
                }
                if (rectF.left > 0){
                    mTranslateView.setTranslationX(mTranslateView.getTranslationX() - rectF.left);
                }else if (rectF.right < mTranslateView.getWidth()){
                    mTranslateView.setTranslationX(mTranslateView.getTranslationX() +mTranslateView.getWidth() - rectF.right);
                }
            }
            return true;
        }
    }

    /**
     * Running product of every detector factor, including steps the limits refused.
     */
    private float mGlobalScaleFactor;

    private float mGlobalTranslateX;
    private float mGlobalTranslateY;

    private float mOriginalScaleFactor;
}
