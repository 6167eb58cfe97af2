/*
 * Binds downloadable font entries to RecyclerView rows, each showing a thumbnail, a progress
 * overlay, a download badge and a selection border. Each item is its own DownloadTask and
 * registers itself as its own progress and state listener, so download events write into the
 * item's fields and then ask ProgressManager to refresh the row stored in mItemPosition. Whether a
 * font is on disk is checked with a path built from the app root, ".font_family" and md5String of
 * the download URL. Data is swapped in with setAdapterData, and taps go to an
 * OnRecycleViewItemClickListener with the bound position and item.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.network.box.OnProgressUpdateListener;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadState;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadStateCallback;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadTask;
import com.lorvelix.qdmobile.commonlibrary.utils.ContextUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.DigestUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.ResourceFont;
import com.lorvelix.qdmobile.postartist.ui.tool.ProgressManager;
import com.lorvelix.qdmobile.postartist.ui.view.FontFamilyProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文字字体条目adapter
 */
public class FontFamilyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FontFamilyAdapter";

    /**
     * A font entry that doubles as its own download task; the adapter reads mIsDownloading,
     * mIsDownloaded, mIsSelected and mCurrentProgress at bind time, so a row only changes after
     * these fields change and a rebind happens.
     */
    public static class TxtResourceFontFamily extends DownloadTask implements DownloadStateCallback, OnProgressUpdateListener<DownloadTask> {
        public ResourceFont resourceFont;
        /**
         * 下载 进度
         */
        public int mCurrentProgress;
        public boolean mIsDownloaded;
        public boolean mIsDownloading;
        public boolean mIsSelected;
        /**
         * Row index handed to ProgressManager on progress and on completion; it has to match the
         * adapter position, or another row is refreshed.
         */
        public int mItemPosition;
        /**
         * Corner radius in pixels for the progress overlay, 3dp converted for the screen density,
         * e.g. 9px at density 3.
         */
        public int mRadius;

        public TxtResourceFontFamily() {
            // Registering itself for both progress and state lets the callbacks below write
            // straight into this object's fields.
            mRadius = SystemTool.dip2px(ContextUtils.getContext(), 3f);
            setProgressListener(this);
            setDownloadStateCallback(this);
        }

        /**
         * 判断该本地是否存在
         */
        public boolean isExist() {
            // The path is the root string followed directly by ".font_family", then a separator
            // and the md5String of the download URL; if hashing throws, the error is printed and
            // false is returned.
            String postArtistRootPath = FileUtils.getAppRootPath("PostArtist");
            try {
                File file = new File(postArtistRootPath + ".font_family" + File.separator
                        + DigestUtils.md5String(resourceFont.mFontFamilyDownloadUrl));
                if (file.exists()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Deletes the file at the same md5-named path that isExist checks, so a broken download is
         * not later reported as present; a missing file is left alone and errors are only printed.
         */
        public void deleteDownloadFailedFile() {
            String postArtistRootPath = FileUtils.getAppRootPath("PostArtist");
            File file = null;
            try {
                file = new File(postArtistRootPath + ".font_family" + File.separator
                        + DigestUtils.md5String(resourceFont.mFontFamilyDownloadUrl));
                if (file.exists()) {
                    FileUtils.forceDelete(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 返回字体文件的本地路径
         */
        public String getFamilyName() {
            // Builds the same path as isExist without checking that the file exists; the result
            // stays null when hashing throws.
            String familyPath = null;
            try {
                familyPath = FileUtils.getAppRootPath("PostArtist") + ".font_family" + File.separator
                        + DigestUtils.md5String(resourceFont.mFontFamilyDownloadUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return familyPath;
        }

        public void setPriorityId() {
            // Integer.parseInt throws NumberFormatException unless mFontFamilyId is a plain
            // decimal number, so the id has to be numeric.
            this.mPriorityId = Integer.parseInt(resourceFont.mFontFamilyId);
        }

        public void setItemPosition(int position) {
            this.mItemPosition = position;
        }

        @Override
        public void setDownloadFileName() {
            try {
                // Uses the same md5String value that ends the path the helpers above check, so the
                // file name and that path agree.
                this.mDownloadFileName = DigestUtils.md5String(resourceFont.mFontFamilyDownloadUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setDownloadLocation() {
            // Redirect following is turned off, and the raw font URL becomes the download
            // location.
            this.mIsSupport302Location = false;
            this.mDownloadLocation = resourceFont.mFontFamilyDownloadUrl;
        }

        public void startDownload() {
            // Only sets the flag; from then on the bind step stops re-setting this item's
            // thumbnail.
            mIsDownloading = true;
        }

        @Override
        public void onDownloadStateChanged(DownloadState state) {
            CommonLogger.d("FontFamilyAdapter", "state >>> " + state);
            // Completion and failure change the flags; every other state is only logged. A failed
            // item is no longer downloading, so a tap starts it again.
            if (state == DownloadState.ERRO_DOWNLOAD_TASK) {
                mIsDownloading = false;
            }
            // Completion pins progress to 100 before notifying, and the bind step treats exactly
            // 100 as the signal to hide the overlay and the download badge.
            if (state == DownloadState.COMPLETE_DOWNLOAD_TASK) {
                mCurrentProgress = 100;
                mIsDownloaded = true;
                mIsDownloading = false;
                ProgressManager.getInstance().notifyProgressCallback(mItemPosition);
            }
        }

        @Override
        public void onProgressUpdate(long totalSize, int pos) {
            CommonLogger.d("FontFamilyAdapter", "onProgressUpdate >>> " + totalSize + ";curPos >>> " + pos);
            // Multiplying by 100L does the math in long, so large byte counts cannot overflow int;
            // e.g. pos 2500 of totalSize 10000 gives 25.
            mCurrentProgress = (int) (pos * 100L / totalSize);
            CommonLogger.d("FontFamilyAdapter", "mCurrentProgress >>> " + mCurrentProgress);
            ProgressManager.getInstance().notifyProgressCallback(mItemPosition);
        }
    }

    private class TxtResourceFontHolder extends RecyclerView.ViewHolder {
        public FrameLayout mFontFamilyBorderFrameLayout;
        public FrameLayout mFontFamilyContentFrameLayout;
        public SimpleDraweeView mFontFamilyThumbView;
        public ImageView mFontFamilyRightBottomDownloadView;
        public ImageView mFontFamilyRightBottomChooseView;
        public FontFamilyProgressView mFontFamilyProgressView;
        public View mSelectedBorderView;

        public TxtResourceFontHolder(View itemView) {
            super(itemView);
            mFontFamilyContentFrameLayout = (FrameLayout) itemView.findViewById(R.id.font_family_content_frame_layout);
            mFontFamilyBorderFrameLayout = (FrameLayout) itemView.findViewById(R.id.font_family_border_frame_layout);
            mFontFamilyProgressView = (FontFamilyProgressView) itemView.findViewById(R.id.font_family_progress_view);
            mFontFamilyThumbView = (SimpleDraweeView) itemView.findViewById(R.id.font_family_iv_font_thumb);
            mSelectedBorderView = itemView.findViewById(R.id.font_family_border_view);
            mFontFamilyRightBottomDownloadView = (ImageView) itemView.findViewById(R.id.font_family_right_bottom_download_view);
            mFontFamilyRightBottomChooseView = (ImageView) itemView.findViewById(R.id.font_family_right_bottom_choose_view);
        }
    }

    private OnRecycleViewItemClickListener mItemClickListener;

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The adapter owns this list; setAdapterData replaces its contents instead of keeping the
     * caller's list.
     */
    private List<TxtResourceFontFamily> mAdapterData = new ArrayList<TxtResourceFontFamily>();

    public FontFamilyAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setAdapterData(List<TxtResourceFontFamily> adapterData) {
        // Clears and copies without notifying, so the caller has to call notifyDataSetChanged
        // afterwards for the list to redraw.
        mAdapterData.clear();
        mAdapterData.addAll(adapterData);
    }

    public void setUnSelectFontFamily() {
        // Clears every item's selection flag without notifying; the border and the check badge
        // disappear only after a rebind.
        for (TxtResourceFontFamily obj : mAdapterData) {
            obj.mIsSelected = false;
        }
    }

    @Override
    public int getItemCount() {
        return mAdapterData.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the index rather than the item.
        return position;
    }

    private TxtResourceFontFamily getItem(int position) {
        // Returns null only for an empty list; an out-of-range position on a non-empty list still
        // throws from List.get.
        return mAdapterData.isEmpty() ? null : mAdapterData.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        CommonLogger.d(TAG, "onBindViewHolder position >>> " + position);
        final TxtResourceFontHolder txtResourceFontHolder = (TxtResourceFontHolder) viewHolder;
        final TxtResourceFontFamily txtResourceFontFamily = getItem(position);
        if (null != txtResourceFontFamily && null != txtResourceFontFamily.resourceFont) {
            // While a download runs the thumbnail is not set again, so the rebinds caused by
            // progress updates leave the current image in place.
            if (!txtResourceFontFamily.mIsDownloading) {
                if (!TextUtils.isEmpty(txtResourceFontFamily.resourceFont.mFontFamilyThumb)) {
                    txtResourceFontHolder.mFontFamilyThumbView.setImageURI(Uri.parse(txtResourceFontFamily.resourceFont.mFontFamilyThumb));
                }
            }
            // A progress of exactly 100 hides the overlay and the download badge; any other value
            // shows the overlay at that percentage and hides the check badge.
            if (txtResourceFontFamily.mCurrentProgress == 100) {
                txtResourceFontHolder.mFontFamilyProgressView.updateProcess(100);
                txtResourceFontHolder.mFontFamilyProgressView.setRadius(txtResourceFontFamily.mRadius);
                txtResourceFontHolder.mFontFamilyProgressView.setVisibility(View.GONE);
                txtResourceFontHolder.mFontFamilyRightBottomDownloadView.setVisibility(View.GONE);
            } else {
                CommonLogger.d(TAG, "txtResourceFontFamily.mCurrentProgress >>> " + txtResourceFontFamily.mCurrentProgress);
                txtResourceFontHolder.mFontFamilyRightBottomChooseView.setVisibility(View.GONE);
                txtResourceFontHolder.mFontFamilyProgressView.updateProcess(txtResourceFontFamily.mCurrentProgress);
                txtResourceFontHolder.mFontFamilyProgressView.setRadius(txtResourceFontFamily.mRadius);
                txtResourceFontHolder.mFontFamilyProgressView.setVisibility(View.VISIBLE);
            }

            /**
             * 设置右下角下载按钮状态
             */
            if (txtResourceFontFamily.mIsDownloaded) {
                // This block runs after the progress block, so mIsDownloaded alone decides the
                // download badge; e.g. progress 100 with mIsDownloaded still false shows the badge
                // again.
                txtResourceFontHolder.mFontFamilyRightBottomDownloadView.setVisibility(View.GONE);
            } else {
                txtResourceFontHolder.mFontFamilyRightBottomDownloadView.setVisibility(View.VISIBLE);
            }

            /**
             * 设置选中状态
             */
            if (txtResourceFontFamily.mIsSelected) {
                // This also overrides the progress block, so mIsSelected alone decides the check
                // badge.
                txtResourceFontHolder.mSelectedBorderView.setVisibility(View.VISIBLE);
                txtResourceFontHolder.mFontFamilyRightBottomChooseView.setVisibility(View.VISIBLE);
            } else {
                txtResourceFontHolder.mSelectedBorderView.setVisibility(View.GONE);
                txtResourceFontHolder.mFontFamilyRightBottomChooseView.setVisibility(View.GONE);
            }

            // The listener keeps the position and item from this bind, and it does nothing while
            // no click listener is set.
            txtResourceFontHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onRecycleViewItemClick(position, txtResourceFontFamily);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false so that RecyclerView attaches the row itself; viewType
        // is ignored because there is only one row layout.
        return new TxtResourceFontHolder(mInflater.inflate(R.layout.pa_txt_font_family_item_view, viewGroup, false));
    }

    public void setOnItemClickListener(OnRecycleViewItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
