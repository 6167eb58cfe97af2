/*
 * Base screen for picking stickers or backgrounds, with a horizontal category menu and a pager
 * holding one page per category, kept in step. onCreate inflates the layout and wires both views,
 * then calls the subclass's initData(). Category data then goes to initData(list, selectType),
 * which fills both adapters and may jump to a preselected category. Each page change, and the
 * pager's first layout when no controller exists yet, calls changeData() so the subclass can load
 * the current page through getController().
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.ResourceCategory;
import com.lorvelix.qdmobile.postartist.ui.adapter.MenuRecycleAdapter;
import com.lorvelix.qdmobile.postartist.ui.adapter.SelectResPagerAdapter;
import com.lorvelix.qdmobile.postartist.ui.controller.ResGridController;
import com.lorvelix.qdmobile.postartist.ui.view.CenterLayoutManager;
import com.lorvelix.qdmobile.postartist.ui.view.SpaceItemDecoration;

import java.util.List;

/**
 * 素材抽屉页面
 */
public abstract class BaseEditSelectResActivity extends BasePostArtistActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener, SelectResPagerAdapter.onSelectListener {

    //贴纸
    public static final int MODE_EDIT_PAPTER = 1001;
    //背景
    public static final int MODE_EDIT_BACKGROUND = 1002;

    public RecyclerView mTypeMain;
    private MenuRecycleAdapter mAdapter;

    /**
     * Read in init() for the title and the pager adapter, so it has to be set before init() runs
     * in onCreate; any value other than MODE_EDIT_PAPTER gets the background title.
     */
    public  int mode;

    public ViewPager mPager;

    private SelectResPagerAdapter pagerAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_activity_base_edit_select);
        init();
    }

    private void init() {
        findViewById(R.id.iv_left).setVisibility(View.GONE);
        findViewById(R.id.iv_center).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.tv_center);
        title.setVisibility(View.VISIBLE);
        title.setText(mode == MODE_EDIT_PAPTER ? getString(R.string.pa_sticker_store) : getString(R.string.pa_background_store));
        ImageView iv = (ImageView) findViewById(R.id.iv_right);
        iv.setImageResource(R.mipmap.edit_close_button_selected);
        iv.setOnClickListener(this);
        // Both adapters are created before initData() so that category data delivered to
        // initData(list, selectType) finds them in place.
        initTypeView();
        initPagerView();
        initData();
    }

    public abstract void initData();


    private void initPagerView() {
        mPager = (ViewPager) findViewById(R.id.pager_res);
        pagerAdapter = new SelectResPagerAdapter(this,mode);
        pagerAdapter.setonSelectListener(this);
        mPager.setAdapter(pagerAdapter);
        mPager.addOnPageChangeListener(this);

    }

    private void initTypeView() {
        mTypeMain = (RecyclerView) findViewById(R.id.recycle_type_main);
        // Adds 8dp of spacing, converted to pixels for the device, between menu items.
        mTypeMain.addItemDecoration(new SpaceItemDecoration(SystemTool.dip2px(this, 8f), 0));
        mAdapter = new MenuRecycleAdapter(this, 10001);
        mTypeMain.setLayoutManager(new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter.setOnItemClickListener(new MenuRecycleAdapter.OnCoverItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Tapping a menu item jumps straight to the matching page without animation; when
                // the page actually changes, onPageSelected re-syncs the menu and calls
                // changeData().
                mPager.setCurrentItem(position,false);
            }
        });
        mTypeMain.setAdapter(mAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_right:
                finish();
                break;
        }
    }

    public String getParentId() {
        // Returns the menu adapter's selected category id as a string.
        return String.valueOf(mAdapter.mSelectId);
    }

    public String getSubId() {
        // A sub id of -1 from the current page's controller means none is selected and becomes an
        // empty string.
        return getController().getSelectSubId() == -1 ? "" : String.valueOf(getController().getSelectSubId());
    }

    public void initData(List<ResourceCategory> data, int selectType) {
        // pos stays -1 when selectType is -1 or matches no id. For ids [5, 8, 12] and selectType
        // 8, pos is 1 and the pager opens on the second page; selectType 7 leaves pos at -1,
        // selects id 5 and stays on the first page.
        int pos = -1;
        //找出选中的位置
        if (selectType != -1){
            for (int i = 0; i <data.size() ; i++) {
                ResourceCategory c = data.get(i);
                if (c.id == selectType){
                    pos = i;
                    break;
                }
            }
        }

        // Without a match the first category is marked selected, so the list must hold at least
        // one entry.
        mAdapter.mSelectId = pos == -1 ?  data.get(0).id :  selectType;
        mAdapter.setData(data);
        pagerAdapter.setData(data);

        if (pos != -1) {
            // Both jumps happen without animation; scrollToPosition only brings the menu item into
            // view.
            mPager.setCurrentItem(pos, false);
            mTypeMain.scrollToPosition(pos);
        }
        // The pager builds its pages at its first layout. Categories that arrive before it find
        // no page to load into, so the current page is loaded once that layout has run.
        if (getController() == null) {
            mPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so changeData() runs once and not on
                    // every later layout pass.
                    mPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    changeData();
                }
            });
        }
    }

    public ResGridController getController(){
        // The result can be null, which initData checks before scheduling its first changeData()
        // call.
        return pagerAdapter.getController(mPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the menu in step with the swiped page: it smooth-scrolls to the same index, passes
        // the page position to setSelectId, then lets the subclass load the page.
        mTypeMain.smoothScrollToPosition(position);
        mAdapter.setSelectId(position);
        changeData();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public abstract void changeData();

    /**
     * Maps a ratio code to a float: 1 gives 16/9 ≈ 1.78, 2 gives 4/3 ≈ 1.33, 3 gives 1, 4 gives
     * 9/16 = 0.5625, and any other code falls back to 1.
     */
    public float convertRatio(int ratio){
        float result = 1f;
        if (ratio == 1){
            result = 16f / 9f;
        } else if(ratio == 2){
            result = 4f / 3f;
        } else if(ratio == 3){
           result = 1f;
        } else if(ratio == 4){
            result = 9f / 16f;
        }
        return result;
    }


}
