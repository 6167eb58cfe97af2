/*
 * Shows text bubble resources as thumbnails loaded by URL into Fresco views. The entry flagged
 * mIsSelected gets a red frame and a corner mark. setAdapterData copies entries into the adapter's
 * own list without notifying, so callers must refresh the view. Clicks pass the bound position and
 * the entry to the listener.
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
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.ResourceBubble;

import java.util.ArrayList;
import java.util.List;

public class FontBubbleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FontColorAdapter";

    private Context mContext;

    private OnRecycleViewItemClickListener mItemClickListener;

    private LayoutInflater mInflater;

    private List<TxtResourceBubble> mAdapterData = new ArrayList<>();

    public FontBubbleAdapter(Context context) {

        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Copies the elements, so later edits to the caller's list do not show up here; a null list
     * throws on addAll.
     */
    public void setAdapterData(List<TxtResourceBubble> list) {
        this.mAdapterData.clear();
        this.mAdapterData.addAll(list);
    }

    @Override
    public int getItemCount() {
        return mAdapterData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private TxtResourceBubble getItem(int position) {
        // Returns null only for an empty list; an out-of-range position still throws.
        return mAdapterData.isEmpty() ? null : mAdapterData.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TxtResourceBubbleHolder fontHolder = (TxtResourceBubbleHolder) holder;

        final TxtResourceBubble txtResourceBubble = getItem(position);

        // A row whose entry or resource is null has its image and click listener cleared.
        if ((txtResourceBubble != null) && (txtResourceBubble.resourceBubble != null)) {
            // With an empty URL the image view is cleared.
            if (!TextUtils.isEmpty(txtResourceBubble.resourceBubble.mResUrl))
                fontHolder.mFontBubbleThumbView.setImageURI(Uri.parse(txtResourceBubble.resourceBubble.mResUrl));
            else
                fontHolder.mFontBubbleThumbView.setImageURI((Uri) null);
            // Selected entries get the red_box_selected background and a visible corner view; all
            // others get box_bottom with the corner view gone.
            if (txtResourceBubble.mIsSelected) {
                fontHolder.mFontBubbleBorderFrameLayout.setBackgroundResource(R.drawable.red_box_selected);
                fontHolder.mFontBubbleRightBottomView.setVisibility(View.VISIBLE);
            } else {
                fontHolder.mFontBubbleBorderFrameLayout.setBackgroundResource(R.drawable.box_bottom);
                fontHolder.mFontBubbleRightBottomView.setVisibility(View.GONE);
            }

            fontHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null)
                        mItemClickListener.onRecycleViewItemClick(position, txtResourceBubble);
                }
            });
        } else {
            fontHolder.mFontBubbleThumbView.setImageURI((Uri) null);
            fontHolder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TxtResourceBubbleHolder holder = new TxtResourceBubbleHolder(mInflater.inflate(R.layout
                .pa_txt_font_bubble_item_view, parent, false));
        return holder;
    }

    public void setOnItemClickListener(
            OnRecycleViewItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    private class TxtResourceBubbleHolder extends RecyclerView.ViewHolder {

        public FrameLayout mFontBubbleContentFrameLayout;
        public FrameLayout mFontBubbleBorderFrameLayout;
        public SimpleDraweeView mFontBubbleThumbView;
        public ImageView mFontBubbleRightBottomView;

        public TxtResourceBubbleHolder(View view) {
            super(view);
            mFontBubbleContentFrameLayout = (FrameLayout) view.findViewById(R.id.font_bubble_content_frame_layout);
            mFontBubbleBorderFrameLayout = (FrameLayout) view.findViewById(R.id.font_bubble_border_frame_layout);
            mFontBubbleThumbView = (SimpleDraweeView) view.findViewById(R.id.font_bubble_iv_font_thumb);
            mFontBubbleRightBottomView = (ImageView) view.findViewById(R.id.font_bubble_right_bottom_view);
        }
    }

    /**
     * Pairs a bubble resource with a selection flag that this adapter only reads.
     */
    public static class TxtResourceBubble {
        public ResourceBubble resourceBubble;
        public boolean mIsSelected;
    }
}
