/*
 * Lets the user contribute one image as material. Tapping the placeholder opens PickAlbumActivity
 * for a single image; the returned path is shown and further picking is disabled. Commit uploads
 * the file on the job pool while a progress dialog shows the percentage. It then passes the
 * returned URL to ContributeSourceImpl, and on success thanks the user and closes the screen.
 * isDestroy stops progress updates from building dialogs once the activity is destroyed.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvelix.qdmobile.commonlibrary.network.box.OnProgressUpdateListener;
import com.lorvelix.qdmobile.commonlibrary.network.box.upload.UploadCallback;
import com.lorvelix.qdmobile.commonlibrary.network.box.upload.UploadTask;
import com.lorvelix.qdmobile.commonlibrary.pool.JobManager;
import com.lorvelix.qdmobile.commonlibrary.utils.DigestUtils;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.configuration.Constants;
import com.lorvelix.qdmobile.postartist.repository.impl.ContributeSourceImpl;
import com.lorvelix.qdmobile.postartist.subscriber.SimpleSubscriber;
import com.lorvelix.qdmobile.postartist.subscriber.SubscriberOnNextListener;
import com.lorvelix.qdmobile.postartist.ui.dialog.QdSimpleProgressDialog;

import java.util.ArrayList;

/**
 * 贡献素材界面
 */
public class SettingModelActivity extends BasePostArtistActivity implements View.OnClickListener {
    private SimpleDraweeView mIvPick;
    /**
     * Request code used to match the album result in onActivityResult.
     */
    public static final int REQUEST_ALBUM = 1001;
    /**
     * True after onCreate and cleared once an image is chosen, so later taps on the image do
     * nothing.
     */
    private boolean isCanPick;
    /**
     * Local file path from the album; it stays empty until an image is picked, which the commit
     * button checks.
     */
    private String mImagePath;
    /**
     * Remote URL returned by the upload, set in onUploadComplete and sent by doCommit.
     */
    private String mImageUrl;
    private QdSimpleProgressDialog uploadProcessDialog;
    private ContributeSourceImpl contributeSource;
    private boolean isDestroy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_activity_setting_model);
        mIvPick = (SimpleDraweeView) findViewById(R.id.iv_upload_model);
        mIvPick.setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        isCanPick = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        } else if (v.getId() == R.id.btn_commit) {
            if (TextUtils.isEmpty(mImagePath)) {
                Toast.makeText(this, R.string.pa_select_material, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The remote name is the MD5 of the local path plus ".png", so the same local
                    // path always maps to the same upload name whatever the file's real format.
                    // Any exception during setup is only printed.
                    UploadTask task = new UploadTask(mImagePath, Constants.getUploadRequestUrl() + DigestUtils.md5String(mImagePath) + ".png");
                    task.setProgressListener(new OnProgressUpdateListener() {
                        @Override
                        public void onProgressUpdate(long total, final int curPos) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same long arithmetic as the download percentage, e.g. 150 of
                                    // 600 gives 25.
                                    final int progress = (int) (curPos * 100L / total);
                                    // The dialog is created lazily on the first progress report;
                                    // the isDestroy check keeps this runnable from building a
                                    // dialog after onDestroy.
                                    if(!isDestroy){
                                        if(uploadProcessDialog == null){
                                            uploadProcessDialog = new QdSimpleProgressDialog(SettingModelActivity.this);
                                            uploadProcessDialog.show();
                                        }
                                        uploadProcessDialog.setProgress(progress,getString(R.string.pa_material_is_uploading)+progress + "%");
                                    }

                                }
                            });

                        }
                    });

                    task.setUpLoadCallback(new UploadCallback()
                    {
                        @Override
                        public void onUploadComplete(String downUrl)
                        {
                            // doCommit runs straight from this callback and sends the URL just
                            // stored.
                            mImageUrl = downUrl;
                            if(uploadProcessDialog != null){
                                uploadProcessDialog.cancel();
                                uploadProcessDialog.dismiss();
                            }
                            doCommit();
                        }

                        @Override
                        public void onUploadErro(String erro)
                        {
                            if(uploadProcessDialog != null){
                                uploadProcessDialog.cancel();
                                uploadProcessDialog.dismiss();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the upload's error text as it was given.
                                    Toast.makeText(SettingModelActivity.this, erro, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    JobManager.getInstance().submitRunnable(task);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.iv_upload_model) {
            if(isCanPick){
                Intent intent = new Intent();
                intent.setClass(this, PickAlbumActivity.class);
                // Asks the picker for at most one item, of image type.
                intent.putExtra("extra_max_size" ,1);
                intent.putExtra("extra_pick_type" ,PickAlbumActivity.MODE_IMAGE);
                startActivityForResult(intent, REQUEST_ALBUM);
            }
        }
    }

    /**
     * 提交数据
     */
    private void doCommit() {
        if (contributeSource == null) {
            contributeSource = new ContributeSourceImpl();
        }

        SimpleSubscriber<String> subscriber = new SimpleSubscriber<String>(new SubscriberOnNextListener<String>() {
            @Override
            public void onNext(String o) {
                Toast.makeText(SettingModelActivity.this,R.string.pa_material_thanks,Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                Toast.makeText(SettingModelActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
        // The first argument is passed as an empty string; only the uploaded URL is supplied.
        contributeSource.doContributeResouce(subscriber, "", mImageUrl);
        addSubscription(subscriber);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first returned path is used; null data or an empty list leaves the previous
        // selection and isCanPick unchanged.
        if (requestCode == REQUEST_ALBUM && data != null) {
            ArrayList<String> localImagePaths = data.getStringArrayListExtra("path");
            if (localImagePaths != null && localImagePaths.size()>0) {
                String localImagePath = localImagePaths.get(0);
                if (!TextUtils.isEmpty(localImagePath)) {
                    isCanPick = false;
                    mImagePath = localImagePath;
                    Uri uri = Uri.parse("file://" + mImagePath);
                    mIvPick.setImageURI(uri);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so progress runnables that run afterward see it and skip the
        // dialog.
        isDestroy = true;
        super.onDestroy();
    }
}
