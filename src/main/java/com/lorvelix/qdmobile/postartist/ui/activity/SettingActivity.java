/*
 * Runs the settings screen: a version label, links to the advice and material-contribution
 * screens, and an update entry. On creation it asks the app-info source whether a newer build
 * exists and caches the answer in fields. Tapping the version row then either reports that the app
 * is current or opens an update dialog built from those cached fields. Accepting the update shows
 * a progress dialog and downloads the APK on the job pool. When the download completes it launches
 * the package installer for the saved file; a failed download under a forced update closes the
 * screen.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.qdmobile.commonlibrary.network.box.OnProgressUpdateListener;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadManager;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadState;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadStateCallback;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadTask;
import com.lorvelix.qdmobile.commonlibrary.pool.JobManager;
import com.lorvelix.qdmobile.commonlibrary.utils.ContextUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.AppInfo;
import com.lorvelix.qdmobile.postartist.repository.IAppInfoDataSource;
import com.lorvelix.qdmobile.postartist.repository.impl.AppInfoDataSourceImpl;
import com.lorvelix.qdmobile.postartist.subscriber.SimpleSubscriber;
import com.lorvelix.qdmobile.postartist.subscriber.SubscriberOnNextListener;
import com.lorvelix.qdmobile.postartist.ui.tool.UiThreadHandler;

import java.io.File;

import rx.Subscriber;

/**
 * 设置界面
 */
public class SettingActivity extends BasePostArtistActivity implements View.OnClickListener {
    /**
     * Shows the current version name, prefixed by a localized label.
     */
    private TextView mVersionTv;
    /**
     * Made visible only when the server reports an upgrade.
     */
    private TextView mUpdateTv;
    /**
     * Holds the update dialog so its button handlers can dismiss it; assigned by showUpdateDialog
     * from builder.show().
     */
    private Dialog mDialog;
    /**
     * The five fields from here down are filled together by getAppInfo's onNext, and only when
     * is_upgrade is 1; until that response arrives isNeedUpdate stays false.
     */
    private boolean forceUpdate;
    private String downLoadUrl;
    private String desInfo;
    private boolean isNeedUpdate;
    private String appVer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_activity_setting);
        // initView also starts the app-info request, so the update check begins as soon as the
        // screen is created.
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.view_model).setOnClickListener(this);
        findViewById(R.id.view_advice).setOnClickListener(this);
        findViewById(R.id.view_version).setOnClickListener(this);
        findViewById(R.id.view_mark).setVisibility(View.GONE);
        mVersionTv = (TextView) findViewById(R.id.tv_version);
        mVersionTv.setText(getString(R.string.pa_version_2) + ContextUtils.getVersionName(this));
        mUpdateTv = (TextView) findViewById(R.id.tv_update_version);
        getAppInfo();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        } else if (v.getId() == R.id.view_advice) {
            startActivity(new Intent(this, SettingAdviceActivity.class));
        } else if (v.getId() == R.id.view_model) {
            startActivity(new Intent(this, SettingModelActivity.class));
        }else if(v.getId() == R.id.view_version){
            // Relies on the fields cached by getAppInfo; before that response, or after an error,
            // this always takes the else branch and shows the up-to-date toast.
            if(isNeedUpdate){
                showUpdateDialog(desInfo,downLoadUrl,forceUpdate,appVer);
            }else{
                Toast.makeText(this, R.string.pa_is_latest_version,Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 获取版本号
     */
    private void getAppInfo() {
        Subscriber subscriber = new SimpleSubscriber<AppInfo>(new SubscriberOnNextListener<AppInfo>() {
            @Override
            public void onNext(AppInfo o) {
                // A null result or any is_upgrade other than 1 leaves every update field
                // untouched, so the screen behaves as already up to date; force_upgrade likewise
                // maps to true only for the exact value 1.
                if(o != null && o.is_upgrade == 1){
                    isNeedUpdate = true;
                    desInfo = o.description;
                    downLoadUrl = o.download_url;
                    appVer = o.app_version;
                    forceUpdate = o.force_upgrade==1;
                    mUpdateTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The error code is appended to the message, e.g. code 500 shows the failure text
                // followed by "500".
                Toast.makeText(SettingActivity.this,getString(R.string.pa_get_version_failed) +code,Toast.LENGTH_SHORT).show();
            }
        });
        IAppInfoDataSource appInfoDataSource = new AppInfoDataSourceImpl();
        appInfoDataSource.getAppInfo(subscriber);
        // Hands the subscriber to the base activity's addSubscription so its lifetime is tracked
        // there.
        addSubscription(subscriber);
    }


    /**
     * 升级提示
     */
    private void showUpdateDialog(String desInfo, final String downLoadUrl, final boolean forceUpdate,final String appVer) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
        // user must pick a button.
        builder.setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.pa_find_new_version)
                .setCancelable(false)
                .setMessage(desInfo);
        builder.setPositiveButton(R.string.pa_update_immediately, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // mDialog is assigned from builder.show() below; a click can only happen after
                // that, so the field is set by then.
                mDialog.dismiss();
                beginDownload(downLoadUrl,appVer,forceUpdate);
            }
        });
        // For a forced update no negative button is added, so with the non-cancelable dialog the
        // only way out is starting the download.
        if(!forceUpdate){
            builder.setNegativeButton(R.string.pa_next_time, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    mDialog.dismiss();
                }
            });
        }

        mDialog = builder.show();
    }


    /**
     * 开始下载
     * @param downLoadUrl
     */
    private void beginDownload(final String downLoadUrl,final String appVer,final boolean forceUpdate) {
        final ProgressDialog progressDialog = getProgressDialog(appVer);
        progressDialog.show();
        // Files go under the app root path for "PostArtist" with "apks" appended directly to that
        // string; the install step reads the directory back through
        // DownloadManager.getTargetDirectoryPath.
        final String sdPath = FileUtils.getAppRootPath("PostArtist");
        String targetPath = sdPath + "apks";
        DownloadManager.initialize(targetPath);
        final DownloadTask downloadTask = new DownloadTask(){
            @Override
            public void setDownloadFileName(){
                // The name comes from the server version, e.g. appVer "2.3.0" gives
                // "pa_2.3.0.apk"; the install step rebuilds the path from this field, so both must
                // stay in step.
                mDownloadFileName = "pa_"+appVer + ".apk";//覆写下载使用的名称
            }
        };
        downloadTask.mDownloadLocation = downLoadUrl;
        // Called explicitly so mDownloadFileName is set before the task is submitted.
        downloadTask.setDownloadFileName();
        // Uses the largest int as the task's priority id.
        downloadTask.mPriorityId = Integer.MAX_VALUE;
        downloadTask.mIsSupport302Location = false;
        OnProgressUpdateListener progressUpdateListener = new OnProgressUpdateListener() {

            @Override
            public void onProgressUpdate(long total, int curPos) {
                // Multiplying by 100L makes the product a long, so large byte positions don't
                // overflow int before the division; e.g. curPos 3,000,000 of total 12,000,000
                // gives 25. The dialog update is posted to the UI thread because it touches a
                // view.
                final int progress = (int) (curPos * 100L / total);
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(progress);
                    }
                });

            }
        };

        DownloadStateCallback callback = new DownloadStateCallback() {

            @Override
            public void onDownloadStateChanged(DownloadState state) {
                // Only completion and error are handled; any other state leaves the progress
                // dialog as it is.
                switch (state) {
                    case COMPLETE_DOWNLOAD_TASK:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                //跳转安装
                                Intent intent= new Intent(Intent.ACTION_VIEW);
                                // Opens the downloaded file with the package-archive MIME type so
                                // the system installer handles it.
                                intent.setDataAndType(Uri.fromFile(new File(DownloadManager.getTargetDirectoryPath() + "/" + downloadTask.mDownloadFileName)),"application/vnd.android.package-archive");
                                startActivity(intent);
                            }
                        });
                        break;
                    case ERRO_DOWNLOAD_TASK:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(SettingActivity.this, R.string.pa_download_failed,Toast.LENGTH_SHORT).show();
                                // Under a forced update, a failed download closes the settings
                                // screen.
                                if(forceUpdate){
                                    finish();
                                }
                            }
                        });
                        break;
                }
            }
        };
        downloadTask.setDownloadStateCallback(callback);
        downloadTask.setProgressListener(progressUpdateListener);
        // Both callbacks post their UI work through UiThreadHandler, so it runs on the main thread
        // whichever thread reports progress or state.
        JobManager.getInstance().submitRunnable(downloadTask);
    }


    /**
     * 初始化ProgressDialog
     */
    private ProgressDialog getProgressDialog(String appVer){
        // The horizontal bar runs from 0 to 100 to match the percentage computed in
        // onProgressUpdate; it is non-cancelable, so it stays up until completion or error
        // dismisses it.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(getString(R.string.pa_is_downloading)+appVer);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setProgress(0);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
