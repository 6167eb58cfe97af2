/*
 * Loads an image URI into a drawee view and reports the size it should be shown at. That size is
 * fitted inside a 217 by 225 dp box, keeping the aspect ratio. The static helpers build a
 * controller whose listener is a new ImageLoader. When the final image arrives, onFinalImageSet
 * computes the size and passes it to the caller's listener. Each instance overwrites its box
 * fields with the result, so one instance serves one load.
 */
package com.lorvelix.qdmobile.postartist.ui.tool;

import android.content.Context;
import android.graphics.drawable.Animatable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;

public class ImageLoader implements ControllerListener<ImageInfo> {
    public static final int MAX_HEIGHT = 225;
    public static final int MAX_WIDTH = 217;
    private float height;
    private float width;
    private OnLoadSizeListner listener;

    public static void setImageLimitSize(final SimpleDraweeView iv, String uriString, OnLoadSizeListner listener, DrawableFactory drawableFactory) {
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uriString).setControllerListener(new ImageLoader(iv.getContext(), listener)).setCustomDrawableFactory(drawableFactory).build();
        iv.setController(controller);
    }

    public static void setImageLimitSize(final SimpleDraweeView iv, String uriString, OnLoadSizeListner listener) {
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uriString).setControllerListener(new ImageLoader(iv.getContext(), listener)).build();
        iv.setController(controller);
    }

    public ImageLoader(Context context, OnLoadSizeListner listener) {
        this.height = SystemTool.dip2px(context, MAX_HEIGHT);
        this.width = SystemTool.dip2px(context, MAX_WIDTH);
        this.listener = listener;
    }

    @Override
    public void onSubmit(String id, Object callerContext) {

    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        // Example with a 600 by 600 pixel box: a 1200 by 800 image gives scale min(0.5, 0.75) =
        // 0.5, so 600 by 400; a 300 by 200 image is reported at its own size and never scaled up.
        if (imageInfo.getWidth() > width || imageInfo.getHeight() > height) {
            float scale = Math.min(width / imageInfo.getWidth(), height / imageInfo.getHeight());
            this.width = imageInfo.getWidth() * scale;
            this.height = imageInfo.getHeight() * scale;
        } else {
            this.width = imageInfo.getWidth();
            this.height = imageInfo.getHeight();
        }
        if (listener != null) {
            // The float size is truncated to whole pixels before it is reported.
            listener.onLoadSize((int) width, (int) height);
        }
    }

    @Override
    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

    }

    @Override
    public void onFailure(String id, Throwable throwable) {

    }

    @Override
    public void onRelease(String id) {
    }

    @Override
    public void onIntermediateImageFailed(String id, Throwable throwable) {

    }

    public interface OnLoadSizeListner {
        void onLoadSize(int width, int height);

    }
}
