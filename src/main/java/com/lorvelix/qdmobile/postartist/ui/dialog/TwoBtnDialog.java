/*
 * Shows a title, an optional subtitle and two large buttons over a translucent dark background,
 * plus a close button. One shared listener dismisses the dialog on any of the three buttons. It
 * then forwards clicks on button 1 or 2 to the listeners given to the constructor, while the close
 * button only dismisses.
 */
package com.lorvelix.qdmobile.postartist.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.qdmobile.postartist.R;

/**
 * Description::两个大按钮的dialog
 */
public class TwoBtnDialog extends Dialog {


    private View.OnClickListener mBtn1Listener;
    private View.OnClickListener mBtn2Listener;
    private String mTitle;
    private String mSubTitle;
    private String mBtn1Str;
    private String mBtn2Str;

    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private TextView mBtn1;
    private TextView mBtn2;
    private View mBtnClose;

    public TwoBtnDialog(@NonNull Context context, String title, String subTitle, String btn1Content,
                        String btn2Content, View.OnClickListener btn1Listener,View.OnClickListener btn2Listener) {
        super(context, R.style.pa_BaseDialog_new);
        this.mTitle = title;
        this.mSubTitle = subTitle;
        this.mBtn1Str = btn1Content;
        this.mBtn2Str = btn2Content;
        this.mBtn1Listener = btn1Listener;
        this.mBtn2Listener = btn2Listener;
        // init runs after the fields are stored because it reads them. mOnClickListener is a field
        // initializer, so it is already set when init attaches it.
        init();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses before calling the caller's listener, so that listener runs with the
            // dialog already closing; a null listener just closes it.
            dismiss();
            if (v.getId() == R.id.btn_close) {
                // 关闭按钮只关闭dialog
            } else if (v.getId() == R.id.btn_1) {
                if (mBtn1Listener != null) mBtn1Listener.onClick(v);
            } else if (v.getId() == R.id.btn_2) {
                if (mBtn2Listener != null) mBtn2Listener.onClick(v);
            }
        }
    };

    private void init() {
        setContentView(R.layout.pa_dialog_two_big_btn);
        // Not cancelable by the back key or an outside touch, so one of the three buttons must
        // close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(R.color.pa_color_alpha_80_000000_);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvSubTitle = (TextView) findViewById(R.id.tv_sub_title);
        mBtn1 = (TextView) findViewById(R.id.btn_1);
        mBtn2 = (TextView) findViewById(R.id.btn_2);
        mBtnClose = findViewById(R.id.btn_close);

        mTvTitle.setText(mTitle);
        // A null or empty subtitle hides its view instead of leaving a blank line.
        if (!TextUtils.isEmpty(mSubTitle)) {
            mTvSubTitle.setVisibility(View.VISIBLE);
            mTvSubTitle.setText(mSubTitle);
        } else mTvSubTitle.setVisibility(View.GONE);
        mBtn1.setText(mBtn1Str);
        mBtn2.setText(mBtn2Str);

        mBtn1.setOnClickListener(mOnClickListener);
        mBtn2.setOnClickListener(mOnClickListener);
        mBtnClose.setOnClickListener(mOnClickListener);
    }

}
