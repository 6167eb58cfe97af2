/*
 * Decodes an animated GIF or WebP file with Fresco's animated image decoders, renders every frame
 * into a bitmap scaled to fit within MAX pixels, and writes each frame as a PNG into a destination
 * directory. depress reads the whole file into memory, decodeWebp decodes it and sets the width
 * and height fields, decodeAllFrames composites the frames through AnimatedImageCompositor, and
 * saveBitmap writes them out. The compositor's callback reads a two-slot cache of recent frames
 * (bitmaps and bitmapFrames) that decodeAllFrames fills and decodeWebp releases afterwards.
 * Because dstDirPath, the size fields and the cache are instance fields, an instance should decode
 * only one file at a time.
 */
package com.lorvelix.qdmobile.postartist.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.animated.base.AnimatedDrawableBackend;
import com.facebook.imagepipeline.animated.base.AnimatedDrawableFrameInfo;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.animated.factory.AnimatedImageDecoder;
import com.facebook.imagepipeline.animated.impl.AnimatedDrawableBackendImpl;
import com.facebook.imagepipeline.animated.impl.AnimatedDrawableBackendProvider;
import com.facebook.imagepipeline.animated.impl.AnimatedImageCompositor;
import com.facebook.imagepipeline.animated.util.AnimatedDrawableUtil;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.IOUtils;
import com.lorvelix.qdmobile.postartist.ui.tool.IResDepress;
import com.lorvelix.qdmobile.postartist.ui.tool.ImageEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

public class ImageAnimDecoder implements IResDepress {
    public static final String TAG = ImageAnimDecoder.class.getSimpleName();
    /**
     * Type codes given to the constructor; they pick which decoder class is loaded and the prefix
     * of the saved frame file names.
     */
    public static final int DECODE_TYPE_GIF = 1;
    public static final int DECODE_TYPE_WEBP = 2;
    /**
     * Largest allowed rendered width or height, e.g. a 1000x400 image gets scale min(0.5, 1.25) =
     * 0.5 and is rendered at 500x200.
     */
    public static final float MAX = 500;
    private volatile int currentPoint = 0;
    /**
     * Set to the index of the last frame when decodeAllFrames starts.
     */
    private volatile int maxNeedPoint;
    private int mType;
    private AnimatedImageDecoder sAnimatedImageDecoder;
    /**
     * Target render size, set by decodeWebp before decodeAllFrames runs; the backend provider
     * reads these values.
     */
    private int height;
    private int width;
    AnimatedImageCompositor animatedImageCompositor;

    /**
     * Two-slot frame cache: bitmapFrames.get(k) is the frame number whose rendered bitmap is held
     * in bitmaps.get(k).
     */
    private List<CloseableReference<Bitmap>> bitmaps;
    private List<Integer> bitmapFrames;
    private String dstDirPath;

    /**
     * Any type other than the two constants leaves the decoder null, so decodeWebp later returns
     * null.
     */
    public ImageAnimDecoder(int type) {
        mType = type;
        if (type == DECODE_TYPE_WEBP)
            sAnimatedImageDecoder = loadIfPresent("com.facebook.animated.webp.WebPImage");

        if (type == DECODE_TYPE_GIF)
            sAnimatedImageDecoder = loadIfPresent("com.facebook.animated.gif.GifImage");

    }

    /**
     * Loads the decoder by reflection; any Throwable (class absent, no usable constructor, wrong
     * type) is swallowed and null is returned.
     */
    private AnimatedImageDecoder loadIfPresent(String className) {
        AnimatedImageDecoder imageDecoder = null;
        try {
            Class decoderClazz = Class.forName(className);
            imageDecoder = (AnimatedImageDecoder) decoderClazz.newInstance();
        } catch (Throwable e) {

        }
        return imageDecoder;
    }

    @Override
    public ResInfo depress(String resPath, String dstdirPath) {
        dstDirPath = dstdirPath;
        InputStream fis = null;
        try {
            fis = new FileInputStream(resPath);
            BufferedSource bufferedSource = Okio.buffer(Okio.source(fis));
            byte[] bytes = bufferedSource.readByteArray();
            // Both GIF and WebP go through decodeWebp; the decoder chosen at construction decides
            // the format.
            return decodeWebp(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(fis);
        }
        return null;
    }


    /**
     * Returns a ResInfo with the image's original dimensions, while the width and height fields
     * hold the scaled render size.
     */
    private ResInfo decodeWebp(byte[] bytes) {
        if (sAnimatedImageDecoder == null) {
            CommonLogger.d("sAnimatedImageDecoder is null,need type");
            return null;
        }
        // Copies the bytes into a pooled native buffer so the decoder can read them through a
        // native pointer; the buffer is closed on every path below.
        PooledByteBuffer byteBuffer = new PoolFactory(PoolConfig.newBuilder().build()).getPooledByteBufferFactory()
                .newByteBuffer(bytes);
        AnimatedImage image = sAnimatedImageDecoder.decode(byteBuffer.getNativePtr(), byteBuffer.size());
        ResInfo info = new ResInfo();
        // The buffer is closed here because the try/finally that normally closes it has not been
        // entered yet.
        if (image == null) {
            byteBuffer.close();
            return null;
        }
        info.duration = image.getDuration();
        info.framCount = image.getFrameCount();
        info.width = image.getWidth();
        info.height = image.getHeight();
        width = info.width;
        height = info.height;
        if (info.width > MAX || info.height > MAX) {
            float scale = Math.min(MAX / info.width, MAX / info.height);
            width = (int) (info.width * scale);
            height = (int) (info.height * scale);
        }
        try {
            Log.i("decode", "duration" + info.duration + "framCount" + info.framCount + "width" + info.width + "height" + info.height);
            long start = System.currentTimeMillis();
            int per_duration = decodeAllFrames(image);
            // The first frame's duration goes into the file name, e.g. a 100 ms frame gives
            // "duration_100_.ini".
            FileUtils.createFile(dstDirPath + "/" + "duration_" + per_duration + "_" + ".ini");
            CommonLogger.d((System.currentTimeMillis() - start) + "=========>>>>>");
        } finally {
            image.dispose();
            byteBuffer.close();
            for (CloseableReference<Bitmap> bitmap : bitmaps) {
                if (bitmap != null) {
                    bitmap.get().recycle();
                    CloseableReference.closeSafely(bitmap);
                }
            }
        }

        return info;
    }

    /**
     * Renders frames 0 to n-1 in order, saving each one, and returns the duration of frame 0 in
     * milliseconds.
     */
    private int decodeAllFrames(AnimatedImage animatedImage) {
        // The bounds argument is ignored; the backend always renders at the scaled width and
        // height fields.
        AnimatedDrawableBackendProvider provider = new AnimatedDrawableBackendProvider() {
            @Override
            public AnimatedDrawableBackend get(AnimatedImageResult imageResult, Rect bounds) {
                return new AnimatedDrawableBackendImpl(new AnimatedDrawableUtil(),
                        imageResult, new Rect(0, 0, width, height));
            }
        };
        AnimatedImageResult imageResult = AnimatedImageResult.forAnimatedImage(animatedImage);
        final AnimatedDrawableBackend animatedDrawableBackend = provider.get(imageResult, null);
        bitmaps = new ArrayList<>(2);
        bitmapFrames = new ArrayList<>(2);
        animatedImageCompositor = new AnimatedImageCompositor(animatedDrawableBackend, new AnimatedImageCompositor.Callback() {
            @Override
            public void onIntermediateResult(int frameNumber, Bitmap bitmap) {
            }

            @Override
            public CloseableReference<Bitmap> getCachedBitmap(int frameNumber) {
                int slot = bitmapFrames.indexOf(frameNumber);
                return slot < 0 ? null : CloseableReference.cloneOrNull(bitmaps.get(slot));
            }
        });
        maxNeedPoint = animatedDrawableBackend.getFrameCount() - 1;
        for (int i = 0; i < animatedDrawableBackend.getFrameCount(); i++) {
            // A fresh transparent ARGB bitmap is made for each frame at the backend's rendered
            // size.
            CloseableReference<Bitmap> nextBitmap = createBitmap(animatedDrawableBackend.getRenderedWidth(),
                    animatedDrawableBackend.getRenderedHeight(), Bitmap.Config.ARGB_8888);
            AnimatedDrawableFrameInfo info = animatedDrawableBackend.getFrameInfo(i);
            long start = System.currentTimeMillis();
            animatedImageCompositor.renderFrame(i, nextBitmap.get());
            CommonLogger.d((System.currentTimeMillis() - start) + "=========>>>>>RenderBitmap");
            long start1 = System.currentTimeMillis();
            saveBitmap(nextBitmap.get(), i);
            // A frame disposed to previous is not a base for later frames, so its bitmap is closed
            // after saving instead of cached.
            if (info.disposalMethod != AnimatedDrawableFrameInfo.DisposalMethod.DISPOSE_TO_PREVIOUS) {

                // The first two cacheable frames fill slots 0 and 1; after that frame i replaces
                // slot i % 2, e.g. frame 2 replaces slot 0 and frame 3 slot 1.
                if (bitmaps.size() < 2) {
                    bitmaps.add(nextBitmap);
                    bitmapFrames.add(i);
                } else {
                    // Removing and re-adding at the same index keeps the list at two entries in
                    // slot order while closing the displaced reference.
                    CloseableReference.closeSafely(bitmaps.remove(i % 2));
                    bitmaps.add(i % 2, nextBitmap);
                    bitmapFrames.set(i % 2, i);
                }
            } else {
                CloseableReference.closeSafely(nextBitmap);
            }
            CommonLogger.d((System.currentTimeMillis() - start1) + "=========>>>>>saveBitmap");
        }
        return animatedDrawableBackend.getDurationMsForFrame(0);
    }

    /**
     * Names the file from the type prefix and ImageEngine.getFileName(index); on an I/O error the
     * trace is printed and that frame is skipped.
     */
    private void saveBitmap(Bitmap bmp, int mCurIndex) {
        CommonLogger.d(TAG, "保存图片");
        String name = (mType == DECODE_TYPE_GIF ? "gif_frame_" : "webp_frame_") + ImageEngine.getFileName(mCurIndex);
        FileUtils.createFile(dstDirPath + "/" + name + ".png");
        File f = new File(dstDirPath, name + ".png");
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(f);
            // PNG is lossless, so Android ignores the quality value 80.
            bmp.compress(Bitmap.CompressFormat.PNG, 80, fOut);
            CommonLogger.d(TAG, "已经保存");
            fOut.flush();
            fOut.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private CloseableReference<Bitmap> createBitmap(int width, int height, Bitmap.Config bitmapConfig) {
        CloseableReference<Bitmap> bitmap =
                ImagePipelineFactory.getInstance()
                        .getPlatformBitmapFactory()
                        .createBitmapInternal(width, height, bitmapConfig);
        bitmap.get().eraseColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            bitmap.get().setHasAlpha(true);
        }
        return bitmap;
    }

}
