/*
 * Frame layout whose content is clipped by an SVG shape. The resource id comes either from the
 * first pa_SvgMask attribute in XML or from setMaskSvgResource. createShaderHelper turns that id
 * into an SvgShader and keeps it, so later clear and update calls can reach it.
 */
package com.lorvelix.qdmobile.postartist.ui.view.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.lorvelix.qdmobile.postartist.R;

public final class MaskableFrameLayout extends ShaderFrameLayout {
    private int mResId = -1;
    private ShaderHelper mSvgShader;

    public MaskableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pa_SvgMask);
        if (null != a) {
            mResId = a.getResourceId(0, -1);
            a.recycle();
        }
    }

    public void clear() {
        if (mSvgShader != null && mSvgShader instanceof SvgShader) {
            ((SvgShader) mSvgShader).clear();
        }
    }

    public void setMaskSvgResource(int resId) {
        // With no shader yet, the id is only stored for createShaderHelper; invalidate redraws
        // with the new shape.
        mResId = resId;
        if (mSvgShader != null && mSvgShader instanceof SvgShader) {
            ((SvgShader) mSvgShader).updateShapeResId(getContext(), mResId);
        }
        invalidate();
    }

    @Override
    public ShaderHelper createShaderHelper() {
        mSvgShader = new SvgShader(getContext(), mResId);
        return mSvgShader;
    }
}
