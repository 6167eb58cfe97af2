/*
 * Runs a screen for editing one video element: the user picks a mask shape (category), mutes the
 * audio or hides the frame while a looping preview is shown inside a container that can scale and
 * move it. The element arrives as the intent extra "extra_video_element". Its saved scale and
 * translation are applied once the player first prepares. Option panels live in a bottom fragment.
 * Tab clicks update selection state and push the current settings to that fragment 250 ms later,
 * and the fragment's callbacks change the fields that finishIntentWithResult later writes back
 * into the same element returned as the activity result.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.multimedialibrary.view.SimpleVideoView;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.Filter;
import com.lorvelix.qdmobile.postartist.model.VideoElement;
import com.lorvelix.qdmobile.postartist.presenter.EditVideoPresenter;
import com.lorvelix.qdmobile.postartist.presenter.IEditVideoView;
import com.lorvelix.qdmobile.postartist.ui.fragment.EditMediaFragment;
import com.lorvelix.qdmobile.postartist.ui.tool.TransformWrapper;
import com.lorvelix.qdmobile.postartist.ui.tool.UiThreadHandler;
import com.lorvelix.qdmobile.postartist.ui.view.EditBottomAudioView;
import com.lorvelix.qdmobile.postartist.ui.view.EditBottomFilterView;
import com.lorvelix.qdmobile.postartist.ui.view.EditBottomHideView;
import com.lorvelix.qdmobile.postartist.ui.view.EditBottomMaskView;
import com.lorvelix.qdmobile.postartist.ui.view.ShapeMaskView;
import com.lorvelix.qdmobile.postartist.ui.view.TransformTextureView;
import com.lorvelix.qdmobile.postartist.ui.view.TransformViewGroup;
import com.github.mzule.activityrouter.annotation.Router;

import java.io.IOException;

/**
 * Implements the listener interfaces itself, so the fragment, the transform container and every
 * clickable view report back into this one object and share its fields.
 */
@Router("edit_video")
public class EditVideoActivity extends BasePostArtistActivity implements
        View.OnClickListener,
        EditBottomMaskView.OnMaskSelectListener,
        TransformTextureView.OnTouchUpViewCallback,
        EditBottomFilterView.OnFilterSelectListener,
        EditBottomAudioView.OnAudioMuteSelectListener,
        EditBottomHideView.OnHideVideoFrameSelectListener,
        IEditVideoView,View.OnTouchListener{

    private static final String TAG = "EditVideoActivity";
    /**
     * Caps on the preview layout size for the original category when no stored use size exists;
     * larger videos are scaled down to fit inside both.
     */
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 1000;

    private EditMediaFragment mEditMediaFragment;

    private TextView mTvLeft;
    private TextView mTvRight;

    private LinearLayout mMaskLayout;
    private TextView mMaskView;
    private LinearLayout mAudioLayout;
    private TextView mAudioView;
    private LinearLayout mHiddenLayout;
    private TextView mHideView;

    private TransformViewGroup mTransformView;
    private SimpleVideoView mPreviewView;
    private ShapeMaskView mPreviewMaskView;
    private ImageView mPlayView;
    private View mHideMask;
    private TextView mTvHideTip;
    private SimpleDraweeView mIvBorderView;

    private Uri mVideoUri;
    private String mVideoOriginalPath;

    private Filter mFilter;

    private EditVideoPresenter mEditVideoPresenter;

    /**
     * Category codes used throughout: 1 original, 2 square, 3 circular, 4 heart.
     */
    private int mCurrentCategoryId = 1;
    /**
     * Set only when an element came in with the intent; it is returned unchanged as
     * "extra_is_edit_menu_video_element".
     */
    private boolean mIsEditMenu;
    private boolean mIsVideoHide = false;
    private boolean mIsAudioMute = false;

    private TransformWrapper mTransformWrapper;
    /**
     * When both use sizes are positive, the original category fits this size into the shaderSize
     * square instead of using the raw video size.
     */
    private float useWidth;
    private float useHeight;
    private VideoElement element;
    /**
     * Saved transform of a previous edit: tX and tY are fractions of the preview width and height,
     * as written in finishIntentWithResult, and scale 0 means none was stored.
     */
    private float scale;
    private float tX;
    private float tY;
    /**
     * True until the first onPrepared has applied the saved transform, so a later prepare cannot
     * reapply it over the user's moves.
     */
    private boolean isIntial;
    /**
     * Tells the surface callback whether the player is already prepared: the first surface only
     * prepares, while later surfaces just seek and pause to redraw a frame.
     */
    private boolean hasPrepare;
    /**
     * Side length in pixels of the square preview used by the masked categories, taken from 251
     * dp.
     */
    private int shaderSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_edit_video_activity);

        // Views must exist before the fragment is wired and before initData starts the player on
        // mPreviewView.
        initViews();
        initFragment();
        initPresenter();
        initData();
        initViewState(true, false, false, false);
        changeFragmentViews(true);
    }

    private void initViews() {
        mTvLeft = (TextView) findViewById(R.id.tv_left);
        mTvRight = (TextView) findViewById(R.id.tv_right);

        mMaskLayout = (LinearLayout) findViewById(R.id.mask_layout);
        mMaskView = (TextView) findViewById(R.id.mask_view);

        mAudioLayout = (LinearLayout) findViewById(R.id.audio_layout);
        mAudioView = (TextView) findViewById(R.id.audio_view);

        mHideView = (TextView) findViewById(R.id.hide_view);
        mHiddenLayout = (LinearLayout) findViewById(R.id.hidden_layout);
        mTransformView = (TransformViewGroup) findViewById(R.id.transform_parent_layout);
        mPreviewView = (SimpleVideoView) findViewById(R.id.preview_video_view);
        mPreviewMaskView = (ShapeMaskView) findViewById(R.id.preview_mask_view);
        mPlayView = (ImageView) findViewById(R.id.preview_play_view);
        mHideMask = findViewById(R.id.layout_hide_mask);
        // the hide mask swallows all touches so the video below cannot be moved
        mHideMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mTvHideTip = (TextView) findViewById(R.id.tv_hide_tip);
        mIvBorderView = (SimpleDraweeView) findViewById(R.id.iv_border_view);

        mTransformView.setmTranslateView(mPreviewView);

        setListeners();
    }

    private void setListeners() {
        mTvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);

        mMaskLayout.setOnClickListener(this);
        mAudioLayout.setOnClickListener(this);
        mHiddenLayout.setOnClickListener(this);

        mPreviewView.setOnClickListener(this);
        mPlayView.setOnClickListener(this);
    }

    /**
     * Expects at least four flags in the order mask, second panel, audio, hide; fewer raise an
     * index error. Index 1 has no tab of its own and only changes the switch key. Keys are written
     * in index order, so a later true flag overwrites switch_key; for example (false, false, true,
     * false) gives switch_key 2 with no category_id.
     */
    private void initViewState(Boolean... states) {
        mMaskLayout.setSelected(states[0]);
        mAudioLayout.setSelected(states[2]);
        mHiddenLayout.setSelected(states[3]);

        mMaskView.setSelected(states[0]);
        mAudioView.setSelected(states[2]);
        mHideView.setSelected(states[3]);

        if(mEditMediaFragment != null) {
            Bundle args = new Bundle();
            if(states[0]) {
                args.putInt("switch_key", 0);
                args.putInt("category_id", mCurrentCategoryId);
            }
            if(states[1]) {
                args.putInt("switch_key", 1);
                args.putInt("category_id", mCurrentCategoryId);
            }
            if (states[2]) {
                args.putInt("switch_key", 2);
            }
            if (states[3]) {
                args.putInt("switch_key", 3);
            }
            mEditMediaFragment.setBundleArguments(args);
        }
    }

    private void initFragment() {
        mEditMediaFragment = new EditMediaFragment();
        mEditMediaFragment.setOnMaskSelectListener(this);
        mEditMediaFragment.setOnFrameSelectListener(this);
        mEditMediaFragment.setOnAudioMuteSelectListener(this);
        mEditMediaFragment.setOnHideVideoFrameSelectListener(this);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The commit does not run immediately, which is why the fragment setters in
        // changeFragmentViews are posted with a delay rather than called here.
        transaction.add(R.id.bottom_fragment_layout, mEditMediaFragment).commitAllowingStateLoss();
    }

    private void initData() {
        // Computed before the bundle is read because setVideoSizeAndMask uses it once the player
        // prepares.
        shaderSize = SystemTool.dip2px(this, 251);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            VideoElement videoElement = bundle.getParcelable("extra_video_element");
            if (videoElement != null) {
                CommonLogger.d(TAG, "videoElement >>> " + videoElement.toString());
                mIsEditMenu = true;
                mCurrentCategoryId = videoElement.mCategoryId;
                mVideoOriginalPath = videoElement.mOriginalVideoPath;
                // Falls back to the current path when no original path was stored, so the preview
                // always plays some file from the element.
                if (TextUtils.isEmpty(mVideoOriginalPath)) {
                    mVideoOriginalPath = videoElement.mCurrentVideoPath;
                }
                // Called before the mute flag and transform fields are assigned; this works
                // because those fields are read only in the asynchronous prepare and info
                // callbacks.
                initVideoView(mVideoOriginalPath);
                mIsAudioMute = videoElement.mIsMute;
                mIsVideoHide = videoElement.mHideVideoFrame;
                useWidth = videoElement.use_width;
                useHeight = videoElement.use_height;
                scale = videoElement.scale;
                tX = videoElement.transX;
                tY = videoElement.transY;
                element = videoElement;
            }
        }
    }

    /**
     * Shows the mask with the matching SVG for categories 2 to 4; for 1 or any other value the
     * mask view is left as it is.
     */
    private void setDefaultMaskType() {
        if (mCurrentCategoryId == 2) {
            mPreviewMaskView.setVisibility(View.VISIBLE);
            mPreviewMaskView.setSvgResId(R.raw.square_mask_image);
            mTransformView.setCanTransform(true);
        } else if (mCurrentCategoryId == 3) {
            mPreviewMaskView.setVisibility(View.VISIBLE);
            mPreviewMaskView.setSvgResId(R.raw.circular_mask_image);
            mTransformView.setCanTransform(true);
        } else if (mCurrentCategoryId == 4) {
            mPreviewMaskView.setVisibility(View.VISIBLE);
            mPreviewMaskView.setSvgResId(R.raw.heart_mask_image);
            mTransformView.setCanTransform(true);
        }
    }

    private void changeFragmentViews(final boolean isInit) {
        // The 250 ms delay gives the fragment time to be attached before its category, mute and
        // hide state are set and its panel is switched.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mEditMediaFragment != null) {
                    mEditMediaFragment.setCategoryId(isInit, mCurrentCategoryId);
                    mEditMediaFragment.setAudioMute(isInit, mIsAudioMute);
                    mEditMediaFragment.setVideoHide(isInit, mIsVideoHide);
                    mEditMediaFragment.switchViews();
                }
            }
        }, 250);
    }


    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_left) {
            // Finishes without calling setResult, so the caller receives a cancelled result and no
            // element.
            finish();

        } else if (i == R.id.tv_right) {
            performOKAction();

        } else if (i == R.id.mask_layout) {
            initViewState(true, false, false, false);
            changeFragmentViews(false);

        } else if (i == R.id.audio_layout) {
            initViewState(false, false, true, false);
            changeFragmentViews(false);

        } else if (i == R.id.hidden_layout) {
            initViewState(false, false, false, true);
            changeFragmentViews(false);

        } else if (i == R.id.preview_play_view || i == R.id.preview_video_view) {
            startPreviceVideo();

        }
    }

    private void finishIntentWithResult(String videoPath) {
        Intent intent = new Intent();
        // Only the X scale is saved; the restore step applies this single value to both axes.
        element.scale = mPreviewView.getScaleX();
        // Translation is stored relative to the view size so it can be rebuilt at another size.
        // For example, a translationX of 125 on a 251 px wide view is saved as about 0.498 and
        // restored by multiplying by the layout width.
        element.transX = mPreviewView.getTranslationX() / mPreviewView.getWidth();
        element.transY = mPreviewView.getTranslationY() / mPreviewView.getHeight();
        element.mOriginalVideoPath = mVideoOriginalPath;
        element.mCurrentVideoPath = videoPath;
        element.mCategoryId = mCurrentCategoryId;
        element.filter = mFilter;
        element.mEditVideoWidth = mPreviewView.getWidth();
        element.mEditVideoHeight = mPreviewView.getHeight();
        element.mIsMute = mIsAudioMute;
        element.mHideVideoFrame = mIsVideoHide;
        element.mIsEdit = true;
        intent.putExtra("extra_video_element", element);
        intent.putExtra("extra_is_edit_menu_video_element", mIsEditMenu);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onMaskSelect(EditBottomMaskView.MASK_TYPE maskType) {
        // Hides the border image only when the chosen shape differs from the current category,
        // keeping it for a re-selection of the same shape.
        if(mCurrentCategoryId != maskType.ordinal() + 1) {
            mIvBorderView.setVisibility(View.GONE);
        }
        switch (maskType) {
            case ORIGINAL:
                mCurrentCategoryId = 1;
                break;
            case SQUARE:
                mCurrentCategoryId = 2;
                break;
            case CIRCULAR:
                mCurrentCategoryId = 3;
                break;
            case HEART:
                mCurrentCategoryId = 4;
                break;
            default:
                break;
        }
        // Re-lays out the preview for the new category; setVideoSizeAndMask resets scale and
        // translation, so a mask change discards the user's moves.
        setVideoSizeAndMask(mPreviewView.getVideoWidth(), mPreviewView.getVideoHeight());
    }

    private void initVideoView(String path) {
        isIntial = true;
        try {
            hasPrepare = false;
            // Reads the field, not the path argument; on an IOException the method returns before
            // registering the surface callback, so the preview never prepares.
            mPreviewView.setDataSource(mVideoOriginalPath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        CommonLogger.d(TAG, "init isAvailable >>> " + mPreviewView.isAvailable());
        mPreviewView.setOnSurfaceTextureAvailable(new SimpleVideoView.OnSurfaceTextureAvailableCallback() {
            @Override
            public void onSurfaceTextureAvailableCallback() {
                if (!hasPrepare) {
                    mPreviewView.setLooping(true);
                    mPreviewView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            hasPrepare = true;
                            CommonLogger.d(TAG, "seekTo >>> 0");
                            CommonLogger.d(TAG, "isAvailable >>> " + mPreviewView.isAvailable());
                            // Sizes the view before the saved transform is applied, because
                            // setVideoSizeAndMask resets scale and translation to identity and
                            // would otherwise wipe it.
                            setVideoSizeAndMask(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                            if (isIntial) {
                                if (scale > 0) {
                                    mPreviewView.setScaleX(scale);
                                    mPreviewView.setScaleY(scale);
                                }
                                // Multiplies the stored fractions by the layout size set just
                                // above; for example, tX 0.5 on a 753 px wide layout gives a
                                // translation of 376.5.
                                mPreviewView.setTranslationX(tX * mPreviewView.getLayoutParams().width);
                                mPreviewView.setTranslationY(tY * mPreviewView.getLayoutParams().height);
                            }
                            // Playback starts muted and seeks to 1 so a real frame is drawn
                            // instead of a blank surface. The listener below pauses on the first
                            // rendered frame and only then turns the volume back on unless muted.
                            mPreviewView.setVolume(0, 0);
                            mPreviewView.start();
                            mPreviewView.seekTo(1);
                            mPreviewView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                        mp.pause();
                                        // The listener removes itself so later rendering-start
                                        // events during normal playback do not pause the video
                                        // again.
                                        mp.setOnInfoListener(null);
                                        if (!mIsAudioMute) {
                                            mPreviewView.setVolume(1, 1);
                                        }
                                    }
                                    return false;
                                }
                            });
                            isIntial = false;
                        }
                    });
                } else {
                    // The surface became available again after preparation, for example after the
                    // view was re-created, so only a frame is redrawn by starting muted, seeking
                    // and pausing once the seek completes.
                    mPreviewView.setVolume(0, 0);
                    mPreviewView.start();
                    mPreviewView.seekTo(1, new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            mp.pause();
                            mp.setOnSeekCompleteListener(null);
                            if (!mIsAudioMute) {
                                mPreviewView.setVolume(1, 1);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks the preview layout size from the category, then computes the rect the video covers at
     * that size and passes it to the transform container.
     */
    private void setVideoSizeAndMask(float videoWidth, float videoHeight) {
        mPreviewView.setScaleX(1);
        mPreviewView.setScaleY(1);
        mPreviewView.setTranslationX(0);
        mPreviewView.setTranslationY(0);
        switch (mCurrentCategoryId) {
            case 1:
                if(useWidth > 0 && useHeight > 0) {
                    // Fits the stored use size inside the square. With shaderSize 753, a use size
                    // of 1080 by 1920 gives min(0.697, 0.392) = 0.392, so the layout is about 423
                    // by 753.
                    float scale = Math.min(shaderSize / useWidth, shaderSize / useHeight);
                    mPreviewView.getLayoutParams().width = (int) (useWidth * scale);
                    mPreviewView.getLayoutParams().height = (int) (useHeight * scale);
                    mTransformView.setCanTransform(true);
                    mPreviewMaskView.setVisibility(View.VISIBLE);
                    mPreviewMaskView.setRect(mPreviewView.getLayoutParams().width, mPreviewView.getLayoutParams().height);
                } else {
                    mPreviewMaskView.setVisibility(View.GONE);
                    // Without a use size the mask is hidden and the video is capped at 720 by
                    // 1000. A 1920 by 1080 video gives min(0.375, 0.926) = 0.375, so the layout is
                    // 720 by 405, while a smaller video keeps its own size. This branch does not
                    // change the transform flag.
                    if(videoWidth > MAX_WIDTH || videoHeight > MAX_HEIGHT) {
                        float scale = Math.min(MAX_WIDTH / videoWidth, MAX_HEIGHT / videoHeight);
                        mPreviewView.getLayoutParams().width = (int) (videoWidth * scale);
                        mPreviewView.getLayoutParams().height = (int) (videoHeight * scale);
                    } else {
                        mPreviewView.getLayoutParams().width = (int) videoWidth;
                        mPreviewView.getLayoutParams().height = (int) videoHeight;
                    }
                }
                break;
            case 2:
                setShaderView(R.raw.square_mask_image, videoWidth, videoHeight);
                break;
            case 3:
                setShaderView(R.raw.circular_mask_image, videoWidth, videoHeight);
                break;
            case 4:
                setShaderView(R.raw.heart_mask_image, videoWidth, videoHeight);
                break;
            default:
                break;
        }
        // Uses the larger ratio so the scaled video covers the whole view. A 1920 by 1080 video in
        // a 753 square gives max(0.392, 0.697) = 0.697, so the rect is about 1338 by 753.
        float bmScale = Math.max(mPreviewView.getLayoutParams().width / videoWidth, mPreviewView.getLayoutParams().height / videoHeight);
        // centre the scaled video rect over the preview view
        RectF rectF = new RectF(0, 0, (int) (bmScale * videoWidth), (int) (bmScale * videoHeight));
        // Shifts the rect by half the overflow on each axis so it is centred on the view; in the
        // example above, x moves by -292.5 and y by 0.
        rectF.offset(-((int) (bmScale * videoWidth) - mPreviewView.getLayoutParams().width) / 2f, -((int) (bmScale * videoHeight) - mPreviewView.getLayoutParams().height) / 2f);
        mTransformView.setMinRect(rectF);
        mPreviewView.requestLayout();
    }

    /**
     * Masked categories always use the fixed square size regardless of the source dimensions, and
     * enable moving and scaling the video under the mask.
     */
    private void setShaderView(int id, float srcWidth, float srcHeight) {
        mPreviewView.getLayoutParams().width = shaderSize;
        mPreviewView.getLayoutParams().height = shaderSize;
        mPreviewMaskView.setVisibility(View.VISIBLE);
        mPreviewMaskView.setSvgResId(id);
        mTransformView.setCanTransform(true);
    }

    /**
     * Toggles playback, showing the play icon exactly while the video is paused.
     */
    private void startPreviceVideo() {
        if (mPreviewView.isPlaying()) {
            mPreviewView.pause();
            mPlayView.setVisibility(View.VISIBLE);
        } else {
            mPreviewView.start();
            mPlayView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only a playing video and shows the play icon, so on return the user resumes by
        // tapping.
        if(mPreviewView.isPlaying()) {
            mPreviewView.pause();
            mPlayView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the player after the activity's own teardown; the preview cannot be
        // used again afterwards.
        mPreviewView.stop();
        mPreviewView.release();

    }

    @Override
    public void onTouchUpView() {
        CommonLogger.d(TAG, "onTouchUpView");
        // A touch released on the transform container toggles play and pause, like tapping the
        // preview.
        startPreviceVideo();
    }

    @Override
    public void onAudioMuteSelect(boolean isMute) {
        mIsAudioMute = isMute;
        // While the frame is hidden, the tip text repeats the current mute state, so it is rebuilt
        // here.
        if (mIsVideoHide) {
            mTvHideTip.setText(getString(R.string.pa_hide_video_audio) + (mIsAudioMute ? getString(R.string.pa_mute) : getString(R.string.pa_normal_play)));
        }
        if (mIsAudioMute) {
            mPreviewView.setVolume(0, 0);
        } else if (mPreviewView.getPlayer() != null) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mPreviewView.getPlayer().setVolume(1, 1);
        }
    }

    @Override
    public void onHideVideoFrameSelect(boolean isHideVideoFrame) {
        CommonLogger.d(TAG, "isHideVideoFrame:" + isHideVideoFrame);
        mIsVideoHide = isHideVideoFrame;
        if (isHideVideoFrame) {
            // The hide mask consumes every touch (see initViews), so the video under it cannot be
            // moved while hidden, and the play icon is removed.
            mHideMask.setVisibility(View.VISIBLE);
            mPlayView.setVisibility(View.GONE);
            mTvHideTip.setText(getString(R.string.pa_hide_video_audio) + (mIsAudioMute ? getString(R.string.pa_mute) : getString(R.string.pa_normal_play)));
        } else {
            mHideMask.setVisibility(View.GONE);
            mPlayView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFilterSelect(Filter filter) {
        // Stored only; it is copied into the element when the result is built.
        this.mFilter = filter;
    }


    private void performOKAction() {
        // Both branches return the original path. A different video path reaches the result only
        // through onClipVideoWithResult.
        if (mCurrentCategoryId != 1) {
            finishIntentWithResult(mVideoOriginalPath);
        } else {
            finishIntentWithResult(mVideoOriginalPath);
        }
    }

    @Override
    public void onClipVideoWithResult(String videoPath) {
        CommonLogger.d(TAG, "onClipVideoWithResult >>> " + videoPath);
        finishIntentWithResult(videoPath);
    }

    @Override
    public void initPresenter() {
        // The presenter receives the activity as its constructor argument and reports results back
        // through the IEditVideoView callbacks on this same object.
        mEditVideoPresenter = new EditVideoPresenter(EditVideoActivity.this);
        mEditVideoPresenter.setViewListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the preview are handed to the preview's own handler and consumed. Touches on
        // any other view are not handled here.
        if (v == mPreviewView) {
            mPreviewView.onTouchEvent(event);
            return true;
        }
        return false;
    }
}
