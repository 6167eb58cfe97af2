/*
 * Lists font categories as selectable text rows and forwards row clicks to
 * OnCoverItemClickListener. setSelectMode stores a category id, and each bind marks the row whose
 * category id matches it as selected. setData replaces the list and redraws all rows.
 */
package com.lorvelix.qdmobile.postartist.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.ResourceCategory;

import java.util.ArrayList;
import java.util.List;

public class StaticFontCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ResourceCategory> mData = new ArrayList<>();
    /**
     * Holds a category id, not a list position; rows are compared by ResourceCategory.id.
     */
    public int mSelectCategory = 0;
    private Context ctx;
    private View.OnTouchListener listener;

    public StaticFontCategoryAdapter(Context context) {
        this.ctx = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new CoverHolder(LayoutInflater.from(ctx).inflate(R.layout.pa_cover_category_view, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CoverHolder) {
            CoverHolder coverHolder = (CoverHolder) holder;
            ResourceCategory file = mData.get(position);
            if (file != null) {
                coverHolder.category.setText(file.name);
                // Selection is by id, so after setData the same category stays highlighted even if
                // its position changes.
                coverHolder.category.setSelected(file.id == mSelectCategory);
                // The bound position is also stored as a view tag under pa_tag_bottom_cover.
                coverHolder.itemView.setTag(R.id.pa_tag_bottom_cover, position);
                coverHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Called without a null check, so setOnItemClickListener must be called
                        // before any row can be clicked.
                        mOnItemClickListener.onItemClick(v, position);
                    }
                });
            }
        }
    }

    class CoverHolder extends RecyclerView.ViewHolder {
        TextView category;

        public CoverHolder(View itemView) {
            super(itemView);
            category = (TextView) itemView.findViewById(R.id.tv_category);
        }
    }

    public List<ResourceCategory> getData() {
        // Returns the adapter's own list, so changes made by the caller show up at the next
        // notify.
        return mData;
    }

    public void setData(List<ResourceCategory> dta) {
        this.mData.clear();
        // The list passed in must be non-null; its contents are copied in after the old ones are
        // cleared.
        mData.addAll(dta);
        notifyDataSetChanged();
    }

    public void setSelectMode(int mSelectCategory) {
        this.mSelectCategory = mSelectCategory;
        // Redraws every row, since both the old and new selected rows need rebinding.
        this.notifyDataSetChanged();
    }

    public ResourceCategory getItem(int pos) {
        return mData.get(pos);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private OnCoverItemClickListener mOnItemClickListener;


    public void setOnItemClickListener(OnCoverItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public interface OnCoverItemClickListener {
        void onItemClick(View view, int position);
    }


}
