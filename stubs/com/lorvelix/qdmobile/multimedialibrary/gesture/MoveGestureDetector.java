/*
 * Stands in for the move detector of the gesture-detector library the code was written against
 * (not served by any registry). A small working replacement with the members the app uses.
 */
package com.lorvelix.qdmobile.multimedialibrary.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus point (the mean of all pointers) of a drag. getFocusDelta() is the focus
 * movement since the last event whose onMove returned true (or since the gesture began), so a
 * listener that returns false from onMove gets the movement since the start of the drag.
 */
public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveGestureListener mListener;
    private boolean mInProgress;
    /** Focus the delta is measured from. */
    private final PointF mReference = new PointF();
    private final PointF mFocus = new PointF();
    private final PointF mFocusDelta = new PointF();

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                focus(event, -1, mFocus);
                mReference.set(mFocus);
                mFocusDelta.set(0, 0);
                mInProgress = mListener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                // The focus jumps when a pointer comes or goes; the reference moves with it so
                // the delta stays continuous.
                boolean down = event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN;
                PointF before = new PointF();
                PointF after = new PointF();
                focus(event, down ? event.getActionIndex() : -1, before);
                focus(event, down ? -1 : event.getActionIndex(), after);
                mReference.offset(after.x - before.x, after.y - before.y);
                mFocus.set(after);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    focus(event, -1, mFocus);
                    mFocusDelta.set(mFocus.x - mReference.x, mFocus.y - mReference.y);
                    if (mListener.onMove(this)) {
                        mReference.set(mFocus);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    mListener.onMoveEnd(this);
                }
                mInProgress = false;
                mFocusDelta.set(0, 0);
                break;
            default:
                break;
        }
        return true;
    }

    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    public float getFocusX() {
        return mFocus.x;
    }

    public float getFocusY() {
        return mFocus.y;
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    /**
     * Mean position of the pointers, leaving out the pointer at excludeIndex (-1 for none).
     */
    private static void focus(MotionEvent event, int excludeIndex, PointF out) {
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == excludeIndex) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        if (count > 0) {
            out.set(sumX / count, sumY / count);
        }
    }
}
