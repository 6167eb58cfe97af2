/*
 * Lists filters as preview thumbnails, each being orignalBitmap run through that filter. A row
 * whose FilterData has no bitmap yet starts an AsyncTask that renders the preview off the main
 * thread, stores it on the FilterData, then refreshes the row where that data now sits.
 * orignalBitmap must be set before rows bind, since the task reads it when it runs. Selection
 * marks come from mIsSelected, set by callers, and clicks report the bound position and entry.
 */
package com.lorvelix.qdmobile.postartist.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.Filter;
import com.lorvelix.qdmobile.postartist.model.ResourceBorder;
import com.lorvelix.qdmobile.postartist.utils.FilterUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = FilterSelectAdapter.class.getSimpleName();

    private Context mContext;

    private OnRecycleViewItemClickListener mItemClickListener;

    private LayoutInflater mInflater;
    private List<FilterData> mAdapterData = new ArrayList<>();
    private Bitmap orignalBitmap;

    public FilterSelectAdapter(Context context) {

        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOrignalBitmap(Bitmap bm){
        orignalBitmap = bm;
    }

    public void setAdapterData(List<FilterData> list) {
        // Keeps the caller's list itself, so later edits to it show up here. Neither this nor
        // addItem notifies RecyclerView, so callers must refresh.
        this.mAdapterData = list;
    }

    public void addItem(FilterData resourceBorder) {
        this.mAdapterData.add(resourceBorder);
    }

    @Override
    public int getItemCount() {
        return mAdapterData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across insertions.
        return position;
    }

    private FilterData getItem(int position) {
        // Returns null only for an empty list; an out-of-range position still throws.
        return mAdapterData.isEmpty() ? null : mAdapterData.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        final FilterData filter = getItem(position);
        if (filter == null) return;
        if (filter.mIsSelected) {
            filterViewHolder.ivSelect.setVisibility(View.VISIBLE);
            filterViewHolder.itemView.setSelected(true);
        } else {
            filterViewHolder.ivSelect.setVisibility(View.GONE);
            filterViewHolder.itemView.setSelected(false);
        }
        filterViewHolder.tvName.setText(filter.filter.name);

        // The rendered preview is cached on the FilterData, so once it is set, later binds skip
        // rendering.
        if(filter.bitmap == null){
            new AsyncTask<FilterData, Void, FilterData>(){
                @Override
                protected FilterData doInBackground(FilterData... params) {
                    // Runs on a background thread; the result is written to the shared FilterData
                    // before the row is refreshed on the main thread.
                    Bitmap bitmap = FilterUtil.filterBitmap(mContext, orignalBitmap, params[0].filter);
                    params[0].bitmap = bitmap;
                    return params[0];
                }

                @Override
                protected void onPostExecute(FilterData filterData) {
                    if(mAdapterData != null)
                        notifyItemChanged(mAdapterData.indexOf(filterData));
                }
            }.execute(filter);
        }
        filterViewHolder.ivContent.setImageBitmap(filter.bitmap);

        filterViewHolder.ivContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null)
                    mItemClickListener.onRecycleViewItemClick(position, filter);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FilterViewHolder holder = new FilterViewHolder(mInflater.inflate(R.layout.pa_edit_filter_select_item, parent, false));
        return holder;
    }

    public void setOnItemClickListener(
            OnRecycleViewItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivContent;
        private ImageView ivSelect;
        private TextView tvName;

        /**
         * Blank 56dp square ARGB_8888 bitmap placed in the preview when the holder is created.
         */
        private Bitmap bm;

        public FilterViewHolder(View view) {
            super(view);
            ivContent = (ImageView) view.findViewById(R.id.iv_content);
            ivSelect = (ImageView) view.findViewById(R.id.iv_select);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            int size = SystemTool.dip2px(view.getContext(), 56f);
            bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            ivContent.setImageBitmap(bm);
        }

    }

    public void removeItem(ResourceBorder resourceBorder) {
        this.mAdapterData.remove(resourceBorder);
    }

    /**
     * Pairs a filter with its cached preview and selection flag; a null bitmap means the preview
     * has not been rendered yet.
     */
    public static class FilterData {
        public Filter filter;
        public Bitmap bitmap;
        public boolean mIsSelected;
    }
}
