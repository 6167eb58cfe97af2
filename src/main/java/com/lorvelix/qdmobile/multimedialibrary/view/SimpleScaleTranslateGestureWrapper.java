/*
 * A touch listener that lets a user drag a bound ImageView or TextureView. It builds a translation
 * Matrix whose offset depends on mScaleFactor and pushes it to the view, its SimpleParentLayout
 * parent, or both. setBindView and setParentView store the views and use post to read their
 * measured sizes after layout, plus the drawable when the bound view is an ImageView. For each
 * touch event, onTouch runs the move detector, which adds to mFocusX/mFocusY, then rebuilds the
 * matrix so the content's center sits on that focus point. When a single-pointer gesture ends with
 * no secondary pointer having lifted, the OnTouchUpViewCallback runs.
 */
package com.lorvelix.qdmobile.multimedialibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvelix.qdmobile.multimedialibrary.gesture.MoveGestureDetector;
import com.lorvelix.qdmobile.multimedialibrary.gesture.RotateGestureDetector;
import com.lorvelix.qdmobile.multimedialibrary.gesture.ShoveGestureDetector;

public final class SimpleScaleTranslateGestureWrapper implements View.OnTouchListener {

    private static final String TAG = "SimpleScaleTranslateGestureWrapper";
    /**
     * Bounds enforced in ScaleListener, so the scale factor stays between half and four times.
     */
    private static final float SCALE_MAX = 4.0F;
    private static final float SCALE_MIN = 0.5F;
    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private ShoveGestureDetector mShoveDetector;
    private MoveGestureDetector mMoveDetector;
    /**
     * Cleared and rebuilt on each touch event and shared by reference with the parent layout and
     * any TextureView; getEditMatrix returns this same instance.
     */
    private Matrix mMatrix;
    private float mScaleFactor;
    private float mRotationDegrees;
    /**
     * Running total of drag deltas, starting at 0; the content's center is placed on this point.
     */
    private float mFocusX;
    private float mFocusY;
    /**
     * Opacity kept in 0..255 by ShoveListener.
     */
    private int mAlpha;
    private BitmapDrawable mBitmapDrawable;
    private Bitmap mScaledBitmap;
    private Canvas mCanvas;
    private View mBindView;
    private ViewGroup mParentView;
    private Drawable mOriginalDrawable;
    private int mOriginalViewWidth;
    private int mOriginalViewHeight;

    public interface OnTouchUpViewCallback {
        void onTouchUpView();
    }


    private OnTouchUpViewCallback mOnTouchUpViewCallback;

    /**
     * Set when a secondary pointer lifts, so the end of that gesture is not reported as a tap.
     */
    private boolean mIsMultiPointTouch;
    private int mOriginalParentViewWidth;
    private int mOriginalParentViewHeight;
    private float mCenterPointX;
    private float mCenterPointY;

    public SimpleScaleTranslateGestureWrapper(Context context) {
        this.mMatrix = new Matrix();
        this.mScaleFactor = 1.0F;
        this.mRotationDegrees = 0.0F;
        this.mFocusX = 0.0F;
        this.mFocusY = 0.0F;
        this.mAlpha = 255;
        this.mIsMultiPointTouch = false;
        this.mScaleDetector = new ScaleGestureDetector(context.getApplicationContext(), new ScaleListener());
        this.mMoveDetector = new MoveGestureDetector(context.getApplicationContext(), new MoveListener());
        this.mMatrix.reset();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // The cases are MotionEvent action constants: 1 is ACTION_UP, 3 is ACTION_CANCEL and 6 is
        // ACTION_POINTER_UP.
        switch (event.getActionMasked()) {
            case 1:
            case 3:
                // Fires only when one pointer remains and no pointer-up came first, as with a tap
                // or a one-finger drag; a pinch sends ACTION_POINTER_UP before the final up, which
                // sets the flag and suppresses the callback.
                if (!this.mIsMultiPointTouch && pointerCount == 1 && this.mOnTouchUpViewCallback != null) {
                    this.mOnTouchUpViewCallback.onTouchUpView();
                }

                // Cleared here so the next gesture starts out as single-pointer.
                this.mIsMultiPointTouch = false;
                break;
            case 6:
                this.mIsMultiPointTouch = true;
        }


        // Runs before the matrix is rebuilt, so the translation below already includes this
        // event's movement.
        this.mMoveDetector.onTouchEvent(event);
        // Place the scaled content so that its center sits at the current focus point
        float centerPointX;
        float centerPointY;

        // Uses the drawable's intrinsic size when setBindView found one, otherwise the measured
        // view size; both stay 0 until the posted runnables have run.
        if (mOriginalDrawable != null) {
            centerPointX = mOriginalDrawable.getIntrinsicWidth() * mScaleFactor / 2;
            centerPointY = mOriginalDrawable.getIntrinsicHeight() * mScaleFactor / 2;
        } else {
            centerPointX = mOriginalViewWidth * mScaleFactor / 2;
            centerPointY = mOriginalViewHeight * mScaleFactor / 2;
        }

        mMatrix.reset();
        // Example: a 200x100 drawable at scale 1 with focus (300, 400) gives a translation of
        // (200, 350), which puts the content's center on the focus point.
        mMatrix.postTranslate(mFocusX - (centerPointX), mFocusY - centerPointY);
        // false selects the branch that installs mMatrix instead of clearing the transform.
        setViewMatrix(false);
        return true;
    }

    public void setBindView(View scaleBindView) {
        mBindView = scaleBindView;
        // Posting delays the size read until after measurement; the ImageView's drawable must be a
        // BitmapDrawable or null, or the cast throws ClassCastException.
        mBindView.post(new Runnable() {
            @Override
            public void run() {
                mOriginalViewWidth = mBindView.getMeasuredWidth();
                mOriginalViewHeight = mBindView.getMeasuredHeight();

                if (mBindView instanceof ImageView) {
                    mOriginalDrawable = ((ImageView) mBindView).getDrawable();
                    mBitmapDrawable = (BitmapDrawable) mOriginalDrawable;
                }

            }
        });

    }

    public void setOnTouchUpViewCallback(OnTouchUpViewCallback onTouchUpViewCallback) {
        mOnTouchUpViewCallback = onTouchUpViewCallback;
    }

    public void setParentView(ViewGroup parentView) {
        mParentView = parentView;
        // Posted for the same reason as in setBindView: measured sizes are read only after layout.
        mParentView.post(new Runnable() {
            @Override
            public void run() {
                mOriginalParentViewWidth = mParentView.getMeasuredWidth();
                mOriginalParentViewHeight = mParentView.getMeasuredHeight();
            }
        });
    }

    /**
     * Acts only when the parent is a SimpleParentLayout; it clears the parent's matrix but leaves
     * mMatrix and the focus fields as they are.
     */
    public void restoreViewOriginalState() {
        if (mParentView instanceof SimpleParentLayout) {
            ((SimpleParentLayout) mParentView).setMatrix(null);

            ((SimpleParentLayout) mParentView).invalidate();

        }
    }

    public Matrix getEditMatrix() {
        return this.mMatrix;
    }

    /**
     * true removes the parent transform (an ImageView also goes back to CENTER_CROP); false
     * installs mMatrix on the parent (an ImageView switches to MATRIX); a TextureView receives
     * mMatrix through setTransform in both cases; any other view type is left alone.
     */
    private void setViewMatrix(boolean restoreScaleType) {

        if (mBindView instanceof ImageView) {

            if (restoreScaleType) {
                ((ImageView) mBindView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (mParentView instanceof SimpleParentLayout) {
                    ((SimpleParentLayout) mParentView).setMatrix(null);

                    ((SimpleParentLayout) mParentView).invalidate();
                }
            } else {
                ((ImageView) mBindView).setScaleType(ImageView.ScaleType.MATRIX);

                if (mParentView instanceof SimpleParentLayout) {

                    ((SimpleParentLayout) mParentView).setMatrix(mMatrix);
                    ((SimpleParentLayout) mParentView).invalidate();
                }
            }

        } else if (mBindView instanceof TextureView) {
            if (restoreScaleType) {
                if (mParentView instanceof SimpleParentLayout) {
                    ((SimpleParentLayout) mParentView).setMatrix(null);

                    ((SimpleParentLayout) mParentView).invalidate();
                }
            } else {
                if (mParentView instanceof SimpleParentLayout) {

                    ((SimpleParentLayout) mParentView).setMatrix(mMatrix);
                    ((SimpleParentLayout) mParentView).invalidate();
                }
            }
            ((TextureView) mBindView).setTransform(mMatrix);
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {


        private MoveListener() {
        }

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            // Each delta adds to the stored focus, so the position builds up over moves and
            // gestures.
            mFocusX = mFocusX + d.x;
            mFocusY = mFocusY + d.y;
            return true;
        }
    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {


        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            mScaleFactor = mScaleFactor * detector.getScaleFactor();
            // Example: 3.5 times 1.5 gives 5.25, clamped to 4; 0.6 times 0.5 gives 0.3, raised to
            // 0.5.
            mScaleFactor = mScaleFactor <= SCALE_MIN ? SCALE_MIN : Math.min(mScaleFactor, SCALE_MAX);

            // Stores the pinch focus; the translation in onTouch uses mFocusX/mFocusY instead.
            mCenterPointX = detector.getFocusX();
            mCenterPointY = detector.getFocusY();

            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {


        private RotateListener() {
        }

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // The delta is subtracted, so the stored angle turns opposite to the detector's sign.
            mRotationDegrees = mRotationDegrees - detector.getRotationDegreesDelta();
            return true;
        }
    }

    private class ShoveListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {


        private ShoveListener() {
        }

        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            // Shove pixels add straight to alpha: 250 plus 12 gives 262, which is clamped to 255.
            mAlpha = (int) ((float) mAlpha + detector.getShovePixelsDelta());
            if (mAlpha > 255) {
                mAlpha = 255;
            } else if (mAlpha < 0) {
                mAlpha = 0;
            }

            return true;
        }
    }
}
