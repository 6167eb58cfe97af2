/*
 * Shows a horizontal strip of font categories above a 3-column grid of static font styles.
 * Choosing a category asks FontFamilyPresenter for its fonts, and the presenter answers through
 * getCategory and onGetStaticFontFamily, which fill the two adapters. Tapping an item that is not
 * yet downloaded shows a progress dialog and fetches its zip and typeface. Tapping a downloaded
 * item toggles its selection and reports the chosen FontStatic, or null, to the
 * StaticTxtFamilyCallback. Download completion is broadcast through ProgressManager, which this
 * view listens to while attached, and onProgressCallback then refreshes the finished row.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadManager;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadState;
import com.lorvelix.qdmobile.commonlibrary.pool.JobManager;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.FontStatic;
import com.lorvelix.qdmobile.postartist.model.ListFontStatic;
import com.lorvelix.qdmobile.postartist.model.ResourceCategory;
import com.lorvelix.qdmobile.postartist.model.ResourceFont;
import com.lorvelix.qdmobile.postartist.presenter.FontFamilyPresenter;
import com.lorvelix.qdmobile.postartist.ui.activity.BasePostArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.adapter.FontFamilyAdapter;
import com.lorvelix.qdmobile.postartist.ui.adapter.OnRecycleViewItemClickListener;
import com.lorvelix.qdmobile.postartist.ui.adapter.StaticFontCategoryAdapter;
import com.lorvelix.qdmobile.postartist.ui.adapter.StaticFontFamilyAdapter;
import com.lorvelix.qdmobile.postartist.ui.dialog.QdSimpleProgressDialog;
import com.lorvelix.qdmobile.postartist.ui.tool.Callback;
import com.lorvelix.qdmobile.postartist.ui.tool.OnProgressCallback;
import com.lorvelix.qdmobile.postartist.ui.tool.ProgressManager;
import com.lorvelix.qdmobile.postartist.ui.tool.ResLoader;
import com.lorvelix.qdmobile.postartist.ui.tool.UiThreadHandler;
import com.lorvelix.qdmobile.postartist.utils.TypefaceDownLoadManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscriber;

public class StaticFontFamilyStubView extends LinearLayout implements IFontStubView.IStaticFontFamilyView, OnProgressCallback {

    /**
     * Log tag
     */
    private static final String TAG = "StaticFontFamilyStubView";
    /**
     * Font family's display recyclerView
     */
    private RecyclerView mFontFamilyRecyclerView;

    /**
     * Horizontal category strip; tapping a category reloads the grid for that category id.
     */
    private RecyclerView mStaticFontCategoryRecyclerView;
    /**
     * Font family's display manager
     */
    private GridLayoutManager mGridLayoutManager;
    /**
     * Font family's adapter
     */
    private StaticFontFamilyAdapter mFontFamilyAdapter;

    private StaticFontCategoryAdapter mStaticFontCategoryAdapter;

    /**
     * The same list instance is handed to the grid adapter, so it is cleared and refilled in place
     * and the adapter only needs a notify.
     */
    private ArrayList<StaticFontFamilyAdapter.StaticTxtResourceFontFamily> mCurrentResourceFonts = new ArrayList<>();

    /**
     * Font to show as selected; rows are matched to it by mFontId whenever the list is rebuilt.
     */
    private FontStatic mCurrentFontStatic;

    private StaticTxtFamilyCallback mStaticTxtFamilyCallback;

    /**
     * Created lazily on the first download and reused by later ones; each download's completion or
     * error dismisses it.
     */
    private QdSimpleProgressDialog qdSimpleProgressDialog;

    private FontFamilyPresenter mFontFamilyPresenter;

    /**
     * Row to clear when a new font is picked; it is recomputed on every tap from
     * mCurrentSelectedPosition and the selection flags.
     */
    private int mLastSelectedPosition;
    private int mCurrentSelectedPosition;

    public StaticFontFamilyStubView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while attached, so the ProgressManager calls onProgressCallback
        // only while this view is in a window.
        ProgressManager.getInstance().addProgressCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ProgressManager.getInstance().removeProrgessCallback(this);
    }

    /**
     * Order matters: initLayoutManager creates the adapters that the presenter callbacks fill, and
     * initPresenter must run before initData, which uses mFontFamilyPresenter.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.pa_static_font_family_view, this);
        mFontFamilyRecyclerView = (RecyclerView) findViewById(R.id.static_font_family_recycler_view);
        mStaticFontCategoryRecyclerView = (RecyclerView) findViewById(R.id.static_font_category_recycler_view);
        initLayoutManager();
        initPresenter();
        initData();
    }

    public void setCurrentFontStatic(FontStatic fontFamily) {
        mCurrentFontStatic = fontFamily;
    }

    /**
     * Flags only the rows whose mFontId equals the given font's; passing null clears every flag.
     * The whole grid is then redrawn.
     */
    public void setCurrentFontStaticAndNotify(FontStatic fontFamily) {
        mCurrentFontStatic = fontFamily;
        if (mCurrentResourceFonts != null) {
            for (StaticFontFamilyAdapter.StaticTxtResourceFontFamily family : mCurrentResourceFonts) {
                if (mCurrentFontStatic != null) {
                    if (family.mFontStatic != null && family.mFontStatic.mFontId.equals(mCurrentFontStatic.mFontId)) {
                        family.mIsSelected = true;
                    } else {
                        family.mIsSelected = false;
                    }
                } else {
                    family.mIsSelected = false;
                }
            }
        }
        mFontFamilyAdapter.notifyDataSetChanged();
    }

    private void initLayoutManager() {
        mGridLayoutManager = new GridLayoutManager(getContext(), 3);
        mFontFamilyRecyclerView.setLayoutManager(mGridLayoutManager);
        mFontFamilyRecyclerView.setHasFixedSize(true);
        mFontFamilyRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getContext()));
        mFontFamilyRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);//取消滚动到上下再滚动会出现的效果
        mFontFamilyAdapter = new StaticFontFamilyAdapter(getContext());
        // Passing the field itself lets later in-place changes to mCurrentResourceFonts show up
        // after a notify.
        mFontFamilyAdapter.setAdapterData(mCurrentResourceFonts);

        mFontFamilyRecyclerView.setAdapter(mFontFamilyAdapter);
        mFontFamilyRecyclerView.setItemAnimator(new DefaultItemAnimatorNoChange());
        mFontFamilyAdapter.setOnItemClickListener(new OnRecycleViewItemClickListener() {
            public void onRecycleViewItemClick(int position, Object obj) {
                if (obj == null) {
                    return;
                }
                final StaticFontFamilyAdapter.StaticTxtResourceFontFamily staticTxtResourceFontFamily = (StaticFontFamilyAdapter.StaticTxtResourceFontFamily) obj;
                if (staticTxtResourceFontFamily.mFontStatic == null) {
                    return;
                }
                // Items not yet downloaded only start a download on this tap; selection waits for
                // a later tap once mIsDownloaded is true.
                if (!staticTxtResourceFontFamily.mIsDownloaded) {
                    if (qdSimpleProgressDialog == null) {
                        qdSimpleProgressDialog = new QdSimpleProgressDialog(getContext());
                        qdSimpleProgressDialog.setIndeterminate(getContext().getString(R.string.pa_being_downloading_font), true);
                    }
                    if (!qdSimpleProgressDialog.isShowing()) {
                        qdSimpleProgressDialog.show();
                    }
                    // Saved so the download-complete path can tell ProgressManager which row to
                    // refresh.
                    staticTxtResourceFontFamily.setItemPosition(position);
                    // With no zip URL, only the typeface is fetched, and the item is marked
                    // downloaded when that completes. Otherwise the zip is loaded first, and the
                    // typeface download starts from its callback.
                    if (TextUtils.isEmpty(staticTxtResourceFontFamily.mFontStatic.mResUrlZip)) {
                        downloadTypeFace(staticTxtResourceFontFamily);
                    } else {
                        ResLoader.fontResLoaderInstance().get(staticTxtResourceFontFamily.mFontStatic.mResUrlZip, new Callback() {
                            public void onResult(String key) {
                                downloadTypeFace(staticTxtResourceFontFamily);
                            }
                        });
                    }
                } else {
                    // A second tap on the selected font deselects it and reports null.
                    // mStaticTxtFamilyCallback must be set before this point, as it is called
                    // without a null check.
                    if (staticTxtResourceFontFamily.mIsSelected) {
                        mCurrentFontStatic = null;
                        staticTxtResourceFontFamily.mIsSelected = false;
                        mFontFamilyAdapter.notifyItemChanged(position);
                        mStaticTxtFamilyCallback.callback(null);
                    } else {
                        try {
                            mCurrentFontStatic = staticTxtResourceFontFamily.mFontStatic;
                            // Starts from the last tapped row, then any row still flagged selected
                            // overrides it (the last flagged one wins). E.g. with row 4 flagged
                            // and a tap on row 7, row 4 is cleared, row 7 is set, and
                            // mCurrentSelectedPosition becomes 7.
                            mLastSelectedPosition = mCurrentSelectedPosition;
                            for (int i = 0; i < mCurrentResourceFonts.size(); i++) {
                                if (mCurrentResourceFonts.get(i).mIsSelected) {
                                    mLastSelectedPosition = i;
                                }
                            }
                            // Guards against a stale index after the list was refilled with fewer
                            // rows.
                            if (mLastSelectedPosition < mCurrentResourceFonts.size()) {
                                mCurrentResourceFonts.get(mLastSelectedPosition).mIsSelected = false;
                                mFontFamilyAdapter.notifyItemChanged(mLastSelectedPosition);
                            }
                            staticTxtResourceFontFamily.mIsSelected = true;
                            mCurrentSelectedPosition = position;
                            mFontFamilyAdapter.notifyItemChanged(position);
                            mStaticTxtFamilyCallback.callback(staticTxtResourceFontFamily.mFontStatic);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mStaticFontCategoryAdapter = new StaticFontCategoryAdapter(getContext());
        mStaticFontCategoryRecyclerView.addItemDecoration(new SpaceItemDecoration(SystemTool.dip2px(getContext(), 20), 0));
        mStaticFontCategoryRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mStaticFontCategoryRecyclerView.setAdapter(mStaticFontCategoryAdapter);
        mStaticFontCategoryAdapter.setOnItemClickListener(new StaticFontCategoryAdapter.OnCoverItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Scrolls the tapped category into view, marks it by its id rather than its
                // position, and loads the fonts for that id.
                mStaticFontCategoryRecyclerView.smoothScrollToPosition(position);
                int categoryId = mStaticFontCategoryAdapter.getItem(position).id;
                mStaticFontCategoryAdapter.setSelectMode(categoryId);
                switchData(String.valueOf(categoryId));
            }
        });
    }

    private void initData() {
        // The presenter returns the subscriber for the request. It is passed to the host
        // activity's addSubscription only when the context is a BasePostArtistActivity; otherwise
        // it is not registered anywhere here.
        Subscriber subscriber = mFontFamilyPresenter.getCategory("staticFont");
        if (getContext() instanceof BasePostArtistActivity) {
            ((BasePostArtistActivity) getContext()).addSubscription(subscriber);
        }

    }

    private void switchData(String staticCategoryId) {
        Subscriber subscriber = mFontFamilyPresenter.getDefaultStaticFontFamily(staticCategoryId);
        if (getContext() instanceof BasePostArtistActivity) {
            ((BasePostArtistActivity) getContext()).addSubscription(subscriber);
        }
    }


    @Override
    public void initPresenter() {
        mFontFamilyPresenter = new FontFamilyPresenter();
        mFontFamilyPresenter.addViewListener(this);
    }

    public void refreshAdaterView() {
        mFontFamilyAdapter.notifyDataSetChanged();
    }

    public void setStaticTxtCallback(StaticTxtFamilyCallback callback) {
        mStaticTxtFamilyCallback = callback;
    }

    /**
     * Reuses an in-flight task keyed by the font's download URL if one exists. Otherwise it builds
     * a new task with its file name and location, registers it under that URL and submits it to
     * JobManager. In both cases a listener on the same URL handles the result: completion marks
     * the row downloaded, dismisses the dialog and notifies ProgressManager with the saved row
     * position. An error deletes the partial file and dismisses the dialog, leaving the row
     * undownloaded so a later tap retries.
     */
    private void downloadTypeFace(final StaticFontFamilyAdapter.StaticTxtResourceFontFamily staticTxtResourceFontFamily) {
        final ResourceFont resourceFont = staticTxtResourceFontFamily.mFontStatic.mDefaultTextfont;
        FontFamilyAdapter.TxtResourceFontFamily txtResourceFontFamily;
        if (TypefaceDownLoadManager.getInstance().isExitTask(resourceFont.mFontFamilyDownloadUrl)) {
            txtResourceFontFamily = (FontFamilyAdapter.TxtResourceFontFamily) TypefaceDownLoadManager.getInstance().getTaskByKey(resourceFont.mFontFamilyDownloadUrl);
            // The existing task is pointed at this row's ResourceFont before the listener is
            // attached.
            txtResourceFontFamily.resourceFont = resourceFont;
            CommonLogger.d("downLoadTypeface===hasExit");
        } else {
            String mEffectsRoot = FileUtils.getAppRootPath("PostArtist");
            // DownloadManager is initialized with the font_family directory under the PostArtist
            // root before the new task sets its download location.
            DownloadManager.initialize(mEffectsRoot + ".font_family");
            txtResourceFontFamily = new FontFamilyAdapter.TxtResourceFontFamily();
            txtResourceFontFamily.resourceFont = resourceFont;
            txtResourceFontFamily.setDownloadFileName();
            txtResourceFontFamily.setDownloadLocation();
            TypefaceDownLoadManager.getInstance().addDownLoadTask(resourceFont.mFontFamilyDownloadUrl, txtResourceFontFamily);
            JobManager.getInstance().submitRunnable(txtResourceFontFamily);
            CommonLogger.d("downLoadTypeface===noExit");
        }
        final FontFamilyAdapter.TxtResourceFontFamily family = txtResourceFontFamily;
        TypefaceDownLoadManager.getInstance().setDownloadListener(resourceFont.mFontFamilyDownloadUrl, new TypefaceDownLoadManager.onDownloadListener() {
            public void onDownloadStateChanged(DownloadState state) {

                if (state == DownloadState.COMPLETE_DOWNLOAD_TASK) {
                    // The task is removed on both outcomes, so a later download of the same URL
                    // builds a fresh task instead of reusing a finished one.
                    TypefaceDownLoadManager.getInstance().removeDownLoadTask(resourceFont.mFontFamilyDownloadUrl);
                    staticTxtResourceFontFamily.mIsDownloaded = true;
                    if (qdSimpleProgressDialog != null && qdSimpleProgressDialog.isShowing()) {
                        qdSimpleProgressDialog.dismiss();
                    }
                    // Going through ProgressManager reaches every registered view, this one
                    // included, via onProgressCallback.
                    ProgressManager.getInstance().notifyProgressCallback(staticTxtResourceFontFamily.mItemPosition);
                    CommonLogger.d(TAG, "download success complete!");
                }
                if (state == DownloadState.ERRO_DOWNLOAD_TASK) {
                    TypefaceDownLoadManager.getInstance().removeDownLoadTask(resourceFont.mFontFamilyDownloadUrl);
                    CommonLogger.d(TAG, "download error complete!");
                    family.deleteDownloadFailedFile();
                    if (qdSimpleProgressDialog != null && qdSimpleProgressDialog.isShowing()) {
                        qdSimpleProgressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * A null result leaves the grid unchanged. Otherwise the list is cleared and rebuilt with one
     * wrapper per FontStatic, or left empty when the result has none. A row is selected when its
     * mFontId matches mCurrentFontStatic, and counts as downloaded only when isExist and
     * isFontExit both hold against the assets under "typeface".
     */
    @Override
    public void onGetStaticFontFamily(ListFontStatic result) {
        if (result != null) {
            CommonLogger.d(TAG, "onGetStaticFontFamily >>> " + result.toString());
            List<FontStatic> familys = result.mFontStatics;
            mCurrentResourceFonts.clear();
            if (familys != null && !familys.isEmpty()) {
                List<String> stringList = new ArrayList<>();
                try {
                    // If listing the assets fails, stringList stays empty, so isFontExit is
                    // checked against no names.
                    stringList = Arrays.asList(getContext().getAssets().list("typeface"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                for (FontStatic fontFamily : familys) {
                    StaticFontFamilyAdapter.StaticTxtResourceFontFamily txtResourceRont = new StaticFontFamilyAdapter.StaticTxtResourceFontFamily();
                    txtResourceRont.mFontStatic = fontFamily;
                    txtResourceRont.mIsSelected = false;
                    if (mCurrentFontStatic != null) {
                        if (fontFamily.mFontId.equals(mCurrentFontStatic.mFontId)) {
                            txtResourceRont.mIsSelected = true;
                        }
                    }
                    txtResourceRont.mIsDownloaded = txtResourceRont.isExist() && txtResourceRont.isFontExit(stringList);
                    mCurrentResourceFonts.add(txtResourceRont);
                }
            }
            mFontFamilyAdapter.setAdapterData(mCurrentResourceFonts);
            mFontFamilyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getCategory(List<ResourceCategory> result) {
        if (result == null) {
            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
        } else {
            mStaticFontCategoryAdapter.setData(result);
            mStaticFontCategoryAdapter.setSelectMode(1);
            switchData(String.valueOf(1));
        }
    }

    /**
     * Adds 4dp on every side of each cell, so neighbouring cells end up 8dp apart.
     */
    private static class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private Context context;

        VerticalSpaceItemDecoration(Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.left = SystemTool.dip2px(context, 4);
            outRect.right = SystemTool.dip2px(context, 4);
            outRect.top = SystemTool.dip2px(context, 4);
            outRect.bottom = SystemTool.dip2px(context, 4);
        }
    }

    @Override
    public void onProgressCallback(final int postion) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mFontFamilyAdapter.notifyItemChanged(postion);
            }
        });
    }

    /**
     * Receives the newly selected FontStatic, or null when the current selection is tapped off.
     */
    public interface StaticTxtFamilyCallback {
        void callback(FontStatic fontFamily);
    }

    /**
     * Turning off change animations makes notifyItemChanged rebind a row in place, without
     * DefaultItemAnimator's cross-fade when a selection flag flips.
     */
    public class DefaultItemAnimatorNoChange extends DefaultItemAnimator {
        public DefaultItemAnimatorNoChange() {
            setSupportsChangeAnimations(false);
        }
    }

}
