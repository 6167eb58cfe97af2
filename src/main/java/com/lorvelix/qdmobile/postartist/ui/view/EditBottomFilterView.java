/*
 * Shows a horizontal strip of filter thumbnails and reports which filter the user taps. setData
 * rebuilds the list mfilterDatas from FilterUtil's filter list, marks the entry matching the
 * current filter, and gives the adapter a shrunken copy of the image for previews. A tap clears
 * every mark, marks the tapped entry, tells the listener (null for an entry whose filter id is
 * empty), scrolls to it and redraws. The adapter and RecyclerView are built in the constructor, so
 * setData can be called any time afterwards.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.Filter;
import com.lorvelix.qdmobile.postartist.ui.adapter.FilterSelectAdapter;
import com.lorvelix.qdmobile.postartist.ui.adapter.OnRecycleViewItemClickListener;
import com.lorvelix.qdmobile.postartist.utils.FilterUtil;

import java.util.ArrayList;

/**
 * 滤镜选择工具view
 */
public final class EditBottomFilterView extends LinearLayout {

    private static final String TAG = "EditBottomFrameView";

    private RecyclerView mFrameRecycleView;
    private FilterSelectAdapter mFilterSelectAdapter;

    /**
     * Backing list given to the adapter once in initViews; initData and the click handler both
     * change it in place and then call notifyDataSetChanged, never setAdapterData again.
     */
    private ArrayList<FilterSelectAdapter.FilterData> mfilterDatas = new ArrayList<>();
    private OnFilterSelectListener mOnFilterSelectListener;

    public EditBottomFilterView(Context context) {
        super(context);

        setOrientation(HORIZONTAL);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.pa_edit_bottom_frame_view, this);

        mFrameRecycleView = (RecyclerView) findViewById(R.id.frame_recycler_view);

        BottomHorizontalSpaceItemDecoration itemDecoration = new BottomHorizontalSpaceItemDecoration(getContext());
        mFilterSelectAdapter = new FilterSelectAdapter(getContext());
        // Kept final so the anonymous click handler below can scroll with it.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mFrameRecycleView.setLayoutManager(linearLayoutManager);
        mFrameRecycleView.addItemDecoration(itemDecoration);
        mFrameRecycleView.setHasFixedSize(true);
        mFilterSelectAdapter.setAdapterData(mfilterDatas);
        mFrameRecycleView.setAdapter(mFilterSelectAdapter);
        mFilterSelectAdapter.setOnItemClickListener(new OnRecycleViewItemClickListener() {

            @Override
            public void onRecycleViewItemClick(int position, Object data) {
                try {
                    // Only one entry stays marked, because all entries are cleared before the
                    // tapped one is set.
                    for (FilterSelectAdapter.FilterData filterData: mfilterDatas) {
                        filterData.mIsSelected = false;
                    }

                    FilterSelectAdapter.FilterData filterData = (FilterSelectAdapter.FilterData) data;
                    filterData.mIsSelected = true;

                    if (mOnFilterSelectListener != null) {
                        // An empty id stands for the no-filter entry, so the listener receives
                        // null instead of that Filter.
                        if (TextUtils.isEmpty(filterData.filter.id)) {
                            mOnFilterSelectListener.onFilterSelect(null);
                        } else {
                            mOnFilterSelectListener.onFilterSelect(filterData.filter);
                        }
                    }

                    // Scroll only when the tapped item is found, since indexOf returns -1
                    // otherwise.
                    int sourceDataPosition = mfilterDatas.indexOf(filterData);
                    CommonLogger.d(TAG, "sourceDataPosition: >>> " + sourceDataPosition);
                    if(sourceDataPosition >= 0) {
                        linearLayoutManager.scrollToPosition(sourceDataPosition);
                    }

                    mFilterSelectAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Reloads the whole strip; bitmap must be non-null because its width and height are read
     * before any check.
     */
    public void setData(Bitmap bitmap, Filter filter) {
        initData(bitmap, filter);
    }

    /**
     * 设置滤镜选择监听回调
     *
     * @param listener
     */
    public void setOnFilterSelectListener(OnFilterSelectListener listener) {
        mOnFilterSelectListener = listener;
    }

    private void initData(Bitmap bitmap, Filter currFilter) {
        // Empty the list and redraw first, so the old thumbnails disappear even if no filters
        // load.
        mfilterDatas.clear();
        mFilterSelectAdapter.notifyDataSetChanged();
        // Thumbnails are capped at 56dp on their longer side, and smaller images keep scale 1.
        // Example: if 56dp is 168px, a 1080x720 image gives scale min(168/1080, 168/720) ≈ 0.156,
        // so about 168x112.
        float maxSize = SystemTool.dip2px(getContext(), 56);
        float scale = 1.0f;
        int pos = 0;
        if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
            scale = Math.min(maxSize / bitmap.getWidth(), maxSize / bitmap.getHeight());
        }

        ArrayList<Filter> filters = FilterUtil.loadFilterList(getContext());
        // When the filter list is null the image is not scaled and the strip stays empty.
        if (filters != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);
            mFilterSelectAdapter.setOrignalBitmap(bitmap);
            for (int i = 0; i < filters.size(); i++) {
                Filter filter = filters.get(i);
                FilterSelectAdapter.FilterData filterData = new FilterSelectAdapter.FilterData();
                filterData.filter = filter;
                // An empty-id entry is selected only when the current filter is null or has an
                // empty id; pos is not changed for it.
                if (TextUtils.isEmpty(filter.id)) {
                    if (currFilter == null || TextUtils.isEmpty(currFilter.id)) {
                        filterData.mIsSelected = true;
                    }
                } else if (currFilter != null && filter.id.equals(currFilter.id)) {
                    filterData.mIsSelected = true;
                    pos = i;
                }

                mfilterDatas.add(filterData);
            }

            mFilterSelectAdapter.notifyDataSetChanged();

            mFrameRecycleView.scrollToPosition(pos);
        }

        CommonLogger.d(TAG, "initData mfilterDatas size >>> " + mfilterDatas.size());
    }

    /**
     * 滤镜选择回调
     */
    public interface OnFilterSelectListener {

        public void onFilterSelect(Filter filter);
    }

    /**
     * Filter左右item间距
     */
    public static class BottomHorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private Context context;

        public BottomHorizontalSpaceItemDecoration(Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = 0;
            outRect.bottom = 0;
            // One dp on the left and right of each item puts neighbours 2dp apart, with no
            // vertical padding.
            outRect.left = SystemTool.dip2px(context, 1);
            outRect.right = SystemTool.dip2px(context, 1);
        }
    }
}
