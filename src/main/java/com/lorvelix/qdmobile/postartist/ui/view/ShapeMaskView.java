/*
 * Draws a translucent overlay over the whole view with one hole cut out of it: either a centered
 * rectangle or a centered shape parsed from an SVG resource. setRect and setSvgResId do their work
 * in a posted Runnable and clear the other mode's state, so only one hole is kept at a time.
 * onSizeChanged re-centers whichever hole is set. onDraw clips that hole out of the canvas before
 * filling the view with the paint colour.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.ui.view.shape.path.SvgUtil;
import com.lorvelix.qdmobile.postartist.ui.view.shape.path.parser.PathInfo;

public class ShapeMaskView extends View {

    private static String TAG = ShapeMaskView.class.getSimpleName();

    /**
     * Fill colour for the overlay outside the hole, set once in init from a colour resource.
     */
    private Paint mPaint;
    /**
     * The SVG path already scaled and centered in view coordinates; it is rebuilt by computeWH
     * from pathInfo whenever the size changes.
     */
    private Path mPath;
    private Rect rect;
    private PathInfo pathInfo;
    private float pathWidth;
    private float pathHeight;

    public ShapeMaskView(Context context) {
        super(context);
        init();
    }

    public ShapeMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShapeMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.pa_color_alpha_80_000000_));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPath != null) {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // DIFFERENCE removes the path from the clip, so the fill below covers everything
            // except the shape.
            canvas.clipPath(mPath, Region.Op.DIFFERENCE);
            canvas.drawRect(0,0, getMeasuredWidth(), getMeasuredHeight(), mPaint);
        }
        if (rect != null){
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.clipRect(rect, Region.Op.DIFFERENCE);
            canvas.drawRect(0,0, getMeasuredWidth(), getMeasuredHeight(), mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pathInfo != null){
            computeWH();
            invalidate();
        }

        if (rect != null){
            int wid = rect.width();
            int hei = rect.height();
            // Keeps the rectangle's size and only re-centers it; e.g. a 200x100 rect in a
            // 1080x1920 view lands at (440, 910).
            int x = (getMeasuredWidth() - wid) / 2;
            int y = (getMeasuredHeight() - hei) / 2;
            rect.set(x, y, x+wid, y + hei);
            invalidate();
        }
    }

    /**
     * Scales the parsed path from its intrinsic size to pathWidth by pathHeight, then shifts it to
     * the view's center. E.g. intrinsic width 100 and pathWidth 150 give a scale of 1.5, and in a
     * 1080-wide view dtX = (1080 - 150) / 2 = 465. The offsets are truncated to int before
     * translating.
     */
    private void computeWH(){
        float dtX = (getMeasuredWidth() - pathWidth) / 2;
        float dtY = (getMeasuredHeight() - pathHeight) / 2;
        Matrix matrix = new Matrix();
        matrix.postScale(pathWidth / pathInfo.getWidth(), pathHeight / pathInfo.getHeight());
        matrix.postTranslate((int)dtX, (int)dtY);

        mPath = new Path();
        // Works on a copy so transforming does not alter pathInfo.path, which is reused on every
        // size change.
        mPath.set(pathInfo.path);
        mPath.transform(matrix);
    }

    public void setRect(final int width, final int height) {
        // The centering reads getMeasuredWidth/Height, which are 0 until the view is measured, so
        // the body runs later from the UI thread's queue.
        post(new Runnable() {
            @Override
            public void run() {
                mPath = null;
                pathInfo = null;
                int x = (getMeasuredWidth() - width) / 2;
                int y = (getMeasuredHeight() - height) / 2;
                rect = new Rect();
                rect.set(x, y, x + width, y + height);
                invalidate();
            }
        });
    }

    public void setSvgResId(final int resId) {
        post(new Runnable() {
            @Override
            public void run() {
                rect = null;
                pathInfo = SvgUtil.readSvg(getContext(), resId);
                // The target size is half the SVG's intrinsic width and height, passed through
                // dip2px.
                pathWidth = SystemTool.dip2px(getContext(), pathInfo.getWidth() / 2);
                pathHeight = SystemTool.dip2px(getContext(), pathInfo.getHeight() / 2);
                computeWH();
                invalidate();
            }
        });
    }
}
