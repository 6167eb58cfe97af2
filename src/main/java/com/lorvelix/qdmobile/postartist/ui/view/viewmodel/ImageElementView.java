/*
 * Shows an image element: onUpdateElement picks a local file path or res_url, fetches a decoded
 * bitmap through Fresco's image pipeline, downscales it to a fixed dp cap, applies the element's
 * filter when one is set and puts the result on a plain ImageView. When the view has no layout
 * size yet, the bitmap's size becomes the layout size. onSizeChange then fits the layout to a mask
 * shape chosen by mCategoryId and applies scale and translation, while a SimpleDraweeView shows an
 * optional border image from mResourceBorder.
 */
package com.lorvelix.qdmobile.postartist.ui.view.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.ImageElement;
import com.lorvelix.qdmobile.postartist.ui.tool.ImageLoader;
import com.lorvelix.qdmobile.postartist.ui.view.elements.MaterialElementView;
import com.lorvelix.qdmobile.postartist.ui.view.shape.MaskableFrameLayout;
import com.lorvelix.qdmobile.postartist.utils.FilterUtil;

public final class ImageElementView extends MaterialElementView<ImageElement> {
    private static final String TAG = "ImageElementView";

    private MaskableFrameLayout mMaskableFrameLayout;
    private SimpleDraweeView mBorderImageView;
    private ImageView mIvContent;

    public ImageElementView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.pa_edit_image_element, this);
        initViews();
        // Content may be scaled or translated past the bounds, so children are not clipped.
        setClipChildren(false);
        mMaskableFrameLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Set when the view had no positive layout size at update time; tells the bitmap callback to
     * size the layout from the bitmap.
     */
    private boolean needResize;

    /**
     * The fetch started by the most recent update.
     */
    private DataSource<CloseableReference<CloseableImage>> mDataSource;

    @Override
    protected void onUpdateElement(ImageElement element) {
        // Closing the earlier fetch before starting a new one keeps only the newest request held
        // here.
        if (mDataSource != null) {
            mDataSource.close();
            mDataSource = null;
        }
        String imagePath = null;
        if (!TextUtils.isEmpty(mElement.mCurrentElementImagePath)) {
            imagePath = "file://" + mElement.mCurrentElementImagePath;
        } else if (!TextUtils.isEmpty(mElement.res_url)) {
            imagePath = mElement.res_url;
        }

        if (!TextUtils.isEmpty(imagePath)) {
            int width;
            int height;

            // A positive layout size is the decode target and the mask fit applies now; otherwise
            // the target is 217 by 225 dp in pixels and sizing waits for the bitmap.
            if (getLayoutParams().width > 0 && getLayoutParams().height > 0) {
                needResize = false;
                width = getLayoutParams().width;
                height = getLayoutParams().height;
                onSizeChange();
            } else {
                needResize = true;
                width = SystemTool.dip2px(getContext(), 217);
                height = SystemTool.dip2px(getContext(), 225);
            }

            // Clearing first means a failed fetch leaves the content empty rather than showing the
            // previous image, since onFailureImpl does nothing.
            mIvContent.setImageDrawable(null);

            Log.i("dddkkk", (width) + ":::" + (height));

            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(imagePath))
                    .setResizeOptions(new ResizeOptions(width, height))
                    .setAutoRotateEnabled(true)
                    .build();

            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, null);
            mDataSource = dataSource;
            // This executor delivers results on the UI thread, so the callback can set the bitmap
            // and change layout params directly.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    if (mElement.filter != null) {
                        Bitmap nBitmap;
                        // A bitmap larger than the 217 by 225 dp cap on either side is scaled by
                        // the smaller ratio, keeping its aspect: with a 434 by 450 pixel cap, an
                        // 868 by 600 bitmap gives s = min(0.5, 0.75) = 0.5 and becomes 434 by 300.
                        if (bitmap.getWidth() > SystemTool.dip2px(getContext(), 217) || bitmap.getHeight() > SystemTool.dip2px(getContext(), 225)) {
                            float s = Math.min((float) SystemTool.dip2px(getContext(), 217) / bitmap.getWidth(), (float) SystemTool.dip2px(getContext(), 225) / bitmap.getHeight());
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * s), (int) (bitmap.getHeight() * s), false);
                            nBitmap = FilterUtil.filterBitmap(getContext(), bitmap, mElement.filter);
                        } else {
                            nBitmap = FilterUtil.filterBitmap(getContext(), bitmap, mElement.filter);
                            // When the filter hands back its input unchanged, it goes through
                            // createBitmap before display, as in the unfiltered branch.
                            if (nBitmap == bitmap) {
                                nBitmap = Bitmap.createBitmap(nBitmap);
                            }
                        }
                        mIvContent.setImageBitmap(nBitmap);
                    } else {
                        Bitmap nBitmap;
                        if (bitmap.getWidth() > SystemTool.dip2px(getContext(), 217) || bitmap.getHeight() > SystemTool.dip2px(getContext(), 225)) {
                            float s = Math.min((float) SystemTool.dip2px(getContext(), 217) / bitmap.getWidth(), (float) SystemTool.dip2px(getContext(), 225) / bitmap.getHeight());
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * s), (int) (bitmap.getHeight() * s), false);
                            nBitmap = bitmap;
                        } else {
                            nBitmap = Bitmap.createBitmap(bitmap);
                        }
                        mIvContent.setImageBitmap(nBitmap);
                    }

                    // The layout takes the size of bitmap, the scaled one if scaling ran, and
                    // onSizeChange may then shrink it to the mask ratio.
                    if (needResize) {
                        getLayoutParams().width = bitmap.getWidth();
                        getLayoutParams().height = bitmap.getHeight();
                        onSizeChange();
                        requestLayout();
                    }
                }
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }

        // Without a border URL the border view is cleared, so a border from an earlier element
        // does not stay.
        if (mElement.mResourceBorder != null && !TextUtils.isEmpty(mElement.mResourceBorder.res_url)) {
            mBorderImageView.setImageURI(Uri.parse(mElement.mResourceBorder.res_url));
        } else {
            mBorderImageView.setImageURI((Uri) null);
        }
    }

    /**
     * Applies a reported size to the layout, refits it to the mask through onSizeChange and
     * requests layout.
     */
    private ImageLoader.OnLoadSizeListner loadSizeListner = new ImageLoader.OnLoadSizeListner() {
        @Override
        public void onLoadSize(int width, int height) {
            getLayoutParams().width = width;
            getLayoutParams().height = height;
            onSizeChange();
            requestLayout();
        }
    };

    /**
     * Every category other than 1, including 0, goes through updateMask; category 1 clears the
     * mask. Scale applies only when positive, and both translations are fractions of the layout
     * width, so transY 0.5 at width 400 gives 200.
     */
    private void onSizeChange() {
        if (mElement.mCategoryId != 1) {
            updateMask();
        } else {
            mMaskableFrameLayout.clear();
        }

        if (mElement.scale > 0.0f) {
            mIvContent.setScaleX(mElement.scale);
            mIvContent.setScaleY(mElement.scale);
        }
        mIvContent.setTranslationX((float) mElement.transX * getLayoutParams().width);
        mIvContent.setTranslationY((float) mElement.transY * getLayoutParams().width);
    }

    /**
     * Builds a BitmapDrawable from a CloseableBitmap, filtered when the element has a filter; for
     * any other image type createDrawable returns null even though supportsImageType accepts every
     * type.
     */
    private DrawableFactory drawableFactory = new DrawableFactory() {
        @Override
        public boolean supportsImageType(CloseableImage closeableImage) {
            return true;
        }

        @Override
        public Drawable createDrawable(CloseableImage closeableImage) {
            BitmapDrawable drawable = null;
            if (closeableImage instanceof CloseableBitmap) {
                Bitmap b = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
                if (mElement.filter != null) {
                    Bitmap bitmap = FilterUtil.filterBitmap(getContext(), b, mElement.filter);
                    drawable = new BitmapDrawable(bitmap);
                } else {
                    drawable = new BitmapDrawable(b);
                }
            }
            return drawable;
        }
    };

    protected void initViews() {
        mMaskableFrameLayout = (MaskableFrameLayout) findViewById(R.id.maskable_frame_layout);
        mBorderImageView = (SimpleDraweeView) findViewById(R.id.iv_content_frame);
        mIvContent = (ImageView) findViewById(R.id.iv_content);
    }

    /**
     * Fits the layout inside the mask's aspect ratio, keeping the side that fits: with the 251 by
     * 217 base, a 200 by 300 layout has ratio 0.667, below about 1.157, so the width stays 200 and
     * the height becomes about 200 * 217 / 251, roughly 172.
     */
    private void updateMask() {
        float maskWidth = 251;
        float maskHeight = 217;
        if (mElement.mCategoryId == 2 || mElement.mCategoryId == 3) {
            maskHeight = maskWidth;
        }
        maskWidth = SystemTool.dip2px(getContext(), maskWidth);
        maskHeight = SystemTool.dip2px(getContext(), maskHeight);
        setMaskImage();
        int imageViewWidth = getLayoutParams().width;
        int imageViewHeight = getLayoutParams().height;
        float rectWidth;
        float rectHeight;
        if ((float) imageViewWidth / imageViewHeight > maskWidth / maskHeight) {
            rectWidth = imageViewHeight / maskHeight * maskWidth;
            rectHeight = imageViewHeight;
        } else {
            rectWidth = imageViewWidth;
            rectHeight = imageViewWidth / maskWidth * maskHeight;
        }
        getLayoutParams().width = (int) rectWidth;
        getLayoutParams().height = (int) rectHeight;
        requestLayout();
    }

    /**
     * Categories 2, 3 and 4 select the square, circular and heart SVG masks; other values clear
     * the mask, though updateMask still resizes to the 251 by 217 ratio.
     */
    private void setMaskImage() {
        if (mElement.mCategoryId == 2) {
            mMaskableFrameLayout.setMaskSvgResource(R.raw.square_mask_image);
        } else if (mElement.mCategoryId == 3) {
            mMaskableFrameLayout.setMaskSvgResource(R.raw.circular_mask_image);
        } else if (mElement.mCategoryId == 4) {
            mMaskableFrameLayout.setMaskSvgResource(R.raw.heart_mask_image);
        } else {
            mMaskableFrameLayout.clear();
        }
    }
}
