/*
 * Runs a cover-picking screen: the user types text, adds album images and videos to a grid, picks
 * one of four aspect-ratio buttons, and browses cover templates that CoverRecycleController shows
 * by category. CoverPresenter loads the categories and cover lists and reports back through
 * getCategory, getStartCoverList and getLocalCoverList, which pass the data on to the controller.
 * Tapping the right-hand text checks the chosen template against the picked media, then doNext
 * packs everything into a TempletTransit for EditArtistActivity. The keyboard listener is started
 * in onResume and onShow, and stopped in onPause, onDestroy and while the cover picker shows.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.CoverTemplet;
import com.lorvelix.qdmobile.postartist.model.ResourceCategory;
import com.lorvelix.qdmobile.postartist.model.TempletDetail;
import com.lorvelix.qdmobile.postartist.model.TempletTransit;
import com.lorvelix.qdmobile.postartist.presenter.CoverPresenter;
import com.lorvelix.qdmobile.postartist.presenter.IStartCoverView;
import com.lorvelix.qdmobile.postartist.ui.adapter.PicAdapter;
import com.lorvelix.qdmobile.postartist.ui.controller.CoverRecycleController;
import com.lorvelix.qdmobile.postartist.ui.tool.KeyboardChangeListener;
import com.lorvelix.qdmobile.postartist.ui.view.CustomGridView;
import com.lorvelix.qdmobile.postartist.utils.DialogUtils;
import com.github.mzule.activityrouter.annotation.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始封面选择页面
 */
@Router(value = {"post_artist_start"})
@Deprecated
public class StartProductActivity extends BasePostArtistActivity implements View.OnClickListener, KeyboardChangeListener.KeyBoardListener, CoverRecycleController.onChangeCallback,IStartCoverView {

    // Request codes that let onActivityResult tell an album pick apart from a return from the
    // editor.
    public static final int REQUEST_ALBUM = 1001;
    public static final int REQUEST_EDIT = 1002;

    //画幅尺寸选框
    private LinearLayout sizeContainer;
    // Button i maps to SIZE_VALUE[i] through mSizeIndex, which is stored 1-based as i + 1. Since
    // there are four buttons, only the first four ratios can be chosen.
    private int[] SIZE_SCALE = new int[]{R.drawable.pa_size_sixteen_button_selector, R.drawable.pa_size_four_button_selector,
            R.drawable.pa_size_one_button_selector, R.drawable.pa_size_nine_button_selector};
    //比例尺寸对应值
    private float[] SIZE_VALUE = new float[]{1.77777778f, 1.33333334f, 1f, 0.5625f, 0.75f};
    //当前尺寸选择值
    private int mSizeIndex;

    // Handed to CoverRecycleController as the container it works in.
    private FrameLayout mRootView;

    // Its text goes to the editor as content, and whether it is empty is sent as a "1"/"0" flag
    // with each cover request.
    private EditText mEdit;
    //输入框头部布局
    private LinearLayout headerView;
    //键盘变化监听
    private KeyboardChangeListener keyboardChangeListener;
    //底部图片选择器
    private CustomGridView picGridView;
    //图片选择适配器
    private PicAdapter mAdapter;
    //上下滑动控制器
    private CoverRecycleController mCoverController;

    // 初始化接口
    private CoverPresenter coverPresenter;

    // The keyboard listener is built here but only starts listening in onResume.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_activity_start_product);
        initView();
        keyboardChangeListener = new KeyboardChangeListener(this);
        keyboardChangeListener.setKeyBoardListener(this);
    }


    // initPresenter must run before initData, because initData calls coverPresenter. The
    // controller is built before any layout pass can fire the header listener that uses it.
    private void initView() {
        ImageView left = (ImageView) findViewById(R.id.iv_left);
        left.setImageResource(R.drawable.pa_edit_set_button_selector);
        left.setOnClickListener(this);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        findViewById(R.id.tv_right).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_right).setOnClickListener(this);
        mRootView = (FrameLayout) findViewById(R.id.view_root);
        mEdit = (EditText) findViewById(R.id.edit_text);
        headerView = (LinearLayout) findViewById(R.id.view_header);
        sizeContainer = (LinearLayout) findViewById(R.id.view_container);
        picGridView = (CustomGridView) findViewById(R.id.pic_grid);
        headerView.setOnClickListener(this);
        headerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Each time the header lays out, its bottom edge becomes the controller's start
                // height, so the controller follows the header as it changes size.
                mCoverController.initHeight(bottom);
            }
        });
        mCoverController = new CoverRecycleController(this, mRootView);
        mCoverController.addChangeCallBack(this);
        initSizeArr();
        initGridPic();
        initPresenter();
        initData();
    }


    // The presenter answers through getCategory, which then loads the first cover list.
    private void initData() {
        coverPresenter.getCategory("template");
    }


    /**
     * 初始化图片列表
     */
    private void initGridPic() {
        // Caps the grid's height so a long list of picks scrolls instead of pushing the rest of
        // the layout down.
        picGridView.setMaxHeight(500);
        mAdapter = new PicAdapter(this);
        picGridView.setAdapter(mAdapter);
        mAdapter.setCapture();
        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell opens the album only when the adapter can still take more. The
                // extra limits count the existing items: with getCount() at 4, up to 10 - 4 + 1 =
                // 7 more may be picked, and 4 minus the current videos may be videos.
                if (position == (mAdapter.getCount() - 1) && mAdapter.isCanPick()) {
                    Intent intent = new Intent();
                    intent.setClass(StartProductActivity.this, PickAlbumActivity.class);
                    intent.putExtra("extra_max_size", 10 - mAdapter.getCount() + 1);
                    intent.putExtra("extra_max_video_size", 4 - mAdapter
                            .getVideoCount());
                    startActivityForResult(intent, REQUEST_ALBUM);
                }
                // The keyboard is hidden on any cell tap, not just the album cell.
                SystemTool.hideKeyBoard(StartProductActivity.this);
            }
        });
        picGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SystemTool.hideKeyBoard(StartProductActivity.this);
                // Returns false so the grid still handles its own scrolling and item clicks after
                // the keyboard is hidden.
                return false;
            }
        });
        mAdapter.setDeleteCallback(new PicAdapter.onDeteleCallback() {
            @Override
            public void ondeletePic() {

            }
        });
    }


    /**
     * 初始化界面尺寸选择器
     */
    private void initSizeArr() {
        // Adds one selectable ImageView per entry in SIZE_SCALE. The first has an 8dp left margin
        // and the rest 7dp. Index 2 starts selected, so mSizeIndex starts at 3, which maps to
        // ratio 1f.
        for (int i = 0; i < SIZE_SCALE.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageView v = new ImageView(this);
            params.leftMargin = SystemTool.dip2px(this, i == 0 ? 8f : 7f);
            v.setLayoutParams(params);
            v.setImageResource(SIZE_SCALE[i]);
            sizeContainer.addView(v);
            v.setSelected(i == 2);
            mSizeIndex = 2 + 1;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects only the tapped button, stores its 1-based index, and reloads covers
                    // for the current bottom category at the new ratio.
                    for (int i = 0; i < SIZE_SCALE.length; i++) {
                        View view = sizeContainer.getChildAt(i);
                        view.setSelected(view == v);
                    }
                    mSizeIndex = sizeContainer.indexOfChild(v) + 1;
                    //更新封面数据
                    onChangeCover(mCoverController.getBottomSlectCategory());
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_right:
                TempletDetail detail = mCoverController.getSelectTemplet();
                if (detail == null) {
                    Toast.makeText(this, "选择模板后才能编辑哦", Toast.LENGTH_SHORT).show();
                    return;
                }
                // totalCount is the number of media slots the template has. The checks run in
                // order: text-only template with media picked, more than 4 slots with a video
                // picked, then more media than slots.
                int totalCount = detail.picture_num + detail.video_num;
                if (totalCount == 0 && mAdapter.getCount() > 1) {
                    showPopDialog("此模板仅支持文字\n确定移除照片？");
                    return;
                }
                if (totalCount > 4 && mAdapter.getVideoCount() > 0) {
                    Toast.makeText(this, "此模版不支持视频，请移除视频", Toast.LENGTH_SHORT).show();
                    return;
                }
                // getCount() - 1 is compared as the media count. With 2 slots and a count of 5,
                // the dialog offers to drop 5 - 1 - 2 = 2 items.
                if (totalCount < (mAdapter.getCount() - 1)) {
                    showPopDialog("此模板仅支持" + totalCount + "张照片\n要移除多余的" + (mAdapter.getCount() - 1 - totalCount) + "张吗？");
                    return;
                }

                doNext();
                break;

            case R.id.pic_grid:
            case R.id.view_header:
                SystemTool.hideKeyBoard(this);
                break;
        }

    }

    // Kept as a field so the button listeners can dismiss the dialog they belong to.
    private Dialog dialog;

    /**
     * 显示提示dialog
     */
    private void showPopDialog(String str) {
        // Confirming goes on to doNext, which passes only as many items as the template has slots.
        dialog = DialogUtils.generateDialog(this, str, "确定", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        doNext();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }

    /**
     * 点击下一步跳转到编辑界面
     */
    public void doNext() {
        // Assumes a template is selected; it is reached only after onClick's null check or from
        // that check's dialog.
        TempletDetail detail = mCoverController.getSelectTemplet();
        TempletTransit templetTransit = new TempletTransit();
        templetTransit.screen_ratio = detail.screenRatio();
        templetTransit.temp_id = detail.temp_id;
        templetTransit.id = detail.id;
        templetTransit.name = detail.name;
        templetTransit.content = mEdit.getText().toString();
        // Extra items are cut off from the front of the list. For example, 5 paths and a 3-slot
        // template pass the first 3. When there are no slots or no data, res_arr is left unset.
        int sourceCount = Math.min(mAdapter.getData().size(), detail.picture_num + detail.video_num);
        if (sourceCount > 0) {
            templetTransit.res_arr = mAdapter.getData().subList(0, sourceCount).toArray(new String[sourceCount]);
        }
        Intent intent = new Intent(this, EditArtistActivity.class);
        intent.putExtra("data", templetTransit);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent da) {
        super.onActivityResult(requestCode, resultCode, da);
        // Results are handled whenever an intent comes back, whatever the result code. The album's
        // "path" list replaces the grid data. A return from the editor clears the grid and the
        // text.
        if (requestCode == REQUEST_ALBUM && da != null) {
            ArrayList<String> data = da.getStringArrayListExtra("path");
            if (data != null) {
                mAdapter.setData(data);
            }
        } else if (requestCode == REQUEST_EDIT && da != null) {
            CommonLogger.d("clear the resource======");
            mAdapter.clearData();
            mEdit.setText("");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fallback when no header layout has yet given the controller a height.
        if (mCoverController.getmInitHeight() == 0) {
            mCoverController.initHeight(headerView.getBottom());
        }
    }

    @Override
    public void onKeyboardChange(int keyboardHeight, int rectHeight) {
        Log.d("onKeyboardChange", "=======" + keyboardHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sizeContainer.getLayoutParams();
        // With the keyboard hidden the size bar goes back to its place. Otherwise it is lifted by
        // sizeContainer.getBottom() - rectHeight + 24dp. For example, 1800 - 1100 + 72 (at 3x
        // density) gives a margin of 772px.
        if (keyboardHeight == 0) {
            params.bottomMargin = 0;
        } else {
            params.bottomMargin = sizeContainer.getBottom() - rectHeight + SystemTool.dip2px(this, 24f);
        }
        sizeContainer.setLayoutParams(params);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonLogger.d("onPause");
        // Paired with create() in onResume so no keyboard events arrive while the screen is in the
        // background.
        keyboardChangeListener.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonLogger.d("onResume");
        keyboardChangeListener.create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        keyboardChangeListener.destroy();
    }

    /**
     * 当封面选择器显示时，撤销文本框点击空白监听
     */
    @Override
    public void onShow(boolean isShow) {
        // While the cover picker is open the text field loses focus and keyboard changes are
        // ignored. Listening resumes when the picker closes.
        if (isShow) {
            mEdit.clearFocus();
            keyboardChangeListener.destroy();
        } else {
            keyboardChangeListener.create();
        }
    }

    /**
     * 当底部项目更改时，更新封面控制器
     */
    @Override
    public void onChangeCover(int id) {
        // The ratio is set on the controller before the request, so the results lay out at the
        // selected size.
        mCoverController.setRatio(SIZE_VALUE[mSizeIndex - 1]);
        //-1代表我的封面，其它封面的id不可能为-1
        //请求数据-》通知控制器，数据获取后，由控制器刷新中间的recycleview
        if (id == -1) {
            // My-covers come from local data filtered by the size index.
            coverPresenter.getLocalCoverData(mSizeIndex);
        } else {
            // Cached data for this category and size key is shown first. The request also sends
            // the picked picture and video counts, the text flag and the currently selected
            // template id.
            mCoverController.setCacheData(coverPresenter.key(String.valueOf(id),String.valueOf(mSizeIndex)));
            coverPresenter.getCoverListByid(String.valueOf(id), String.valueOf(mSizeIndex), String.valueOf(mAdapter.getPicCount()),String.valueOf(mAdapter.getVideoCount()),mEdit.getText().length()>0?"1":"0",mCoverController.getSelectTempId(),null,"1000");
        }
    }

    @Override
    public void getStartCoverList(CoverTemplet templet, String key) {
        // The key goes along with the data so the controller can tie the list to the category and
        // size it was requested for.
        mCoverController.setData(templet,key);

    }

    @Override
    public void getLocalCoverList(ArrayList<TempletDetail> data) {
        mCoverController.setMineData(data);
    }

    @Override
    public void getCategory(List<ResourceCategory> data) {
        mCoverController.setBottomData(data);
        // Once the bottom categories are set, covers are requested for id 0 at the current size.
        onChangeCover(0);//数据请求展示头部第一个模版
    }

    @Override
    public void initPresenter() {
        // Registers this activity as the presenter's view, so its results come back to the
        // callbacks above.
        coverPresenter = new CoverPresenter();
        coverPresenter.addViewListener(this);
    }
}
