/*
 * A GPUImage filter that splits colour channels. Its fragment shader samples the input texture
 * twice, shifted by an offset in pixels in opposite directions, and takes red from one sample and
 * green and blue from the other. The scale that turns pixels into texture units comes from the
 * screen size. The offset is re-randomised on each size change and, while the animation runs, on
 * each Choreographer frame. onCreateFrameCallback starts a frame loop that reposts itself only
 * while a callback is set, and the callback is told after each new offset so the caller can
 * redraw.
 */
package com.lorvelix.qdmobile.postartist.ui.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.view.Choreographer;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.ContextUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageTestAnimatedShakeFilter extends GPUImageFilter {

    private static final String TAG = "GPUImageTestAnimatedShakeFilter";

    /**
     * Uniform locations looked up in onInit; they change whenever setFilterShader rebuilds the
     * program.
     */
    private int mImagePixel;
    private int mOffset;

    private PointF mOffsetPoint = new PointF();

    private Random mRandom = new Random();

    private OnAnimatedShakeCallback onAnimatedShakeCallback;

    /**
     * Start time of the previous frame, used only to measure the gap to the next frame for the
     * skipped-frame log.
     */
    private long mLastFrameTimeNanos = System.nanoTime();
    /**
     * About 16,666,666 ns, one frame at 60 fps; the integer division truncates.
     */
    private static final long mFrameIntervalNanos = (long) (1000000000 / 60);
    private Choreographer.FrameCallback mAnimatedFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (mLastFrameTimeNanos == 0) {
                mLastFrameTimeNanos = frameTimeNanos;
            }

            final long jitterNanos = frameTimeNanos - mLastFrameTimeNanos;
            if (jitterNanos >= mFrameIntervalNanos) {
                // Example: a 600 ms gap gives 600000000 / 16666666 = 36 skipped frames, which is
                // above 30 and is logged. A gap under about 517 ms is not logged.
                final long skippedFrames = jitterNanos / mFrameIntervalNanos;
                if (skippedFrames > 30) {
                    CommonLogger.i(TAG, "Skipped " + skippedFrames + " frames!  The application may be doing too much work on its main thread.");
                }
            }
            mLastFrameTimeNanos = frameTimeNanos;
            // The loop reposts only here, so setting the callback to null ends it at the next
            // frame; onDestoryFrameCallback instead removes a pending post outright.
            if (onAnimatedShakeCallback != null) {
                // The new offset is queued for the next draw before the listener is told, so a
                // redraw it requests already uses that offset.
                update();
                onAnimatedShakeCallback.onAnimatedShakeUpdate();
                Choreographer.getInstance().postFrameCallback(this);
            }

        }
    };

    /**
     * The vertex shader passes position and texture coordinates through unchanged. The fragment
     * shader's offset is in pixels and is multiplied by imagePixel to get texture units.
     */
    public GPUImageTestAnimatedShakeFilter() {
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
    }

    /**
     * Rebuilds with the same fragment shader as the constructor. This reruns onInit and
     * onOutputSizeChanged, so it also picks a new random offset.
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
     * Keeps the pass-through vertex shader and swaps only the fragment shader. A replacement must
     * still declare imagePixel and offset; otherwise glGetUniformLocation returns -1 and those
     * uniform updates are ignored.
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

    /**
     * Must be set before onCreateFrameCallback. If it is null when a frame runs, that frame
     * neither updates nor reposts, and the loop stops.
     */
    public void setAnimatedShakeCallback(OnAnimatedShakeCallback shakeCallback) {
        this.onAnimatedShakeCallback = shakeCallback;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit has linked the program, so the locations belong to the
        // current program.
        mImagePixel = GLES20.glGetUniformLocation(getProgram(), "imagePixel");
        mOffset = GLES20.glGetUniformLocation(getProgram(), "offset");
    }

    /**
     * Only delegates; the base draw applies the uniforms queued by setPoint and setFloatVec2
     * before drawing.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The width and height passed in are not used for the scale; the screen size is. Example:
        // a 1080x1920 screen gives imagePixel (1/1080, 1/1920), so an offset of 5 moves samples
        // about 0.0046 horizontally.
        int screenWidth = SystemTool.getScreenWidth(ContextUtils.getContext());
        int screenHeight = SystemTool.getScreenHeight(ContextUtils.getContext());
        setSize(screenWidth, screenHeight);
    }

    /**
     * The float parameters make 1.0F / width a float division; a zero dimension would give
     * infinity.
     */
    private void setSize(float width, float height) {
        setFloatVec2(mImagePixel, new float[]{1.0F / width, 1.0F / height});
        // Every size change, including the rebuild in setFilterShader, therefore also picks a new
        // offset.
        update();
    }

    /**
     * Picks x and y independently, so the shift is usually uneven and diagonal; because both
     * values are at least 1, it is never zero.
     */
    private void update() {
        mOffsetPoint.x = mRandom.nextInt(10) + 1; // [1,10]
        mOffsetPoint.y = mRandom.nextInt(10) + 1;
        setPoint(mOffset, mOffsetPoint);
    }

    /**
     * Must be called on a thread with a Looper, usually the main thread, because
     * Choreographer.getInstance is per thread.
     */
    public void onCreateFrameCallback() {
        Choreographer.getInstance().postFrameCallback(mAnimatedFrameCallback);
    }

    /**
     * Removes a pending post of the callback; it must use the same thread's Choreographer as
     * onCreateFrameCallback.
     */
    public void onDestoryFrameCallback() {
        Choreographer.getInstance().removeFrameCallback(mAnimatedFrameCallback);
    }

    /**
     * Called on the Choreographer's thread after each new offset has been queued.
     */
    public interface OnAnimatedShakeCallback {
        void onAnimatedShakeUpdate();
    }
}
