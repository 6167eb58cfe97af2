/*
 * Backs a horizontal list of frame thumbnails, where each item pairs a ResourceBorder with a
 * selected flag. The adapter keeps its own list: setAdapterData replaces its contents, and addItem
 * and removeItem edit it. None of these three call a notify method, so the caller must notify the
 * RecyclerView itself. Binding shows the overlay and the check mark only for selected items and
 * loads the thumbnail from the border's res_url. Taps go to the registered listener with the
 * position and the wrapper item.
 */
package com.lorvelix.qdmobile.postartist.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.ResourceBorder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FrameSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = FrameSelectAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private OnRecycleViewItemClickListener mItemClickListener;
    /**
     * The adapter's own list; setAdapterData copies the caller's elements into it, so later
     * changes to the caller's list show up only after setAdapterData is called again.
     */
    private List<FrameResourceBorder> mAdapterData = new ArrayList<>();

    public FrameSelectAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void setAdapterData(List<FrameResourceBorder> listData) {
        this.mAdapterData.clear();
        this.mAdapterData.addAll(listData);
    }

    public void addItem(FrameResourceBorder frameResourceBorder) {
        this.mAdapterData.add(frameResourceBorder);
    }

    @Override
    public int getItemCount() {
        return mAdapterData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when an item before it is inserted or
        // removed.
        return position;
    }

    private FrameResourceBorder getItem(int position) {
        // Returns null only when the list is empty; on a non-empty list, an out-of-range position
        // throws IndexOutOfBoundsException.
        return mAdapterData.isEmpty() ? null : mAdapterData.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // This cast holds because onCreateViewHolder creates only FrameImageHolder instances.
        FrameImageHolder holder = (FrameImageHolder) viewHolder;
        final FrameResourceBorder resourceBorder = getItem(position);
        if (null != resourceBorder) {
            // Both views are set either way, so a recycled holder never keeps the selection marks
            // of the item it showed before.
            if (resourceBorder.mIsSelected) {
                holder.mFrameBorderView.setVisibility(View.VISIBLE);
                holder.mSelectedImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mFrameBorderView.setVisibility(View.GONE);
                holder.mSelectedImageView.setVisibility(View.GONE);
            }

            holder.mImageView.setImageURI(Uri.parse(resourceBorder.resourceBorder.res_url));
            // A new listener is set on every bind and captures that bind's position and wrapper,
            // so a tap reports the item as it was at the last bind.
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mItemClickListener) {
                        mItemClickListener.onRecycleViewItemClick(position, resourceBorder);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameImageHolder holder = new FrameImageHolder(mInflater.inflate(R.layout.pa_edit_frame_select_item, parent, false));
        return holder;
    }

    public void setOnItemClickListener(OnRecycleViewItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void removeItem(ResourceBorder resourceBorder) {
        // adapter items wrap the border, so match on the wrapped border
        Iterator<FrameResourceBorder> iterator = mAdapterData.iterator();
        while (iterator.hasNext()) {
            FrameResourceBorder frameResourceBorder = iterator.next();
            // Only the first matching wrapper is removed; a null argument matches a wrapper whose
            // border is null, and any other argument is compared with ResourceBorder.equals.
            if (resourceBorder == null ? frameResourceBorder.resourceBorder == null
                    : resourceBorder.equals(frameResourceBorder.resourceBorder)) {
                iterator.remove();
                break;
            }
        }
    }

    private class FrameImageHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mImageView;
        private ImageView mFrameBorderView;
        private ImageView mSelectedImageView;

        public FrameImageHolder(View itemView) {
            super(itemView);
            mImageView = (SimpleDraweeView) itemView.findViewById(R.id.frame_item_image_view);
            mFrameBorderView = (ImageView) itemView.findViewById(R.id.frame_image_view_overlay);
            mSelectedImageView = (ImageView) itemView.findViewById(R.id.frame_check_box);
        }
    }

    /**
     * The selection flag lives on this wrapper rather than on ResourceBorder; the owner of the
     * list sets mIsSelected and then rebinds the items.
     */
    public static class FrameResourceBorder {
        public boolean mIsSelected;
        public ResourceBorder resourceBorder;

    }
}
