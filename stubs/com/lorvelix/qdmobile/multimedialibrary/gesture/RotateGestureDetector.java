/*
 * Stands in for the rotate detector of the gesture-detector library the code was written against
 * (not served by any registry). A small working replacement with the members the app uses.
 */
package com.lorvelix.qdmobile.multimedialibrary.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the angle of the line through the first two pointers. getRotationDegreesDelta() is the
 * previous angle minus the current one, in degrees, where "previous" is the event of the last
 * onRotate that returned true (or the start of the gesture).
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final OnRotateGestureListener mListener;
    private boolean mInProgress;
    private double mPrevAngle;
    private double mCurrAngle;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!mInProgress && event.getPointerCount() >= 2) {
                    mPrevAngle = angle(event);
                    mCurrAngle = mPrevAngle;
                    mInProgress = mListener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress && event.getPointerCount() >= 2) {
                    mCurrAngle = angle(event);
                    if (mListener.onRotate(this)) {
                        mPrevAngle = mCurrAngle;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    mListener.onRotateEnd(this);
                    mInProgress = false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public float getRotationDegreesDelta() {
        double delta = Math.toDegrees(mPrevAngle - mCurrAngle);
        // Crossing the +-180 line is a small turn, not almost a whole one.
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        return (float) delta;
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    private static double angle(MotionEvent event) {
        return Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }
}
