/*
 * Shows a progress bar with a tip line in a dialog that neither the back key nor an outside touch
 * can close, so callers update it through setProgress and setIndeterminate and must dismiss it
 * themselves.
 */
package com.lorvelix.qdmobile.postartist.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvelix.qdmobile.postartist.R;

/**
 * Description::带提示文字的简单进度dialog
 */

public class QdSimpleProgressDialog extends Dialog{

    private ProgressBar mProgressBar;
    private TextView mTvTips;
    public QdSimpleProgressDialog(@NonNull Context context) {
        super(context, R.style.Theme_AppCompat_Dialog);
        init();
    }

    public QdSimpleProgressDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init(){
        setContentView(R.layout.pa_dialog_progress);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mTvTips = (TextView) findViewById(R.id.tv_tip);
        // Starts in determinate mode so values from setProgress are drawn until setIndeterminate
        // switches the mode.
        mProgressBar.setIndeterminate(false);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Sets bar value and tip together; the value shows only while the bar is not indeterminate.
     */
    public void setProgress(int progress,String progressTip){
        mProgressBar.setProgress(progress);
        mTvTips.setText(progressTip);
    }

    public void setIndeterminate(String progressTip,boolean indeterminate){
        mTvTips.setText(progressTip);
        mProgressBar.setIndeterminate(indeterminate);
    }

}
