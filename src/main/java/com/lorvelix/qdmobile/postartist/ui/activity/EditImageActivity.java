/*
 * Photo editor: it loads an image from a local path or from Fresco's disk cache, shows it inside a
 * shape mask, and returns the edit as an ImageElement. An EditMediaFragment at the bottom reports
 * mask and filter picks back through listener callbacks. onMaskSelect changes mCurrentCategoryId
 * and re-runs setImageSizeAndMask, which resizes the preview and sets the pan bounds of the
 * TransformViewGroup. onFilterSelect changes mFilter and re-runs reSetBitmapToView. Scale and
 * translation are read from the incoming element and written back into the result. Translation is
 * kept as a fraction of the preview size, so it survives a change of preview size.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.Filter;
import com.lorvelix.qdmobile.postartist.model.ImageElement;
import com.lorvelix.qdmobile.postartist.presenter.EditImagePresenter;
import com.lorvelix.qdmobile.postartist.presenter.IEditImageView;
import com.lorvelix.qdmobile.postartist.ui.fragment.EditMediaFragment;
import com.lorvelix.qdmobile.postartist.ui.tool.ImageEngine;
import com.lorvelix.qdmobile.postartist.ui.tool.UiThreadHandler;
import com.lorvelix.qdmobile.postartist.ui.view.EditBottomAudioView;
import com.lorvelix.qdmobile.postartist.ui.view.EditBottomFilterView;
import com.lorvelix.qdmobile.postartist.ui.view.EditBottomHideView;
import com.lorvelix.qdmobile.postartist.ui.view.EditBottomMaskView;
import com.lorvelix.qdmobile.postartist.ui.view.ShapeMaskView;
import com.lorvelix.qdmobile.postartist.ui.view.TransformViewGroup;
import com.lorvelix.qdmobile.postartist.utils.FilterUtil;
import com.github.mzule.activityrouter.annotation.Router;

/**
 * <p/>
 * Description : 照片 所有编辑操作
 */
@Router("edit_image")
public class EditImageActivity extends BasePostArtistActivity implements View.OnClickListener,
        EditBottomMaskView.OnMaskSelectListener, EditBottomFilterView.OnFilterSelectListener,
        EditBottomAudioView.OnAudioMuteSelectListener, EditBottomHideView.OnHideVideoFrameSelectListener,
        IEditImageView {

    private static final String TAG = "EditImageActivity";
    /**
     * The upper bounds passed to ImageEngine.decodeSampledBitmapFromFile when loading the source
     * image.
     */
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 800;

    private Filter mFilter;
    private TextView mTvLeft, mTvRight, mTitleTextView, mMaskView, mFilterView;
    private LinearLayout mMaskLayout, mFilterLayout;
    private TransformViewGroup mTransformView;
    private ShapeMaskView mPreviewMaskView;
    private ImageView mPreviewImageView;
    /**
     * These are seeded from the incoming element: tX and tY are fractions of the preview width and
     * height, and useWidth and useHeight are the output size of an already edited original.
     */
    private float scale, tX, tY, useWidth, useHeight;
    /**
     * Side length in pixels of the square preview that is used for the mask shapes and to fit
     * edited originals.
     */
    private int shaderSize;
    private EditMediaFragment mEditMediaFragment;
    /**
     * Shape id as used by setImageSizeAndMask: 1 original, 2 square, 3 circular, 4 heart.
     */
    private int mCurrentCategoryId = 1;
    private String mImageOriginalPath;
    /**
     * True only when an ImageElement came in with the intent, and passed back so the caller knows
     * which case it is.
     */
    private boolean mIsEditMenu;
    private Bitmap mOriginalBitmap;
    private EditImagePresenter mEditImagePresenter;
    private boolean canMask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonLogger.d(TAG, "onCreate");
        // The order matters: initData writes the preview's layout params and calls the fragment,
        // so the views and the fragment must exist first.
        setContentView(R.layout.pa_edit_image_activity);
        initViews();
        initFragment();
        initPresenter();
        initData();
        initViewState(true, false);
        changeFragmentViews(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonLogger.d(TAG, "onResume");
    }

    private void initViews() {
        mTvLeft = (TextView) findViewById(R.id.tv_left);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mTitleTextView = (TextView) findViewById(R.id.tv_center);
        mTitleTextView.setText(R.string.pa_pic_param);
        mMaskLayout = (LinearLayout) findViewById(R.id.mask_layout);
        mFilterLayout = (LinearLayout) findViewById(R.id.filter_layout);

        mMaskView = (TextView) findViewById(R.id.mask_view);
        mFilterView = (TextView) findViewById(R.id.filter_view);
        // 初始化缩放平移控件
        mTransformView = (TransformViewGroup) findViewById(R.id.matrix_parent_layout);
        mPreviewImageView = (ImageView) findViewById(R.id.preview_image_view);
        // The TransformViewGroup scales and moves this preview image in response to gestures.
        mTransformView.setmTranslateView(mPreviewImageView);
        mPreviewMaskView = (ShapeMaskView) findViewById(R.id.preview_mask_view);
        setListeners();
    }

    private void setListeners() {
        mTvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mMaskLayout.setOnClickListener(this);
        mFilterLayout.setOnClickListener(this);
    }

    /**
     * Only flags[0] (mask tab) and flags[1] (filter tab) are read, and extra arguments are
     * ignored. If both were true, the filter's switch_key 1 would overwrite the mask's 0.
     */
    private void initViewState(Boolean... flags) {
        mMaskLayout.setSelected(flags[0]);
        mFilterLayout.setSelected(flags[1]);
        mMaskView.setSelected(flags[0]);
        mFilterView.setSelected(flags[1]);
        // With both flags false the bundle stays empty, but it is still handed to the fragment.
        if (mEditMediaFragment != null) {
            Bundle b = new Bundle();
            if (flags[0]) {
                b.putInt("switch_key", 0);
                b.putInt("category_id", mCurrentCategoryId);
            }
            if (flags[1]) {
                b.putInt("switch_key", 1);
                b.putInt("category_id", mCurrentCategoryId);
            }
            mEditMediaFragment.setBundleArguments(b);
        }
    }

    private void initFragment() {
        mEditMediaFragment = new EditMediaFragment();
        mEditMediaFragment.setOnMaskSelectListener(this);
        mEditMediaFragment.setOnFrameSelectListener(this);
        mEditMediaFragment.setOnAudioMuteSelectListener(this);
        mEditMediaFragment.setOnHideVideoFrameSelectListener(this);
        FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // commitAllowingStateLoss does not throw if the activity state is already saved. The
        // transaction runs asynchronously, so the fragment's views may not exist yet when it
        // returns.
        fragmentTransaction.add(R.id.bottom_fragment_layout, mEditMediaFragment).commitAllowingStateLoss();
    }

    private void initData() {
        //获得编辑Image的容器大小
        shaderSize = SystemTool.dip2px(this, 51 + 200);
        Bundle b = getIntent().getExtras();
        if (null != b) {
            ImageElement element = b.getParcelable("extra_image_element");
            if (null != element) {
                CommonLogger.d(TAG, "imageElement >>> " + element.toString());
                // For a missing or http path, the image is read from Fresco's main disk cache
                // under the res_url key. This requires that the image was already cached as a file
                // resource.
                if (element.mOriginalImagePath == null || element.mOriginalImagePath.startsWith("http")) {
                    ImagePipelineFactory imagePipelineFactory = Fresco.getImagePipelineFactory();
                    FileBinaryResource resource = (FileBinaryResource)
                            imagePipelineFactory.getMainFileCache().getResource(new SimpleCacheKey(element.res_url));
                    CommonLogger.d(TAG, "load url frame bitmap");
                    mImageOriginalPath = resource.getFile().getPath();
                } else {
                    mImageOriginalPath = element.mOriginalImagePath;
                }
                mIsEditMenu = true;//当从编辑界面进入的activity时，操作的bitmap为原始的bitmap
                mFilter = element.filter;
                mCurrentCategoryId = element.mCategoryId;
                useWidth = element.use_width;
                useHeight = element.use_height;
                scale = element.scale;
                tX = element.transX;
                tY = element.transY;
                mEditMediaFragment.setFilter(mFilter);
                // Masking is allowed only when the element has no positive output size, meaning it
                // was not an edited original.
                canMask = !(useHeight > 0 && useWidth > 0);
                if (mImageOriginalPath.startsWith("file")) {
                    mImageOriginalPath = mImageOriginalPath.replace("file://", "");
                }
            } else {
                // A plain path extra starts a new edit: category 1, no filter, and scale and
                // translation left at 0.
                canMask = true;
                mImageOriginalPath = b.getString("path");
            }
            mOriginalBitmap = ImageEngine.decodeSampledBitmapFromFile(mImageOriginalPath, MAX_WIDTH, MAX_HEIGHT);
            mEditMediaFragment.setBitmap(mOriginalBitmap);

            // setImageSizeAndMask resets the scale and translation, so the saved transform is
            // applied only after it.
            setImageSizeAndMask();

            // A scale of 0 means no scale was saved, and the preview keeps the reset scale of 1.
            if (scale > 0) {
                mPreviewImageView.setScaleX(scale);
                mPreviewImageView.setScaleY(scale);
            }
            // This is the inverse of finishIntentWithResult: a fraction times the layout size
            // gives pixels. For example, tX 0.1 with width 500 gives 50px.
            mPreviewImageView.setTranslationX(tX * mPreviewImageView.getLayoutParams().width);
            mPreviewImageView.setTranslationY(tY * mPreviewImageView.getLayoutParams().height);
            reSetBitmapToView();
        }
    }

    /**
     * 根据要输出的大小调整图片的合适大小，并设置对应参数。
     */
    private void setImageSizeAndMask() {
        // The transform is cleared first, so every change of shape starts from a centred, unscaled
        // image.
        mPreviewImageView.setScaleX(1);
        mPreviewImageView.setScaleY(1);
        mPreviewImageView.setTranslationX(0);
        mPreviewImageView.setTranslationY(0);
        switch (mCurrentCategoryId) {
            case 1://origin
                if (useWidth > 0 && useHeight > 0) {//编辑过原图
                    // Fits the saved output size into the square area. For example, useWidth 1000,
                    // useHeight 500 and shaderSize 600 give a scale of min(0.6, 1.2) = 0.6, which
                    // is a 600x300 preview.
                    float scale = Math.min((float) shaderSize / useWidth, (float) shaderSize / useHeight);
                    mPreviewImageView.getLayoutParams().width = (int) (useWidth * scale);
                    mPreviewImageView.getLayoutParams().height = (int) (useHeight * scale);
                    mTransformView.setCanTransform(true);
                    mPreviewMaskView.setVisibility(View.VISIBLE);
                    mPreviewMaskView.setRect(mPreviewImageView.getLayoutParams().width,
                            mPreviewImageView.getLayoutParams().height);
                } else {
                    // An unedited original is shown at the bitmap's pixel size with no mask. The
                    // transform flag is left as it was.
                    mPreviewMaskView.setVisibility(View.GONE);
                    mPreviewImageView.getLayoutParams().width = mOriginalBitmap.getWidth();
                    mPreviewImageView.getLayoutParams().height = mOriginalBitmap.getHeight();
                }
                break;
            case 2://square
                setShaderView(R.raw.square_mask_image);
                break;
            case 3://circular
                setShaderView(R.raw.circular_mask_image);
                break;
            case 4://heart
                setShaderView(R.raw.heart_mask_image);
                break;
        }
        /*计算按最小区域放大后的图片可平移的buffer区域*/
        int minWidth = mPreviewImageView.getLayoutParams().width;
        int minHeight = mPreviewImageView.getLayoutParams().height;
        //实际缩放倍数
        float useScale = Math.max((float) minWidth / (float) mOriginalBitmap.getWidth(),
                (float) minHeight / (float) mOriginalBitmap.getHeight());
        RectF bufferRect = new RectF(0, 0, (int) (mOriginalBitmap.getWidth() * useScale), (int) (mOriginalBitmap.getHeight() * useScale));
        bufferRect.offset(-((int) (mOriginalBitmap.getWidth() * useScale) - minWidth) / 2f,
                -((int) (mOriginalBitmap.getHeight() * useScale) - minHeight) / 2f);

        mTransformView.setMinRect(bufferRect);
        // This is needed so the changed layout params take effect.
        mPreviewImageView.requestLayout();
    }

    /**
     * Each mask shape uses a square preview of shaderSize, with the outline taken from a raw
     * resource, and panning and zooming are turned on.
     */
    private void setShaderView(int resId) {
        mPreviewImageView.getLayoutParams().width = shaderSize;
        mPreviewImageView.getLayoutParams().height = shaderSize;
        mPreviewMaskView.setSvgResId(resId);
        mPreviewMaskView.setVisibility(View.VISIBLE);
        mTransformView.setCanTransform(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_left) {
            finish();
        } else if (v.getId() == R.id.tv_right) {
            performOKAction();
        } else if (v.getId() == R.id.mask_layout) {
            // Only the first two flags matter; the trailing false values are ignored by
            // initViewState.
            initViewState(true, false, false, false);
            changeFragmentViews(false);
        } else if (v.getId() == R.id.filter_layout) {
            initViewState(false, true, false, false);
            changeFragmentViews(false);
        }
    }

    private void changeFragmentViews(final boolean isInit) {
        // After 250ms the fragment gets the current shape id and bitmap and then switches its
        // views. The null check guards the case where the fragment is gone.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mEditMediaFragment != null) {
                    mEditMediaFragment.setCategoryId(isInit, mCurrentCategoryId);
                    mEditMediaFragment.setBitmap(mOriginalBitmap);
                    mEditMediaFragment.switchViews();
                }
            }
        }, 250);
    }

    private void performOKAction() {
        // Both branches return the original path as the element's current image path, whatever
        // shape is chosen.
        if (mCurrentCategoryId != 1) {
            finishIntentWithResult(mImageOriginalPath);
        } else {
            finishIntentWithResult(mImageOriginalPath);
        }
    }

    /**
     * 接口回调 Mask选择
     */
    @Override
    public void onMaskSelect(EditBottomMaskView.MASK_TYPE maskType) {
        CommonLogger.d(TAG, "onMaskSelect >>> " + maskType);
        // Any mask type not listed here leaves the shape id unchanged but still re-applies the
        // layout.
        switch (maskType) {
            case ORIGINAL:
                mCurrentCategoryId = 1;
                break;
            case SQUARE:
                mCurrentCategoryId = 2;
                break;
            case CIRCULAR:
                mCurrentCategoryId = 3;
                break;
            case HEART:
                mCurrentCategoryId = 4;
                break;
        }
        setImageSizeAndMask();
    }

    @Override
    public void onAudioMuteSelect(boolean mute) {

    }

    @Override
    public void onHideVideoFrameSelect(boolean hide) {

    }

    @Override
    public void onFilterSelect(Filter filter) {
        // Picking the filter already applied, by name, does nothing. A null filter clears
        // filtering.
        if (filter != null && mFilter != null && filter.name.equals(mFilter.name)) {
            return;
        }
        mFilter = filter;
        reSetBitmapToView();
    }

    private void reSetBitmapToView() {
        if (mFilter != null) {
            // The filter is always applied to the unfiltered original, so filters replace one
            // another instead of stacking.
            Bitmap b = FilterUtil.filterBitmap(this, mOriginalBitmap, mFilter);
            mPreviewImageView.setImageBitmap(b);
        } else {
            mPreviewImageView.setImageBitmap(mOriginalBitmap);
        }
    }

    @Override
    public void onClipImageWithResult(String imagePath, Rect bitmapRect) {
        // When the presenter reports a clipped image, that path becomes the result's current image
        // path.
        finishIntentWithResult(imagePath);
    }

    private void finishIntentWithResult(String imagePath) {
        Intent intent = new Intent();
        ImageElement mElement = new ImageElement();
        mElement.scale = mPreviewImageView.getScaleX();
        // Translation is stored as a fraction of the view's current size, which initData
        // multiplies back out.
        mElement.transX = mPreviewImageView.getTranslationX() / mPreviewImageView.getWidth();
        mElement.transY = mPreviewImageView.getTranslationY() / mPreviewImageView.getHeight();
        mElement.mOriginalImagePath = mImageOriginalPath;
        mElement.mCurrentElementImagePath = imagePath;
        mElement.mCategoryId = mCurrentCategoryId;//选择的形状类型ID
        mElement.filter = mFilter;
        mElement.mEditImageWidth = mPreviewImageView.getWidth();
        mElement.mEditImageHeight = mPreviewImageView.getHeight();
        mElement.mIsEdit = true;//是否被编辑过
        CommonLogger.d(TAG, "mElement >>> " + mElement.toString());
        intent.putExtra("extra_image_element", mElement);
        // Tells the caller whether an existing element was edited or a new image was chosen.
        intent.putExtra("extra_is_edit_menu_image_element", mIsEditMenu);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void initPresenter() {
        mEditImagePresenter = new EditImagePresenter(this);
        mEditImagePresenter.setViewListener(this);
    }
}
