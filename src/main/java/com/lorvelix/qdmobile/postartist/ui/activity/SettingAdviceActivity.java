/*
 * Collects free-text feedback and submits it. The keyboard is forced visible with focus on the
 * text field. The commit button rejects empty text; otherwise it shows a progress dialog and sends
 * the text through AdviceSourceImpl. Success thanks the user and closes the screen, while failure
 * dismisses the dialog and stays open so the text can be sent again.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.repository.impl.AdviceSourceImpl;
import com.lorvelix.qdmobile.postartist.subscriber.SimpleSubscriber;
import com.lorvelix.qdmobile.postartist.subscriber.SubscriberOnNextListener;
import com.lorvelix.qdmobile.postartist.ui.dialog.QdSimpleProgressDialog;

/**
 * 反馈建议界面
 */
public class SettingAdviceActivity extends BasePostArtistActivity implements View.OnClickListener {
    private EditText mEt;
    private QdSimpleProgressDialog uploadProcessDialog;
    private AdviceSourceImpl adviceSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard open when the window gains focus; this works together with
        // requestFocus below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.pa_activity_setting_advice);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        mEt = (EditText) findViewById(R.id.et_advice);
        mEt.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        }else if(v.getId()==R.id.btn_commit){
            // TextUtils.isEmpty only rejects a zero-length string, so input of only spaces passes
            // and is submitted.
            if(TextUtils.isEmpty(mEt.getText().toString())){
                Toast.makeText(this,R.string.pa_suggest_not_null,Toast.LENGTH_SHORT).show();
            }else {
                doCommit();
            }
        }
    }

    /**
     * 提交数据
     */
    private void doCommit() {
        // The dialog and the data source are created lazily on the first commit and reused by
        // later commits.
        if(uploadProcessDialog == null){
            uploadProcessDialog  = new QdSimpleProgressDialog(this);
            uploadProcessDialog.show();
        }
        uploadProcessDialog.setIndeterminate(getString(R.string.pa_suggest_in_submiting),false);
        if(adviceSource == null){
            adviceSource = new AdviceSourceImpl();
        }
        SimpleSubscriber<String> subscriber = new SimpleSubscriber<String>(new SubscriberOnNextListener<String>() {
            @Override
            public void onNext(String o) {
                // Both callbacks check isShowing first, so a dialog that is already dismissed is
                // not dismissed again.
                if(uploadProcessDialog != null && uploadProcessDialog.isShowing()){
                    uploadProcessDialog.dismiss();
                }
                Toast.makeText(SettingAdviceActivity.this,R.string.pa_suggest_thanks,Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                if(uploadProcessDialog != null && uploadProcessDialog.isShowing()){
                    uploadProcessDialog.dismiss();
                }
                Toast.makeText(SettingAdviceActivity.this,R.string.pa_submit_failed,Toast.LENGTH_SHORT).show();
            }
        });
        adviceSource.doAdvice(subscriber, mEt.getText().toString());
        // Registered with the base activity through addSubscription, as in the other settings
        // screens.
        addSubscription(subscriber);
    }
}
