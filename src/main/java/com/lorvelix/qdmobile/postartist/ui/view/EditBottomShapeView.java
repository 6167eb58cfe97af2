/*
 * Row of four mask-shape buttons that keeps one button selected and reports taps. setCategoryId
 * selects a button by number without notifying anyone. A tap both selects its button and sends the
 * matching MASK_TYPE to the OnMaskSelectListener. Selection is shown through each ImageView's
 * selected state, which initViewState sets from four flags given in button order.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;

public final class EditBottomShapeView extends LinearLayout implements View.OnClickListener {

    /**
     * Declared in the same order as category numbers 1 to 4, but the code maps each number to a
     * type explicitly rather than by ordinal.
     */
    public enum MASK_TYPE {
        ORIGINAL, SQUARE, CIRCULAR, HEART
    }

    private static final String TAG = "EditBottomShapeView";
    /**
     * Follows the selected button: 1 is original, 2 square, 3 circular and 4 heart.
     */
    private int mCategoryId = 1;// 默认选中 外框/原图
    private ImageView mOriginalView;
    private ImageView mSquareView;
    private ImageView mCircularView;
    private ImageView mHeartView;
    private OnMaskSelectListener mOnMaskSelectListener;

    public EditBottomShapeView(Context context) {
        super(context);
        initViews();
    }

    public void setOnMaskSelectListener(OnMaskSelectListener onMaskSelectListener) {
        this.mOnMaskSelectListener = onMaskSelectListener;
    }

    /**
     * init mask by categoryId
     *
     * @param categoryId 1:original 2:square 3:circular 4:heart
     */
    public void setCategoryId(int categoryId) {
        this.mCategoryId = categoryId;
        // A number outside 1 to 4 is still stored, but every button's selection is left unchanged.
        if (mCategoryId == 1) {
            initViewState(true, false, false, false);
        } else if (mCategoryId == 2) {
            initViewState(false, true, false, false);
        } else if (mCategoryId == 3) {
            initViewState(false, false, true, false);
        } else if (mCategoryId == 4) {
            initViewState(false, false, false, true);
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.pa_edit_bottom_shape_view, this);
        // Fixed panel height of 112.5 dp, converted to pixels.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemTool.dip2px(getContext(), 112.5f)));
        mOriginalView = (ImageView) findViewById(R.id.shape_original_view);
        mSquareView = (ImageView) findViewById(R.id.shape_square_view);
        mCircularView = (ImageView) findViewById(R.id.shape_circle_view);
        mHeartView = (ImageView) findViewById(R.id.shape_heart_view);
        setListeners();
    }

    private void setListeners() {
        mOriginalView.setOnClickListener(this);
        mSquareView.setOnClickListener(this);
        mCircularView.setOnClickListener(this);
        mHeartView.setOnClickListener(this);
    }

    /**
     * Expects at least four flags in the order original, square, circular, heart; fewer throw
     * ArrayIndexOutOfBoundsException, and any extra flags are ignored.
     */
    private void initViewState(Boolean... states) {
        mOriginalView.setSelected(states[0]);
        mSquareView.setSelected(states[1]);
        mCircularView.setSelected(states[2]);
        mHeartView.setSelected(states[3]);
    }

    /**
     * Sends one callback for each true flag, in button order; every caller passes exactly one true
     * flag, so each tap sends one MASK_TYPE, and nothing is sent when no listener is set.
     */
    private void updateMaskSelectState(Boolean... states) {
        if (null != mOnMaskSelectListener) {
            if (states[0]) {
                mOnMaskSelectListener.onMaskSelect(MASK_TYPE.ORIGINAL);
            }
            if (states[1]) {
                mOnMaskSelectListener.onMaskSelect(MASK_TYPE.SQUARE);
            }
            if (states[2]) {
                mOnMaskSelectListener.onMaskSelect(MASK_TYPE.CIRCULAR);
            }
            if (states[3]) {
                mOnMaskSelectListener.onMaskSelect(MASK_TYPE.HEART);
            }
        }
    }

    public interface OnMaskSelectListener {
        void onMaskSelect(MASK_TYPE maskType);
    }


    @Override
    public void onClick(View v) {
        // A tap on the button that is already selected is reported again, because nothing compares
        // the tapped button with mCategoryId.
        final int id = v.getId();
        if (id == R.id.shape_original_view) {// 原图选中
            mCategoryId = 1;
            initViewState(true, false, false, false);
            updateMaskSelectState(true, false, false, false);
        } else if (id == R.id.shape_square_view) {// 方形截取
            mCategoryId = 2;
            initViewState(false, true, false, false);
            updateMaskSelectState(false, true, false, false);
        } else if (id == R.id.shape_circle_view) {// 圆形截取
            mCategoryId = 3;
            initViewState(false, false, true, false);
            updateMaskSelectState(false, false, true, false);
        } else if (id == R.id.shape_heart_view) {// 心形截取
            mCategoryId = 4;
            initViewState(false, false, false, true);
            updateMaskSelectState(false, false, false, true);
        }
    }
}
