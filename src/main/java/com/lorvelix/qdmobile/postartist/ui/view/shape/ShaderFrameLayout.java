package com.lorvelix.qdmobile.postartist.ui.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children are drawn through a ShaderHelper, which clips them to its shape.
 * The helper is created on first use, after the subclass constructor has read its attributes.
 */
public abstract class ShaderFrameLayout extends FrameLayout {
    private ShaderHelper mShaderHelper;

    public ShaderFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract ShaderHelper createShaderHelper();

    protected ShaderHelper getShaderHelper() {
        if (mShaderHelper == null) {
            mShaderHelper = createShaderHelper();
        }
        return mShaderHelper;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getShaderHelper().onSizeChanged(w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saveCount = canvas.save();
        getShaderHelper().dispatchDraw(canvas);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
