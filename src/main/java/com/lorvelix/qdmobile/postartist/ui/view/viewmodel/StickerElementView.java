/*
 * Shows one sticker as a Fresco drawee that fills this element view. onUpdateElement handles two
 * cases: a background sticker stretches to its parent, loads its URL directly and takes no clicks,
 * while any other sticker loads mElement.res_url through a controller whose listener sizes the
 * view once the final image arrives. onClick mirrors the image horizontally, and
 * getStickerLocation reports its screen position shifted upward.
 */
package com.lorvelix.qdmobile.postartist.ui.view.viewmodel;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.model.PasterDetail;
import com.lorvelix.qdmobile.postartist.ui.view.elements.MaterialElementView;

import java.util.Arrays;

@SuppressWarnings("unchecked")
public final class StickerElementView extends MaterialElementView<PasterDetail>
        implements View.OnClickListener {

    private static final String TAG = "StickerElementView";

    public StickerElementView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Must run before any update, because onUpdateElement and setControllerListener both use
     * mContentImageView; the constructor calls it right after super.
     */
    protected void initViews() {
        mContentImageView = new SimpleDraweeView(getContext());
        mContentImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mContentImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * getStickerLocation fills and returns this same array, so a caller's result is overwritten by
     * the next call, including the one made inside toString.
     */
    private int[] mStickerLocation = new int[2];

    @Override
    protected void onUpdateElement(PasterDetail backgroundPaster) {
        if (backgroundPaster.isBackground) {
            //设置背景贴纸
            getLayoutParams().width = LayoutParams.MATCH_PARENT;
            getLayoutParams().height = LayoutParams.MATCH_PARENT;
            mContentImageView.setImageURI(backgroundPaster.res_url);
            setOnClickListener(null);
            setClickable(false);
        } else {
            // Uses mElement rather than the argument and sets no size here, so the controller
            // listener decides the size.
            setControllerListener(mElement.res_url);
        }

        // Posted so the logged width is read only after the messages already queued on this view.
        post(new Runnable() {
            @Override
            public void run() {
                CommonLogger.d(TAG, "view contentImageView >>> " + mContentImageView.getLayoutParams().width);
            }
        });
    }


    private SimpleDraweeView mContentImageView;

    public void setControllerListener(String imagePath) {
        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                if (imageInfo != null) {
                    int height = imageInfo.getHeight();
                    int width = imageInfo.getWidth();
                    CommonLogger.d(TAG, "onFinalImageSet=====width:" + width + "=====height:" + height + "=========mwidth:" + getLayoutParams().width + "========mHeigth:" + getLayoutParams().height);
                    // Sizes the view only when it has no positive width yet (MATCH_PARENT,
                    // WRAP_CONTENT or 0), at 100dp wide with the image's aspect ratio. For a
                    // 400x200 image on a density-2 screen, the width is 200px and the height is
                    // 200*200/400 = 100px.
                    if (getLayoutParams().width <= 0) {
                        getLayoutParams().width = SystemTool.dip2px(getContext(), 100);
                        getLayoutParams().height = (int) ((float) (getLayoutParams().width * height) / (float) width);
                    }
                    requestLayout();

                }

            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                Log.d("TAG", "Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(Uri.parse(imagePath))
                .build();
        mContentImageView.setController(controller);

    }

    @Override
    public void onClick(View v) {

        // Toggles the horizontal mirror: a normal image gets scaleX -1, and a mirrored one goes
        // back to 1; scaleY stays 1 in both cases.
        if (mContentImageView.getScaleX() == -1 && mContentImageView.getScaleY() == 1) {
            mContentImageView.setScaleX(1);
            mContentImageView.setScaleY(1);
        } else {
            mContentImageView.setScaleX(-1);
            mContentImageView.setScaleY(1);
        }
    }

    public int[] getStickerLocation() {
        int[] location = null;
        // Returns null when the sticker has no resource URL; TextUtils.isEmpty treats null the
        // same as an empty string.
        if (!TextUtils.isEmpty(mElement.res_url)) {
            mContentImageView.getLocationOnScreen(mStickerLocation);
            // Moves y up by the status bar height plus 45dp and leaves x unchanged. A view at
            // screen y 300, with a 50px status bar and 45dp = 90px, gives 160.
            mStickerLocation[1] = mStickerLocation[1] - SystemTool.getStatusBarHeight(getContext()) -
                    SystemTool.dip2px(getContext(), 45);
            location = mStickerLocation;
        }
        return location;
    }

    @Override
    public String toString() {
        // Calls getStickerLocation, so printing the view refreshes the shared location buffer and
        // may print null.
        return "StickerElementView{" +
                "Sticker Location >>> " + Arrays.toString(getStickerLocation());
    }
}
