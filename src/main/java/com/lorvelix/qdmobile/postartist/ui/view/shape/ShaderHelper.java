/*
 * Base for helpers that shape how a view draws. Size changes go to onSizeChanged, which stores the
 * size and calls calculate. Drawing goes to dispatchDraw, which calls draw only once a non-zero
 * size is known.
 */
package com.lorvelix.qdmobile.postartist.ui.view.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public abstract class ShaderHelper {
    private static final String TAG = "ShaderHelper";
    protected boolean square = false;
    protected final Matrix matrix = new Matrix();
    protected final Paint imagePaint = new Paint();
    protected int viewWidth;
    protected int viewHeight;

    public ShaderHelper() {
        imagePaint.setAntiAlias(true);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public boolean dispatchDraw(Canvas canvas) {
        // Returns false while either side is 0, telling the caller that nothing was drawn.
        if (viewWidth > 0 && viewHeight > 0) {
            draw(canvas, imagePaint);
            return true;
        }
        return false;
    }

    public abstract void calculate(float width, float height);

    public abstract void reset();

    public void onSizeChanged(int w, int h) {
        // Recalculates only on a real size change; in square mode both sides take the smaller
        // value, so 300x200 becomes 200x200.
        if (viewWidth != w || viewHeight != h) {
            viewWidth = w;
            viewHeight = h;
            if (isSquare()) {
                viewWidth = viewHeight = Math.min(w, h);
            }
            calculate(viewWidth, viewHeight);
        }
    }

    public final void setSquare(boolean square) {
        this.square = square;
    }

    public final boolean isSquare() {
        return square;
    }
}
