/*
 * Draws a left-to-right fill bar showing how far a font-file operation has got. updateProcess
 * stores a percentage and asks for a redraw, and onDraw fills a rounded rectangle from the left
 * edge to that share of the width recorded in onMeasure. The left corners always use the radius
 * given to setRadius. The right corners are rounded only once the bar comes within one radius of
 * the right edge, so a partly filled bar keeps a square leading edge.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelix.qdmobile.postartist.R;

/*
    字体文件的操作进度，这里只处理显示
 */
public final class FontFamilyProgressView extends View {

    private static final String TAG = "FontFamilyProgressView";
    /**
     * Corner radius in pixels. It is still 0 when init runs, so the first corner array has square
     * corners until setRadius is called.
     */
    private int mRadius;
    /**
     * Width and height saved in onMeasure; onDraw scales the bar from these values.
     */
    private int mWidthMeasure;
    private int mHeightMeasure;
    /**
     * 几种圆角半径
     */
    private float[] radiusArray;
    /**
     * 操作进度
     */
    private int process;
    private Paint paint;

    public FontFamilyProgressView(Context context) {
        super(context);
        init();
    }

    public FontFamilyProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        // Fill colour for the whole bar, applied once at construction.
        paint.setColor(getResources().getColor(R.color.pa_color_98e785));
        paint.setAntiAlias(true);
        initRadius(mRadius, 0);
    }

    /**
     * 更新进度
     */
    public void updateProcess(int process) {
        // onDraw treats this value as a percentage of the measured width.
        this.process = process;
        invalidate();
    }

    /**
     * @param radius 设置半径
     */
    public void setRadius(int radius) {
        // The array is rebuilt only when the radius changes. onDraw rebuilds it from mRadius on
        // every pass anyway.
        if (mRadius != radius) {
            mRadius = radius;
            initRadius(mRadius, 0);
        }
    }

    public int getProcess(){
        return process;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidthMeasure = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        mHeightMeasure = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    }

    /**
     * Builds the eight values Path.addRoundRect expects, as x and y radius pairs for the top-left,
     * top-right, bottom-right and bottom-left corners. So left sets both left corners and right
     * sets both right corners.
     */
    public void initRadius(float left, float right) {
        radiusArray = new float[]{
                left,
                left,
                right,
                right,
                right,
                right,
                left,
                left
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The integer product is divided before the float conversion. Width 300 and process 50
        // give 150.
        float processWidth = mWidthMeasure * process / 100;
        // With width 300 and radius 10, process 98 gives 294, and 304 > 300 rounds the right
        // corners too. Process 96 gives 288, and 298 keeps them square.
        if (mRadius + processWidth > mWidthMeasure) {
            initRadius(mRadius, mRadius);
        } else {
            initRadius(mRadius, 0);
        }
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, processWidth, mHeightMeasure), radiusArray, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
