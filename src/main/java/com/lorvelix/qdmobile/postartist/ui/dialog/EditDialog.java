/*
 * Lets the user enter text and pick pictures or videos for the template in a TempletDetail, then
 * passes them to EditArtistActivity. The constructor builds the views and the grid adapter, then
 * sets the title, hint and layout from the template's word, picture and video counts. Tapping the
 * grid's last cell starts PickAlbumActivity through the host Activity. Picked paths come back as a
 * broadcast, which show() registers for and dismiss() unregisters, and are handed to the adapter.
 * The next-step button dismisses the dialog and starts the editor with the text and paths.
 */
package com.lorvelix.qdmobile.postartist.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.TempletDetail;
import com.lorvelix.qdmobile.postartist.model.TempletTransit;
import com.lorvelix.qdmobile.postartist.ui.activity.EditArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.NewStartProductActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.PickAlbumActivity;
import com.lorvelix.qdmobile.postartist.ui.adapter.PicAdapter;
import com.lorvelix.qdmobile.postartist.ui.view.CustomGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class EditDialog extends Dialog implements View.OnClickListener{

    private LinearLayout mRootView;
    private TextView title;
    private FrameLayout mEditBG;
    private CustomGridView picGridView;
    private PicAdapter mAdapter;
    private TempletDetail mTempletDetail;
    private final Context mcontext;
    private EditText mEdit;
    /**
     * Design width in pixels that the layout sizes refer to; getAdaptedSize scales every such size
     * to the real screen width.
     */
    private static final int TARGET_SCREENWIDTH = 752;

    public EditDialog(Context context, TempletDetail templetDetail) {
        super(context, R.style.pa_BaseDialog_new);
        setContentView(R.layout.pa_activity_edit_and_select);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mcontext = context;
        mTempletDetail = templetDetail;
        // initView must run before preHandleView because it creates mAdapter, and initRootView
        // must too because it looks up title; preHandleView uses both.
        initView();
        initRootView();
        preHandleView(templetDetail);
    }

    private void initRootView(){
        title = (TextView) findViewById(R.id.tv_title);
        mRootView = (LinearLayout) findViewById(R.id.ll_view);
        ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
        // On a 1080-pixel-wide screen the width becomes 1080*656/752 = 942 and the height
        // 1080*850/752 = 1220.
        lp.width = getAdaptedSize(656);
        lp.height = getAdaptedSize(850);
        mRootView.setLayoutParams(lp);
        findViewById(R.id.view_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false lets the touch go on to the views below, so hiding the keyboard
                // does not swallow taps.
                return false;
            }
        });
    }

    /**
     * The three checks are not exclusive and run in order, so a later one overwrites the title set
     * by an earlier one. With no words, pictures or videos, the last check wins and the text-only
     * layout is shown.
     */
    private void preHandleView(TempletDetail templetDetail) {
        // 不能写文字
        if (templetDetail.word_num == 0) {
            // Video-only templates get the video title and the video add icon; any other template
            // without text gets the picture-or-video title.
            if (templetDetail.picture_num == 0 && templetDetail.video_num > 0) {
                title.setText(mcontext.getResources().getString(R.string.pa_select_title_video));
                mAdapter.setIconSelector(R.drawable.pa_new_add_video_button_selector);
            } else {
                title.setText(mcontext.getResources().getString(R.string.pa_select_title_pic_video));
            }
            mEdit.setHint(mcontext.getResources().getString(R.string.pa_hint_no_text_useable));
            // With word_num 0 the text box is disabled, so the user cannot type into it.
            mEdit.setEnabled(false);
        }
        //能够拍视频，也能够写文字
        if (templetDetail.word_num > 0 && templetDetail.video_num > 0) {
            title.setText(mcontext.getResources().getString(R.string.pa_select_title_text_video));
            mAdapter.setIconSelector(R.drawable.pa_new_add_video_button_selector);
        }
        //仅仅能写文字
        if (templetDetail.picture_num == 0 && templetDetail.video_num == 0) {
            title.setText(mcontext.getResources().getString(R.string.pa_select_title_text));
            // With no pictures or videos allowed, the grid is hidden and the text area height is
            // set to the adapted size of 420 design pixels.
            picGridView.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = mEditBG.getLayoutParams();
            lp.height = getAdaptedSize(420);
            mEditBG.setLayoutParams(lp);
        }

    }


    /**
     * Scales a design size to the screen with integer arithmetic, truncating the result.
     * Multiplying before dividing keeps precision: for example, 324 on a 720-pixel screen gives
     * 720*324/752 = 310.
     */
    private int getAdaptedSize(int i) {
        return  SystemTool.getScreenWidth(mcontext) * i / TARGET_SCREENWIDTH;

    }

    private void setWindowBackgroundDark() {
        WindowManager.LayoutParams mlp = getWindow().getAttributes();
        mlp.alpha = 1.0f;
        mlp.dimAmount = 0.9f;
        getWindow().setAttributes(mlp);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        picGridView = (CustomGridView) findViewById(R.id.pic_grid);
        mEditBG = (FrameLayout) findViewById(R.id.bg_edittext);
        mEdit = (EditText) findViewById(R.id.edit_text);
        Button nextStep = (Button) findViewById(R.id.btn_next_step);
        nextStep.setOnClickListener(this);
        ImageView close = (ImageView) findViewById(R.id.iv_close);
        close.setOnClickListener(this);
        initGridPic();
    }


    private void initGridPic() {
        picGridView.setMaxHeight(getAdaptedSize(324));
        mAdapter = new PicAdapter(mcontext);
        picGridView.setAdapter(mAdapter);
        // Number of cells allowed in the grid, the larger of picture_num and video_num; for
        // example, 3 pictures and 1 video give 3.
        final int count;
        if (mTempletDetail.picture_num > mTempletDetail.video_num) {
            count = mTempletDetail.picture_num;
        } else {
            count = mTempletDetail.video_num;
        }
        mAdapter.setDefaultIconAndCount(R.drawable.pa_new_add_pic_button_selector, count);
        mAdapter.setCapture();
        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reacts only to the last adapter position, and only while that position is below
                // count and the adapter reports it can pick more.
                if (position < count && position == mAdapter.getCount() - 1 && mAdapter.isCanPick()) {
                    final Intent intent = new Intent();
                    intent.setClass(mcontext, PickAlbumActivity.class);
                    //只能拍视频
                    if (mTempletDetail.picture_num == 0 && mTempletDetail.video_num > 0) {
                        intent.putExtra("extra_pick_type", PickAlbumActivity.MODE_VIDEO);
                    }
                    //能拍照片
                    if (mTempletDetail.picture_num > 0) {
                        // Remaining size limit for pictures: with picture_num 3 and an adapter
                        // count of 2, the picker gets 3 - 2 + 1 = 2.
                        intent.putExtra("extra_max_size", mTempletDetail.picture_num - mAdapter.getCount() + 1);
                        intent.putExtra("extra_max_video_size", SystemTool.maxSupportVideoSize() -mAdapter.getVideoCount());
                    }
                    //能拍视频
                    if (mTempletDetail.video_num > 0) {
                        if (mTempletDetail.video_num >= mTempletDetail.picture_num) intent.putExtra("extra_max_size", mTempletDetail.video_num - mAdapter.getCount() + 1);
                        intent.putExtra("extra_max_video_size", mTempletDetail.video_num - mAdapter.getVideoCount());
                    }
                    // The request result goes to the host Activity, not to this dialog; the
                    // adapter is only updated through the broadcast receiver.
                    startActivityForResult(intent, 1001);

                }
            }
        });
        picGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }


    /**
     * Starts an activity through the host Activity; if the dialog was built with a context that is
     * not an Activity, the request is dropped without notice.
     */
    private void startActivityForResult(Intent intent, int code) {
        Activity activity = null;
        if (mcontext instanceof Activity) {
            activity = (Activity) mcontext;
        }
        if (activity != null) activity.startActivityForResult(intent, code);
    }

    private void hideKeyboard() {
        Activity activity = null;
        if (mcontext instanceof Activity) {
            activity = (Activity) mcontext;
        }
        // A focused view with a window token is needed to know which window's keyboard to hide;
        // without one nothing happens.
        if (activity != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 接收选取的图片路径，更新列表
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            if (data != null) {
                final ArrayList<String> paths = data.getStringArrayList(NewStartProductActivity.EXTRA_PATHS);
                if (paths != null) update(paths);
            }
        }
    };

    @Override
    public void show() {
        super.show();
        // Registers on every show and dismiss() unregisters, so the two calls must stay paired:
        // Android throws when unregistering a receiver that is not registered.
        getContext().registerReceiver(mBroadcastReceiver, new IntentFilter(NewStartProductActivity.ACTION_ON_GET_PATHS));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        getContext().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_grid:
                hideKeyboard();
                break;
            case R.id.btn_next_step:
                MobclickAgent.onEvent(mcontext, "event_route_clicknextstep");
                // Dismissing first unregisters the receiver before the editor starts. doNext still
                // reads the text field and the adapter, which keep their contents after dismissal.
                dismiss();
                doNext();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    /**
     * Copies the template's identity, ratio and typed text into a TempletTransit and starts
     * EditArtistActivity with request code 1002.
     */
    private void doNext() {
        TempletTransit templetTransit = new TempletTransit();
        templetTransit.screen_ratio = mTempletDetail.screenRatio();
        templetTransit.temp_id = mTempletDetail.temp_id;
        templetTransit.id = mTempletDetail.id;
        templetTransit.name = mTempletDetail.name;
        templetTransit.content = mEdit.getText().toString();
        final int sourceCount = mAdapter.getData().size();
        // res_arr is set only when media were picked, otherwise it keeps its default; subList(0,
        // sourceCount) spans the whole list.
        if (sourceCount > 0)
            templetTransit.res_arr = mAdapter.getData().subList(0, sourceCount).toArray(new String[sourceCount]);
        Intent intent1 = new Intent(mcontext, EditArtistActivity.class);
        intent1.putExtra("data", templetTransit);
        startActivityForResult(intent1, 1002);
    }



    /**
     * Passes the broadcast paths to the adapter through setData.
     */
    private void update(ArrayList<String> data) {
        mAdapter.setData(data);
    }

}
