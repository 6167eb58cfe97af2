/*
 * Runs the poster editor: a canvas (mContentLayout) inside a scroll view, plus bottom buttons that
 * open pickers and sub-editors whose results come back through onActivityResult and become
 * elements through ArtistPresenter. EditElementView reports selection, double taps, menu taps and
 * deletes, while the add and edit text controllers take text input, and isEditTxt decides whether
 * typed text updates the selected element or makes a new one. The finish button shows the
 * watermark and calls preparePublic, which hands every element view to ImageEngine. The publish
 * callbacks then run an optional GIF or video choice, a retry without video, a statistics upload,
 * the recent-template cache update, a media scan and finally the share page. A handler counts font
 * download starts and callbacks so that one progress dialog stays up until all of them finish, and
 * finish() does nothing while the save overlay is visible.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.ActionDirector;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.BackgroundDetail;
import com.lorvelix.qdmobile.postartist.model.ImageElement;
import com.lorvelix.qdmobile.postartist.model.MaterialElement;
import com.lorvelix.qdmobile.postartist.model.PasterDetail;
import com.lorvelix.qdmobile.postartist.model.PublishResult;
import com.lorvelix.qdmobile.postartist.model.StatInfo;
import com.lorvelix.qdmobile.postartist.model.TempletDetail;
import com.lorvelix.qdmobile.postartist.model.TempletTransit;
import com.lorvelix.qdmobile.postartist.model.TxtElement;
import com.lorvelix.qdmobile.postartist.model.VideoElement;
import com.lorvelix.qdmobile.postartist.presenter.ArtistPresenter;
import com.lorvelix.qdmobile.postartist.presenter.IEditArtistView;
import com.lorvelix.qdmobile.postartist.repository.IStatDataSource;
import com.lorvelix.qdmobile.postartist.repository.impl.StatDataSourceImpl;
import com.lorvelix.qdmobile.postartist.subscriber.SimpleSubscriber;
import com.lorvelix.qdmobile.postartist.subscriber.SubscriberOnNextListener;
import com.lorvelix.qdmobile.postartist.ui.controller.AddTxtViewController;
import com.lorvelix.qdmobile.postartist.ui.controller.EditTxtViewController;
import com.lorvelix.qdmobile.postartist.ui.dialog.QdSimpleProgressDialog;
import com.lorvelix.qdmobile.postartist.ui.dialog.TwoBtnDialog;
import com.lorvelix.qdmobile.postartist.ui.tool.ImageEngine;
import com.lorvelix.qdmobile.postartist.ui.tool.UiThreadHandler;
import com.lorvelix.qdmobile.postartist.ui.view.QdSaveLoadingView;
import com.lorvelix.qdmobile.postartist.ui.view.editviews.EditElementView;
import com.lorvelix.qdmobile.postartist.ui.view.editviews.IEditElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.IMaterialElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.ImageElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.PublishElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.StickerElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.TxtElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.VideoElementView;
import com.github.mzule.activityrouter.annotation.Router;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 创作编辑界面
 * 负责所有元素消息的接收和处理
 */
@Router("edit_artist")
public class EditArtistActivity extends BasePostArtistActivity implements IEditArtistView, View.OnClickListener, IEditArtistView.IEditTxtCallback, IEditElementView.EditElementListener, AddTxtViewController.OnAddListener, EditTxtViewController.OnClickShowTxtViewListener, View.OnLayoutChangeListener, IEditElementView.OnSelectChangeListener {

    /**
     * Log tag for every CommonLogger call in this activity, including the publish callbacks.
     */
    private static final String TAG = "EditArtistActivity";
    /**
     * Request codes for startActivityForResult; each value selects one branch in onActivityResult,
     * so the seven values must stay distinct from each other and from 10, which is handled there
     * as the share page's return.
     */
    public static final int REQUEST_CODE_SELECT_IMAGE = 0;
    public static final int REQUEST_CODE_SELECT_VIDEO = 1;
    public static final int REQUEST_CODE_FROM_EDIT_IMAGE = 2;
    public static final int REQUEST_CODE_FROM_EDIT_VIDEO = 3;
    public static final int REQUEST_CODE_FROM_EDIT_TXT = 4;
    public static final int REQUEST_CODE_FROM_EDIT_STICKER = 5;
    public static final int REQUEST_CODE_FROM_EDIT_BACKGROUND = 6;

    private FrameLayout mViewContainer;
    private FrameLayout mContentLayout;
    private FrameLayout mImageLayout;
    private FrameLayout mVideoLayout;
    private FrameLayout mTxtLayout;
    private FrameLayout mPaperLayout;
    private FrameLayout mDoodleLayout;
    private FrameLayout mBackgroundLayout;
    private ArtistPresenter mArtistPresenter;
    private TextView mTvRight;
    private ImageView mIvLeft;
    private EditElementView editElementView;
    private ImageView mIvAddSplit;
    private ImageView mIvReduceSplit;
    private View mViewSplit;
    /**
     * Canvas height for one screen of the chosen ratio, computed in initData and always even; the
     * split buttons grow or shrink the canvas in half-steps of this value.
     */
    private int mInitContentHeight;
    /**
     * Ratio index taken from the template transit (1 to 5), passed on to the background picker.
     */
    private int mRatio;
    /**
     * Currently chosen background; it is set by onUpdateBackground and by the background editor
     * result, sent to the picker as the current choice, and reported by prepareStatDatas.
     */
    private BackgroundDetail mBackgroundDetail;
    private AlertDialog mBackDialog;
    /**
     * Set when the share page returns RESULT_OK, and read once by finish() to return RESULT_OK to
     * this activity's caller.
     */
    private boolean mHasSharedClickedFinish = false;
    private ImageView mIvWaterMark;
    private QdSaveLoadingView mQdSaveLoadingView;
    private AddTxtViewController addTxtViewController;
    private EditTxtViewController editTxtViewController;
    /**
     * While true, leaving through the back arrow or the back key first asks for confirmation; this
     * file never sets it to false.
     */
    private boolean mShoudShowDialog = true;
    /**
     * View currently used as the canvas background, kept so it can be removed when replaced and
     * skipped when statistics are gathered.
     */
    private IMaterialElementView mBackgroundElementView;
    /**
     * Set false by the text button, and true by a double tap on a text element and by
     * onClickShowTxtView; onAdd reads it to choose between updating and adding.
     */
    private boolean isEditTxt;//是否修改文字
    private ScrollView scrollView;

    /**
     * Returns the handler that counts font downloads; onClick also uses it to post preparePublic
     * as a later main-thread task.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Message codes for mHandler: each start message adds one expected download, each callback
     * message marks one as done.
     */
    public static final int MESSAGE_WHAT_START_DOWNLOAD_FONT_FAMILY = 0;
    public static final int MESSAGE_WHAT_DOWNLOAD_FONT_FAMILY_CALLBACK = 1;
    private int mReceieveDownloadNum;//已完成下载回调的字体包数量
    private int mMaxFontFamilySize;//需要下载字体包的总数
    private QdSimpleProgressDialog qdSimpleProgressDialog;
    /**
     * Built at field initialisation with the no-argument constructor, so it runs on the looper of
     * the thread that creates the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_START_DOWNLOAD_FONT_FAMILY:
                    // The progress dialog is created lazily and reused; only its visibility
                    // changes between download batches.
                    if (qdSimpleProgressDialog == null) {
                        qdSimpleProgressDialog = new QdSimpleProgressDialog(EditArtistActivity.this);
                        qdSimpleProgressDialog.setIndeterminate(getString(R.string.pa_ttf_downloading), true);
                    }
                    if (!qdSimpleProgressDialog.isShowing()) {
                        qdSimpleProgressDialog.show();
                    }
                    // Each start raises the expected total, so starts that arrive while a batch is
                    // already running join the same dialog instead of opening another one.
                    mMaxFontFamilySize++;
                    break;
                case MESSAGE_WHAT_DOWNLOAD_FONT_FAMILY_CALLBACK:
                    mReceieveDownloadNum++;
                    // Example: three start messages set the total to 3; after the third callback
                    // the counts match, both reset to 0, and the dialog closes, so the next batch
                    // counts from zero again.
                    if (mReceieveDownloadNum == mMaxFontFamilySize) {
                        mMaxFontFamilySize = 0;
                        mReceieveDownloadNum = 0;
                        if (qdSimpleProgressDialog != null && qdSimpleProgressDialog.isShowing()) {
                            qdSimpleProgressDialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Receives each stage of the publish run started by preparePublic; onPublishCancelWithNoVideo
     * re-enters step 1 with this same callback, so the flow can pass through
     * onPublishUGCStep1Callback twice.
     */
    private PublishResult.OnPublishResultCallback mPublishCallback = new PublishResult.OnPublishResultCallback() {

        // Video element views taken out of the publish set for a retry without video; they are
        // restored once an image result arrives.
        List<IMaterialElementView> mRemovedVideoElementViews;

        @Override
        public void onPublishUGCStep1Callback(@NonNull final PublishElementView publishElementView) {
            // When the engine sets showGifSelectTips, the user picks the output format first, and
            // either button sets the format, shows the saving overlay and starts step 2; otherwise
            // step 2 starts at once.
            if (publishElementView.showGifSelectTips) {
                final TwoBtnDialog twoBtnDialog = new TwoBtnDialog(EditArtistActivity.this, "请选择输出格式", null, "输出GIF动图", "输出视频文件", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        publishElementView.setUgcFormat(PublishElementView.UGC_FORMAT.GIF);
                        mQdSaveLoadingView.setVisibility(View.VISIBLE);
                        //用户选择的UGC格式决定了下一步step2的输出类型
                        ImageEngine.getInstance().publishUGCStep2(mQdSaveLoadingView, publishElementView);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        publishElementView.setUgcFormat(PublishElementView.UGC_FORMAT.VIDEO);
                        mQdSaveLoadingView.setVisibility(View.VISIBLE);
                        ImageEngine.getInstance().publishUGCStep2(mQdSaveLoadingView, publishElementView);

                    }
                });
                // The dialog is shown only while the activity is not finishing, since showing a
                // dialog on a finishing activity's window is not allowed.
                if (!isFinishing() && !twoBtnDialog.isShowing()) {
                    twoBtnDialog.show();
                }
            } else {
                mQdSaveLoadingView.setVisibility(View.VISIBLE);
                ImageEngine.getInstance().publishUGCStep2(mQdSaveLoadingView, publishElementView);
            }
        }

        @Override
        public void onPublishResultCallback(final PublishResult publishResult) {
            CommonLogger.d(TAG, publishResult.toString());
            // An image result after a video-less retry puts the removed video views back into
            // their previous state; clearing the list afterwards stops a later image publish from
            // restoring them a second time.
            if (publishResult.mCurrentMediaType == PublishResult.MEDIA_TYPE.IMAGE && mRemovedVideoElementViews != null && !mRemovedVideoElementViews.isEmpty()) {
                for (IMaterialElementView materialElementView : mRemovedVideoElementViews) {
                    if (materialElementView instanceof VideoElementView) {
                        ((VideoElementView) materialElementView).restoreViewElementState();
                    }
                }
                mRemovedVideoElementViews.clear();
            }
            final ArrayList<TempletDetail> aspectArray;
            // Statistics and the recent-template caches are updated only when the presenter holds
            // a current template; a canvas without one skips straight to the media scan.
            TempletDetail templetDetail = mArtistPresenter.getCurrentTemplateDetail();
            ArrayList<TempletDetail> tempAspectArray = null;
            if (templetDetail != null) {
                //将使用到的数据提交给服务器统计
                StatInfo list = prepareStatDatas(templetDetail.temp_id);
                postStatData(list);

                //将最近使用的模板分类保存
                CommonLogger.d(TAG, "screen_radio >>> " + templetDetail.screen_ratio);
                // screen_ratio is compared as a string; "1" to "4" each have their own cache key,
                // and any other value leaves the ratio list unread and, further down, unsaved.
                if (templetDetail.screen_ratio.equals("1")) {
                    tempAspectArray = mArtistPresenter.getTemplateData("cache_key_radio_1_template_detail_array");
                } else if (templetDetail.screen_ratio.equals("2")) {
                    tempAspectArray = mArtistPresenter.getTemplateData("cache_key_radio_2_template_detail_array");

                } else if (templetDetail.screen_ratio.equals("3")) {
                    tempAspectArray = mArtistPresenter.getTemplateData("cache_key_radio_3_template_detail_array");

                } else if (templetDetail.screen_ratio.equals("4")) {
                    tempAspectArray = mArtistPresenter.getTemplateData("cache_key_radio_4_template_detail_array");
                }
                ArrayList<TempletDetail> tempAllArray = mArtistPresenter.getTemplateData("cache_key_radio_all_template_detail_array");
                if (tempAspectArray == null) {
                    tempAspectArray = new ArrayList<>();
                }
                // The template is appended only when it is not yet in the list; contains relies on
                // TempletDetail's equals, so two details that compare equal count as one entry.
                if (!tempAspectArray.isEmpty()) {
                    if (!tempAspectArray.contains(templetDetail)) {
                        tempAspectArray.add(templetDetail); //将模板详情添加到相应的比例列表中
                    }
                } else {
                    tempAspectArray.add(templetDetail); //将模板详情添加到相应的比例列表中
                }

                if (tempAllArray == null) {
                    tempAllArray = new ArrayList<>();
                }

                if (!tempAllArray.isEmpty()) {
                    if (!tempAllArray.contains(templetDetail)) {
                        tempAllArray.add(templetDetail); //将模板详情添加到最近使用的列表中
                    }
                } else {
                    tempAllArray.add(templetDetail); //将模板详情添加到最近使用的列表中
                }

                // Always true at this point, because the template was just added to the ratio
                // list; the ratio string again picks which cache key receives the list.
                if (!tempAspectArray.isEmpty()) {//将分类转入缓存中
                    aspectArray = tempAspectArray;
                    if (templetDetail.screen_ratio.equals("1")) {
                        mArtistPresenter.saveTemplateData("cache_key_radio_1_template_detail_array", aspectArray);
                    } else if (templetDetail.screen_ratio.equals("2")) {
                        mArtistPresenter.saveTemplateData("cache_key_radio_2_template_detail_array", aspectArray);
                    } else if (templetDetail.screen_ratio.equals("3")) {
                        mArtistPresenter.saveTemplateData("cache_key_radio_3_template_detail_array", aspectArray);
                    } else if (templetDetail.screen_ratio.equals("4")) {
                        mArtistPresenter.saveTemplateData("cache_key_radio_4_template_detail_array", aspectArray);
                    }
                }

                // The combined recent list is saved under its own key for every ratio, including
                // ratios that have no per-ratio key.
                if (!tempAllArray.isEmpty()) { //将最近使用转入缓存中
                    mArtistPresenter.saveTemplateData("cache_key_radio_all_template_detail_array", tempAllArray);
                }
            }

            //添加到相册
            MediaScannerConnection.scanFile(EditArtistActivity.this, new String[]{publishResult.mPublishMediaPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    CommonLogger.d("ExternalStorage", "Scanned 相册刷新成功------>>" + path + "   uri" + uri);
                }
            });

            // The view changes are posted as a Runnable, as in the other end-of-publish callbacks;
            // only the step-1 and no-video callbacks act directly.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Keep-screen-on is turned off on every end of a publish run, whether it
                    // succeeded, was cancelled or failed.
                    if (mContentLayout != null) {
                        mContentLayout.setKeepScreenOn(false);
                    }

                    if (mQdSaveLoadingView != null) {
                        // The share page opens only after the saving overlay reports that it has
                        // been dismissed, and the watermark is hidden at the same moment so it is
                        // not left over the canvas.
                        mQdSaveLoadingView.setFinished(new QdSaveLoadingView.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                mIvWaterMark.setVisibility(View.GONE);//隐藏水印
                                mQdSaveLoadingView.setVisibility(View.GONE);
                                ShareActivity.startShareForResult(EditArtistActivity.this, publishResult.mPublishMediaPath, publishResult.mThumbnalPath, publishResult.mCurrentMediaType);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onPublishCancelWithLimit() {
            // Reached when the engine rejects the run because of the number of videos; the
            // watermark and overlay are reset only when the overlay exists, and the toast says the
            // limit is four videos.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (mContentLayout != null) {
                        mContentLayout.setKeepScreenOn(false);
                    }

                    if (mQdSaveLoadingView != null) {
                        mIvWaterMark.setVisibility(View.GONE);//隐藏水印
                        mQdSaveLoadingView.reset();
                        mQdSaveLoadingView.setVisibility(View.GONE);
                        Toast.makeText(EditArtistActivity.this, "视频个数不能超过四个哦", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onPublishCancelWithNotSupport() {
            // Unlike the limit case, the watermark is hidden even without an overlay, and the
            // toast is shown in every case.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (mContentLayout != null) {
                        mContentLayout.setKeepScreenOn(false);
                    }
                    mIvWaterMark.setVisibility(View.GONE);//隐藏水印
                    if (mQdSaveLoadingView != null) {
                        mQdSaveLoadingView.reset();
                        mQdSaveLoadingView.setVisibility(View.GONE);
                    }
                    Toast.makeText(EditArtistActivity.this, "此设备暂不支持视频发布,有问题请联系客服", Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onPublishErrorWithPause() {
            // A failed video render only logs and restores the editor views; the user gets no
            // toast here.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    CommonLogger.d(TAG, "生成视频失败");

                    if (mContentLayout != null) {
                        mContentLayout.setKeepScreenOn(false);
                    }
                    mIvWaterMark.setVisibility(View.GONE);//隐藏水印
                    if (mQdSaveLoadingView != null) {
                        mQdSaveLoadingView.reset();
                        mQdSaveLoadingView.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Takes every VideoElementView out of the publish set, keeps them in
        // mRemovedVideoElementViews, and runs step 1 again on what is left, so the output is built
        // from the other elements only.
        @Override
        public void onPublishCancelWithNoVideo(PublishElementView publishElementView) {
            //将视频控件移除并保留,以便之后恢复
            mRemovedVideoElementViews = publishElementView.removeContainsElementView(VideoElementView.class);
            CommonLogger.d(TAG, "publishElementView remove video >>> " + publishElementView.mMaterialElements.size());
            ImageEngine.getInstance().publishUGCStep1(publishElementView, mPublishCallback);
        }

        @Override
        public void onPublishErrorWithOnlineVideo() {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    CommonLogger.d(TAG, "下载在线视频失败");

                    if (mContentLayout != null) {
                        mContentLayout.setKeepScreenOn(false);
                    }

                    mIvWaterMark.setVisibility(View.GONE);//隐藏水印
                    if (mQdSaveLoadingView != null) {
                        mQdSaveLoadingView.reset();
                        mQdSaveLoadingView.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: the views must exist before initPresenter wires editElementView, and the
        // presenter must exist before initData asks it for the template elements.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_edit_activity);
        initViews();
        initPresenter();
        initData();
        initDialog();
    }

    /**
     * The back-confirmation dialog is built once and reused; its confirm button calls finish(),
     * which is ignored while the saving overlay is visible.
     */
    private void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否放弃当前内容")
                .setPositiveButton(R.string.pa_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBackDialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.pa_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBackDialog.dismiss();
                    }
                });
        mBackDialog = builder.create();
    }


    /**
     * Looks up every view, swaps the right-hand icon for a text button, and creates the two text
     * controllers: the add controller in the view container and the edit controller in the bottom
     * bar.
     */
    private void initViews() {
        editElementView = (EditElementView) findViewById(R.id.edit_element_view);
        mContentLayout = (FrameLayout) findViewById(R.id.content_layout);
        mVideoLayout = (FrameLayout) findViewById(R.id.video_layout);
        mImageLayout = (FrameLayout) findViewById(R.id.image_layout);
        mTxtLayout = (FrameLayout) findViewById(R.id.txt_layout);
        mPaperLayout = (FrameLayout) findViewById(R.id.paper_layout);
        mDoodleLayout = (FrameLayout) findViewById(R.id.doodle_layout);
        mBackgroundLayout = (FrameLayout) findViewById(R.id.background_layout);
        mIvLeft = (ImageView) findViewById(R.id.iv_left);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        mViewContainer = (FrameLayout) findViewById(R.id.fl_view_container);
        mTvRight.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        mTvRight.setText("完成");
        mIvAddSplit = (ImageView) findViewById(R.id.iv_add_split);
        mIvReduceSplit = (ImageView) findViewById(R.id.iv_reduce_split);
        mViewSplit = findViewById(R.id.layout_split);
        mIvWaterMark = (ImageView) findViewById(R.id.iv_water_mark);
        mQdSaveLoadingView = (QdSaveLoadingView) findViewById(R.id.qd_save_loading_view);
        addTxtViewController = new AddTxtViewController();
        addTxtViewController.init(this, mViewContainer);
        editTxtViewController = new EditTxtViewController();
        editTxtViewController.init(this, (ViewGroup) findViewById(R.id.fl_bottom));
        editTxtViewController.setOnClickShowTxtViewListener(this);
        setListeners();
    }

    private void setListeners() {
        // The layout listener on the scroll view lets onLayoutChange react when the keyboard
        // changes the visible height.
        scrollView.addOnLayoutChangeListener(this);
        mContentLayout.setOnClickListener(this);
        mVideoLayout.setOnClickListener(this);
        mImageLayout.setOnClickListener(this);
        mTxtLayout.setOnClickListener(this);
        mPaperLayout.setOnClickListener(this);
        mDoodleLayout.setOnClickListener(this);
        mBackgroundLayout.setOnClickListener(this);
        mIvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mIvAddSplit.setOnClickListener(this);
        mIvReduceSplit.setOnClickListener(this);
        addTxtViewController.setOnAddListener(this);
    }

    /**
     * The presenter reports back to this activity through IEditArtistView, and editElementView
     * reports edit actions and selection changes here; the presenter is also given
     * editElementView.
     */
    @Override
    public void initPresenter() {
        mArtistPresenter = new ArtistPresenter(this);
        mArtistPresenter.addViewListener(this);
        editElementView.setEditElementListener(this);
        editElementView.setOnSelectChangeListener(this);
        mArtistPresenter.addEditElementView(editElementView);
    }

    /**
     * Reads the template transit from the intent, sizes the editor to one screen of the template's
     * ratio, then asks the presenter to load the template's elements.
     */
    private void initData() {
        if (null != getIntent()) {
            final TempletTransit transit = getIntent().getParcelableExtra("data");
            double mScreenWdith = SystemTool.getScreenWidth(this) * 1.0;
            // Width-to-height ratios indexed by screen_ratio - 1, so screen_ratio must be 1 to 5;
            // indices 3 and 4 are both 9:16, and ratio 5 also shows the split bar.
            final float[] ratios = {16f / 9, 4f / 3, 1f, 9f / 16, 9f / 16};
            if (transit != null) {
                // Example: a 1080 px wide screen with ratio 1 gives 1080 / (16 / 9) = 607.5,
                // truncated to 607; with ratio 4 or 5 it gives 1920.
                mInitContentHeight = (int) (mScreenWdith / ratios[transit.screen_ratio - 1]);
                // Clearing the lowest bit rounds the height down to an even number, so 607 becomes
                // 606; the split buttons' half-steps therefore add or remove whole pixels.
                mInitContentHeight = (mInitContentHeight >> 1) << 1;
                if (transit.screen_ratio == 5) {
                    mViewSplit.setVisibility(View.VISIBLE);
                }
                mRatio = transit.screen_ratio;
                editElementView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mInitContentHeight));

                // The presenter returns the Subscriber for the template load, which is handed to
                // addSubscription.
                Subscriber subscriber = mArtistPresenter.getElementsByTemplate(transit);
                addSubscription(subscriber);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the add-text panel was open when the activity paused, the keyboard is shown again for
        // it.
        if (addTxtViewController.isShowing()) {
            addTxtViewController.showKeyBoard();
        }
    }

    /*-----------------------------------------从模板中一次性添加所有控件---------------------------------*/
    @Override
    public void onAddElementViewByTemplate(IMaterialElementView elementView) {
        // Template views are appended in arrival order, so views that come later draw above
        // earlier ones; only the background is inserted at index 0.
        mContentLayout.addView(elementView.getCurrentElementView());
    }

    /*-----------------------------------------从模板中添加单个控件---------------------------------*/
    @Override
    public void onAddElementView(IMaterialElementView elementView) {
        mContentLayout.addView(elementView.getCurrentElementView());
    }

    //更新背景图片
    @Override
    public void onUpdateBackground(IMaterialElementView elementView, MaterialElement detail) {
        // The old background view is removed only while it is still attached, which skips the
        // first call and a view that was already detached.
        if (mBackgroundElementView != null && mBackgroundElementView.getCurrentElementView().getParent() != null) {
            mContentLayout.removeView(mBackgroundElementView.getCurrentElementView());
        }
        mBackgroundDetail = (BackgroundDetail) detail;
        // A null elementView removes the old background and adds none, while mBackgroundDetail
        // still takes the new detail.
        if (elementView != null) {
            mBackgroundElementView = elementView;
            mBackgroundElementView.getCurrentElementView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Inserting at index 0 and matching the parent keeps the background beneath every
            // other element and filling the canvas.
            mContentLayout.addView(elementView.getCurrentElementView(), 0);
        }
    }

    /*-----------------------------------------控件生成初始化---------------------------------*/
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tap on empty canvas clears the selection.
        if (id == R.id.content_layout) {
            editElementView.unSelectView();
        } else if (id == R.id.video_layout) {//视频最多支持4个
            // Only direct children of the canvas that are VideoElementView are counted; once four
            // are present the picker is not opened.
            int videoCount = 0;
            int childCount = mContentLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view1 = mContentLayout.getChildAt(i);
                if (view1 instanceof VideoElementView) {
                    videoCount++;
                }
            }
            if (videoCount == 4) {
                Toast.makeText(this, "最多支持4个视频", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, PickAlbumActivity.class);
                intent.putExtra("extra_pick_type", PickAlbumActivity.MODE_VIDEO);
                startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
            }
        } else if (id == R.id.image_layout) {
            Intent intent = new Intent(this, PickAlbumActivity.class);
            intent.putExtra("extra_pick_type", PickAlbumActivity.MODE_IMAGE_AND_GIF);
            startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
        } else if (id == R.id.txt_layout) {
            // Clearing isEditTxt makes the text later submitted through onAdd create a new element
            // instead of changing the selected one.
            isEditTxt = false;
            addTxtViewController.show(null);
        } else if (id == R.id.paper_layout) {//纸张
            Intent intent = new Intent(this, EditPaperActivity.class);
            startActivityForResult(intent, REQUEST_CODE_FROM_EDIT_STICKER);
        } else if (id == R.id.doodle_layout) {//涂鸦
            ActionDirector.open(this, "edit_doodle");
        } else if (id == R.id.background_layout) {
            Intent intent = new Intent(this, EditBackgroundActivity.class);
            intent.putExtra("extra_ratio", mRatio);
            // The current background detail is passed only when one has been chosen.
            if (mBackgroundDetail != null) {
                intent.putExtra("extra_select_bg_ratio_detail", mBackgroundDetail);
            }

            startActivityForResult(intent, REQUEST_CODE_FROM_EDIT_BACKGROUND);
        } else if (id == R.id.tv_right) {
            MobclickAgent.onEvent(EditArtistActivity.this, "event_route_click_done");
            // The watermark is shown and brought above the canvas views before publishing starts;
            // every end of the publish flow hides it again.
            mIvWaterMark.setVisibility(View.VISIBLE);
            mIvWaterMark.bringToFront();
            // preparePublic runs as a later main-thread task instead of inside this click handler.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    preparePublic();
                }
            });

        } else if (id == R.id.iv_left) {
            if (mShoudShowDialog) {
                mBackDialog.show();
            } else {
                finish();
            }
        } else if (id == R.id.iv_add_split || id == R.id.iv_reduce_split) {//添加/缩减分屏
            // Split step example: with mInitContentHeight 1920 and the canvas at 2880, reduce
            // gives 1920 and add gives 3840; at 1920 reduce leaves the height unchanged, so the
            // canvas never drops below one screen.
            int centerHeight = mContentLayout.getMeasuredHeight();
            if (id == R.id.iv_reduce_split) {
                if (centerHeight > mInitContentHeight) {
                    centerHeight -= mInitContentHeight / 2;
                }
            } else {
                centerHeight += mInitContentHeight / 2;
            }
            mContentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, centerHeight));
            // The canvas sits inside the edit view, which must grow with it or the added part is cut off.
            editElementView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, centerHeight));
        }
    }

    @Override
    public void finish() {
        // While the saving overlay is visible, every exit path through finish(), including the
        // dialog confirm and the share page's is_finish result, does nothing.
        if (mQdSaveLoadingView.getVisibility() != View.VISIBLE) {
            CommonLogger.d(TAG, "mHasSharedClickedFinish >>> " + mHasSharedClickedFinish);
            // The flag is consumed here, so RESULT_OK is set only for the finish that follows an
            // OK return from the share page; otherwise the default canceled result stands.
            if (mHasSharedClickedFinish) {
                mHasSharedClickedFinish = false;
                setResult(RESULT_OK, new Intent());
            }
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the add-text panel first, then the edit-text panel, and only then asks to
        // leave.
        if (addTxtViewController.isShowing()) {
            addTxtViewController.dismiss();
        } else if (editTxtViewController.isShowing()) {
            editTxtViewController.dismiss();
        } else if (mShoudShowDialog) {
            mBackDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED clears the shared flag for the share page and is ignored for every other
        // request.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == 10) { //分享页返回
                mHasSharedClickedFinish = false;
            }
        } else if (resultCode == RESULT_OK) {
            // An OK return from the share page sets the flag even when is_finish is false, so a
            // later finish still reports RESULT_OK.
            if (requestCode == 10) { //分享页返回
                mHasSharedClickedFinish = true;
                if (data != null) {
                    boolean isfinish = data.getBooleanExtra("is_finish", false);
                    if (isfinish) {
                        finish();
                    }
                }
            } else if (requestCode == REQUEST_CODE_SELECT_IMAGE) {
                // Only the first returned path is used; an empty or missing list returns without
                // changes.
                if (data != null && data.getExtras() != null) {
                    ArrayList<String> paths = data.getExtras().getStringArrayList("path");
                    if (paths == null || paths.isEmpty()) {
                        return;
                    }
                    // extra_type defaults to 1000, so a result without it is treated as an image;
                    // 1001 makes a sticker, and any other value adds nothing.
                    int type = data.getIntExtra("extra_type", 1000);
                    if (type == 1000) { //转化图片控件数据
                        ImageElement imageElement = new ImageElement();
                        boolean bFromElement = data.getExtras().getBoolean("extra_is_edit_menu_element");
                        // Replacing: the selected element's data is copied into the new
                        // ImageElement, its paths are set to the picked file, and the image editor
                        // opens; its result comes back under REQUEST_CODE_FROM_EDIT_IMAGE.
                        if (bFromElement) { //替换图片
                            if (null != editElementView) {//编辑原本的
                                editElementView.getSelectView().getCurrentElement().copyTo(imageElement);
                            }
                            imageElement.mOriginalImagePath = paths.get(0);
                            imageElement.mCurrentElementImagePath = paths.get(0);
                            Intent intent = new Intent(this, EditImageActivity.class);
                            intent.putExtra("extra_image_element", imageElement);
                            startActivityForResult(intent, REQUEST_CODE_FROM_EDIT_IMAGE);
                        } else { //添加图片
                            imageElement.mOriginalImagePath = paths.get(0);
                            imageElement.mCurrentElementImagePath = paths.get(0);
                            mArtistPresenter.addImageElement(imageElement);
                        }
                    } else if (type == 1001) { //转化贴纸控件数据

                        PasterDetail pasterDetail = new PasterDetail();
                        pasterDetail.res_url = "file://" + paths.get(0);
                        pasterDetail.res_url_zip = "file://" + paths.get(0);
                        mArtistPresenter.addStickerElement(pasterDetail);
                    }
                }
            } else if (requestCode == REQUEST_CODE_SELECT_VIDEO) {
                if (data != null && data.getExtras() != null) {
                    ArrayList<String> paths = data.getExtras().getStringArrayList("path");
                    if (paths == null || paths.isEmpty()) {
                        return;
                    }
                    VideoElement videoElement = new VideoElement(); //转化视频控件数据
                    boolean bFromElement = data.getExtras().getBoolean("extra_is_edit_menu_element");
                    // Same replace-or-add choice as for images: replacing copies the selected
                    // element's data first and opens the video editor, while adding hands the
                    // element straight to the presenter.
                    if (bFromElement) { //替换视频
                        if (null != editElementView) { //编辑原本的
                            editElementView.getSelectView().getCurrentElement().copyTo(videoElement);
                        }
                        videoElement.mOriginalVideoPath = paths.get(0);
                        videoElement.mCurrentVideoPath = paths.get(0);
                        Intent intent = new Intent(this, EditVideoActivity.class);
                        intent.putExtra("extra_video_element", videoElement);
                        startActivityForResult(intent, REQUEST_CODE_FROM_EDIT_VIDEO);
                    } else { //添加视频
                        videoElement.mOriginalVideoPath = paths.get(0);
                        videoElement.mCurrentVideoPath = paths.get(0);
                        mArtistPresenter.addVideoElement(videoElement);
                    }
                }
            } else if (requestCode == REQUEST_CODE_FROM_EDIT_IMAGE) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        ImageElement extraImageElement = (ImageElement) extras.getParcelable("extra_image_element");
                        // This flag tells an edit of the selected element apart from a new image:
                        // an edit copies the returned data into the selected element and tells its
                        // view to refresh, otherwise the image is added as a new element.
                        boolean isEditMenuElement = extras.getBoolean("extra_is_edit_menu_image_element");
                        if (isEditMenuElement) {
                            extraImageElement.copyTo(editElementView.getSelectView().getCurrentElement());
                            editElementView.getSelectView().notifyElementChange();
                        } else {
                            mArtistPresenter.addImageElement(extraImageElement);
                        }
                    }
                }

            } else if (requestCode == REQUEST_CODE_FROM_EDIT_VIDEO) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        VideoElement videoElement = (VideoElement) extras.getParcelable("extra_video_element");
                        // Same rule as for images: the flag chooses between updating the selected
                        // video element and adding a new one.
                        boolean isEditMenuElement = extras.getBoolean("extra_is_edit_menu_video_element");
                        if (isEditMenuElement) {
                            videoElement.copyTo(editElementView.getSelectView().getCurrentElement());
                            editElementView.getSelectView().notifyElementChange();
                        } else {
                            mArtistPresenter.addVideoElement(videoElement);
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_FROM_EDIT_TXT) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        TxtElement txtElement = (TxtElement) extras.getParcelable("extra_txt_element");
                        boolean isEditMenuElement = extras.getBoolean("extra_is_edit_menu_txt_element");
                        if (isEditMenuElement) {
                            // For text, the selected element's copyTo is called with the returned
                            // element and its result is set as the selected view's element.
                            editElementView.getSelectView().setElement(editElementView.getSelectView().getCurrentElement().copyTo(txtElement));
                        } else {
                            mArtistPresenter.addTxtElement(txtElement);
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_FROM_EDIT_STICKER) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The paper screen's result always adds a new sticker; there is no replace
                        // path here.
                        PasterDetail stickerElement = extras.getParcelable("extra_sticker_element");
                        mArtistPresenter.addStickerElement(stickerElement);
                    }
                }
            } else if (requestCode == REQUEST_CODE_FROM_EDIT_BACKGROUND) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The detail is stored before the presenter is asked to update the
                        // background.
                        mBackgroundDetail = extras.getParcelable("extra_background_element");
                        CommonLogger.d(TAG, "mBackgroundElement >>> " + mBackgroundDetail.toString());
                        mArtistPresenter.updateBackground(mBackgroundDetail);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // The creation engine is paused with the activity.
        super.onPause();
        //暂停创作引擎的处理
        ImageEngine.getInstance().onPause();
    }

    /**
     * Gathers every element view on the canvas, records each one's class in the publish set, and
     * starts publish step 1; the rest of the flow goes through mPublishCallback.
     */
    private void preparePublic() {
        PublishElementView publishElementView = new PublishElementView();
        publishElementView.mContentView = mContentLayout;
        List<IMaterialElementView> materialElementViews = new ArrayList<>();
        int videoCount = 0;//本次创作中涉及到的视频总数
        int childCount = mContentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mContentLayout.getChildAt(i);
            // Children that are not IMaterialElementView are left out of the publish set.
            if (childAt instanceof IMaterialElementView) {
                materialElementViews.add(((IMaterialElementView) childAt));
                publishElementView.addContainsElementView(childAt.getClass());
            }
            //超过设备支持的视频数量时停止发布
            if (childAt instanceof VideoElementView) {
                videoCount++;
                // The video limit is checked as the children are scanned; once it is passed, the
                // watermark shown by the finish click is hidden and nothing is published.
                if (videoCount > SystemTool.maxSupportVideoSize()) {
                    mIvWaterMark.setVisibility(View.GONE);//隐藏水印
                    Toast.makeText(this, "您的设备系统不支持编辑" + SystemTool.maxSupportVideoSize() + "以上的视频!", 1).show();
                    return;
                }
            }
        }
        // The publish set keeps the canvas child order, so the background, which sits at index 0,
        // comes first.
        publishElementView.mMaterialElements = materialElementViews;
        CommonLogger.d(TAG, "publishElementView FIRST >>> " + publishElementView.mMaterialElements.size());
        editElementView.unSelectView();
        ImageEngine.getInstance().publishUGCStep1(publishElementView, mPublishCallback);
    }

    /**
     * Builds the usage report for the finished poster: the template is always listed, the
     * background only when one was chosen, and the sticker, font-family and font-static groups
     * only when they are not empty.
     */
    private StatInfo prepareStatDatas(int templeteId) {
        StatInfo list = new StatInfo();
        try {
            list.info = new ArrayList<>();
            // Each StatType is made with its own code; the font-static group reports id pairs in
            // list and sets ids to null in place of an id list.
            StatInfo.StatType template = new StatInfo.StatType(1);
            StatInfo.StatType bgs = new StatInfo.StatType(3);
            StatInfo.StatType stickers = new StatInfo.StatType(2);
            StatInfo.StatType fonts = new StatInfo.StatType(4);
            StatInfo.StatType fontStatics = new StatInfo.StatType(5);
            fontStatics.list = new ArrayList<>();
            fontStatics.ids = null;
            template.ids.add(Integer.valueOf(templeteId));
            list.info.add(template);
            if (mBackgroundDetail != null) {
                bgs.ids.add(Integer.valueOf(mBackgroundDetail.id));
                list.info.add(bgs);
            }
            // The background view, which onUpdateBackground inserts at position 0, is skipped.
            for (int i = 0; i < mContentLayout.getChildCount(); i++) {
                View child = mContentLayout.getChildAt(i);
                if (mBackgroundElementView != null && child == mBackgroundElementView.getCurrentElementView()) {
                    continue;
                }
                // Sticker ids are deduplicated, so three stickers from the same paster give one
                // id.
                if (child instanceof StickerElementView) {
                    StickerElementView stickerElementView = (StickerElementView) child;
                    PasterDetail stickerDetail = stickerElementView.getCurrentElement();
                    if (!stickers.ids.contains(stickerDetail.p_id))
                        stickers.ids.add(Integer.valueOf(stickerDetail.p_id));
                }
                if (child instanceof TxtElementView) {
                    TxtElementView txtElementView = (TxtElementView) child;
                    TxtElement txtElement = txtElementView.getCurrentElement();

                    // A text with a static font records its family id in fonts and the pair
                    // (static id, family id) in fontStatics, deduplicated by static id; for
                    // example, two texts on static 7 of family 3 give fonts [3] and one item {id
                    // 7, sub_id 3}.
                    if (txtElement.fontStatic != null) {
                        //使用字体静态区
                        int fontStaticId = Integer.valueOf(txtElement.fontStatic.mFontId);
                        int fontFamilyId = Integer.valueOf(txtElement.font_family.mFontFamilyId);
                        if (!fonts.ids.contains(fontFamilyId))
                            fonts.ids.add(fontFamilyId);
                        boolean isContainsFontStatic = false;
                        for (int j = 0; j < fontStatics.list.size(); j++)
                            if (fontStatics.list.get(j).id == fontStaticId) {
                                isContainsFontStatic = true;
                                break;
                            }
                        if (!isContainsFontStatic) {
                            StatInfo.StatListItem listItem = new StatInfo.StatListItem();
                            listItem.id = fontStaticId;
                            listItem.sub_id = fontFamilyId;
                            fontStatics.list.add(listItem);
                        }
                    } else if (txtElement.font_family != null) {
                        //使用字体包
                        int fontFamilyId = Integer.valueOf(txtElement.font_family.mFontFamilyId);
                        if (!fonts.ids.contains(fontFamilyId))
                            fonts.ids.add(fontFamilyId);

                    }

                }
            }

            if (stickers.ids.size() > 0) list.info.add(stickers);
            if (fonts.ids.size() > 0) list.info.add(fonts);
            if (fontStatics.list.size() > 0) list.info.add(fontStatics);
        } catch (Exception e) {
            // Any exception, for example from Integer.valueOf on a non-numeric id, is printed and
            // the StatInfo built so far is still returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sends the report without waiting for it: both listener methods are empty, so success and
     * failure are both ignored.
     */
    private void postStatData(StatInfo statInfo) {

        Subscriber<StatInfo> subscriber = new SimpleSubscriber<>(new SubscriberOnNextListener<StatInfo>() {
            @Override
            public void onNext(StatInfo statInfo) {

            }

            @Override
            public void onError(int code, String msg) {

            }
        });
        IStatDataSource statDataSource = new StatDataSourceImpl();
        statDataSource.doStatResouce(subscriber, statInfo);
    }

    @Override
    public void onAddOrUpdateCallback(boolean isAdd, TxtElement txtElement) {
        // An update applies to the selected element, so its view is only told to refresh; an add
        // with empty text is dropped.
        if (!isAdd) {
            editElementView.getSelectView().notifyElementChange();
        } else if (!TextUtils.isEmpty(txtElement.mTxtContent)) {
            mArtistPresenter.addTxtElement(txtElement);
        }
    }

    @Override
    public void onCancelCallback() {

    }

    /**
     * Removes the element's view from the canvas and returns true.
     */
    @Override
    public boolean onDelete(IMaterialElementView elementView) {
        mContentLayout.removeView(elementView.getCurrentElementView());
        return true;
    }

    @Override
    public void onClickMenu(IMaterialElementView elementView) {
        // Image and video menu taps open their editors with the current element; text opens the
        // bottom edit controller on the view instead of a separate screen.
        if (elementView instanceof ImageElementView) {
            Intent intent = new Intent(EditArtistActivity.this, EditImageActivity.class);
            intent.putExtra("extra_image_element", elementView.getCurrentElement());
            startActivityForResult(intent, REQUEST_CODE_FROM_EDIT_IMAGE);
        } else if (elementView instanceof VideoElementView) {
            Intent intent = new Intent(EditArtistActivity.this, EditVideoActivity.class);
            intent.putExtra("extra_video_element", elementView.getCurrentElement());
            startActivityForResult(intent, REQUEST_CODE_FROM_EDIT_VIDEO);
        } else if (elementView instanceof TxtElementView) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_txt_add", false);
            bundle.putBoolean("extra_txt_double_tap", false);
            bundle.putParcelable("extra_txt_element", (TxtElement) elementView.getCurrentElement());
            editTxtViewController.show((TxtElementView) elementView);
        }
    }

    @Override
    public void onDoubleClick(IMaterialElementView elementView) {
        // A double tap on text opens the add-text panel filled with the current text, with
        // isEditTxt set so that onAdd changes this element instead of adding one.
        if (elementView instanceof TxtElementView) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_txt_add", false);
            bundle.putBoolean("extra_txt_double_tap", true);
            bundle.putParcelable("extra_txt_element", ((TxtElementView) elementView).getCurrentElement());
            isEditTxt = true;
            addTxtViewController.show(((TxtElement) ((TxtElementView) elementView).getCurrentElement()).mTxtContent);
        } else if (elementView instanceof ImageElementView) {
            // Image and video double taps open the picker in replace mode, passing the element's
            // category id; onActivityResult reads extra_is_edit_menu_element from the returned
            // data to choose replace over add.
            Intent intent1 = new Intent(this, PickAlbumActivity.class);
            intent1.putExtra("extra_pick_type", PickAlbumActivity.MODE_IMAGE);
            intent1.putExtra("extra_is_edit_menu_element", true);
            intent1.putExtra("extra_is_edit_menu_element_category_id", ((ImageElement) elementView.getCurrentElement()).mCategoryId);
            startActivityForResult(intent1, REQUEST_CODE_SELECT_IMAGE);
        } else if (elementView instanceof VideoElementView) {
            Intent intent1 = new Intent(this, PickAlbumActivity.class);
            intent1.putExtra("extra_pick_type", PickAlbumActivity.MODE_VIDEO);
            intent1.putExtra("extra_is_edit_menu_element", true);
            intent1.putExtra("extra_is_edit_menu_element_category_id", ((VideoElement) elementView.getCurrentElement()).mCategoryId);
            startActivityForResult(intent1, REQUEST_CODE_SELECT_VIDEO);
        }
    }

    @Override
    public void onAdd(String text) {
        // Typed text replaces the content of the selected element only in edit mode and only when
        // the selection is a text view; otherwise it becomes a new element.
        if (isEditTxt && editElementView.getSelectView() != null && editElementView.getSelectView() instanceof TxtElementView) {
            ((TxtElement) ((TxtElementView) editElementView.getSelectView()).getCurrentElement()).mTxtContent = text;
            editElementView.getSelectView().notifyElementChange();
        } else {
            TxtElement txtElement = new TxtElement();
            txtElement.mTxtContent = text;
            // New text elements start at font size 17.
            txtElement.mTxtFontSize = 17f;
            mArtistPresenter.addTxtElement(txtElement);
        }
    }

    @Override
    public void onClickShowTxtView() {
        isEditTxt = true;
        // Switches from the bottom edit controller to the add-text panel for the selected element;
        // the selected view is cast to a text element without a type check.
        addTxtViewController.show(((TxtElement) editElementView.getSelectView().getCurrentElement()).mTxtContent);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in the scroll view's height, as when the keyboard opens or closes, is
        // acted on.
        if (v == scrollView && (bottom - top) != (oldBottom - oldTop)) {
            View view = editElementView.getEditView();
            // Example: an edit view at Y 1200 with height 200 has its centre at 1300; with scrollY
            // 0 and a visible height of 1000 the centre is 300 px below the visible area.
            final int[] location2 = {0, (int) (view.getY() + view.getHeight() / 2)};

            //输入法弹出,或收起
            final int center = location2[1] - scrollView.getScrollY();//当前选中的View中心点在显示区域的Y轴位置
            if (center > scrollView.getHeight()) {//因为输入法和选中的控件重叠,所以向上滚动
                // The scroll is posted so it runs after the current layout pass, and it moves by
                // exactly the overflow (300 px in the example) to bring the centre to the bottom
                // edge.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollBy(0, center - scrollView.getHeight());
                    }
                });
            }
        }
    }

    @Override
    public void onSelect(IMaterialElementView elementView) {

    }

    /**
     * Losing the selection closes the bottom edit-text controller, since it edits only the
     * selected text element.
     */
    @Override
    public void onUnSelect(IMaterialElementView elementView) {
        if (editTxtViewController.isShowing()) {
            editTxtViewController.dismiss();
        }
    }
}
