/*
 * Draws a progress disc in the largest square that fits inside the padding, centred in the view.
 * setProgress clamps the value and invalidates, and onDraw then paints the pale full disc followed
 * by a white wedge whose sweep is proportional to the progress.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Save progress of QdSaveLoadingView: a pale disc with a sector that grows clockwise from 12
 * o'clock, 0..100.
 */
public class QdSectorProgressView extends View {
    private static final int MAX_PROGRESS = 100;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public QdSectorProgressView(Context context) {
        this(context, null);
    }

    public QdSectorProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QdSectorProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // White at alpha 0x66, about 40%, so the opaque white sector stands out against it.
        mBackgroundPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        mSectorPaint.setColor(Color.WHITE);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the smaller padded side so the disc stays round in a non-square view.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // A view smaller than its padding gives a size of 0 or less and draws nothing.
        if (size <= 0) {
            return;
        }
        // Centres the square in the padded area. With width 200, height 120 and no padding, size
        // is 120, left is 40 and top is 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mOval.set(left, top, left + size, top + size);
        canvas.drawOval(mOval, mBackgroundPaint);
        // Start angle -90 is 12 o'clock. A progress of 25 sweeps 360 * 25 / 100 = 90 degrees, to 3
        // o'clock. useCenter true fills a wedge rather than stroking an arc.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX_PROGRESS, true, mSectorPaint);
    }
}
