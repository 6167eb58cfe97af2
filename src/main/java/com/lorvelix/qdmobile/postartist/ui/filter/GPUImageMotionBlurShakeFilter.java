package com.lorvelix.qdmobile.postartist.ui.filter;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;

import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Motion-blur shake: nine samples spread along imagePixel * offset are averaged into a trailing
 * ghost, which is laid over the unshifted image; red comes fully from the trail, so the shake
 * shows a coloured fringe.
 */
public class GPUImageMotionBlurShakeFilter extends GPUImageFilter {
    private static final String TAG = "GPUImageMotionBlurShakeFilter";

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    private static final String FRAGMENT_SHADER = "" +
            " varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform highp vec2 imagePixel;\n" +
            " uniform highp vec2 offset;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     highp vec4 downTextureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     highp vec2 step = imagePixel * offset / 8.0;\n" +
            "     highp vec4 blurColor = vec4(0.0);\n" +
            "     for (int i = 0; i < 9; i++) {\n" +
            "         blurColor += texture2D(inputImageTexture, textureCoordinate - step * float(i));\n" +
            "     }\n" +
            "     blurColor = blurColor / 9.0;\n" +
            "     gl_FragColor = vec4(blurColor.r, mix(downTextureColor.gb, blurColor.gb, 0.5), 1.0);\n" +
            " }";

    private int mImagePixel;
    private int mOffset;

    /**
     * Length of the trail in image pixels, along x and y.
     */
    private PointF mOffsetPoint = new PointF(24.0f, 12.0f);

    public GPUImageMotionBlurShakeFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setFilterShader() {
        setFilterShader(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    // GPUImageFilter keeps its shader sources in private fields, so they are replaced via reflection
    private void setFilterShader(String vertexShader, String fragmentShader) {
        try {
            Field vertexShaderField = GPUImageFilter.class.getDeclaredField("mVertexShader");
            vertexShaderField.setAccessible(true);
            vertexShaderField.set(this, vertexShader);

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
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        CommonLogger.d(TAG, "onOutputSizeChanged >>> width: " + width + " height: " + height);
        setFloatVec2(mImagePixel, new float[]{1.0F / width, 1.0F / height});
        setPoint(mOffset, mOffsetPoint);
    }
}
