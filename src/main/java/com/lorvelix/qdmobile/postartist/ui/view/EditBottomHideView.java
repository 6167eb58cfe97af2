/*
 * Two-option toggle between playing and hiding the video, each option made of an icon and a label,
 * with one option's pair selected at a time. Taps on either view of an option, and calls to
 * setVideoHide, all go through initViewState. That method sets the selected flags and then reports
 * the chosen hide state to the listener. The constructor applies the play state before a listener
 * can be set, so no callback fires at construction.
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
 * 视频隐藏控件
 */

public final class EditBottomHideView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "EditBottomHideView";

    private ImageView mHidePlayView;
    private TextView mHidePlayTextView;
    private ImageView mHideHiddenView;
    private TextView mHideHiddenTextView;

    private OnHideVideoFrameSelectListener mOnHideVideoFrameSelectListener;

    public EditBottomHideView(Context context) {
        super(context);

        initViews();
    }

    public void setOnHideVideoFrameSelectListener (OnHideVideoFrameSelectListener listener) {
        mOnHideVideoFrameSelectListener = listener;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.pa_edit_bottom_hide_view, this);

        mHidePlayView = (ImageView) findViewById(R.id.hide_play_view);
        mHidePlayTextView = (TextView) findViewById(R.id.hide_play_textview);
        mHideHiddenView = (ImageView) findViewById(R.id.hide_hidden_view);
        mHideHiddenTextView = (TextView) findViewById(R.id.hide_hidden_textview);

        setListeners();

        initViewState(true, false);
    }

    /**
     * Also notifies the listener, if one is set, with the same value that was passed in.
     */
    public void setVideoHide(boolean isHide) {
        if (isHide) {
            initViewState(false, true);
        } else {
            initViewState(true, false);
        }
    }

    private void setListeners() {
        mHidePlayView.setOnClickListener(this);
        mHideHiddenView.setOnClickListener(this);
        mHidePlayTextView.setOnClickListener(this);
        mHideHiddenTextView.setOnClickListener(this);
    }

    /**
     * Expects two flags: index 0 selects the play pair and index 1 the hidden pair. Each true flag
     * triggers one callback, with play reporting false and hidden reporting true, so (true, false)
     * leads to onHideVideoFrameSelect(false).
     */
    private void initViewState(Boolean... isHide) {
        mHidePlayView.setSelected(isHide[0]);
        mHidePlayTextView.setSelected(isHide[0]);

        mHideHiddenView.setSelected(isHide[1]);
        mHideHiddenTextView.setSelected(isHide[1]);

        if (mOnHideVideoFrameSelectListener != null) {
            if (isHide[0]) {
                mOnHideVideoFrameSelectListener.onHideVideoFrameSelect(false);
            }

            if (isHide[1]) {
                mOnHideVideoFrameSelectListener.onHideVideoFrameSelect(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.hide_play_view || id == R.id.hide_play_textview) {
            initViewState(true, false);
        } else if (id == R.id.hide_hidden_view || id == R.id.hide_hidden_textview) {
            initViewState(false, true);
        }
    }

    /**
     * 视频隐藏选择回调
     */
    public interface OnHideVideoFrameSelectListener {

        /**
         * @param isHide 是否隐藏视频
         */
        void onHideVideoFrameSelect(boolean isHide);
    }
}
