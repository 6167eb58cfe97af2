/*
 * Offers four mask shapes (original, square, circle, heart), each with an icon, a selected-marker
 * image and a label, and reports taps as a MASK_TYPE. A selection is passed as four Boolean flags
 * in the order original, square, circle, heart. initViewState sets the label states and shows only
 * the marker of the true flag, while updateMaskSelectState sets the markers again and calls the
 * listener. setCategoryId uses only the first path and a tap uses both, so only taps notify the
 * listener. The code selects nothing until setCategoryId is called or an icon is tapped.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelix.qdmobile.postartist.R;

/**
 * 遮罩控件
 */

public final class EditBottomMaskView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "EditBottomShapeView";

    private ImageView mOriginalView;
    private ImageView mOriginalSelectedView;
    private TextView mOriginalSelectTextView;
    private ImageView mSquareView;
    private ImageView mSquareSelectedView;
    private TextView mSquareSelectTextView;
    private ImageView mCircularView;
    private ImageView mCircularSelectedView;
    private TextView mCircularSelectTextView;
    private ImageView mHeartView;
    private ImageView mHeartSelectedView;
    private TextView mHeartSelectTextView;

    private OnMaskSelectListener mOnMaskSelectListener;
    /**
     * Current choice as 1 to 4 in the order original, square, circle, heart, starting at 1.
     */
    private int mCategoryId = 1;

    //遮罩样式
    public enum MASK_TYPE {
        ORIGINAL, SQUARE, CIRCULAR, HEART
    }

    public EditBottomMaskView(Context context) {
        super(context);

        initViews();
    }

    /**
     * 设置遮罩选择监听回调
     *
     * @param listener
     */
    public void setOnMaskSelectListener(OnMaskSelectListener listener) {
        mOnMaskSelectListener = listener;
    }

    /**
     * 设置Category
     *
     * @param categoryId
     */
    public void setCategoryId(int categoryId) {
        // Values outside 1 to 4 are stored but change no view, and the listener is not called on
        // this path.
        mCategoryId = categoryId;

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

    /**
     * Only looks views up; no selected state is applied here, so the views keep their inflated
     * state.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.pa_edit_bottom_shape_view, this);

        mOriginalView = (ImageView) findViewById(R.id.mask_original_view);
        mOriginalSelectedView = (ImageView) findViewById(R.id.mask_original_selected_view);
        mOriginalSelectTextView = (TextView) findViewById(R.id.mask_original_textview);

        mSquareView = (ImageView) findViewById(R.id.mask_square_view);
        mSquareSelectedView = (ImageView) findViewById(R.id.mask_square_selected_view);
        mSquareSelectTextView = (TextView) findViewById(R.id.mask_square_textview);

        mCircularView = (ImageView) findViewById(R.id.mask_circle_view);
        mCircularSelectedView = (ImageView) findViewById(R.id.mask_circle_selected_view);
        mCircularSelectTextView = (TextView) findViewById(R.id.mask_circle_textview);

        mHeartView = (ImageView) findViewById(R.id.mask_heart_view);
        mHeartSelectedView = (ImageView) findViewById(R.id.mask_heart_selected_view);
        mHeartSelectTextView = (TextView) findViewById(R.id.mask_heart_textview);

        setListeners();
    }

    /**
     * Only the four icons get click listeners; the marker images and labels do not get one here.
     */
    private void setListeners() {
        mOriginalView.setOnClickListener(this);
        mSquareView.setOnClickListener(this);
        mCircularView.setOnClickListener(this);
        mHeartView.setOnClickListener(this);
    }

    private void initViewState(Boolean... isSelected) {
        // Needs at least four flags, since index 3 is read. Example: (false, false, true, false)
        // selects only the circle label, then shows only the circle marker.
        mOriginalSelectTextView.setSelected(isSelected[0]);
        mSquareSelectTextView.setSelected(isSelected[1]);
        mCircularSelectTextView.setSelected(isSelected[2]);
        mHeartSelectTextView.setSelected(isSelected[3]);

        initMaskSelectState(isSelected);
    }

    private void initMaskSelectState(Boolean... isSelected) {
        // If several flags are true, the last true one wins because each branch hides the other
        // markers; if none is true, the markers keep their current visibility.
        if (isSelected[0]) {
            mOriginalSelectedView.setVisibility(VISIBLE);
            mSquareSelectedView.setVisibility(GONE);
            mCircularSelectedView.setVisibility(GONE);
            mHeartSelectedView.setVisibility(GONE);
        }

        if (isSelected[1]) {
            mOriginalSelectedView.setVisibility(GONE);
            mSquareSelectedView.setVisibility(VISIBLE);
            mCircularSelectedView.setVisibility(GONE);
            mHeartSelectedView.setVisibility(GONE);
        }

        if (isSelected[2]) {
            mOriginalSelectedView.setVisibility(GONE);
            mSquareSelectedView.setVisibility(GONE);
            mCircularSelectedView.setVisibility(VISIBLE);
            mHeartSelectedView.setVisibility(GONE);
        }

        if (isSelected[3]) {
            mOriginalSelectedView.setVisibility(GONE);
            mSquareSelectedView.setVisibility(GONE);
            mCircularSelectedView.setVisibility(GONE);
            mHeartSelectedView.setVisibility(VISIBLE);
        }
    }

    /**
     * 更新选中状态
     *
     * @param isSelected
     */
    private void updateMaskSelectState(Boolean... isSelected) {
        // Without a listener this does nothing, since initViewState has already set the markers
        // during a tap.
        if (mOnMaskSelectListener != null) {
            if (isSelected[0]) {
                mOriginalSelectedView.setVisibility(VISIBLE);
                mSquareSelectedView.setVisibility(GONE);
                mCircularSelectedView.setVisibility(GONE);
                mHeartSelectedView.setVisibility(GONE);

                mOnMaskSelectListener.onMaskSelect(MASK_TYPE.ORIGINAL);
            }

            if (isSelected[1]) {
                mOriginalSelectedView.setVisibility(GONE);
                mSquareSelectedView.setVisibility(VISIBLE);
                mCircularSelectedView.setVisibility(GONE);
                mHeartSelectedView.setVisibility(GONE);

                mOnMaskSelectListener.onMaskSelect(MASK_TYPE.SQUARE);
            }

            if (isSelected[2]) {
                mOriginalSelectedView.setVisibility(GONE);
                mSquareSelectedView.setVisibility(GONE);
                mCircularSelectedView.setVisibility(VISIBLE);
                mHeartSelectedView.setVisibility(GONE);

                mOnMaskSelectListener.onMaskSelect(MASK_TYPE.CIRCULAR);
            }

            if (isSelected[3]) {
                mOriginalSelectedView.setVisibility(GONE);
                mSquareSelectedView.setVisibility(GONE);
                mCircularSelectedView.setVisibility(GONE);
                mHeartSelectedView.setVisibility(VISIBLE);

                mOnMaskSelectListener.onMaskSelect(MASK_TYPE.HEART);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Each branch records the category, updates labels and markers without notifying, then
        // sets the markers again while passing the matching MASK_TYPE to the listener.
        if (id == R.id.mask_original_view) {
            mCategoryId = 1;
            initViewState(true, false, false, false);
            updateMaskSelectState(true, false, false, false);
        } else if (id == R.id.mask_square_view) {
            mCategoryId = 2;
            initViewState(false, true, false, false);
            updateMaskSelectState(false, true, false, false);
        } else if (id == R.id.mask_circle_view) {
            mCategoryId = 3;
            initViewState(false, false, true, false);
            updateMaskSelectState(false, false, true, false);
        } else if (id == R.id.mask_heart_view) {
            mCategoryId = 4;
            initViewState(false, false, false, true);
            updateMaskSelectState(false, false, false, true);
        }
    }

    /**
     * 遮罩选择回调
     * */
    public interface OnMaskSelectListener {

        /**
         * @param type 遮罩类型
         */
        void onMaskSelect(MASK_TYPE type);
    }
}
