/*
 * Shows font families as a three-column grid in which each cell is either downloaded and
 * selectable or still waiting to be fetched. Construction inflates the layout, sets up the grid
 * and adapter, and creates a FontFamilyPresenter with this view as its listener. It then asks the
 * presenter for the default families. The result comes back through onGetFontFamily, which wraps
 * each ResourceFont, records whether its font file is available, and marks the one matching
 * mCurrentFont. Tapping an undownloaded cell submits that item to JobManager as a download job.
 * While the view is attached it is registered with ProgressManager, so progress reports refresh
 * the matching cell on the UI thread, and selection changes are passed on through
 * TxtFamilyCallback.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadManager;
import com.lorvelix.qdmobile.commonlibrary.pool.JobManager;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.ListResourceFont;
import com.lorvelix.qdmobile.postartist.model.ResourceFont;
import com.lorvelix.qdmobile.postartist.presenter.FontFamilyPresenter;
import com.lorvelix.qdmobile.postartist.ui.activity.BasePostArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.adapter.FontFamilyAdapter;
import com.lorvelix.qdmobile.postartist.ui.adapter.OnRecycleViewItemClickListener;
import com.lorvelix.qdmobile.postartist.ui.tool.OnProgressCallback;
import com.lorvelix.qdmobile.postartist.ui.tool.ProgressManager;
import com.lorvelix.qdmobile.postartist.ui.tool.UiThreadHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscriber;

public class FontFamilyStubView extends LinearLayout implements IFontStubView.IFontFamilyStubView, OnProgressCallback {

    private static final String TAG = "FontFamilyStubView";
    private RecyclerView mFontFamilyRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private FontFamilyAdapter mFontFamilyAdapter;
    private FontFamilyPresenter mFontFamilyPresenter;

    /**
     * This same list object is handed to the adapter. The selection code changes the flags of its
     * items in place and then notifies the adapter so the cells redraw.
     */
    private ArrayList<FontFamilyAdapter.TxtResourceFontFamily> mCurrentResourceFonts = new ArrayList<>();
    /**
     * Index of the selected cell. It starts at 0 and is left unchanged when a cell is deselected,
     * so the next new selection clears whichever cell this still points to.
     */
    private int mCurrentSelectedPosition;
    /**
     * Set only in the click handler, from mCurrentSelectedPosition just before that value moves to
     * the tapped cell.
     */
    private int mLastSelectedPosition;
    /**
     * onGetFontFamily compares family ids against this font, so it has to be set before the data
     * arrives for that cell to start out selected.
     */
    private ResourceFont mCurrentFont;

    /**
     * Receives the chosen font, or null when the selected cell is tapped again. The deselect
     * branch calls it without a null check, so it must be set before the user can tap a downloaded
     * cell.
     */
    private TxtFamilyCallback mTxtFamilyCallback;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is registered only while attached, and onDetachedFromWindow removes it, so
        // progress reports reach it only while it is on screen.
        ProgressManager.getInstance().addProgressCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ProgressManager.getInstance().removeProrgessCallback(this);
    }

    public FontFamilyStubView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * initPresenter has to run before initData, which uses mFontFamilyPresenter. The adapter
     * created in initLayoutManager must exist before onGetFontFamily notifies it.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.pa_font_family_view, this);

        mFontFamilyRecyclerView = (RecyclerView) findViewById(R.id.font_family_recycler_view);
        //设置布局管理器
        initLayoutManager();
        //初始化Presenter
        initPresenter();
        //初始化Recycler View数据
        initData();
    }

    /**
     * Only stores the font. It changes the selection only when a later onGetFontFamily builds the
     * list.
     */
    public void setmCurrentFont(ResourceFont font) {
        mCurrentFont = font;
    }

    /**
     * 更新当前选中的Font
     *
     * @param font
     */
    public void setCurrentFontAndNotify(ResourceFont font) {
        mCurrentFont = font;
        if (mFontFamilyAdapter != null) {
            // Cells are matched by mFontFamilyId. A null font or an empty id clears every flag
            // while mCurrentSelectedPosition keeps its old index.
            for (int i = 0, size = mCurrentResourceFonts.size(); i < size; i++) {
                FontFamilyAdapter.TxtResourceFontFamily tempFont = mCurrentResourceFonts.get(i);
                if (font != null && !TextUtils.isEmpty(font.mFontFamilyId) && font.mFontFamilyId.equals(tempFont.resourceFont.mFontFamilyId)) {
                    tempFont.mIsSelected = true;
                    mCurrentSelectedPosition = i;
                } else {
                    tempFont.mIsSelected = false;
                }
            }
            mFontFamilyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新当前选中的Font
     *
     * @param font
     *         当前选中的font
     */
    public void updateCurrentFontSelectState(ResourceFont font) {
        // font must be non-null, because it is dereferenced here, before the try block.
        CommonLogger.d(TAG, "updateCurrentFontSelectState >>> " + font.mFontFamilyId);
        try {
            if (mFontFamilyAdapter != null) {
                for (int i = 0, size = mCurrentResourceFonts.size(); i < size; i++) {
                    FontFamilyAdapter.TxtResourceFontFamily txtResourceFontFamily = mCurrentResourceFonts.get(i);
                    // Unlike setCurrentFontAndNotify, this matches with ResourceFont.equals and
                    // leaves mCurrentFont unchanged. The empty catch below discards any exception
                    // raised in the loop.
                    if (txtResourceFontFamily.resourceFont.equals(font)) {
                        txtResourceFontFamily.mIsSelected = true;
                        mCurrentSelectedPosition = i;
                    } else {
                        txtResourceFontFamily.mIsSelected = false;
                    }
                }
                mFontFamilyAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置布局管理器
     */
    private void initLayoutManager() {
        //设置布局管理器
        mGridLayoutManager = new GridLayoutManager(getContext(), 3);
        // Three cells per row.
        mFontFamilyRecyclerView.setLayoutManager(mGridLayoutManager);
        //设置固定大小
        mFontFamilyRecyclerView.setHasFixedSize(true);
        // Each side of a cell gets 4dp, so neighbouring cells end up 8dp apart.
        mFontFamilyRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getContext()));

        //关闭滚动到边缘时的效果
        mFontFamilyRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        mFontFamilyAdapter = new FontFamilyAdapter(getContext());
        // The list is still empty here. onGetFontFamily fills it once the presenter answers.
        mFontFamilyAdapter.setAdapterData(mCurrentResourceFonts);
        mFontFamilyRecyclerView.setAdapter(mFontFamilyAdapter);

        //设置动画管理器
        mFontFamilyRecyclerView.setItemAnimator(new DefaultItemAnimatorNoChange());

        mFontFamilyAdapter.setOnItemClickListener(new OnRecycleViewItemClickListener() {
            @Override
            public void onRecycleViewItemClick(int position, Object obj) {
                if (obj != null) {
                    // Assumes the adapter always passes a TxtResourceFontFamily as the item
                    // object.
                    FontFamilyAdapter.TxtResourceFontFamily txtResourceFontFamily = (FontFamilyAdapter.TxtResourceFontFamily) obj;
                    //如果是正在下载状态，则直接返回
                    if (txtResourceFontFamily.mIsDownloading) {
                        return;
                    }
                    if (!txtResourceFontFamily.mIsDownloaded) {
                        //没有下载，启动下载
                        //设置下载优先级，放入可执行Runnable中，由work thread操作
                        String appRootPath = FileUtils.getAppRootPath("PostArtist");
                        // The download directory is the app root path with ".font_family" appended
                        // directly, with no separator added here, and it is initialised again on
                        // every such tap.
                        DownloadManager.initialize(appRootPath + ".font_family");
                        // The item is fully set up before it is submitted, because the job reads
                        // these settings when it runs.
                        txtResourceFontFamily.setPriorityId();
                        txtResourceFontFamily.setDownloadFileName();
                        txtResourceFontFamily.setDownloadLocation();
                        txtResourceFontFamily.startDownload();
                        //设置当前项的position
                        txtResourceFontFamily.setItemPosition(position);
                        // The item itself is the Runnable that JobManager runs.
                        JobManager.getInstance().submitRunnable(txtResourceFontFamily);
                        return;
                    } else {
                        //选中事件响应
                        if (txtResourceFontFamily.mIsSelected) {
                            //取消选中
                            txtResourceFontFamily.mIsSelected = false;
                            mFontFamilyAdapter.notifyItemChanged(position);

                            // Only the tapped cell is redrawn, and null reports that no family is
                            // chosen.
                            mTxtFamilyCallback.callback(null);
                        } else {
                            try {
                                //取消前一个选中
                                mLastSelectedPosition = mCurrentSelectedPosition;
                                // Example: with cell 2 selected, tapping cell 5 clears cell 2 and
                                // marks cell 5. mLastSelectedPosition becomes 2 and
                                // mCurrentSelectedPosition becomes 5. Any exception here is
                                // discarded, including a missing callback, after the flags have
                                // already changed.
                                mCurrentResourceFonts.get(mLastSelectedPosition).mIsSelected = false;
                                mFontFamilyAdapter.notifyItemChanged(mLastSelectedPosition);

                                txtResourceFontFamily.mIsSelected = true;
                                mCurrentSelectedPosition = position;
                                mFontFamilyAdapter.notifyItemChanged(mCurrentSelectedPosition);

                                mTxtFamilyCallback.callback(txtResourceFontFamily.resourceFont);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取Recycler View数据，通过Presenter
     */
    private void initData() {
        // The presenter returns its Subscriber. Only a BasePostArtistActivity host receives it
        // through addSubscription; with any other Context it is not registered anywhere.
        Subscriber subscriber = mFontFamilyPresenter.getDefaultFontFamily();
        if (getContext() instanceof BasePostArtistActivity) {
            BasePostArtistActivity basePostArtistActivity = (BasePostArtistActivity) getContext();
            basePostArtistActivity.addSubscription(subscriber);
        }
    }

    @Override
    public void initPresenter() {
        mFontFamilyPresenter = new FontFamilyPresenter();
        mFontFamilyPresenter.setViewListener(this);
    }

    @Override
    public void onGetFontFamily(ListResourceFont listResourceFont) {
        if (listResourceFont != null) {
            CommonLogger.d(TAG, "onGetFontFamily >>> " + listResourceFont.toString());
            List<ResourceFont> familys = listResourceFont.fontFamilys;
            // A null or empty result leaves the grid unchanged.
            if (familys != null && !familys.isEmpty()) {
                List<String> nameList = new ArrayList<>();
                try {
                    // Lists the bundled assets under "typeface". If listing fails, the list stays
                    // empty and isExist alone decides whether a font counts as downloaded.
                    nameList = Arrays.asList(getContext().getAssets().list("typeface"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                for (ResourceFont resourceFont : familys) {
                    FontFamilyAdapter.TxtResourceFontFamily txtResourceRont = new FontFamilyAdapter.TxtResourceFontFamily();
                    txtResourceRont.resourceFont = resourceFont;
                    //默认是false
                    txtResourceRont.mIsSelected = false;
                    // Reading size() before the add gives the index this item will take. For
                    // example, a match on the third family gives position 2.
                    if (mCurrentFont != null && resourceFont.mFontFamilyId.equals(mCurrentFont.mFontFamilyId)) {
                        txtResourceRont.mIsSelected = true;
                        mCurrentSelectedPosition = mCurrentResourceFonts.size();
                    }
                    // A family counts as downloaded if a matching "<id>.ttf" is bundled in the
                    // assets or if isExist reports a local file.
                    txtResourceRont.mIsDownloaded = nameList.contains(resourceFont.mFontFamilyId + ".ttf") || txtResourceRont.isExist();
                    //添加数据到adapter
                    mCurrentResourceFonts.add(txtResourceRont);
                }
                mFontFamilyAdapter.setAdapterData(mCurrentResourceFonts);
                mFontFamilyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Redraws every cell, for callers that have changed item state from outside this view.
     */
    public void refreshAdaterView() {
        mFontFamilyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProgressCallback(int position) {
        //尝试更新下载进度值
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posting through UiThreadHandler keeps this adapter update on the UI thread,
                // whichever thread reports the progress.
                mFontFamilyAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Adds a 4dp margin, converted with dip2px, on every side of each cell.
     */
    private static class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private Context context;

        VerticalSpaceItemDecoration(Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = SystemTool.dip2px(context, 4);
            outRect.right = SystemTool.dip2px(context, 4);
            outRect.top = SystemTool.dip2px(context, 4);
            outRect.bottom = SystemTool.dip2px(context, 4);
        }
    }


    public void setTxtCallback(TxtFamilyCallback callback) {
        this.mTxtFamilyCallback = callback;
    }

    /**
     * Listener for the selected family, which is null when the selection is cleared.
     */
    public interface TxtFamilyCallback {
        void callback(ResourceFont fontFamily);
    }

    /**
     * 关闭change动画的动画管理器
     */
    public class DefaultItemAnimatorNoChange extends DefaultItemAnimator {
        public DefaultItemAnimatorNoChange() {
            // Turns off the cross-fade that DefaultItemAnimator plays when notifyItemChanged is
            // called.
            setSupportsChangeAnimations(false);
        }
    }
}
