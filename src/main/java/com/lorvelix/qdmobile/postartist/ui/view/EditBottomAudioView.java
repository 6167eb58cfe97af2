/*
 * A pair of sound on and sound off controls, each an icon with a label, kept mutually exclusive
 * through their selected state. Clicks and setAudioMute all go through initViewState, which
 * selects one side, clears the other and reports the mute state to the listener when one is set.
 * The view starts on the sound-on side.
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
 * 编辑栏的声音开关模块
 *
 */
public final class EditBottomAudioView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "EditBottomAudioView";

    private ImageView mAudioOnView;
    private TextView mAudioOnTextView;
    private ImageView mAudioOffView;
    private TextView mAudioOffTextView;

    private OnAudioMuteSelectListener mOnAudioMuteSelectListener;

    public EditBottomAudioView(Context context) {
        super(context);
        initViews();
    }

    public void setOnAudioMuteSelectListener(OnAudioMuteSelectListener onAudioMuteSelectListener) {
        this.mOnAudioMuteSelectListener = onAudioMuteSelectListener;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.pa_edit_bottom_audio_view, this);
        mAudioOnView = (ImageView)findViewById(R.id.audio_on_view);
        mAudioOnTextView = (TextView)findViewById(R.id.audio_on_textview);
        mAudioOffView = (ImageView)findViewById(R.id.audio_off_view);
        mAudioOffTextView = (TextView)findViewById(R.id.audio_off_textview);

        setListeners();
        // No listener can be set yet during construction, so this default state is not reported.
        initViewState(true, false);
    }

    /**
     * Notifies the listener like a click does.
     */
    public void setAudioMute(boolean ifMute) {
        if(ifMute) {
            initViewState(false, true);
        }
        else {
            initViewState(true, false);
        }
    }

    private void setListeners() {
        mAudioOnView.setOnClickListener(this);
        mAudioOffView.setOnClickListener(this);
        mAudioOnTextView.setOnClickListener(this);
        mAudioOffTextView.setOnClickListener(this);
    }

    /**
     * The first value selects the on side and the second the off side; every caller passes exactly
     * one true. With a listener set, each true value sends its own callback.
     */
    private void initViewState(Boolean... b) {
        mAudioOnView.setSelected(b[0]);
        mAudioOffView.setSelected(b[1]);
        mAudioOnTextView.setSelected(b[0]);
        mAudioOffTextView.setSelected(b[1]);
        if(mOnAudioMuteSelectListener != null) {
            // The on side selected is reported as not muted.
            if(b[0]) {
                mOnAudioMuteSelectListener.onAudioMuteSelect(false);
            }
            if(b[1]) {
                mOnAudioMuteSelectListener.onAudioMuteSelect(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Icon and label act as one target, and clicking the side already selected still reports
        // again.
        if(id == R.id.audio_on_view || id == R.id.audio_on_textview) {
            initViewState(true, false);
        }
        else if(id == R.id.audio_off_view || id == R.id.audio_off_textview) {
            initViewState(false, true);
        }
    }

    /**
     * A mute value of true means the off side was selected.
     */
    public interface OnAudioMuteSelectListener {
        void onAudioMuteSelect(boolean mute);
    }
}
