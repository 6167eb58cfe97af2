/*
 * Binds a list of font-family entries to a RecyclerView of thumbnails. Each row shows the entry's
 * icon, a download badge until the entry is downloaded, and a red border plus a choose badge when
 * it is selected. Each entry is also a download task and its own state callback, so download
 * progress updates only that entry's mIsDownloading and mIsDownloaded flags. The adapter reads
 * those flags only when a row is bound. Neither setAdapterData nor setUnSelectFontFamily notifies
 * the RecyclerView, so the caller has to refresh the view after changing data or flags. Row clicks
 * go to the registered listener with the bound position and entry.
 */
package com.lorvelix.qdmobile.postartist.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadState;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadStateCallback;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadTask;
import com.lorvelix.qdmobile.commonlibrary.utils.DigestUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.FontStatic;
import com.lorvelix.qdmobile.postartist.ui.tool.ResLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：静态文字时，加载字体列表，并提供下载功能。
 */


public class StaticFontFamilyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FontFamilyAdapter";
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The adapter owns this list, but the entries are the caller's own objects, so flag changes
     * made on them elsewhere appear at the next bind.
     */
    private List<StaticTxtResourceFontFamily> mAdapterData = new ArrayList<StaticFontFamilyAdapter.StaticTxtResourceFontFamily>();
    private OnRecycleViewItemClickListener mItemClickListener;


    public StaticFontFamilyAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

    }


    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * affect it. A null argument makes ArrayList.addAll throw a NullPointerException.
     */
    public void setAdapterData(List<StaticTxtResourceFontFamily> data) {
        mAdapterData.clear();
        mAdapterData.addAll(data);
    }

    //全部未选中
    public void setUnSelectFontFamily() {
        // Clears only the flag on every entry and does not trigger a redraw.
        for (StaticTxtResourceFontFamily fontFamily : mAdapterData) {
            fontFamily.mIsSelected = false;
        }
    }

    @Override
    public int getItemCount() {
        return mAdapterData.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an entry gets a different id if the list is reordered.
        return position;
    }


    private StaticTxtResourceFontFamily getItem(int position) {
        // Returns null only for an empty list. An out-of-range position on a non-empty list still
        // throws IndexOutOfBoundsException.
        return mAdapterData.isEmpty() ? null : mAdapterData.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CommonLogger.d(TAG, "onBindViewHolder position >>> " + position);
        // The cast holds because onCreateViewHolder only ever creates StaticTxtResourceFontHolder.
        StaticTxtResourceFontHolder staticTxtResourceFontHolder = (StaticTxtResourceFontHolder) holder;
        final StaticTxtResourceFontFamily txtResourceFontFamily = getItem(position);
        if (txtResourceFontFamily != null) {

            // If the entry or its mFontStatic is null, no view is touched, so the recycled holder
            // keeps whatever it showed for its previous item.
            if (txtResourceFontFamily.mFontStatic != null) {

                // The icon is requested only when not downloading and a URL is set. Otherwise the
                // recycled thumb's controller is cleared.
                if (!txtResourceFontFamily.mIsDownloading && !TextUtils.isEmpty(txtResourceFontFamily.mFontStatic.mFontIcon)) {
                    //设置图标
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(txtResourceFontFamily.mFontStatic.mFontIcon))
                            .setRotationOptions(RotationOptions.autoRotate())
                            .setLocalThumbnailPreviewsEnabled(true)
                            .setProgressiveRenderingEnabled(false)
                            .build();
                    // Passing the holder's current controller lets Fresco reuse it for the
                    // recycled view instead of building a fresh one.
                    PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .setOldController(staticTxtResourceFontHolder.mStaticFontFamilyThumbView.getController());
                    // BaseControllerListener has empty callbacks. Auto-play starts animated icons
                    // as soon as they load.
                    DraweeController draweeController = builder
                            .setControllerListener(new BaseControllerListener())
                            .setAutoPlayAnimations(true).build();

                    staticTxtResourceFontHolder.mStaticFontFamilyThumbView.setController(draweeController);

                } else {
                    staticTxtResourceFontHolder.mStaticFontFamilyThumbView.setController(null);
                }

                // The download badge stays visible until a COMPLETE_DOWNLOAD_TASK state sets
                // mIsDownloaded.
                if (txtResourceFontFamily.mIsDownloaded) {
                    staticTxtResourceFontHolder.mStaticFontFamilyRightBottomDownloadView.setVisibility(View.GONE);
                } else {
                    staticTxtResourceFontHolder.mStaticFontFamilyRightBottomDownloadView.setVisibility(View.VISIBLE);
                }
                // 设置右下选中角标和边框是否选中
                if (txtResourceFontFamily.mIsSelected) {
                    staticTxtResourceFontHolder.mStaticFontFamilyBorderFrameLayout.setBackgroundResource(R.drawable.red_box_selected);
                    staticTxtResourceFontHolder.mStaticFontFamilyRightBottomChooseView.setVisibility(View.VISIBLE);

                } else {
                    staticTxtResourceFontHolder.mStaticFontFamilyBorderFrameLayout.setBackgroundResource(R.drawable.new_word_transparent_box);
                    staticTxtResourceFontHolder.mStaticFontFamilyRightBottomChooseView.setVisibility(View.GONE);
                }

                // The listener captures the position of this bind; it does not look the position
                // up again at click time.
                staticTxtResourceFontHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onRecycleViewItemClick(position, txtResourceFontFamily);
                        }
                    }
                });

            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false so the RecyclerView attaches the inflated row itself, while the parent
        // still supplies the layout params.
        return new StaticTxtResourceFontHolder(mInflater.inflate(R.layout.pa_static_txt_font_family_item_view, parent, false));
    }

    public void setOnItemClickListener(OnRecycleViewItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Entry model that doubles as its own download task. The constructor registers the entry as
     * the callback, so every state change of this download arrives at onDownloadStateChanged
     * below.
     */
    public static class StaticTxtResourceFontFamily extends DownloadTask implements DownloadStateCallback {
        public FontStatic mFontStatic;
        public boolean mIsSelected;
        public boolean mIsDownloaded;
        public boolean mIsDownloading;
        public int mItemPosition;

        public StaticTxtResourceFontFamily() {
            setDownloadStateCallback(StaticTxtResourceFontFamily.this);
        }

        public String getFamilyName() {
            return null;
        }

        /**
         * Returns true when no zip URL is set. Otherwise ResLoader decides whether that zip is
         * already stored locally. mFontStatic must be non-null.
         */
        public boolean isExist() {
            boolean isExist = true;
            if (!TextUtils.isEmpty(mFontStatic.mResUrlZip)) {
                isExist = ResLoader.fontResLoaderInstance().isLocalExist(mFontStatic.mResUrlZip);
            }
            return isExist;
        }

        /**
         * 检查dynamic或static的字体包中的“默认文字字体”，是否已经下载到本地。
         *
         * @param assetFontList 当前已有的字体
         * @return 是否存在
         */
        public boolean isFontExit(List<String> assetFontList) {
            // Reports true unless three conditions all hold: a default font is set, assetFontList
            // lacks "<id>.ttf", and a download URL exists. Only then is the disk checked. For
            // example, id 12 with "12.ttf" in the list returns true without any file check. A
            // missing file or any exception gives false.
            boolean isExist = true;
            if (mFontStatic.mDefaultTextfont != null
                    && !assetFontList.contains(mFontStatic.mDefaultTextfont.mFontFamilyId + ".ttf")
                    && !TextUtils.isEmpty(mFontStatic.mDefaultTextfont.mFontFamilyDownloadUrl)) {
                // The expected file is the app root path followed by ".font_family", a separator
                // and the MD5 of the download URL.
                String absolute_font_dir = FileUtils.getAppRootPath("PostArtist");
                try {
                    File translateToHash = new File(
                            absolute_font_dir
                                    + ".font_family" + File.separator
                                    + DigestUtils.md5String(mFontStatic.mDefaultTextfont.mFontFamilyDownloadUrl));
                    isExist = translateToHash.exists();
                } catch (Exception e) {
                    e.printStackTrace();
                    isExist = false;
                }
            }
            return isExist;
        }

        @Override
        public void setDownloadFileName() {

        }

        /**
         * Must run after mFontStatic is set, because the download location is its zip URL. It also
         * turns off the inherited mIsSupport302Location flag.
         */
        public void setDownloadLocation() {
            mIsSupport302Location = false;
            mDownloadLocation = mFontStatic.mResUrlZip;
        }

        public void setItemPosition(int itemPosition) {
            mItemPosition = itemPosition;
        }

        /**
         * Only sets the flag. It is cleared when the download completes or fails.
         */
        public void startDownload() {
            mIsDownloading = true;
        }

        @Override
        public void onDownloadStateChanged(DownloadState downloadState) {
            // Logs every state, including the ones the switch ignores.
            CommonLogger.d(TAG, "state >>> " + downloadState);
            // Completion and failure change the flags; every other state is just logged.
            switch (downloadState) {
                case COMPLETE_DOWNLOAD_TASK:
                    mIsDownloaded = true;
                    mIsDownloading = false;
                    break;
                case ERRO_DOWNLOAD_TASK:
                    mIsDownloading = false;
                    break;
            }
        }

        @Override
        public String toString() {
            // Prints only mFontStatic, not the selection or download flags.
            return "StaticTxtResourceFontFamily{" +
                    "mFontStatic=" + mFontStatic +
                    '}';
        }
    }


    /**
     * Looks up the five child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    private class StaticTxtResourceFontHolder extends RecyclerView.ViewHolder {
        public FrameLayout mStaticFontFamilyContentFrameLayout;
        public FrameLayout mStaticFontFamilyBorderFrameLayout;
        public SimpleDraweeView mStaticFontFamilyThumbView;
        public ImageView mStaticFontFamilyRightBottomDownloadView;
        public ImageView mStaticFontFamilyRightBottomChooseView;


        public StaticTxtResourceFontHolder(View itemView) {
            super(itemView);
            mStaticFontFamilyContentFrameLayout = (FrameLayout) itemView.findViewById(R.id.static_font_family_content_frame_layout);
            mStaticFontFamilyBorderFrameLayout = (FrameLayout) itemView.findViewById(R.id.static_font_family_border_frame_layout);
            mStaticFontFamilyThumbView = (SimpleDraweeView) itemView.findViewById(R.id.static_font_family_iv_font_thumb);
            mStaticFontFamilyRightBottomDownloadView = (ImageView) itemView.findViewById(R.id.static_font_family_right_bottom_download_view);
            mStaticFontFamilyRightBottomChooseView = (ImageView) itemView.findViewById(R.id.static_font_family_right_bottom_choose_view);

        }
    }

}
