/*
 * Drives a bottom-anchored panel holding a two-column grid of cover templates above a horizontal
 * category strip, and animates the grid between a collapsed height and a near-full-screen height.
 * Taps on the grid, drags seen by one touch listener shared with the grid adapter, and
 * scroll-to-top events all lead to showUp or showDown, which call performAnim. mAnimState records
 * whether the panel is down, up or mid-animation, and these entry points check it before acting.
 * Template data arrives per string key and is cached in templetMap, but only the entry under
 * mCurrentKeyStr reaches the grid. Category taps and expand/collapse starts are reported through
 * onChangeCallback.
 */
package com.lorvelix.qdmobile.postartist.ui.controller;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.CoverTemplet;
import com.lorvelix.qdmobile.postartist.model.ResourceCategory;
import com.lorvelix.qdmobile.postartist.model.TempletDetail;
import com.lorvelix.qdmobile.postartist.ui.adapter.BottomCoverAdapter;
import com.lorvelix.qdmobile.postartist.ui.adapter.CoverAdapter;
import com.lorvelix.qdmobile.postartist.ui.refresh.OnRecyclerViewScrollListener;
import com.lorvelix.qdmobile.postartist.ui.view.CenterLayoutManager;
import com.lorvelix.qdmobile.postartist.ui.view.CustomGridLayoutManager;
import com.lorvelix.qdmobile.postartist.ui.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CoverRecycleController implements View.OnClickListener, CoverAdapter.OnCoverItemClickListener {
    private View mRootView;
    private RecyclerView mRecycleView;
    private RecyclerView mBottomRecycle;
    private FrameLayout mBottomLayout;
    private CoverAdapter mAdapter;
    private BottomCoverAdapter mBottomAdapter;
    private Context ctx;
    private onChangeCallback changeCallback;
    private CustomGridLayoutManager layoutManager;
    /**
     * Cache of template data per key; setData overwrites any earlier entry for the same key, and
     * setCacheData reads from it.
     */
    private HashMap<String,CoverTemplet> templetMap=new HashMap<>();
    public String mCurrentKeyStr;//当前数据key

    private int mWinHeight;
    /**
     * Collapsed grid height, set by initHeight; it stays 0 until initHeight first runs.
     */
    private int mInitHeight;
    /**
     * Expanded grid height: window height minus 70dp.
     */
    private int mMaxPopHeight;
    /**
     * Holds one of the three STATE_ constants and starts as STATE_DOWN; STATE_MOVING blocks item
     * clicks and new animations until the animator's last frame.
     */
    private int mAnimState;
    public static final int STATE_UP = 0x68;
    public static final int STATE_DOWN = 0x69;
    public static final int STATE_MOVING = 0x6a; //移动过程，不被事件响应

    public CoverRecycleController(Context mContext, ViewGroup root) {
        this.ctx = mContext;
        init(root);
    }

    private void init(ViewGroup root) {
        mRootView = LayoutInflater.from(ctx).inflate(R.layout.pa_cover_view, root, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        root.addView(mRootView, params);

        mRecycleView = (RecyclerView) mRootView.findViewById(R.id.recycle_cover);
        mBottomRecycle = (RecyclerView) mRootView.findViewById(R.id.view_recycle_bottom);
        mBottomLayout = (FrameLayout) mRootView.findViewById(R.id.view_bottom);
        mRecycleView.setOnClickListener(this);
        mRootView.setOnClickListener(this);
        mBottomRecycle.setOnClickListener(this);
        mRootView.findViewById(R.id.view_bottom).setOnClickListener(this);

        layoutManager = new CustomGridLayoutManager(ctx, 2);
        // Grid scrolling stays off while collapsed and during animation; performAnim turns it back
        // on once an animation finishes.
        layoutManager.setScrollEnabled(false);
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.addOnScrollListener(new OnRecyclerViewScrollListener() {
            @Override
            public void onLoadMore() {
                System.out.print("onLoadMore");
            }

            @Override
            public void onScrollTop() {
                System.out.print("scroll top");
                // isCanPull is true only between ACTION_DOWN and ACTION_UP/CANCEL, so reaching the
                // top collapses the panel only while the finger is still down.
                if (mAnimState == CoverRecycleController.STATE_UP && isCanPull) {
                    showDown();
                }
            }
        });
        mRecycleView.setOnTouchListener(touchListener);
        // Zero item-animator durations make adapter changes show at once instead of animating
        // alongside the height animation.
        mRecycleView.getItemAnimator().setAddDuration(0);
        mRecycleView.getItemAnimator().setChangeDuration(0);
        mRecycleView.getItemAnimator().setMoveDuration(0);
        mRecycleView.getItemAnimator().setRemoveDuration(0);
        mAdapter = new CoverAdapter(ctx);
        mAdapter.setOntouchListener(touchListener);
        mRecycleView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mBottomAdapter = new BottomCoverAdapter(ctx);
        mBottomRecycle.addItemDecoration(new SpaceItemDecoration(SystemTool.dip2px(ctx, 20), 0));
        mBottomRecycle.setLayoutManager(new CenterLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
        mBottomRecycle.setAdapter(mBottomAdapter);
        mBottomAdapter.setMine(ctx.getResources().getString(R.string.pa_mine));
        mBottomAdapter.setOnItemClickListener(new BottomCoverAdapter.OnCoverItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mBottomRecycle.smoothScrollToPosition(position);
                int id = mBottomAdapter.getItem(position).id;
                mBottomAdapter.setSelectMode(id);
                // changeCallback is used here without a null check, so addChangeCallBack must run
                // before any bottom item can be clicked.
                changeCallback.onChangeCover(id);
            }
        });
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        mWinHeight = wm.getDefaultDisplay().getHeight();
        mMaxPopHeight = mWinHeight - SystemTool.dip2px(ctx, 70);
        mAnimState = STATE_DOWN;
    }

    public void setRatio(float ratio){
        mAdapter.setRatio(ratio);
    }

    public void setMineData(ArrayList<TempletDetail> list){
        mAdapter.setMineData(list);
    }

    public void initHeight(int height) {
        // getLocation returns the height last applied, so an unchanged height is skipped; resizing
        // happens only while collapsed, never during or after expansion.
        if (height != getLocation() && mAnimState == STATE_DOWN) {
            // Example: window 1920px, height 1000, 20dp = 60px at density 3, giving mInitHeight
            // 860; getLocation then gives 1920 - 860 - 60 = 1000, matching the input.
            mInitHeight = mWinHeight - height - SystemTool.dip2px(ctx, 20);
            Log.d("initHeight", mInitHeight + "==========" + height);
            mRootView.getLayoutParams().height = mInitHeight;
            mRecycleView.getLayoutParams().height = mInitHeight;
            mRecycleView.requestLayout();
            mRootView.requestLayout();
        }
    }

    /**
     * Inverts the formula in initHeight to recover the height argument that produced mInitHeight.
     */
    private int getLocation() {
        return mWinHeight - mInitHeight - SystemTool.dip2px(ctx, 20);
    }

    public int getmInitHeight() {
        return mInitHeight;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on the bottom recycler and view_bottom match neither branch, so they do nothing
        // here.
        if (id == R.id.recycle_cover) {
            if (mAnimState == STATE_DOWN) {
                showUp();
            }
        } else if (id == R.id.view_root) {
            if (mAnimState == STATE_UP) {
                showDown();
            }
        }

    }

    /**
     * 显示元素
     */
    private void showUp() {
        if (mAnimState == STATE_DOWN) {
            mBottomLayout.setVisibility(View.VISIBLE);
            // The 53dp bottom padding is added only while the bottom bar is visible; showDown sets
            // it back to 0.
            mRecycleView.setPadding(mRecycleView.getPaddingLeft(), mRecycleView.getPaddingTop(), mRecycleView.getPaddingRight(), SystemTool.dip2px(ctx, 53));
            performAnim(true);
        }
    }

    /**
     * 关闭
     */
    private void showDown() {
        if (mAnimState == STATE_UP) {
            mBottomLayout.setVisibility(View.GONE);
            mRecycleView.setPadding(mRecycleView.getPaddingLeft(), mRecycleView.getPaddingTop(), mRecycleView.getPaddingRight(), SystemTool.dip2px(ctx, 0));
            performAnim(false);
        }
    }

    /**
     * 动画
     * @param isPop true，弹起；false，收起
     */
    private void performAnim(final boolean isPop) {
        // Listeners hear about the direction when the animation starts, not when it ends.
        if (changeCallback != null) {
            changeCallback.onShow(isPop);
        }
        ValueAnimator va;
        if (isPop) {
            va = ValueAnimator.ofInt(mInitHeight, mMaxPopHeight);
            // When expanding, the root is set to full window height with a dimmed background
            // before the grid grows; when collapsing, the root keeps that size until the last
            // frame.
            mRootView.getLayoutParams().height = mWinHeight;
            mRootView.setBackgroundColor(ctx.getResources().getColor(R.color.pa_color_alpha_50_000000));
        } else {
            va = ValueAnimator.ofInt(mMaxPopHeight, mInitHeight);
        }
        // Set before start so touch and click handlers ignore input during the 450ms animation.
        mAnimState = STATE_MOVING;
        layoutManager.setScrollEnabled(false);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int h = (int) valueAnimator.getAnimatedValue();
                mRecycleView.getLayoutParams().height = h;
                mRecycleView.requestLayout();
                if (isPop) {
                    // The state switch relies on the animator delivering exactly the end value on
                    // its last frame; until then mAnimState stays STATE_MOVING.
                    if (h == mMaxPopHeight) {
                        mAnimState = STATE_UP;
                        layoutManager.setScrollEnabled(true);
                    }
                } else {
                    if (h == mInitHeight) {
                        mAnimState = STATE_DOWN;
                        // Shrinking the root and restoring its background only at the end keeps
                        // the dimmed full-screen layer under the grid while it collapses.
                        mRootView.getLayoutParams().height = mInitHeight;
                        mRootView.setBackgroundColor(ctx.getResources().getColor(R.color.pa_color_775e5e));
                        layoutManager.setScrollEnabled(true);
                    }
                }
            }
        });
        va.setDuration(450);
        va.start();
    }

    /**
     * Shared by the grid and the adapter's item views, so a drag starting on an item also expands
     * or collapses the panel.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchOffsetY = motionEvent.getRawY();
                isCanPull = true;
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                float y = motionEvent.getRawY();
                // touchOffsetY is set only on ACTION_DOWN, so thresholds are measured from the
                // press point: a move more than 2px above it expands the panel.
                if (mAnimState == STATE_DOWN && y < (touchOffsetY - 2)) {
                    showUp();
                    return true;
                } else if (mAnimState == STATE_UP && y > touchOffsetY && !mRecycleView.canScrollVertically(-1)) {
                    showDown();
                    return true;
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                isCanPull = false;
            }
            return false;
        }
    };
    private float touchOffsetY;  //移动首位置
    private boolean isCanPull;   //是否能滑动

    @Override
    public void onItemClick(View view, int position, Object item) {
        CommonLogger.d("onItemClick",mAnimState+"=====");

        // While expanded, tapping an unselected template collapses the panel; tapping the one
        // already selected only reselects it and scrolls to the top.
        if (mAnimState != STATE_MOVING) {
            //关闭并选中
            TempletDetail temp = (TempletDetail) mAdapter.getData().get(position);
            if (!mAdapter.isSelect(temp.id) && mAnimState == STATE_UP) {
                showDown();
            }
            mAdapter.setSelectId(temp);
            mRecycleView.scrollToPosition(0);
        }
    }

    public void setBottomData(List<ResourceCategory> list) {
        mBottomAdapter.setData(list);
    }

    public void setData(CoverTemplet data,String keyStr){
        templetMap.put(keyStr,data);
        // Data for other keys is only cached; it reaches the grid when setCacheData later selects
        // that key.
        if(keyStr.equals(mCurrentKeyStr)){
            String[] strs=keyStr.split("_");
            // The category id is the part of the key before the first underscore, e.g. "12_3"
            // gives 12; a non-numeric prefix makes parseInt throw.
            int id=Integer.parseInt(strs[0]);
            if(mBottomAdapter.mSelectCategory!=id){
                mBottomAdapter.setSelectMode(id);
            }
            mAdapter.setData(data,false);
        }
    }

    public void setCacheData(String keyStr){
        mCurrentKeyStr=keyStr;
        // Updates the current key first so later setData calls for it are applied; with no cached
        // entry the adapter receives null.
        mAdapter.setData(templetMap.get(mCurrentKeyStr),true);
    }

    public int getBottomSlectCategory(){
        return mBottomAdapter.mSelectCategory;
    }
    /**
     * 获取选中id,有则返回选中id,否则返回null
     */
    public String getSelectTempId(){
        // The adapter uses -1 to mean no selection, which is turned into null here.
        return mAdapter.getSelectId()==-1?null:String.valueOf(mAdapter.getSelectId());
    }
    public TempletDetail getSelectTemplet(){
        return mAdapter.selectTemplet;
    }

    public void addChangeCallBack(onChangeCallback callBack) {
        this.changeCallback = callBack;
    }

    public interface onChangeCallback {
        /**
         * Called at the start of each animation: true when expanding, false when collapsing.
         */
        void onShow(boolean isShow);                 //是否展开来
        /**
         * Receives the id of the tapped category from the bottom strip.
         */
        void onChangeCover(int category);
    }
}
