/*
 * Shows template categories as scrollable tabs over a ViewPager of TemplateListFragment pages,
 * where the first page holds the user's own templates and each later page holds one category.
 * onCreate binds the views, creates the presenter and posts a category fetch, and the
 * IStartCoverView callback getCategory rebuilds the pages from the returned list. While the
 * activity is resumed, a connectivity receiver toggles the network error banner and either retries
 * the fetch or refreshes the visible page. Five ratio buttons choose a mode from 0 to 4 that is
 * pushed to the visible page, and album results are rebroadcast to listeners.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.CoverTemplet;
import com.lorvelix.qdmobile.postartist.model.ResourceCategory;
import com.lorvelix.qdmobile.postartist.model.TempletDetail;
import com.lorvelix.qdmobile.postartist.prefs.ConfigPrefs;
import com.lorvelix.qdmobile.postartist.presenter.CoverPresenter;
import com.lorvelix.qdmobile.postartist.presenter.IStartCoverView;
import com.lorvelix.qdmobile.postartist.repository.ICacheDataSource;
import com.lorvelix.qdmobile.postartist.repository.impl.CacheDataSourceImpl;
import com.lorvelix.qdmobile.postartist.ui.fragment.TemplateListFragment;
import com.lorvelix.qdmobile.postartist.ui.view.BeginnerGuideView;
import com.lorvelix.qdmobile.postartist.utils.AnimationUtil;
import com.lorvelix.qdmobile.postartist.utils.NetUtil;
import com.snappydb.SnappydbException;

import java.util.ArrayList;
import java.util.List;

public class NewStartProductActivity extends BasePostArtistActivity implements IStartCoverView {

    /**
     * Request code handled in onActivityResult, whose result carries a "path" string list that is
     * rebroadcast.
     */
    public static final int REQUEST_ALBUM = 0x3e9;
    public static final int REQUEST_EDIT = 0x3ea;

    /**
     * Action and extra of the broadcast sent from onActivityResult with the album paths.
     */
    public static String ACTION_ON_GET_PATHS = "action_get_paths";
    public static String EXTRA_PATHS = "extra_paths";
    /**
     * Cache key for the category array, read in initCacheData and written in
     * saveCatetoriesToCache.
     */
    public static String KEY_MODEL_CATEGORIES = "model_categories";


    private View mIvAll;
    private View mIv16;
    private View mIv4;
    private View mIv1;
    private View mIv9;
    private View mNetErrView;

    private View mParentView;
    private BeginnerGuideView mBeginnerGuideView;


    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private ProgressDialog progressDialog;
    private CoverPresenter mCategoryPresenter;
    private ICacheDataSource mCacheDataSource;

    /**
     * Index of the selected ratio button: 0 is btn_all, then 1 to 4 are btn_16, btn_4, btn_1 and
     * btn_9, as mapped in the click listener.
     */
    private int mRatioMode = 0;

    public int getRatioMode() {
        return mRatioMode;
    }
    /**
     * Marks exactly one of the five buttons selected and hands the mode only to the page currently
     * shown, so other pages get it later or not at all. The count check skips the fragment call
     * before any categories have loaded.
     */
    private void setRatioSelected(int mode){
        mRatioMode = mode;
        mIvAll.setSelected(mode == 0);
        mIv16.setSelected(mode == 1);
        mIv4.setSelected(mode == 2);
        mIv1.setSelected(mode == 3);
        mIv9.setSelected(mode == 4);
        if(mFragmentPagerAdapter.getCount() > 0) {
            ((TemplateListFragment) mFragmentPagerAdapter.getItem(mViewPager.getCurrentItem())).setRatioMode(mode);
        }
    }

    /**
     * Page 0 is the user's own page, and page i+1 belongs to mResourceCategoryList.get(i);
     * getPageTitle depends on this offset, so position 2 shows the name of category index 1.
     */
    private List<TemplateListFragment> mListFragments = new ArrayList<>();
    private List<ResourceCategory> mResourceCategoryList = new ArrayList<>();
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
    {
        @Override
        public Fragment getItem(int position) {
            return mListFragments.get(position);
        }

        @Override
        public int getCount() {
            return mListFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.pa_mine) : mResourceCategoryList.get(position - 1).name;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_activity_start_product_new);

        findAndInitViews();
        initPresenter();
        // Posting delays the fetch until a later pass of the main thread's message queue, after
        // onCreate has returned and the views are attached.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mCategoryPresenter.getCategory("template");
            }
        });
    }

    /**
     * Set true by the first getCategory callback, so the receiver only refetches after the initial
     * request from onCreate has answered, and not while it is still pending.
     */
    private boolean isInitGetCategory = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the banner on each resume, since connectivity may change while paused; the
        // receiver is registered only between onResume and onPause.
        setNetStateView();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetStateReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetStateReceiver);
    }

    /**
     * Acts only when connected: if no categories are loaded and the first fetch has answered, it
     * refetches them; otherwise it refreshes the visible page, with the size check guarding the
     * current index against an empty or shorter list.
     */
    private BroadcastReceiver mNetStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(setNetStateView()){
                if(mResourceCategoryList.size() == 0 && mCategoryPresenter != null && isInitGetCategory){
                    mCategoryPresenter.getCategory("template");
                }else if(mViewPager != null && mListFragments.size() > mViewPager.getCurrentItem()){
                    mListFragments.get(mViewPager.getCurrentItem()).refreshData(false);
                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The settings icon opens SettingActivity; each ratio button selects its mode index.
            switch (v.getId()) {
                case R.id.iv_right:
                    Intent intentSetting = new Intent(NewStartProductActivity.this, SettingActivity.class);

                    startActivity(intentSetting);
                    break;
                case R.id.btn_all:
                    setRatioSelected(0);
                    break;
                case R.id.btn_16:
                    setRatioSelected(1);
                    break;
                case R.id.btn_4:
                    setRatioSelected(2);
                    break;
                case R.id.btn_1:
                    setRatioSelected(3);
                    break;
                case R.id.btn_9:
                    setRatioSelected(4);
                    break;
            }
        }
    };

    /**
     * Counts the device as online when NetUtil reports a state above 0, hiding the error banner,
     * and shows the banner otherwise; the boolean drives the receiver's retry.
     */
    private boolean setNetStateView(){
        boolean isNetConnected = false;
        if (NetUtil.getNetWorkState(this) > 0) {
            mNetErrView.setVisibility(View.GONE);
            isNetConnected = true;
        } else {
            mNetErrView.setVisibility(View.VISIBLE);

        }
        return isNetConnected;
    }

    /**
     * Creates the cache lazily, and a SnappydbException leaves it null so loading is skipped. The
     * list is cleared first, so a cache miss leaves it empty and keeps the current pages, which
     * are rebuilt only when the cache returns at least one item.
     */
    private void initCacheData(){

        if(mCacheDataSource == null){
            try {
                mCacheDataSource = new CacheDataSourceImpl();
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
        mResourceCategoryList.clear();
        if(mCacheDataSource != null) {
            Object[] objectArray = mCacheDataSource.getCacheDataArray(KEY_MODEL_CATEGORIES, ResourceCategory.class);
            if (objectArray != null && objectArray.length > 0) {
                for (Object o : objectArray) {
                    mResourceCategoryList.add((ResourceCategory) o);
                }
                setUpTabAndViewPager();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Send the app to the home screen instead of closing this activity
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }catch (Exception e){
            // Falls back to the default back handling if starting the home screen throws.
            super.onBackPressed();
        }

    }


    /**
     * Hides the left icon and right text of the title bar and turns the right icon into the
     * settings button. btn_all starts selected to match the initial mRatioMode of 0.
     */
    private void findAndInitViews() {

        findViewById(R.id.iv_left).setVisibility(View.GONE);

        findViewById(R.id.tv_right).setVisibility(View.GONE);

        ImageView mivRightBtn = (ImageView) findViewById(R.id.iv_right);

        mivRightBtn.setVisibility(View.VISIBLE);
        mivRightBtn.setImageResource(R.drawable.pa_edit_new_set_button_selector);
        mivRightBtn.setOnClickListener(mOnClickListener);

        mNetErrView = findViewById(R.id.net_err_view);
        mIvAll = findViewById(R.id.btn_all);
        mIv16 = findViewById(R.id.btn_16);
        mIv4 = findViewById(R.id.btn_4);
        mIv1 = findViewById(R.id.btn_1);
        mIv9 = findViewById(R.id.btn_9);

        mIvAll.setOnClickListener(mOnClickListener);
        mIv16.setOnClickListener(mOnClickListener);
        mIv4.setOnClickListener(mOnClickListener);
        mIv1.setOnClickListener(mOnClickListener);
        mIv9.setOnClickListener(mOnClickListener);
        mIvAll.setSelected(true);

        mParentView = findViewById(R.id.parent_view);
        mBeginnerGuideView = (BeginnerGuideView) findViewById(R.id.guide_view);
        // The guide flag is written before the guide is shown, so it fades in on the first launch
        // only, with the status bar tinted black behind it.
        mivRightBtn.post(new Runnable() {
            @Override
            public void run() {
                boolean hasShownNewerGuide = ConfigPrefs.getInstance().readBoolean("has_show_newer_guide", false);
                if(hasShownNewerGuide){
                    mBeginnerGuideView.setVisibility(View.GONE);
                }else{
                    ConfigPrefs.getInstance().write("has_show_newer_guide", true);
                    getTintManager().setStatusBarTintColor(Color.BLACK);
                    AnimationUtil.fadeIn(mBeginnerGuideView, 500L, 0);
                    mBeginnerGuideView.setVisibility(View.VISIBLE);
                }
            }
        });


        mTabLayout = (TabLayout) findViewById(R.id.category_tabs);
        mViewPager = (ViewPager) findViewById(R.id.category_pagers);
        // The adapter is attached before setupWithViewPager, so the tabs are created from its page
        // titles; it is still empty here, so no tabs exist until setUpTabAndViewPager runs.
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mFragmentPagerAdapter.notifyDataSetChanged();
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            // Starts the visible page's webp animation once scrolling is idle and stops it while
            // dragging or settling. The bounds check returns early before the pages exist.
            @Override
            public void onPageScrollStateChanged(int state) {
                int pagerPosition = mViewPager.getCurrentItem();
                if (pagerPosition < 0 || mListFragments == null || mListFragments.size() == 0 || pagerPosition > mListFragments.size() - 1) {
                    return;
                }
                TemplateListFragment fragment = mListFragments.get(pagerPosition);
                if(fragment == null)
                    return;
                switch (state){
                    case ViewPager.SCROLL_STATE_IDLE:

                        fragment.startOrStopCurWebpAnim(true);
                        break;
                    // No break here, so dragging runs the same branch as settling.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        //拖动时停止webp动画
                    case ViewPager.SCROLL_STATE_SETTLING:
                        fragment.startOrStopCurWebpAnim(false);
                        break;

                }
            }
        });
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    //View
    public void showProgressDialog() {
        // Created once and reused. It can't be cancelled by back or by an outside touch, so every
        // show needs a matching dismissProgressDialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    // View
    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void initPresenter() {
        // Registers this activity for presenter callbacks, and must run before the fetch posted in
        // onCreate.
        mCategoryPresenter = new CoverPresenter();
        mCategoryPresenter.addViewListener(this);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    //IStartCoverView

    @Override
    public void getStartCoverList(CoverTemplet templet, String KEY) {
    }

    @Override
    public void getLocalCoverList(ArrayList<TempletDetail> cover) {
    }

    /**
     * Replaces the category list and marks the first fetch as answered even when data is null or
     * empty, which lets the receiver retry later. Pages are rebuilt only for a non-empty list, so
     * the old tabs stay in place otherwise.
     */
    @Override
    public void getCategory(List<ResourceCategory> data) {
        mResourceCategoryList.clear();
        isInitGetCategory = true;
        if (data != null) {
            mResourceCategoryList.addAll(data);
            if (data != null && data.size() > 0) {
                setUpTabAndViewPager();
            }
        }
    }

    /**
     * Writes only a non-empty list, so an empty result never overwrites categories cached earlier.
     */
    private void saveCatetoriesToCache(){

        if(mCacheDataSource == null){
            try {
                mCacheDataSource = new CacheDataSourceImpl();
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
        if(mCacheDataSource != null && mResourceCategoryList.size() > 0) {
            mCacheDataSource.putCacheDataArray(KEY_MODEL_CATEGORIES, mResourceCategoryList.toArray());
        }
    }

    /**
     * Rebuilds every page: the own-templates page with id -1, then one page per category.
     * notifyDataSetChanged makes the TabLayout rebuild its tabs from the page titles, and each tab
     * then gets a custom TextView with the same text.
     */
    private void setUpTabAndViewPager(){
        mListFragments.clear();
        mTabLayout.removeAllTabs();
        // First page holds the user's own templates
        TemplateListFragment fragment = generateFragments(-1);
        mListFragments.add(fragment);

        for(ResourceCategory c : mResourceCategoryList){
            mListFragments.add(generateFragments(c.id));
        }
        mFragmentPagerAdapter.notifyDataSetChanged();

        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TextView view = (TextView) inflater.inflate(R.layout.pa_tab_item_view, null);
            TabLayout.Tab tabItem = mTabLayout.getTabAt(i);
            view.setText(tabItem.getText());
            mTabLayout.getTabAt(i).setCustomView(view);
        }
        // Opens the first category rather than the own-templates page. With three categories there
        // are four pages, and item 1 shows category index 0.
        mViewPager.setCurrentItem(1);

        // Resets the tab strip's scroll to its start after the rebuild.
        mTabLayout.scrollTo(0,0);
    }

    /**
     * Passes the category id to the fragment in its arguments under
     * TemplateListFragment.CATEGORY_ID; -1 marks the own-templates page.
     */
    private TemplateListFragment generateFragments(int categoryId){
        TemplateListFragment fragment = new TemplateListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TemplateListFragment.CATEGORY_ID, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Does not call super, so nothing, not even view or fragment state, is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Only REQUEST_ALBUM is handled. resultCode is not checked, and the paths are rebroadcast
     * whenever the result holds a non-null "path" list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData){
        super.onActivityResult(requestCode, resultCode, resultData);
        switch(requestCode){
            case REQUEST_ALBUM:
                if(resultData != null) {
                    ArrayList<String> paths = resultData.getStringArrayListExtra("path");
                    if(paths != null){
                        Intent intent=new Intent(ACTION_ON_GET_PATHS);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList(EXTRA_PATHS, paths);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                    }
                }
                break;
        }
    }
}
