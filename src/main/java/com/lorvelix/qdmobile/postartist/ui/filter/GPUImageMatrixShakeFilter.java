/*
 * Draws a shake effect from one picture: every output pixel mixes the picture at its own
 * coordinate with a second sample of the same texture, taken at a scaled and shifted coordinate.
 * The constructor builds on the parent's default vertex shader. setFilterShader writes this
 * class's vertex and fragment sources into the parent's fields by reflection and rebuilds the
 * program. onInit fetches the uniform handles, and onOutputSizeChanged then fills them with pixel
 * size, image size and the scaling matrix, so those uploads only reach the program after onInit.
 */
package com.lorvelix.qdmobile.postartist.ui.filter;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;

import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 *
 * Matrix Shake
 *
 */
public class GPUImageMatrixShakeFilter extends GPUImageTwoInputFilter {

    private static final String TAG = "GPUImageMatrixShakeFilter";
    /**
     * Copies both texture coordinate attributes straight through; the fragment shader below reads
     * only textureCoordinate.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    /**
     * With a 1000x800 output, the pixel at (0.5, 0.5) is scaled to (0.4717, 0.4717), then shifted
     * by 0.001 * 30 = 0.03 in x and 0.00125 * 48 = 0.06 in y, giving (0.5017, 0.5317). Because
     * imagePixel is 1/size, the shift is 3% and 6% of the frame at any size. The result is 74%
     * straight sample and 26% shifted sample.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " \n" +
            " uniform highp vec2 imagePixel;\n" +
            " \n" +
            " \n" +
            " uniform highp vec2 imageSize;\n" +
            " \n" +
            " uniform highp vec2 offset;\n" +
            " \n" +
            " varying vec2 textureCoordinate;\n" +
            " \n" +
            " uniform highp mat3 upImageTransform;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     //底层照片处理\n" +
            "    highp vec4 downTextureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    \n" +
            "    //上层照片处理\n" +
            "    highp vec3 initTextureCoordinate = vec3(textureCoordinate, 0.0);\n" +
            "    initTextureCoordinate = initTextureCoordinate * upImageTransform;\n" +
            "    highp vec2 resultTextureCoordinate = vec2(initTextureCoordinate.x, initTextureCoordinate.y);\n" +
            "    highp vec2 translateTextureCoordinate;\n" +
            "    translateTextureCoordinate.x = resultTextureCoordinate.x + imagePixel.x * (imageSize.x * 0.03);\n" +
            "    translateTextureCoordinate.y = resultTextureCoordinate.y + imagePixel.y * (imageSize.y * 0.06);\n" +
            "    highp vec4 upImageColor = texture2D(inputImageTexture, translateTextureCoordinate);\n" +
            "    \n" +
            "    gl_FragColor = mix(downTextureColor, upImageColor, 0.26);\n" +
            " }";

    /**
     * Uniform handles fetched in onInit for the current program; setFilterSize and
     * setUploadImageMatrix upload through them.
     */
    private int mImagePixelLocation;
    private int mImageSizeLocation;
    private int mOffsetLocation;
    private int mUpImageTransformLocation;

    private PointF mOffsetPoint = new PointF(5.0f, 5.0f);

    public GPUImageMatrixShakeFilter() {
        super(FRAGMENT_SHADER);
    }

    public void setFilterShader() {
        setFilterShader(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    private void setFilterShader(String vertexShader, String fragmentShader) {
        try {
            // The fields are looked up on the direct superclass of the runtime class, so this
            // matches an instance of exactly this class; a subclass instance would search this
            // class instead.
            Field filed = this.getClass().getSuperclass().getDeclaredField("mVertexShader");
            filed.setAccessible(true);
            filed.set(this, vertexShader);
            filed = this.getClass().getSuperclass().getDeclaredField("mFragmentShader");
            filed.setAccessible(true);
            filed.set(this, fragmentShader);
            // init() runs only after both fields are replaced, so it builds from the new sources.
            // If either lookup throws, the error is printed and init() is skipped. The old program
            // is freed, and the new one gets its uniforms for the current size.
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
        mImagePixelLocation = GLES20.glGetUniformLocation(getProgram(), "imagePixel");
        mImageSizeLocation = GLES20.glGetUniformLocation(getProgram(), "imageSize");
        mOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "offset");
        mUpImageTransformLocation = GLES20.glGetUniformLocation(getProgram(), "upImageTransform");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        CommonLogger.d(TAG, "onOutputSizeChanged >>> width: " + width + " height: " + height);
        setFilterSize(width, height);
        setUploadImageMatrix();
    }

    private void setFilterSize(float width, float height) {
        // One pixel in texture units, e.g. 1/1080 ≈ 0.000926 for a 1080-wide output; a zero width
        // gives float infinity, not an exception.
        setFloatVec2(mImagePixelLocation, new float[]{1f / width, 1f / height});
        setFloatVec2(mImageSizeLocation, new float[]{width, height});
    }

    private void setUploadImageMatrix() {
        // Diagonal matrix with zeros elsewhere, so the shader's vector-times-matrix product turns
        // (x, y, 0) into (0.9433963x, 0.9433963y, 0).
        float[] mat = new float[]{
                0.9433963f,0.0f,0.0f, 0.0f,0.9433963f, 0.0f,0.0f,0.0f,0.0f
        };
        setUniformMatrix3f(mUpImageTransformLocation, mat);
    }

}
