/*
 * Shows the templates of one category, taken from the fragment arguments, in a two-column
 * staggered grid sized by the host activity's ratio mode. For server categories the list is
 * fetched through CoverPresenter and each result is cached in a map keyed by the ratio mode as a
 * string. For the local category (-1) the presenter is asked for local data on each start and each
 * ratio change. The presenter answers through getStartCoverList, getLocalCoverList, onEmtpy and
 * onLoad, which fill the adapter or toggle the shared empty/loading view. Scrolling pauses Fresco
 * image loading and stops animated covers, idle resumes both, and tapping a cover opens a
 * TemplateDialog.
 */
package com.lorvelix.qdmobile.postartist.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.CoverTemplet;
import com.lorvelix.qdmobile.postartist.model.ResourceCategory;
import com.lorvelix.qdmobile.postartist.model.TempletDetail;
import com.lorvelix.qdmobile.postartist.presenter.CoverPresenter;
import com.lorvelix.qdmobile.postartist.presenter.IStartCoverView;
import com.lorvelix.qdmobile.postartist.ui.activity.NewStartProductActivity;
import com.lorvelix.qdmobile.postartist.ui.adapter.CoverAdapter;
import com.lorvelix.qdmobile.postartist.ui.dialog.TemplateDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板列表，按分类和比例模式加载并展示模板
 */
public class TemplateListFragment extends LazyFragment implements IStartCoverView, CoverAdapter.OnLoadStateListener {

    public static final int LOCAL_CATEGORY_ID=-1;
    public static String CATEGORY_ID="category_id";
    /**
     * Aspect ratio per ratio mode, indexed by the mode, so modes must lie in 0..4. Example: mode 0
     * gives 16/9 and mode 1, getRatioMode's fallback, gives 4/3.
     */
    public static float[] SIZE_VALUE={16/9f,4/3f,1f,0.5625f, 3/4f};

    private boolean hasMore=true;
    private boolean isNeedUpdateShow = false;

    private RecyclerView mRecyclerView;
    private CoverAdapter mAdapter;
    private View mEmptyView;
    private TextView mEmptyTv;
    private View mEmptyIv;
    private CoverPresenter mCoverPresenter;
    private int mCategoryId;
    /**
     * Cache of fetched lists keyed by String.valueOf(ratio mode); never created for the local
     * category.
     */
    private Map<String,CoverTemplet> mCoverTempletMap;
    private TemplateDialog mDialog1;

    //RecyclerView.OnScrollListener
    private int preScrollState;

    private int mRatioMode=0;


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.pa_fragment_template_lists);
        // A missing key reads as 0, which is a server category rather than the local one.
        mCategoryId = getArguments().getInt(CATEGORY_ID);
        if (mCategoryId == LOCAL_CATEGORY_ID) {
            mRatioMode = getRatioMode();
        } else if (mCoverTempletMap == null) {
            mCoverTempletMap = new HashMap<>();
            mRatioMode = getRatioMode();
        }
        // The map must exist before findAndInitViews, which reads it for server categories; the
        // presenter is created afterwards, so view setup triggers no fetch.
        findAndInitViews();
        initPresenter();
    }

    /**
     * 刷新数据
     * 强制刷新或没有缓存数据的时候才去拉取
     */
    public void refreshData(boolean isForce) {
        // Does nothing before onCreateViewLazy has created the map, or for the local category.
        // Example: with mode 1 already cached, refreshData(false) skips the fetch and
        // refreshData(true) refetches.
        if (mCategoryId != LOCAL_CATEGORY_ID && mCoverTempletMap != null) {
            CoverTemplet cur = mCoverTempletMap.get(String.valueOf(mRatioMode));
            //isForce强制刷新
            if (isForce || cur == null) {
                mCoverPresenter.getCoverListByid(String.valueOf(mCategoryId),
                        String.valueOf(mRatioMode), null, null, null, null, "1", "1000");
            }
        }
    }


    public void setRatioMode(int ratioMode) {
        // mRatioMode is updated before fetching because getStartCoverList caches the reply under
        // it; on a cache hit the adapter switches immediately without a request. Needs the view to
        // have been created.
        mRatioMode = ratioMode;
        if (mCategoryId != LOCAL_CATEGORY_ID) {
            if (mCoverTempletMap.get(String.valueOf(mRatioMode)) == null) {
                mCoverPresenter.getCoverListByid(String.valueOf(mCategoryId),
                        String.valueOf(mRatioMode), null, null, null, null, "1", "1000");
            } else {
                mAdapter.setRatio(SIZE_VALUE[ratioMode]);
                mAdapter.setData(mCoverTempletMap.get(String.valueOf(mRatioMode)), false);
            }
        } else {
            mCoverPresenter.getLocalCoverData(ratioMode);
        }
    }


    /**
     * 初始化View，设置滚动监听和点击监听
     */
    private void findAndInitViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.templates_recyclerview);
        mEmptyView = findViewById(R.id.empty_view);
        mEmptyIv = findViewById(R.id.iv_empty);
        mEmptyTv = (TextView) findViewById(R.id.tv_empty);
        mAdapter = new CoverAdapter(getContext());
        mAdapter.setOnLoadStateListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // Clearing first keeps listeners from piling up if setup runs again on the same
        // RecyclerView.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    //静止
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Resumes only a paused pipeline, then restarts the animations of the
                        // covers currently laid out.
                        if (Fresco.getImagePipeline().isPaused()) {
                            Fresco.getImagePipeline().resume();
                        }
                        startOrStopCurWebpAnim(true);
                        break;
                    //用户拖动
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        startOrStopCurWebpAnim(false);
                        break;
                    //惯性移动
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        startOrStopCurWebpAnim(false);
                        break;
                }
                preScrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        if (mCategoryId == LOCAL_CATEGORY_ID) {
            // The local grid starts empty until getLocalCoverList delivers data.
            mAdapter.setMineData(null);
        } else {
            // Shows the cached list for the current mode; the flag is true exactly when nothing is
            // cached yet.
            mAdapter.setData(mCoverTempletMap.get(String.valueOf(mRatioMode)),
                    mCoverTempletMap.get(String.valueOf(mRatioMode)) == null);
        }


        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        mAdapter.setOnItemClickListener(new CoverAdapter.OnCoverItemClickListener<TempletDetail>() {
            @Override
            public void onItemClick(View view, int position, TempletDetail object) {
                MobclickAgent.onEvent(getActivity(), "event_route_selecttemplate");

                // Each tap builds a new dialog and replaces the stored reference.
                mDialog1 = new TemplateDialog(getActivity(), object);
                mDialog1.show();

            }
        });
    }


    //开始或停止当前已布局item的webp动画
    public void startOrStopCurWebpAnim(boolean start){
        if(mRecyclerView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;

                // Walks only the children currently laid out and maps each one back to its holder
                // through its adapter position.
                for(int i=0;i<staggeredGridLayoutManager.getChildCount();i++) {
                    View itemView = staggeredGridLayoutManager.getChildAt(i);
                    int pos = mRecyclerView.getChildAdapterPosition(itemView);

                    RecyclerView.ViewHolder tempHolder = mRecyclerView.findViewHolderForAdapterPosition(pos);
                    // Skips holders of other types and positions with no holder, which the
                    // instanceof check also rejects as null.
                    if (!(tempHolder instanceof CoverAdapter.CoverHolder)){
                        continue;
                    }

                    CoverAdapter.CoverHolder holder = (CoverAdapter.CoverHolder)tempHolder;
                    // The controller gives no Animatable when the cover has nothing animated to
                    // drive, so it is left alone.
                    Animatable animatable = holder.cover.getController().getAnimatable();

                    if (animatable != null) {
                        if (start){
                            animatable.start();
                        } else {
                            animatable.stop();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        if (mCategoryId != LOCAL_CATEGORY_ID) {
            // Rechecks the activity's mode on every start. Example: with mode 0 shown and the
            // activity now at mode 2, a cached mode-2 list is shown at once; otherwise mRatioMode
            // becomes 2 and a fetch starts.
            if (mCoverTempletMap.get(String.valueOf(getRatioMode())) == null) {
                mRatioMode = getRatioMode();
                mCoverPresenter.getCoverListByid(String.valueOf(mCategoryId),
                        String.valueOf(mRatioMode), null, null, null, null, "1", "1000");
            } else {
                // The ratio is reapplied even when the mode is unchanged; the data is swapped only
                // when the mode differs.
                mAdapter.setRatio(SIZE_VALUE[getRatioMode()]);
                if (mRatioMode != getRatioMode()) {
                    mAdapter.setData(mCoverTempletMap.get(String.valueOf(getRatioMode())), false);
                    mRatioMode = getRatioMode();
                }
            }
        } else {
            // Local data is reloaded on every start, with no cache.
            mCoverPresenter.getLocalCoverData(getRatioMode());
        }
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
    }

    private void showLoadingDialog() {
        Activity activity = getActivity();
        // Only NewStartProductActivity provides the progress dialog; any other host is ignored.
        if (activity != null && activity instanceof NewStartProductActivity) {
            ((NewStartProductActivity) activity).showProgressDialog();
        }
    }

    private void dismissLoadingDialog() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof NewStartProductActivity) {
            ((NewStartProductActivity) activity).dismissProgressDialog();
        }
    }

    @Override
    public void initPresenter() {
        mCoverPresenter = new CoverPresenter();
        mCoverPresenter.addViewListener(this);
    }

    @Override
    public void getCategory(List<ResourceCategory> data) {

    }

    /**
     * 列表刷新成功
     */
    @Override
    public void getStartCoverList(CoverTemplet templet, String categoryId) {
        // Not being visible is only logged; the list is still cached and shown.
        if (!getUserVisibleHint()) {
            CommonLogger.e(TAG, "getStartCoverList, but fragment is not visible");
        }
        mAdapter.setRatio(SIZE_VALUE[getRatioMode()]);
        // Stored under mRatioMode as it stands when the reply arrives; setRatioMode and
        // onFragmentStartLazy set it before fetching.
        mCoverTempletMap.put(String.valueOf(mRatioMode), templet);
        mAdapter.setData(templet, false);
    }

    /**
     * Falls back to mode 1 (4/3) when the host is missing or of another type.
     */
    private int getRatioMode(){
        Activity activity = getActivity();
        if (activity != null && activity instanceof NewStartProductActivity) {
            return ((NewStartProductActivity)(activity)).getRatioMode();
        } else {
            CommonLogger.e(TAG, "getActivity == null when getRatioMode");
            return 1;
        }
    }

    @Override
    public void getLocalCoverList(ArrayList<TempletDetail> data) {
        mAdapter.setRatio(SIZE_VALUE[getRatioMode()]);
        mAdapter.setMineData(data);
    }

    @Override
    public void onEmtpy(boolean isEmtpy) {
        // The empty state shows the icon with the no-templates text.
        if (isEmtpy) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyTv.setText(R.string.pa_no_models);
            mEmptyIv.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoad() {
        // Loading reuses the empty view; INVISIBLE hides the icon but keeps its space, so the text
        // does not shift.
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyIv.setVisibility(View.INVISIBLE);
        mEmptyTv.setText(R.string.pa_loading_mode);
    }

}
