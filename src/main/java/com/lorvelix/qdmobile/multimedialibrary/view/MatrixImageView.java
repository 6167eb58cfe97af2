/*
 * An ImageView that, once touch is enabled, scales itself with a pinch and moves itself with a
 * drag by changing its own view properties (scaleX/scaleY and translationX/translationY), not an
 * image matrix. onTouchEvent passes every event to a ScaleGestureDetector and a
 * MoveGestureDetector, and their listeners update the scale and offset fields. Drag offsets carry
 * over from one gesture to the next because each gesture end stores the final offset in
 * mLastX/mLastY.
 */
package com.lorvelix.qdmobile.multimedialibrary.view;

import android.content.Context;
import android.graphics.Matrix;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.lorvelix.qdmobile.multimedialibrary.gesture.MoveGestureDetector;
import com.lorvelix.qdmobile.multimedialibrary.utils.MatrixUtils;

public class MatrixImageView extends ImageView {

    private static final String TAG = "MatrixImageView";

    private ScaleGestureDetector scaleDetector;

    private Matrix mCurrentMatrix = null;

    /**
     * Pinch scale that builds up over gestures, kept in [0.1, 10] by onScale; resetMatrix sets it
     * back to 1.
     */
    private float scaleFactor = 1.0f;
    private float transX, transY;
    private float mDeltaX, mDeltaY;

    /**
     * False by default, so onTouchEvent returns false and the view ignores touches until
     * setCanTouchable(true) is called.
     */
    private boolean mCanTouchable;
    private MoveGestureDetector moveGestureDetector;

    private ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            // The factor multiplies, so gestures compound: 8 times a detector factor of 1.5 gives
            // 12, which is clamped to 10.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 10.0f));
            setScaleX(scaleFactor);
            setScaleY(scaleFactor);
            return true;
        }
    };

    private float mOffsetX = 0.0f;
    private float mOffsetY = 0.0f;
    private float mLastX = 0.0f;
    private float mLastY = 0.0f;

    private MoveGestureDetector.SimpleOnMoveGestureListener onMoveGestureListener = new MoveGestureDetector.SimpleOnMoveGestureListener() {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // The offset is the focus delta plus the offset saved at the last gesture end. onMove
            // returns false, so the detector measures the delta from the start of the drag.
            // mLastX/mLastY do not change during a gesture.
            mOffsetX = detector.getFocusDelta().x + mLastX;
            mOffsetY = detector.getFocusDelta().y + mLastY;

            setTranslationX(mOffsetX);
            setTranslationY(mOffsetY);
            return super.onMove(detector);
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
            // Keeping the final offset lets the next drag continue from here instead of snapping
            // back to the position the view had before this drag.
            mLastX = mOffsetX;
            mLastY = mOffsetY;
            super.onMoveEnd(detector);
        }
    };

    public MatrixImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, onScaleGestureListener);
        moveGestureDetector = new MoveGestureDetector(context, onMoveGestureListener);
    }

    public void setCanTouchable(boolean canTouchable) {
        this.mCanTouchable = canTouchable;
    }

    /**
     * Clears the fields only and applies nothing to the view, so the view keeps its current scale
     * and translation until the next gesture sets them; the next pinch then starts from scale 1.
     */
    public void resetMatrix() {
        transX = 0;
        transY = 0;
        scaleFactor = 1f;
        mCurrentMatrix = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;

        if (mCanTouchable) {
            Log.d(TAG, "old matrix  >>> " + MatrixUtils.toString(mCurrentMatrix));
            // Both detectors see each event, so one two-finger gesture can scale and move the view
            // together; returning true keeps the rest of the gesture's events coming here.
            scaleDetector.onTouchEvent(event);
            moveGestureDetector.onTouchEvent(event);
            ret = true;
        }

        return ret;
    }

    private void setMatrix() {

        setScaleX(scaleFactor);
        setScaleY(scaleFactor);

        // Adds the delta to the current position, so each call moves the view by mDeltaX/mDeltaY
        // again.
        setX(getX() + mDeltaX);
        setY(getY() + mDeltaY);
    }

}
