/*
 * A GPUImage filter that gives a fixed channel-split effect. Its fragment shader samples the input
 * texture at plus and minus 5 pixels on each axis and combines red from one sample with green and
 * blue from the other. The pixel scale that turns that offset into texture units comes from mWidth
 * and mHeight. These start at the screen size and can be replaced with setSize. The values reach
 * the shader only when onOutputSizeChanged runs, either from the GPUImage pipeline or after
 * setFilterShader rebuilds the program.
 */
package com.lorvelix.qdmobile.postartist.ui.filter;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.ContextUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;

import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageTestStaticShakeFilter extends GPUImageFilter {
    private static final String TAG = "GPUImageTestStaticShakeFilter";

    private int mImagePixel;
    private int mOffset;

    /**
     * A fixed offset of 5 pixels on both axes; it is never changed, so the effect does not move.
     */
    private PointF mOffsetPoint = new PointF(5.0f, 5.0f);

    /**
     * Size used for the pixel scale, independent of the output size passed to onOutputSizeChanged.
     */
    private int mWidth;
    private int mHeight;

    public GPUImageTestStaticShakeFilter(){
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "// 图片的像素坐标\n" +
                        " varying highp vec2 textureCoordinate;\n" +
                        " // 图片\n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " uniform highp vec2 imagePixel;\n" +
                        " uniform highp vec2 offset;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "   // 这张图片转换到0~1，每个像素的值是多少\n" +
                        "   //lowp vec2 imagePixel = 1.0 / vec2(720.0,1280.0);\n" +
                        "   \n" +
                        "   // 对纹理坐标进行偏移，*5.0代表着偏移五个像素\n" +
                        "     lowp vec4 right = texture2D(inputImageTexture, textureCoordinate + imagePixel * offset);\n" +
                        "     lowp vec4 left = texture2D(inputImageTexture, textureCoordinate - imagePixel * offset);\n" +
                        "   // 最终取left的r跟right的gb组成一个新的像素\n" +
                        "    gl_FragColor = vec4(left.r,right.g,right.b,1.0);\n" +
                        " }");
        // Read at construction, so the scale matches the screen until setSize replaces it.
        mWidth = SystemTool.getScreenWidth(ContextUtils.getContext());
        mHeight = SystemTool.getScreenHeight(ContextUtils.getContext());
    }

    /**
     * Rebuilds with the constructor's fragment shader. The rebuild calls onOutputSizeChanged,
     * which pushes the stored size and offset again.
     */
    public void setFilterShader() {
        String fragmentShader = "// 图片的像素坐标\n" +
                " varying highp vec2 textureCoordinate;\n" +
                " // 图片\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform highp vec2 imagePixel;\n" +
                " uniform highp vec2 offset;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   // 这张图片转换到0~1，每个像素的值是多少\n" +
                "   //lowp vec2 imagePixel = 1.0 / vec2(720.0,1280.0);\n" +
                "   \n" +
                "   // 对纹理坐标进行偏移，*5.0代表着偏移五个像素\n" +
                "     lowp vec4 right = texture2D(inputImageTexture, textureCoordinate + imagePixel * offset);\n" +
                "     lowp vec4 left = texture2D(inputImageTexture, textureCoordinate - imagePixel * offset);\n" +
                "   // 最终取left的r跟right的gb组成一个新的像素\n" +
                "    gl_FragColor = vec4(left.r,right.g,right.b,1.0);\n" +
                " }";
        setFilterShader(fragmentShader);
    }

    /**
     * Swaps only the fragment shader. A replacement must still declare imagePixel and offset;
     * otherwise the lookups return -1 and those uniform updates are ignored.
     */
    public void setFilterShader(String fragmentShader) {
        setFilterShader("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", fragmentShader);
    }

    // GPUImageFilter keeps its shader sources in private fields, so they are replaced via reflection
    private void setFilterShader(String vertexShader, String fragmentShader) {
        try {
            Field mVertexShaderField = getClass().getSuperclass().getDeclaredField("mVertexShader");
            mVertexShaderField.setAccessible(true);
            mVertexShaderField.set(this, vertexShader);

            Field mFragmentShaderField = getClass().getSuperclass().getDeclaredField("mFragmentShader");
            mFragmentShaderField.setAccessible(true);
            mFragmentShaderField.set(this, fragmentShader);

            // Rebuilds the program and reruns onInit, so the GL context must be current on this
            // thread. The old program is freed, and the new one gets its uniforms for the current
            // size.
            GLES20.glDeleteProgram(getProgram());
            init();
            onOutputSizeChanged(getOutputWidth(), getOutputHeight());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Rerun on each rebuild, so these locations follow the current program.
        mImagePixel = GLES20.glGetUniformLocation(getProgram(), "imagePixel");
        mOffset = GLES20.glGetUniformLocation(getProgram(), "offset");
    }

    /**
     * Only stores the values; they take effect at the next onOutputSizeChanged, whether the
     * pipeline calls it or setFilterShader does.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        CommonLogger.d(TAG, "onOutputSizeChanged >>> width: " + width + " height: " + height);
        // Uses the stored size, not the width and height it was given. Example: with 720x1280
        // stored, imagePixel is (1/720, 1/1280), and an offset of 5 shifts samples about 0.0069
        // horizontally and 0.0039 vertically.
        setFilterSize(mWidth, mHeight);
    }

    /**
     * The float parameters make 1.0F / width a float division; the int fields are widened at the
     * call.
     */
    private void setFilterSize(float width, float height) {
        setFloatVec2(mImagePixel, new float[]{1.0F / width, 1.0F / height});
        // The offset is sent together with the size each time, because a newly linked program
        // starts with its uniforms at zero.
        setPoint(mOffset, mOffsetPoint);
    }
}
