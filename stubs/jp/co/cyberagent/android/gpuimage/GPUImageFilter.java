/*
 * Stand-in for GPUImage 1.x's base filter (jp.co.cyberagent.android.gpuimage.GPUImageFilter).
 * GPUImage is an OpenGL ES renderer and there is no GL here: the filter keeps its shader sources
 * and the members subclasses call or override, but nothing is compiled, uploaded or drawn.
 * mVertexShader/mFragmentShader are plain private fields because subclasses swap them by reflection.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.nio.FloatBuffer;

public class GPUImageFilter {

    private String mVertexShader;
    private String mFragmentShader;
    private int mGLProgId;
    private int mOutputWidth;
    private int mOutputHeight;
    private boolean mIsInitialized;

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /**
     * Would build the program from the current shader sources and run onInit on the GL thread.
     * Without GL there is no program to build; the filter is only marked initialised.
     */
    public final void init() {
        mIsInitialized = true;
    }

    /** Subclasses look up their uniform locations here (only with a GL program). */
    public void onInit() {
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /** 0: no program exists without GL. */
    public int getProgram() {
        return mGLProgId;
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    /** Nothing is drawn without GL. */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
    }

    /** Uniform setters: without a program there is no uniform to set. */
    protected void setFloat(int location, float floatValue) {
    }

    protected void setFloatVec2(int location, float[] arrayValue) {
    }

    protected void setPoint(int location, PointF point) {
    }

    protected void setUniformMatrix3f(int location, float[] matrix) {
    }
}
