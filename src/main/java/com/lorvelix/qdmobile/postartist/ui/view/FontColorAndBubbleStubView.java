/*
 * Panel with two grids: seven columns of text colors and four columns of text bubbles loaded
 * through FontBubblePresenter. The constructor inflates the layout and builds both adapters. It
 * then creates the presenter and requests bubbles right away, in that order because initData uses
 * the presenter. Results come back through onGetFontBubble, which wraps each ResourceBubble into
 * mCurrentFontBubbles for the bubble adapter. Taps on either grid change selection flags in place,
 * redraw, and pass the chosen color value or bubble to the TxtColorAndBubbleCallback set with
 * setCallBack.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.ListResourceBubble;
import com.lorvelix.qdmobile.postartist.model.ResourceBubble;
import com.lorvelix.qdmobile.postartist.presenter.FontBubblePresenter;
import com.lorvelix.qdmobile.postartist.ui.activity.BasePostArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.adapter.FontBubbleAdapter;
import com.lorvelix.qdmobile.postartist.ui.adapter.FontColorAdapter;
import com.lorvelix.qdmobile.postartist.ui.adapter.OnRecycleViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public final class FontColorAndBubbleStubView extends LinearLayout implements
        IFontStubView.IFontBubbleStubView {

    private static final String TAG = "FontColorAndBubbleStubView";

    private RecyclerView mFontColorRecycleView;
    private FontColorAdapter mFontColorAdapter;
    private GridLayoutManager mFontColorLayoutManager;

    private RecyclerView mFontBubbleRecycleView;
    private FontBubbleAdapter mFontBubbleAdapter;
    private GridLayoutManager mFontBubbleLayoutManager;

    private FontBubblePresenter mFontBubblePresenter;

    /**
     * None of these four query values is assigned, so initData requests bubbles with null page,
     * category, name and limit.
     */
    private String mPage = null;
    private String mCatrgoryId = null;
    private String mName = null;
    private String mLimit = null;
    /**
     * Wrapped bubbles shown in the bubble grid; the click handler clears selection across this
     * same list, and onGetFontBubble appends to it without clearing, so a second response adds to
     * the first.
     */
    private ArrayList<FontBubbleAdapter.TxtResourceBubble> mCurrentFontBubbles = new ArrayList<>();

    private TxtColorAndBubbleCallback callback;

    /**
     * Receives the user's choices: a color value string from the color grid, or the ResourceBubble
     * from the bubble grid.
     */
    public interface TxtColorAndBubbleCallback {
        void colorCallback(String colorValue);

        void bubbleCallback(ResourceBubble bubble);
    }

    /**
     * Takes an AttributeSet so the view can be inflated from XML.
     */
    public FontColorAndBubbleStubView(Context context,
                                      @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.pa_font_color_and_bubble_view, this);

        mFontColorRecycleView = (RecyclerView) findViewById(R.id.font_color_recycler_view);
        mFontBubbleRecycleView = (RecyclerView) findViewById(R.id.font_bubble_recycler_view);

        initLayoutManager();
        initPresenter();
        initData();
    }

    /**
     * Field initializers run before the constructor body, so this default is already set when
     * initLayoutManager hands it to the color adapter.
     */
    private String mCurColor = "#303030";

    public void setCurColor(String curColor) {
        mCurColor = curColor;
        if (mFontColorAdapter != null) {
            mFontColorAdapter.setCurColor(mCurColor);
        }
    }

    private void initLayoutManager() {
        //FontColor RecyclerView
        mFontColorLayoutManager = new GridLayoutManager(getContext(), 7);
        mFontColorRecycleView.setLayoutManager(mFontColorLayoutManager);
        mFontColorRecycleView.setHasFixedSize(true);
        mFontColorRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mFontColorAdapter = new FontColorAdapter(getContext());
        mFontColorAdapter.setCurColor(mCurColor);
        mFontColorRecycleView.setAdapter(mFontColorAdapter);

        mFontColorAdapter.setOnItemClickListener(new OnRecycleViewItemClickListener() {

            @Override
            public void onRecycleViewItemClick(int position, Object data) {
                // Tapping the selected color unselects it and redraws only that item, with no
                // callback. Tapping another color clears all through setUnSelectFontColor, selects
                // it, redraws the grid and reports its value.
                if (data != null) {

                    FontColorAdapter.TxtFontColor fontColor = (FontColorAdapter.TxtFontColor) data;
                    if (fontColor.mIsSelected) {
                        fontColor.mIsSelected = false;
                        mFontColorAdapter.notifyItemChanged(position);
                    } else {
                        mFontColorAdapter.setUnSelectFontColor();
                        fontColor.mIsSelected = true;
                        mFontColorAdapter.notifyDataSetChanged();

                        if (callback != null) {
                            callback.colorCallback(fontColor.mColorValue);
                        }
                    }
                }
            }
        });

        //FontBubble RecyclerView
        mFontBubbleLayoutManager = new GridLayoutManager(getContext(), 4);
        mFontBubbleRecycleView.setLayoutManager(mFontBubbleLayoutManager);
        mFontBubbleRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mFontBubbleRecycleView.addItemDecoration(new BubbleVerticalSpaceItemDecoration(getContext()));
        mFontBubbleAdapter = new FontBubbleAdapter(getContext());
        mFontBubbleRecycleView.setAdapter(mFontBubbleAdapter);
        mFontBubbleAdapter.setOnItemClickListener(new OnRecycleViewItemClickListener() {
            @Override
            public void onRecycleViewItemClick(int position, Object data) {
                // Bubbles do not toggle: a tap always leaves only the tapped bubble selected and
                // reports it, even if it was already selected.
                if (data != null) {
                    FontBubbleAdapter.TxtResourceBubble bubble = (FontBubbleAdapter.TxtResourceBubble) data;
                    for (FontBubbleAdapter.TxtResourceBubble other : mCurrentFontBubbles) {
                        other.mIsSelected = false;
                    }
                    bubble.mIsSelected = true;
                    mFontBubbleAdapter.notifyDataSetChanged();
                    if (callback != null) {
                        callback.bubbleCallback(bubble.resourceBubble);
                    }
                }
            }
        });
    }

    /**
     * Initialize the presenter.
     */
    @Override
    public void initPresenter() {
        // Registering this view lets the presenter deliver results to onGetFontBubble.
        mFontBubblePresenter = new FontBubblePresenter();
        mFontBubblePresenter.setViewListener(this);
    }

    private void initData() {
        // The returned subscriber goes to the host's addSubscription only when the context is a
        // BasePostArtistActivity; otherwise it is not kept.
        Subscriber subscriber = mFontBubblePresenter.getFontBubble(mPage, mCatrgoryId, mName, mLimit);
        if (getContext() instanceof BasePostArtistActivity) {
            ((BasePostArtistActivity) getContext()).addSubscription(subscriber);
        }
    }

    @Override
    public void onGetFontBubble(ListResourceBubble listResourceBubble) {
        // A null response or an empty bubble list leaves the grid as it was.
        if (listResourceBubble != null) {
            CommonLogger.d(TAG, "onGetFontBubble >>> " + listResourceBubble.toString());
            List<ResourceBubble> resourceBubbles = listResourceBubble.resourceBubbles;
            if (resourceBubbles != null && !resourceBubbles.isEmpty()) {
                for (ResourceBubble resourceBubble : resourceBubbles) {
                    FontBubbleAdapter.TxtResourceBubble txtResourceBubble = new FontBubbleAdapter.TxtResourceBubble();
                    txtResourceBubble.resourceBubble = resourceBubble;
                    txtResourceBubble.mIsSelected = false;
                    mCurrentFontBubbles.add(txtResourceBubble);
                }
                mFontBubbleAdapter.setAdapterData(mCurrentFontBubbles);
                mFontBubbleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 刷新颜色列表
     */
    public void refreshAdaterView() {
        // Redraws only the color grid; the bubble grid is left alone.
        mFontColorAdapter.notifyDataSetChanged();
    }

    /**
     * 设置选中颜色
     *
     * @param currentFontColor
     */
    public void setSelectColor(String currentFontColor) {
        // Unlike setCurColor, this leaves mCurColor unchanged and makes no redraw call, which
        // refreshAdaterView can supply.
        mFontColorAdapter.setCurColor(currentFontColor);
    }

    public void setCallBack(TxtColorAndBubbleCallback cb) {
        callback = cb;
    }

    /**
     * Item spacing of 2dp on every side.
     */
    private static class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private Context context;

        VerticalSpaceItemDecoration(Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // With 2dp on each side, adjacent items end up 4dp apart.
            outRect.left = SystemTool.dip2px(context, 2);
            outRect.right = SystemTool.dip2px(context, 2);
            outRect.top = SystemTool.dip2px(context, 2);
            outRect.bottom = SystemTool.dip2px(context, 2);
        }
    }

    /**
     * Bubble RecyclerView item decoration.
     */
    private static class BubbleVerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private Context context;

        BubbleVerticalSpaceItemDecoration(Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // With 4.5dp on each side, bubbles sit 9dp from their neighbours and 4.5dp from the
            // grid edges.
            outRect.left = SystemTool.dip2px(context, 4.5f);
            outRect.right = SystemTool.dip2px(context, 4.5f);
            outRect.top = SystemTool.dip2px(context, 4.5f);
            outRect.bottom = SystemTool.dip2px(context, 4.5f);
        }
    }
}
