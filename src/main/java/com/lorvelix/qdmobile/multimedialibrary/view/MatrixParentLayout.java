/*
 * A FrameLayout that draws each child through a caller-supplied Matrix, combined with the canvas's
 * existing transform, so children appear scaled or moved while their layout is unchanged. The
 * matrix object is shared with the caller: resetMatrix resets it in place and getEditMatrix
 * returns that same instance.
 */
package com.lorvelix.qdmobile.multimedialibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MatrixParentLayout extends FrameLayout {

    private static final String TAG = "MatrixParentLayout";

    private Matrix mMatrix;

    public MatrixParentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMatrix(Matrix matrix) {
        this.mMatrix = matrix;
    }

    public void resetMatrix() {
        if (mMatrix != null) {
            mMatrix.reset();
        }
    }

    public Matrix getEditMatrix() {
        return mMatrix;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Saving before concat and restoring afterwards limits the transform to this one child, so
        // it does not stack across children or frames.
        int saveCount = canvas.save();
        canvas.concat(mMatrix);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saveCount);
        return result;
    }
}
