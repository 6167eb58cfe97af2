/*
 * Feeds a RecyclerView of category labels. Each row shows a category name, is highlighted when its
 * id equals mSelectCategory, and reports clicks with its position to the registered listener.
 * setMine puts an extra entry with id -1 at the front.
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

import java.util.LinkedList;
import java.util.List;

public class BottomCoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;
    private LinkedList<ResourceCategory> data = new LinkedList<>();
    private OnCoverItemClickListener mOnItemClickListener;
    private View.OnTouchListener listener;
    public int mSelectCategory = 0;

    public BottomCoverAdapter(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        holder = new CoverHolder(LayoutInflater.from(ctx).inflate(R.layout.pa_cover_category_view, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CoverHolder) {
            CoverHolder coverHolder = (CoverHolder) holder;
            ResourceCategory category = data.get(position);
            if (category != null) {
                coverHolder.category.setText(category.name);
                coverHolder.category.setSelected(category.id == mSelectCategory);
                // The position is stored in the view tag at bind time and read back on click, so
                // the listener gets the position from the latest bind. A listener must be
                // registered through setOnItemClickListener before any item can be clicked.
                coverHolder.itemView.setTag(R.id.pa_tag_bottom_cover, position);
                coverHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(v, (int) v.getTag(R.id.pa_tag_bottom_cover));
                    }
                });
            }
        }
    }

    /**
     * Appends rather than replaces, so calling it twice lists every category twice.
     */
    public void setData(List<ResourceCategory> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The entry goes in at index 0 with id -1, so setSelectMode(-1) highlights it and every later
     * position shifts by one.
     */
    public void setMine(String mine) {
        ResourceCategory category = new ResourceCategory();
        category.id = -1;
        category.name = mine;
        data.addFirst(category);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it skip notifyDataSetChanged.
     */
    public List<ResourceCategory> getData() {
        return data;
    }

    /**
     * Takes a category id, not a position, and rebinds every row to move the highlight.
     */
    public void setSelectMode(int select) {
        this.mSelectCategory = select;
        notifyDataSetChanged();
    }

    public ResourceCategory getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class CoverHolder extends RecyclerView.ViewHolder {
        TextView category;

        public CoverHolder(View itemView) {
            super(itemView);
            category = (TextView) itemView.findViewById(R.id.tv_category);
        }
    }

    public void setOnItemClickListener(OnCoverItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public interface OnCoverItemClickListener {
        void onItemClick(View v, int position);
    }
}
