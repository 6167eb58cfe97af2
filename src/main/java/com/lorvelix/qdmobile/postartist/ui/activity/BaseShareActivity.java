/*
 * Shares a local image, GIF or video through the social share SDK. onCreate reads the file path,
 * media type and thumbnail path from the intent extras. doShare chooses a share call by media type
 * and platform, and uploads a video first when no remote URL is known yet. uploadProgressListener
 * and callback drive the progress dialog and start the video share after upload. shareListener
 * handles share start, success, failure and cancel, and analytics events are logged for clicks and
 * successes on five platforms.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.network.box.OnProgressUpdateListener;
import com.lorvelix.qdmobile.commonlibrary.network.box.upload.UploadCallback;
import com.lorvelix.qdmobile.commonlibrary.network.box.upload.UploadTask;
import com.lorvelix.qdmobile.commonlibrary.pool.JobManager;
import com.lorvelix.qdmobile.commonlibrary.utils.DigestUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.configuration.Constants;
import com.lorvelix.qdmobile.postartist.model.PublishResult;
import com.lorvelix.qdmobile.postartist.ui.dialog.QdSimpleProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;
import com.umeng.soexample.UMshareUtil;

import java.io.File;
import java.util.List;

public class BaseShareActivity extends BasePostArtistActivity {

    /**
     * Intent extra keys read in onCreate; SHARE_TYPE must carry a PublishResult.MEDIA_TYPE value.
     */
    public static final String SHARE_LOCAL_PATH = "share_local_path";
    public static final String SHARE_TYPE = "share_type";
    public static final String SHARE_THUMBNAL_PATH = "share_thumbnal_path";

    public String localPath;

    public PublishResult.MEDIA_TYPE shareType;

    public String thumbPath;

    public String shareUrl;

    /**
     * Remote URL of the uploaded video; once a finished upload sets it, later shares of the video
     * reuse it instead of uploading again.
     */
    private String mVideoUrl;

    private QdSimpleProgressDialog uploadProcessDialog;
    /**
     * Remembered by doShare so the upload callback can share to the platform the user chose.
     */
    private SHARE_MEDIA sharePlatform;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadProcessDialog = new QdSimpleProgressDialog(this);
        if (getIntent() != null) {
            // doShare builds a File from localPath, so this extra has to be present before a share
            // starts.
            localPath = getIntent().getStringExtra(SHARE_LOCAL_PATH);
            shareType = (PublishResult.MEDIA_TYPE) getIntent().getSerializableExtra(SHARE_TYPE);
            thumbPath = getIntent().getStringExtra(SHARE_THUMBNAL_PATH);
        }
    }

    /**
     * Share SDK callbacks: start shows the dialog at 0, success shows a toast and logs the success
     * event, and error and cancel close the dialog and show a toast.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            uploadProcessDialog.setProgress(0, getString(R.string.pa_skipping));
            SocializeUtils.safeShowDialog(uploadProcessDialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(BaseShareActivity.this, R.string.pa_success, Toast.LENGTH_LONG).show();
            SocializeUtils.safeCloseDialog(uploadProcessDialog);
            MobclickAgent.onEvent(BaseShareActivity.this,getMobclickEvent(platform,false));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(uploadProcessDialog);
            Toast.makeText(BaseShareActivity.this, getString(R.string.pa_failed) + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(uploadProcessDialog);
            Toast.makeText(BaseShareActivity.this, R.string.pa_canceled, Toast.LENGTH_LONG).show();
        }
    };

    public void doShare(SHARE_MEDIA platform) {
        // The click event is logged before any check, so it is recorded even when nothing ends up
        // being shared.
        MobclickAgent.onEvent(this,getMobclickEvent(platform,true));
        this.sharePlatform = platform;
        File file = new File(localPath);
        // Nothing happens if the file is missing, and for a video also if it is empty.
        if (file.exists()) {
            if (shareType == PublishResult.MEDIA_TYPE.VIDEO) {
                if (FileUtils.getFileSize(file) != 0) {
                    // A URL from an earlier upload is shared directly and the upload is skipped.
                    if (!TextUtils.isEmpty(mVideoUrl)) {
                        UMshareUtil.shareVideoUrl(this, shareListener, mVideoUrl, thumbPath, getString(R.string.pa_share_video_title), " ", sharePlatform);
                    } else {
                        if (uploadProcessDialog != null) {
                            uploadProcessDialog.show();
                        }
                        // upload video, get url, share in callback
                        try {
                            // The upload URL is the configured upload base plus the MD5 of the
                            // local path and ".mp4", so the same path always maps to the same
                            // remote name.
                            shareUrl = Constants.getUploadRequestUrl() + DigestUtils.md5String(localPath) + ".mp4";

                            UploadTask task = new UploadTask(localPath, shareUrl);
                            task.setProgressListener(uploadProgressListener);
                            task.setUpLoadCallback(callback);
                            // The task runs through JobManager; progress returns through
                            // uploadProgressListener and the result through callback, which starts
                            // the share. Any exception while building or submitting the task is
                            // only printed.
                            JobManager.getInstance().submitRunnable(task);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (shareType == PublishResult.MEDIA_TYPE.IMAGE) {
                UMshareUtil.shareLocalImage(this, shareListener, localPath, platform);
            } else if (shareType == PublishResult.MEDIA_TYPE.GIF) {
                // QZONE and QQ get the GIF as a plain local image, WEIXIN gets a GIF share with
                // its thumbnail, and other platforms get the thumbnail alone, or an error toast if
                // it does not exist.
                if (platform == SHARE_MEDIA.QZONE
                        || platform == SHARE_MEDIA.QQ) {
                    UMshareUtil.shareLocalImage(this, shareListener, localPath, platform);
                } else if (platform == SHARE_MEDIA.WEIXIN){
                    UMshareUtil.shareGIFImage(this, shareListener, thumbPath, localPath, platform);
            } else {
                    // 否则分享缩略图
                    if(FileUtils.isFileUrlExit(thumbPath)){
                        UMshareUtil.shareLocalImage(this, shareListener, thumbPath, platform);
                    }else{
                        Toast.makeText(this, "分享过程中遇到异常，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Builds the analytics event name from platform and phase, e.g. SHARE_MEDIA.WEIXIN with
     * isShareClick true gives "share_click_wx"; platforms outside the five checked give an empty
     * string.
     */
    private String getMobclickEvent(SHARE_MEDIA platform,boolean isShareClick){
        String event = "";
        if (platform == SHARE_MEDIA.QQ) {
            if (isShareClick){
                event = "share_click_qq";
            }else {
                event = "share_ok_qq";
            }
        }
        if (platform == SHARE_MEDIA.QZONE) {
            if (isShareClick){
                event = "share_click_qqkj";
            }else {
                event = "share_ok_qqkj";
            }
        }
        if (platform == SHARE_MEDIA.WEIXIN) {
            if (isShareClick){
                event = "share_click_wx";
            }else {
                event = "share_ok_wx";
            }
        }
        if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (isShareClick){
                event = "share_click_pyq";
            }else {
                event = "share_ok_pyq";
            }
        }
        if (platform == SHARE_MEDIA.SINA) {
            if (isShareClick){
                event = "share_click_wb";
            }else {
                event = "share_ok_wb";
            }
        }
        return event;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so it can finish platform flows that return through
        // onActivityResult.
        UMShareAPI.get(BaseShareActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK instance obtained for this activity.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any progress dialog still open when the activity returns to the foreground, such
        // as the one shown by shareListener.onStart.
        SocializeUtils.safeCloseDialog(uploadProcessDialog);
    }

    public boolean isWBInstall() {
        // Scans every installed package for one exact package name, returning true on the first
        // match and false when none matches or the list is null.
        PackageManager pm = BaseShareActivity.this.getPackageManager();
        List<PackageInfo> packageInfo = pm.getInstalledPackages(0);
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                String pn = packageInfo.get(i).packageName;
                if (pn.equals("com.sina.weibo")) {
                    return true;
                }
            }
        }
        return false;
    }


    OnProgressUpdateListener uploadProgressListener = new OnProgressUpdateListener() {
        @Override
        public void onProgressUpdate(final long total, final int curPos) {
            CommonLogger.d("onProgressUpdate---->total:" + total + "======curpos:" + curPos);
            // 更新UI
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The long constant 100l makes the product long, so a large curPos cannot
                    // overflow int; curPos 2500 of total 10000 gives 25%.
                    int progress = (int) (curPos * 100l / total);
                    uploadProcessDialog.setProgress(progress, getString(R.string.pa_video_uploading) + progress + "%");
                }
            });
        }
    };


    UploadCallback callback = new UploadCallback() {
        @Override
        public void onUploadComplete(String mUploadLocation) {
            // Caching the location lets a later doShare of the same video skip the upload.
            BaseShareActivity.this.mVideoUrl = mUploadLocation;
            CommonLogger.d("onUploadComplete");
            if (uploadProcessDialog != null) {
                uploadProcessDialog.cancel();
                uploadProcessDialog.dismiss();
            }
            // start share
            UMshareUtil.shareVideoUrl(BaseShareActivity.this, shareListener, mVideoUrl, thumbPath, getString(R.string.pa_share_video_title), " ", sharePlatform);
        }

        @Override
        public void onUploadErro(String erro) {
            // On failure only the dialog is closed; mVideoUrl stays unset, so the next doShare
            // uploads again.
            CommonLogger.d("onUploadErro------->" + erro);
            if (uploadProcessDialog != null) {
                uploadProcessDialog.cancel();
                uploadProcessDialog.dismiss();
            }
        }
    };
}
