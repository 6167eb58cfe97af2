package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Any ColorDrawable sends the view through drawColor, which switches it to a software layer and
 * draws it in place of the normal draw.
 */
public class CircularImageView extends AppCompatImageView {
    private static final String TAG = null;
    private Paint mPaint;

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaint.setDither(true);//设置防抖动
    }

    private void drawColor(Canvas c, ColorDrawable colorDrawable) {
        setLayerType(LAYER_TYPE_SOFTWARE,null);
        mPaint.setColor(colorDrawable.getColor());
        // The corner radius is a fixed 20 px on both axes and is not scaled by density.
        c.drawRoundRect(new RectF(0,0,getWidth(),getHeight()),20,20,mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only ColorDrawable takes the extra path. super.onDraw draws every other drawable.
        Drawable drawable = getDrawable();
        if (drawable instanceof ColorDrawable) {
            drawColor(canvas, (ColorDrawable) drawable);
            return;
        }
        super.onDraw(canvas);
    }
}
