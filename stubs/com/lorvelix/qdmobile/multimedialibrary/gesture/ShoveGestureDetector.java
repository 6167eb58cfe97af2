/*
 * Stands in for the shove detector of the gesture-detector library the code was written against
 * (not served by any registry). A small working replacement with the members the app uses.
 */
package com.lorvelix.qdmobile.multimedialibrary.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A shove is two fingers moving up or down together. getShovePixelsDelta() is the vertical
 * movement of their mean position, in pixels, since the last onShove that returned true (or the
 * start of the gesture).
 */
public class ShoveGestureDetector {

    public interface OnShoveGestureListener {
        boolean onShove(ShoveGestureDetector detector);

        boolean onShoveBegin(ShoveGestureDetector detector);

        void onShoveEnd(ShoveGestureDetector detector);
    }

    public static class SimpleOnShoveGestureListener implements OnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onShoveBegin(ShoveGestureDetector detector) {
            return true;
        }

        @Override
        public void onShoveEnd(ShoveGestureDetector detector) {
        }
    }

    private final OnShoveGestureListener mListener;
    private boolean mInProgress;
    private float mPrevY;
    private float mCurrY;

    public ShoveGestureDetector(Context context, OnShoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!mInProgress && event.getPointerCount() >= 2) {
                    mPrevY = meanY(event);
                    mCurrY = mPrevY;
                    mInProgress = mListener.onShoveBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress && event.getPointerCount() >= 2) {
                    mCurrY = meanY(event);
                    if (mListener.onShove(this)) {
                        mPrevY = mCurrY;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    mListener.onShoveEnd(this);
                    mInProgress = false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public float getShovePixelsDelta() {
        return mCurrY - mPrevY;
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    private static float meanY(MotionEvent event) {
        return (event.getY(0) + event.getY(1)) / 2f;
    }
}
