/*
 * Builds one page of a resource picker: a horizontal category menu above a grid of either paster
 * items or background items, plus an overlay for loading and empty messages. The mode passed to
 * the constructor decides which grid adapter exists, and the click handlers and isHasLoad pick the
 * branch by checking which adapter is non-null. Choosing a category clears the grid, shows the
 * loading message and asks the listener to load new data, which the caller then hands back through
 * setPasterData or setBackGroundData. The listener must be set before any click is handled.
 */
package com.lorvelix.qdmobile.postartist.ui.controller;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.BackgroundDetail;
import com.lorvelix.qdmobile.postartist.model.PasterDetail;
import com.lorvelix.qdmobile.postartist.model.ResourceCategory;
import com.lorvelix.qdmobile.postartist.ui.adapter.BackgroundAdapter;
import com.lorvelix.qdmobile.postartist.ui.adapter.MenuRecycleAdapter;
import com.lorvelix.qdmobile.postartist.ui.adapter.PaperAdapter;
import com.lorvelix.qdmobile.postartist.ui.adapter.SelectResPagerAdapter;
import com.lorvelix.qdmobile.postartist.ui.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * STATE_* values choose which message showtips puts in the loading overlay.
 */
public class ResGridController {
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_BACKGROUND = 2;
    public static final int STATE_NO_STICK = 3;
    private GridView gridView;
    private Context ctx;
    private View converView;
    private RecyclerView recycleView;
    private MenuRecycleAdapter mAdapter;
    private BackgroundAdapter mBackgroundAdapter;
    private PaperAdapter mPaperAdapter;
    private SelectResPagerAdapter.onSelectListener listener;
    private FrameLayout frameSubMenu;

    public ResGridController(Context ctx, int mode) {
        this.ctx = ctx;
        initView(mode);
    }

    private void initView(int mode) {
        converView = LayoutInflater.from(ctx).inflate(R.layout.pa_grid_paper_backgroud_view, null, false);
        gridView = (GridView) converView.findViewById(R.id.grid_resource);
        recycleView = (RecyclerView) converView.findViewById(R.id.recycle_type_sub);
        mAdapter = new MenuRecycleAdapter(ctx, 10002);
        frameSubMenu = (FrameLayout) converView.findViewById(R.id.frame_type_sub);
        mLoadingLayout = (FrameLayout) converView.findViewById(R.id.layout_load);
        mTvLoading = (TextView) converView.findViewById(R.id.tv_load);

        recycleView.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
        recycleView.addItemDecoration(new SpaceItemDecoration(SystemTool.dip2px(ctx, 10), 0));
        recycleView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MenuRecycleAdapter.OnCoverItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Empties the grid so items from the previous category are not shown while the new
                // one loads.
                if (mPaperAdapter != null) {
                    mPaperAdapter.setData(new ArrayList<PasterDetail>());
                }
                if (mBackgroundAdapter != null) {
                    mBackgroundAdapter.setData(new ArrayList<BackgroundDetail>());
                }
                showtips(STATE_LOADING);
                mAdapter.setSelectId(position);
                // Only signals the change; the caller is expected to read getSelectSubId and
                // supply the new list.
                listener.onSubMenuChange();
            }
        });
        // Mode 1001 sets up the paster grid and any other mode the background grid, so only one of
        // the two adapters is ever created.
        if (mode == 1001) {
            mPaperAdapter = new PaperAdapter(ctx);
            gridView.setAdapter(mPaperAdapter);
        } else {
            mBackgroundAdapter = new BackgroundAdapter(ctx);
            gridView.setAdapter(mBackgroundAdapter);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mPaperAdapter != null) {
                    listener.onSelect(mPaperAdapter.getItem(position));
                }
                if (mBackgroundAdapter != null) {
                    listener.onSelect(mBackgroundAdapter.getItem(position));
                }
            }
        });

    }

    /**
     * Counts items in whichever adapter exists; when there are none it also shows the loading
     * message as a side effect.
     */
    public boolean isHasLoad() {
        boolean isHasLoad = false;
        if (mPaperAdapter != null) {
            isHasLoad = mPaperAdapter.getCount() > 0 ? true : false;
        }
        if (mBackgroundAdapter != null) {
            isHasLoad = mBackgroundAdapter.getCount() > 0 ? true : false;
        }
        if (!isHasLoad) showtips(STATE_LOADING);
        return isHasLoad;
    }

    public int getSelectSubId() {
        return mAdapter.mSelectId;
    }

    public void setonSelectListener(SelectResPagerAdapter.onSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Needs the paster mode, as mPaperAdapter is created only for mode 1001; a null or empty list
     * shows the no-sticker message, and the list is handed to the adapter either way.
     */
    public void setPasterData(List<PasterDetail> list) {
        if (list == null || list.size() == 0) {
            showtips(STATE_NO_STICK);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
        }
        mPaperAdapter.setData(list);
    }

    /**
     * Needs the background mode; a null or empty list shows the no-background message in the
     * overlay.
     */
    public void setBackGroundData(List<BackgroundDetail> list) {
        if (list == null || list.size() == 0) {
            showtips(STATE_NO_BACKGROUND);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
        }
        mBackgroundAdapter.setData(list);
    }

    public void setRatio(float ratio) {
        if (mBackgroundAdapter != null) {
            mBackgroundAdapter.setRatio(ratio);
        }
    }

    public void setBackgroundSelect(int id) {
        mBackgroundAdapter.setSelectId(id);
    }

    public View getConverView() {
        return converView;
    }

    /**
     * A null or empty list leaves the menu hidden and unchanged; otherwise the first category's id
     * becomes the selection before the menu data is set.
     */
    public void setData(List<ResourceCategory> data) {
        if (data != null && data.size() > 0) {
            frameSubMenu.setVisibility(View.VISIBLE);
            mAdapter.mSelectId = data.get(0).id;
            mAdapter.setData(data);
        }
    }

    private FrameLayout mLoadingLayout;
    private TextView mTvLoading;

    /**
     * Maps a STATE_* value to its message string and makes the overlay visible; the overlay is
     * hidden again only when non-empty data arrives.
     */
    private void showtips(int tag) {
        int res = 0;
        if (tag == STATE_LOADING) {
            res = R.string.pa_is_loading;
        }
        if (tag == STATE_NO_BACKGROUND) {
            res = R.string.pa_no_background;
        }
        if (tag == STATE_NO_STICK) {
            res = R.string.pa_no_stick;
        }
        mTvLoading.setText(res);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }
}
