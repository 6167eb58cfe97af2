/*
 * Shows a fixed palette of 30 hex colours as swatches and marks the one matching the current
 * colour with a border. The constructor fills the list from mColorArray with every entry
 * unselected. setCurColor selects by exact string match and refreshes. Clicks pass the bound
 * position and the TxtFontColor to the listener.
 */
package com.lorvelix.qdmobile.postartist.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvelix.qdmobile.postartist.R;

import java.util.ArrayList;
import java.util.List;

public class FontColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FontColorAdapter";

    private Context mContext;

    private OnRecycleViewItemClickListener mItemClickListener;

    private LayoutInflater mInflater;

    private List<TxtFontColor> mAdapterData = new ArrayList<>();

    private String mCurColor;

    /**
     * Each entry must be a string Color.parseColor accepts, or binding that swatch throws.
     */
    public String[] mColorArray = {"#142420",  "#91000a",  "#861d7e",  "#267600",  "#e70019",
                                   "#c381ff",  "#00af64",  "#f84e63",  "#dab1ff",  "#84c261",
                                   "#ff95a9",  "#f8b1ff",  "#a0e986",  "#ffb8c5",  "#fbd0ff",
                                   "#063867",  "#ff3e00",  "#000000",  "#0d98ce",  "#ff7200",
                                   "#2c3136",  "#53c2e3",  "#ffab00",  "#616a73",  "#4af2fc",
                                   "#ffe72b",  "#d3d1d1",  "#b1faff",  "#fff5a9",  "#ffffff",};

    public FontColorAdapter(Context context) {

        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);

        for (String colorValue : mColorArray) {
            TxtFontColor txtFontColor = new TxtFontColor();
            txtFontColor.mColorValue = colorValue;
            txtFontColor.mIsSelected = false;
            mAdapterData.add(txtFontColor);
        }
    }

    /**
     * The match is case-sensitive string equality: "#ffffff" marks the last swatch, while
     * "#FFFFFF", an unknown colour or null clears every mark. With an empty list nothing changes
     * and no refresh happens.
     */
    public void setCurColor(String color){
        mCurColor = color;
        if (mAdapterData.size()> 0){
            for(TxtFontColor tempColor : mAdapterData){
                if(tempColor.mColorValue.equals(mCurColor)){
                    tempColor.mIsSelected = true;
                }else{
                    tempColor.mIsSelected = false;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents with the given entries without notifying; a null list throws on
     * addAll.
     */
    public void setAdapterData(List<TxtFontColor> list) {
        this.mAdapterData.clear();
        this.mAdapterData.addAll(list);
    }

    /**
     * Clears every flag but does not notify, so shown swatches keep their border until the next
     * refresh.
     */
    public void setUnSelectFontColor() {
        for (TxtFontColor txtFontColor : mAdapterData) {
            txtFontColor.mIsSelected = false;
        }
    }

    @Override
    public int getItemCount() {
        return mAdapterData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private TxtFontColor getItem(int position) {
        // Returns null only for an empty list; an out-of-range position still throws.
        return mAdapterData.isEmpty() ? null : mAdapterData.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FontColorHolder fontHolder = (FontColorHolder) holder;

        final TxtFontColor txtFontColor = getItem(position);

        if (txtFontColor != null) {
            // The colour string is parsed on every bind, and the swatch is filled with that solid
            // colour.
            fontHolder.mFontColorView.setImageDrawable(new ColorDrawable(Color.parseColor(txtFontColor.mColorValue)));
            if (txtFontColor.mIsSelected) {
                fontHolder.mFontColorBorderView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the border's space, so unselected swatches keep
                // the same size as the selected one.
                fontHolder.mFontColorBorderView.setVisibility(View.INVISIBLE);
            }

            fontHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null)
                        mItemClickListener.onRecycleViewItemClick(position, txtFontColor);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FontColorHolder holder = new FontColorHolder(mInflater.inflate(R.layout.pa_txt_font_color_item_view, parent, false));
        return holder;
    }

    public void setOnItemClickListener(
            OnRecycleViewItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    private class FontColorHolder extends RecyclerView.ViewHolder {

        public ImageView mFontColorView;
        public ImageView mFontColorBorderView;

        public FontColorHolder(View view) {
            super(view);

            mFontColorView = (ImageView) view.findViewById(R.id.font_color_iv_font_color);
            mFontColorBorderView = (ImageView) view.findViewById(R.id.font_color_iv_font_border);
        }

    }

    /**
     * One palette entry: a hex colour string and whether it is the current selection.
     */
    public static class TxtFontColor {
        public String mColorValue;
        public boolean mIsSelected;
    }
}
