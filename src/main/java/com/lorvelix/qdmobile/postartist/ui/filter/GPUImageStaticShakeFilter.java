package com.lorvelix.qdmobile.postartist.ui.filter;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;

import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Fixed-offset shake: the fragment shader reads the image a second time shifted by
 * imagePixel * offset (offset in image pixels) and combines the two samples. The shader can be
 * swapped with setFilterShader(fragment, offset); shaders that grade through a lookup image read
 * it as inputImageTexture2 (setBitmap) at full intensity.
 */
public class GPUImageStaticShakeFilter extends GPUImageTwoInputFilter {
    private static final String TAG = "GPUImageStaticShakeFilter";

    /**
     * Default channel split: red from the sample offset pixels back, green and blue from the one
     * offset pixels forward.
     */
    private static final String CHANNEL_SPLIT_FRAGMENT_SHADER = "" +
            " varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform highp vec2 imagePixel;\n" +
            " uniform highp vec2 offset;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 right = texture2D(inputImageTexture, textureCoordinate + imagePixel * offset);\n" +
            "     lowp vec4 left = texture2D(inputImageTexture, textureCoordinate - imagePixel * offset);\n" +
            "     gl_FragColor = vec4(left.r, right.g, right.b, 1.0);\n" +
            " }";

    private static final float DEFAULT_OFFSET = 5.0f;

    private int mImagePixel;
    private int mOffset;
    private int mIntensity;

    private PointF mOffsetPoint = new PointF(DEFAULT_OFFSET, DEFAULT_OFFSET);

    public GPUImageStaticShakeFilter() {
        super(CHANNEL_SPLIT_FRAGMENT_SHADER);
    }

    public void setFilterShader() {
        setFilterShader(CHANNEL_SPLIT_FRAGMENT_SHADER, DEFAULT_OFFSET);
    }

    /**
     * @param fragmentShader uses textureCoordinate, inputImageTexture, imagePixel and offset, and
     *                       optionally inputImageTexture2 and intensity
     * @param offset         shift in image pixels on both axes
     */
    public void setFilterShader(String fragmentShader, float offset) {
        mOffsetPoint.set(offset, offset);
        try {
            // The sources are private fields of GPUImageFilter (two levels up), so they are looked
            // up there; the two-input vertex shader set by the constructor stays.
            Field fragmentShaderField = GPUImageFilter.class.getDeclaredField("mFragmentShader");
            fragmentShaderField.setAccessible(true);
            fragmentShaderField.set(this, fragmentShader);
            // A filter already in use is rebuilt with the new source; otherwise setFilter builds it.
            if (isInitialized()) {
                GLES20.glDeleteProgram(getProgram());
                init();
                onOutputSizeChanged(getOutputWidth(), getOutputHeight());
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        mImagePixel = GLES20.glGetUniformLocation(getProgram(), "imagePixel");
        mOffset = GLES20.glGetUniformLocation(getProgram(), "offset");
        mIntensity = GLES20.glGetUniformLocation(getProgram(), "intensity");
        // Without this the lookup shaders would mix in 0% of the graded colour.
        setFloat(mIntensity, 1.0f);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        CommonLogger.d(TAG, "onOutputSizeChanged >>> width: " + width + " height: " + height);
        setFloatVec2(mImagePixel, new float[]{1.0F / width, 1.0F / height});
        setPoint(mOffset, mOffsetPoint);
    }
}
