/*
 * A FrameLayout that, once given a Matrix, replaces the canvas transform with it before drawing
 * each child; while the matrix is null, children draw normally.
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

public class SimpleParentLayout extends FrameLayout {


    private Matrix mMatrix;


    public SimpleParentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMatrix(Matrix matrix) {
        this.mMatrix = matrix;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (mMatrix != null) {
            // Canvas.setMatrix replaces the current transform instead of combining with it, so the
            // matrix acts as an absolute transform for the canvas.
            canvas.setMatrix(mMatrix);
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
