/*
 * Shows an animated splash screen and decides where the app goes next. onCreate starts two frame
 * animations from the shared static frame lists and asks AppInfoDataSourceImpl for app info. When
 * the answer flags an upgrade, showUpdateDialog offers it, and beginDownload fetches the apk
 * through DownloadManager and JobManager, checks its signing certificates with isSignedAsThisApp
 * and then opens the system installer. Any other answer, a declined optional update or a failed
 * optional download ends in handleNextPage, which picks the guide or the product screen from the
 * first_open preference and finishes this activity. A failed forced update closes the activity
 * instead.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.network.box.OnProgressUpdateListener;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadManager;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadState;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadStateCallback;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadTask;
import com.lorvelix.qdmobile.commonlibrary.pool.JobManager;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.AppInfo;
import com.lorvelix.qdmobile.postartist.prefs.ConfigPrefs;
import com.lorvelix.qdmobile.postartist.repository.IAppInfoDataSource;
import com.lorvelix.qdmobile.postartist.repository.impl.AppInfoDataSourceImpl;
import com.lorvelix.qdmobile.postartist.subscriber.SimpleSubscriber;
import com.lorvelix.qdmobile.postartist.subscriber.SubscriberOnNextListener;
import com.lorvelix.qdmobile.postartist.ui.tool.UiThreadHandler;
import com.lorvelix.qdmobile.postartist.ui.view.FrameImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import rx.Subscriber;

public class WelcomActivity extends BasePostArtistActivity {
    private static String TAG = "WelcomActivity";

    /**
     * The frame lists are static, so they are built once when the class loads and shared by every
     * instance. The static block fills this list with 10 background frames in play order.
     */
    public static List<FrameImageView.FrameHolder> mBgFrames = new ArrayList<>();
    public static List<FrameImageView.FrameHolder> mWenziFrames;

    static {
        mBgFrames.add(new FrameImageView.FrameHolder(R.mipmap.beijing0001));
        mBgFrames.add(new FrameImageView.FrameHolder(R.mipmap.beijing0002));
        mBgFrames.add(new FrameImageView.FrameHolder(R.mipmap.beijing0003));
        mBgFrames.add(new FrameImageView.FrameHolder(R.mipmap.beijing0004));
        mBgFrames.add(new FrameImageView.FrameHolder(R.mipmap.beijing0005));
        mBgFrames.add(new FrameImageView.FrameHolder(R.mipmap.beijing0006));
        mBgFrames.add(new FrameImageView.FrameHolder(R.mipmap.beijing0007));
        mBgFrames.add(new FrameImageView.FrameHolder(R.mipmap.beijing0008));
        mBgFrames.add(new FrameImageView.FrameHolder(R.mipmap.beijing0009));
        mBgFrames.add(new FrameImageView.FrameHolder(R.mipmap.beijing0010));

        // 25 logo frames, played by mIvWenzi in this order.
        mWenziFrames = new ArrayList<>();
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0001));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0002));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0003));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0004));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0005));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0006));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0007));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0008));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0009));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0010));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0011));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0012));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0013));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0014));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0015));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0016));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0017));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0018));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0019));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0020));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0021));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0022));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0023));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0024));
        mWenziFrames.add(new FrameImageView.FrameHolder(R.mipmap.logo0025));
    }

    private FrameImageView mIvBg, mIvWenzi;
    /**
     * Holds the dialog returned by show() so the button listeners can dismiss it.
     */
    private AlertDialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_activity_welcom);
        mIvBg = (FrameImageView) findViewById(R.id.iv_bg);
        mIvWenzi = (FrameImageView) findViewById(R.id.iv_wenzi);

        // Frames are set before startPlayFrames, and both animations keep running while the app
        // info request decides the next screen.
        mIvBg.setFrames(mBgFrames);
        mIvWenzi.setFrames(mWenziFrames);

        mIvBg.startPlayFrames();
        mIvWenzi.startPlayFrames();


        getAppInfo();
    }

    /**
     * 请求应用信息，检查是否需要升级
     */
    private void getAppInfo() {
        // Every outcome leads somewhere. An is_upgrade of 1 opens the dialog, while a null result,
        // any other flag value or an error goes straight to handleNextPage, so a failed request
        // never leaves the user on the splash.
        Subscriber<AppInfo> subscriber = new SimpleSubscriber<>(new SubscriberOnNextListener<AppInfo>() {

            @Override
            public void onNext(AppInfo appInfo) {
                if (appInfo != null && appInfo.is_upgrade == 1) {
                    // A force_upgrade of 1 becomes forceUpdate = true, which removes the dismiss
                    // option from the dialog.
                    showUpdateDialog(appInfo.description, appInfo.download_url, appInfo.force_upgrade == 1 ? true : false, appInfo.app_version);
                } else {
                    handleNextPage();
                }
            }

            @Override
            public void onError(int code, String message) {
                CommonLogger.e(TAG, "onError:" + message);
                handleNextPage();
            }
        });
        IAppInfoDataSource appInfoDataSource = new AppInfoDataSourceImpl();
        appInfoDataSource.getAppInfo(subscriber);
    }

    private void showUpdateDialog(String info, final String downloadUrl, final boolean forceUpdate, final String appVer) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so Back or an outside tap cannot close it and its buttons
        // are the only way out.
        dialogBuilder.setIcon(R.mipmap.ic_launcher).setTitle(getString(R.string.pa_find_new_version)).setCancelable(false).setMessage(info);
        dialogBuilder.setPositiveButton(getString(R.string.pa_update_immediately), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
                beginDownload(downloadUrl, appVer, forceUpdate);
            }
        });
        // A forced update gets only the positive button, so the user can get past the dialog only
        // by downloading.
        if (!forceUpdate) {
            dialogBuilder.setNegativeButton(getString(R.string.pa_next_time), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDialog.dismiss();
                    handleNextPage();
                }
            });
        }
        mDialog = dialogBuilder.show();
    }

    private void beginDownload(String downloadUrl, final String appVer, final boolean forceUpdate) {
        final ProgressDialog progressDialog = getProgressDialog(appVer);
        progressDialog.show();

        // The target directory is the app root path with "apks" appended directly; no separator is
        // added here.
        String targetPath = FileUtils.getAppRootPath("PostArtist");
        DownloadManager.initialize(targetPath + "apks");
        // The anonymous subclass fixes the file name as pa_<version>.apk, so version 2.1 gives
        // pa_2.1.apk. setDownloadFileName is called explicitly below so the name is set before the
        // task is submitted and before the completion handler rebuilds the path from it.
        final DownloadTask downloadTask = new DownloadTask() {
            @Override
            public void setDownloadFileName() {
                mDownloadFileName = "pa_" + appVer + ".apk";
            }
        };
        downloadTask.mDownloadLocation = downloadUrl;
        downloadTask.setDownloadFileName();
        downloadTask.mPriorityId = Integer.MAX_VALUE;
        downloadTask.mIsSupport302Location = false;
        // Each branch hands its dialog, toast and navigation work to UiThreadHandler instead of
        // running it inside the callback.
        downloadTask.setDownloadStateCallback(new DownloadStateCallback() {
            @Override
            public void onDownloadStateChanged(DownloadState state) {
                switch (state) {
                    // On failure a forced update closes the activity, while an optional one
                    // continues as if the user had declined.
                    case ERRO_DOWNLOAD_TASK:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(WelcomActivity.this, getString(R.string.pa_download_failed), Toast.LENGTH_SHORT).show();
                                if (forceUpdate) {
                                    finish();
                                } else {
                                    handleNextPage();
                                }
                            }
                        });

                        break;
                    case COMPLETE_DOWNLOAD_TASK:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                File apkFile = new File(DownloadManager.getTargetDirectoryPath() + "/" + downloadTask.mDownloadFileName);
                                // Install goes ahead only when the downloaded archive has this
                                // app's package name and the same signer set. Otherwise the file
                                // is deleted and the same failure handling as a failed download
                                // follows.
                                if (!isSignedAsThisApp(apkFile)) {
                                    CommonLogger.e(TAG, "downloaded apk signature mismatch");
                                    apkFile.delete();
                                    Toast.makeText(WelcomActivity.this, getString(R.string.pa_download_failed), Toast.LENGTH_SHORT).show();
                                    if (forceUpdate) {
                                        finish();
                                    } else {
                                        handleNextPage();
                                    }
                                    return;
                                }
                                // Passes the apk to the system installer through a file URI with
                                // the standard apk MIME type. This activity is not finished on
                                // this path.
                                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                                installIntent.setDataAndType(Uri.fromFile(apkFile),
                                        "application/vnd.android.package-archive");
                                startActivity(installIntent);
                            }
                        });

                        break;
                }
            }
        });

        downloadTask.setProgressListener(new OnProgressUpdateListener() {
            @Override
            public void onProgressUpdate(long totalSize, int curPos) {
                // The 100L makes the multiplication long. In int arithmetic, curPos * 100
                // overflows once curPos passes about 21 million. For example, curPos 5,000,000 of
                // totalSize 20,000,000 gives 25.
                final int progress = (int) (curPos * 100L / totalSize);
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(progress);
                    }
                });
            }
        });
        JobManager.getInstance().submitRunnable(downloadTask);
    }

    /**
     * Returns true only if the archive parses, declares this app's package name and carries a
     * signature set equal to the installed one. The signatures are compared as sets, so their
     * order does not matter, but an extra or different certificate fails. If this package cannot
     * be found, the caught NameNotFoundException yields false.
     */
    private boolean isSignedAsThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The horizontal bar runs from 0 to 100 to match the percentage computed in the progress
     * listener. It is non-cancelable, so the download cannot be dismissed part way through, and
     * the title appends the version to the downloading label.
     */
    private ProgressDialog getProgressDialog(String appVer) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.pa_is_downloading) + appVer);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    private void handleNextPage() {
        // first_open defaults to true, so a fresh install reads true, stores false at once and
        // goes to GuideActivity a single time. Every later launch goes to NewStartProductActivity.
        boolean isFirstLogin = ConfigPrefs.getInstance().readBoolean("first_open", true);
        if (isFirstLogin) {
            ConfigPrefs.getInstance().write("first_open", false);
        }
        CommonLogger.d(TAG, "first_open:" + isFirstLogin);
        Class target = isFirstLogin ? GuideActivity.class : NewStartProductActivity.class;
        Intent i = new Intent(this, target);
        startActivity(i);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
