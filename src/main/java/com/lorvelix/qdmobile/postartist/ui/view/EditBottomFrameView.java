/*
 * Horizontal strip of frame thumbnails that loads the borders for a category and reports the one
 * the user taps. The constructor inflates the layout, wires the RecyclerView and the adapter, and
 * then creates the presenter. setCategoryId and updateDataByCategoryId clear the list and ask the
 * presenter for page mPage with limit mLimit. The returned subscriber is registered with the host
 * when that host is a BasePostArtistActivity. Results arrive in onGetResourceBorders, are wrapped
 * as unselected items, appended to mResourceBorders and copied into the adapter. A tap clears
 * every selection, marks the tapped item, notifies the listener, scrolls to the item and rebinds
 * the whole list.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.ListResourceBorder;
import com.lorvelix.qdmobile.postartist.model.ResourceBorder;
import com.lorvelix.qdmobile.postartist.presenter.EditBottomFramePresenter;
import com.lorvelix.qdmobile.postartist.presenter.IEditBottomFrameView;
import com.lorvelix.qdmobile.postartist.ui.activity.BasePostArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.adapter.FrameSelectAdapter;
import com.lorvelix.qdmobile.postartist.ui.adapter.FrameSelectAdapter.FrameResourceBorder;
import com.lorvelix.qdmobile.postartist.ui.adapter.OnRecycleViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public final class EditBottomFrameView extends LinearLayout implements IEditBottomFrameView {

    private static final String TAG = "EditBottomFrameView";
    private RecyclerView mFrameRecycleView;
    private FrameSelectAdapter mFrameSelectAdapter;
    private OnFrameSelectlistener mOnFrameSelectlistener;
    /**
     * The source list of wrappers; the adapter holds a separate list of the same wrapper objects,
     * so this list must be set into the adapter again after each change.
     */
    private ArrayList<FrameResourceBorder> mResourceBorders = new ArrayList<>();
    /**
     * Request parameters are kept as strings; of these, only mCategoryId changes, through
     * setCategoryId or updateDataByCategoryId.
     */
    private String mPage = "1";
    private String mCategoryId = "1";
    private String mLimit = "50";

    private EditBottomFramePresenter mEditBottomFramePresenter;

    public EditBottomFrameView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        // Both steps run in the constructor, so the adapter and the presenter already exist before
        // setCategoryId can reach initData.
        initViews();
        initPresenter();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.pa_edit_bottom_frame_view, this);
        // Fixed strip height of 112.5 dp, converted to pixels.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemTool.dip2px(getContext(), 112.5f)));
        mFrameRecycleView = (RecyclerView) findViewById(R.id.frame_recycler_view);
        final BottomHorizontalSpaceItemDecoration itemDecoration = new BottomHorizontalSpaceItemDecoration(getContext());
        mFrameSelectAdapter = new FrameSelectAdapter(getContext());
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mFrameRecycleView.setLayoutManager(linearLayoutManager);
        mFrameRecycleView.addItemDecoration(itemDecoration);
        mFrameRecycleView.setHasFixedSize(true);
        mFrameSelectAdapter.setAdapterData(mResourceBorders);
        mFrameRecycleView.setAdapter(mFrameSelectAdapter);
        mFrameSelectAdapter.setOnItemClickListener(new OnRecycleViewItemClickListener() {
            @Override
            public void onRecycleViewItemClick(int position, Object obj) {
                try {
                    // The adapter's list holds these same wrapper objects, so clearing the flags
                    // here also clears them there once the items are rebound.
                    for (FrameResourceBorder border : mResourceBorders) {
                        border.mIsSelected = false;
                    }

                    // obj is the FrameResourceBorder wrapper that FrameSelectAdapter passes from
                    // its click listener.
                    FrameResourceBorder resourceBorder = (FrameResourceBorder) obj;
                    resourceBorder.mIsSelected = true;
                    if (null != mOnFrameSelectlistener) {
                        mOnFrameSelectlistener.onFrameSelect(resourceBorder.resourceBorder);
                    }
                    // FrameResourceBorder does not override equals, so indexOf looks for this
                    // exact wrapper; a result of -1 means the wrapper is no longer in the source
                    // list, for example after a reload cleared it.
                    int sourceDataPosition = mResourceBorders.indexOf(resourceBorder);

                    CommonLogger.d(TAG, "sourceDataPosition: >>> " + sourceDataPosition);
                    if (sourceDataPosition >= 0) {
                        // 如果存在
                        linearLayoutManager.scrollToPosition(sourceDataPosition);
                    }
                    // Rebinds every item, so the previous selection's overlay and check mark are
                    // hidden and the new ones are shown.
                    mFrameSelectAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * set categoryId and reload the frame list
     *
     * @param categoryId 调用此接口不需要调用updateDataByCategoryId
     */
    public void setCategoryId(int categoryId) {
        mCategoryId = String.valueOf(categoryId);
        CommonLogger.d(TAG, "setCategoryId >>> " + mCategoryId);
        // The reload starts at once, and the current list is discarded before the request is sent.
        initData();
    }

    /**
     * update data by categoryId
     */
    public void updateDataByCategoryId(int categoryId) {
        mCategoryId = String.valueOf(categoryId);
        CommonLogger.d(TAG, "updateDataByCategoryId >>> " + mCategoryId);
        initData();
    }

    public void setOnFrameSelectListener(OnFrameSelectlistener onFrameSelectListener) {
        mOnFrameSelectlistener = onFrameSelectListener;
    }

    @Override
    public void initPresenter() {
        mEditBottomFramePresenter = new EditBottomFramePresenter();
        mEditBottomFramePresenter.addViewListener(this);
    }

    private void initData() {
        CommonLogger.d(TAG, "initData mCategoryId >>> " + mCategoryId);
        // The strip is shown empty before the request, so the wrappers that onGetResourceBorders
        // appends start from an empty list.
        this.mResourceBorders.clear();
        mFrameSelectAdapter.setAdapterData(mResourceBorders);
        mFrameSelectAdapter.notifyDataSetChanged();
        CommonLogger.d(TAG, "initData mResourceBorders size >>> " + mResourceBorders.size());
        // The request always uses mPage "1" and mLimit "50", passes null for tags, and uses the
        // current mCategoryId.
        Subscriber subscriber = mEditBottomFramePresenter.getResourceBorderByCategoryId(mPage, mCategoryId, null, mLimit);
        // The activity tracks the subscriber only when the context is a BasePostArtistActivity; in
        // any other context, nothing here holds on to it.
        if (getContext() instanceof BasePostArtistActivity) {
            ((BasePostArtistActivity) getContext()).addSubscription(subscriber);
        }
    }


    @Override
    public void onGetResourceBorders(ListResourceBorder resultObject) {
        CommonLogger.d(TAG, "onGetResourceBorders mResourceBorders size >>> " + mResourceBorders.size());
        CommonLogger.d(TAG, "onGetResourceBorders >>> " + resultObject);
        if (null != resultObject) {
            List<ResourceBorder> resourceBorders = resultObject.resourceBorders;
            // The result's resourceBorders must be non-null; an empty list leaves the strip as
            // empty as initData left it.
            if (!resourceBorders.isEmpty()) {
                for (ResourceBorder resourceBorder : resourceBorders) {
                    FrameResourceBorder frameResourceBorder = new FrameResourceBorder();
                    frameResourceBorder.resourceBorder = resourceBorder;
                    // New items start unselected, so no frame is marked until the user taps one.
                    frameResourceBorder.mIsSelected = false;
                    mResourceBorders.add(frameResourceBorder);
                }
                // setAdapterData replaces the adapter's list rather than appending to it, so
                // copying the whole source list adds no duplicates.
                mFrameSelectAdapter.setAdapterData(mResourceBorders);
                mFrameSelectAdapter.notifyDataSetChanged();
            }
        }
    }


    public interface OnFrameSelectlistener {
        void onFrameSelect(ResourceBorder resourceBorder);
    }

    /**
     * Adds 6 dp to the left and right of every item, so neighbouring thumbnails sit 12 dp apart
     * and the outermost ones sit 6 dp from the ends of the list.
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
            outRect.left = SystemTool.dip2px(context, 6);
            outRect.right = SystemTool.dip2px(context, 6);
        }
    }
}
