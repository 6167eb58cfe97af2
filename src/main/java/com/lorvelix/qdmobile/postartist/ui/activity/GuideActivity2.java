/*
 * Runs a four-step guide screen. The first three steps are video pages in a ViewPager, and the
 * fourth is reached by dragging left on page three; it slides the video container off screen and
 * fades in a button that opens NewStartProductActivity. Pager scroll callbacks move and fade three
 * frame-animated captions along with the pages, and scroll-state changes pause the three
 * MediaPlayers, then start only the settled page's player. Players arrive asynchronously from each
 * video view's prepared callback, and swiping stays locked until all three exist. The fourth step
 * is no pager page: it exists only as mCurIndex == 3 plus the dot indicator, and a rightward drag
 * caught in onTouchEvent leaves it.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.ui.view.FrameImageView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.CannotScrollableViewPager;
import com.ixvara.frameviedoview.FrameVideoView;
import com.ixvara.frameviedoview.FrameVideoViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all guide state in fields shared by the pager listener, the touch handlers and the two
 * transition methods; everything runs on the main thread.
 */
public class GuideActivity2 extends BasePostArtistActivity {

    private static String TAG = "GuideActivity2";

    /**
     * mIvWenzi and mIvBg take their frame lists from static fields of WelcomActivity, and they
     * become visible only during the fourth step.
     */
    private FrameImageView mIvWord1, mIvWord2, mIvWord3, mIvBtn, mIvAnimation, mIvWenzi, mIvBg;
    /**
     * These lists are filled by initFrames and must be complete before findAndInitViews passes
     * them to the views.
     */
    private List<FrameImageView.FrameHolder> mWord1Frames = new ArrayList<>();
    private List<FrameImageView.FrameHolder> mWord2Frames = new ArrayList<>();
    private List<FrameImageView.FrameHolder> mWord3Frames = new ArrayList<>();
    private List<FrameImageView.FrameHolder> mBtnFrames = new ArrayList<>();
    private List<FrameImageView.FrameHolder> mAnimationFrames = new ArrayList<>();

    private CannotScrollableViewPager mViewPager;
    private View mViewMask;
    private View mDot1, mDot2, mDot3, mDot4, mDots, mContainer;
    private FrameVideoView mVideoView1, mVideoView2, mVideoView3;
    private PagerAdapter mPagerAdapter;

    private float mPage3DownX; // 第三页手指按下的X坐标

    private int mCurIndex = 0;// 当前页
    private boolean isAnimating = false; // 是否正在执行动画
    /**
     * Set in onCreate to (screen width + 375 dp in px) / 2; for a 1080 px screen where 375 dp
     * converts to 1120 px, captions travel 1100 px per page.
     */
    private float mMoveTotal; // 页面滑动时ImageView需要滑动的偏移量
    private MediaPlayer mMediaPlayer1, mMediaPlayer2, mMediaPlayer3; // 三个视频的播放器
    private ValueAnimator m3To4Animator; // 移动到第四页时需要的动画
    private ValueAnimator mAnimatorBtn; // 按钮的动画
    /**
     * Multiplies the 500 ms forward transition and the 1000 ms reset delay in changeFrom4To3; it
     * is the only place those durations scale.
     */
    private int speed = 1; // 动画速度
    private float m4DownX; // 第四页手指按下的X坐标
    /**
     * Set to 0 in onCreate, so any movement past the down point in the required direction triggers
     * a step change.
     */
    private float mTouchDelta; // 触发时的最小滑动距离
    /**
     * -1 means no scroll state has been reported yet; with idle, it lets the first drag from page
     * 0 rewind the second player.
     */
    private int lastScrollState = -1; // viewpager上一次的滑动状态

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pa_activity_guide2);
        // initFrames has to run before findAndInitViews, which hands the frame lists to the
        // caption views and starts them.
        initFrames();
        // The video views must exist before initPagerAdapter, whose instantiateItem adds these
        // prebuilt views to the pager.
        initVideoViews();
        findAndInitViews();

        // Captions move by this offset per page in onPageScrolled, so it must be set before the
        // first scroll callback.
        mMoveTotal = (SystemTool.getScreenWidth(this) + SystemTool.dip2px(this, 375)) / 2;
        mTouchDelta = 0;
    }

    private void initVideoViews() {
        // Arguments after the URI are loop, start-on-prepare and page index: page 0 loops and
        // keeps playing, page 1 neither loops nor keeps its position, and page 2 loops but is
        // rewound after preparing.
        mVideoView1 = generateVideoViewToPager(Uri.parse("android.resource://" + getPackageName() + "/2131165184"), true, true, 0);
        mVideoView2 = generateVideoViewToPager(Uri.parse("android.resource://" + getPackageName() + "/2131165186"), false, false, 1);
        mVideoView3 = generateVideoViewToPager(Uri.parse("android.resource://" + getPackageName() + "/2131165185"), true, false, 2);
        // The same listener is set again in instantiateItem when page three is attached.
        mVideoView3.setOnTouchListener(mPage3TouchListener);
    }

    private void findAndInitViews() {
        mIvWord1 = (FrameImageView) findViewById(R.id.iv_word1);
        mIvWord1.setFrames(mWord1Frames);
        // The three caption views start their frame loops at once; visibility between pages is
        // controlled only by alpha in onPageScrolled.
        mIvWord1.startPlayFrames();
        mIvWord2 = (FrameImageView) findViewById(R.id.iv_word2);
        mIvWord2.setFrames(mWord2Frames);
        mIvWord2.startPlayFrames();
        mIvWord3 = (FrameImageView) findViewById(R.id.iv_word3);
        mIvWord3.setFrames(mWord3Frames);
        mIvWord3.startPlayFrames();
        // The button and the smoke animation get frames here but are shown only by changeFrom3To4.
        mIvBtn = (FrameImageView) findViewById(R.id.iv_btn);
        mIvBtn.setFrames(mBtnFrames);
        mIvAnimation = (FrameImageView) findViewById(R.id.iv_animation);
        mIvAnimation.setFrames(mAnimationFrames);
        mIvWenzi = (FrameImageView) findViewById(R.id.iv_wenzi);
        mIvWenzi.setFrames(WelcomActivity.mWenziFrames);
        mIvBg = (FrameImageView) findViewById(R.id.iv_bg);
        mIvBg.setFrames(WelcomActivity.mBgFrames);

        mContainer = findViewById(R.id.videos);
        mDot1 = findViewById(R.id.iv_dot1);
        mDot2 = findViewById(R.id.iv_dot2);
        mDot3 = findViewById(R.id.iv_dot3);
        mDot4 = findViewById(R.id.iv_dot4);
        mDots = findViewById(R.id.view_dots);
        // Also resets mCurIndex to 0, since setSelectDot is the only writer of that field.
        setSelectDot(0);
        mViewMask = findViewById(R.id.iv_frame);

        mViewPager = (CannotScrollableViewPager) findViewById(R.id.view_pager);
        // With three pages and a limit of 2, every page stays instantiated, so all three video
        // views and their players stay attached while the user moves between pages.
        mViewPager.setOffscreenPageLimit(2);
        // Swiping stays off until mediaPlayerPrepared has stored all three players, so the scroll
        // callbacks never touch a missing player.
        mViewPager.setCanScroll(false);
        initPagerAdapter();
        initPageChangeListener();

        mIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the guide finishes this activity so Back does not return to it.
                Intent intent = new Intent(GuideActivity2.this, NewStartProductActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initPageChangeListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left page of the drag and positionOffset runs 0 to 1. Halfway
                // from page 0 (0.5), word1 and word2 both sit at -mMoveTotal/2 with alpha 0.5, so
                // word1 fades out as word2 fades in.
                if (position == 0) {
                    mIvWord1.setTranslationX(-mMoveTotal * positionOffset);
                    mIvWord1.setAlpha(1 - positionOffset);
                    mIvWord2.setTranslationX(-mMoveTotal * positionOffset);
                    mIvWord2.setAlpha(positionOffset);
                } else if (position == 1) {
                    // Word2 continues from -mMoveTotal to -2·mMoveTotal while word3 enters from 0
                    // to -mMoveTotal; the last page reports no further offset, so position 2 needs
                    // no branch.
                    mIvWord2.setTranslationX(-mMoveTotal - mMoveTotal * positionOffset);
                    mIvWord2.setAlpha(1 - positionOffset);
                    mIvWord3.setTranslationX(-mMoveTotal * positionOffset);
                    mIvWord3.setAlpha(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mCurIndex in step with the pager for pages 0 to 2.
                setSelectDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Players restart only once the pager has settled, so a drag that springs back
                // resumes the same page's video.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int cur = mViewPager.getCurrentItem();
                    scrollToPage(cur);
                } else {
                    // && binds tighter than ||, so this fires when a drag begins on page 0, either
                    // after an idle state or as the very first state change.
                    if (lastScrollState == ViewPager.SCROLL_STATE_IDLE && mViewPager.getCurrentItem() == 0
                        || lastScrollState == -1 && mViewPager.getCurrentItem() == 0) {
                        // 从第一页开始滑动时，mediaplayer2需要seekTo 0
                        mMediaPlayer2.seekTo(0);
                    }
                    // Every non-idle state pauses all players, so no video plays while pages are
                    // moving.
                    pauseAll();
                }
                lastScrollState = state;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the fourth step uses activity-level touches; a single-finger rightward drag goes
        // back to page three, and multi-touch is ignored.
        if (mCurIndex == 3 && event.getPointerCount() == 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                m4DownX = event.getRawX();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float curX = event.getRawX();
                if (curX - m4DownX > mTouchDelta) {
                    changeFrom4To3();
                }
            }
        }
        // The event is always passed on, so returning to page three never consumes it.
        return super.onTouchEvent(event);
    }

    /**
     * 第三页触摸的触发的触摸事件
     */
    private View.OnTouchListener mPage3TouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any non-down event (move or up) that is more than mTouchDelta left of the down point
            // starts the move to step four; changeFrom3To4 ignores repeat calls.
            if (event.getPointerCount() == 1) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPage3DownX = event.getRawX();
                } else {
                    float curX = event.getRawX();
                    if (mPage3DownX - curX > mTouchDelta) {
                        changeFrom3To4();
                    }
                }
            }
            // Returning true claims every event on the page-three video, so the rest of the
            // gesture keeps arriving here.
            return true;
        }
    };

    private void scrollToPage(int position) {
        // The settled page's player starts, and the others are rewound (already paused by
        // pauseAll), so leaving a page and coming back plays it from the start. Any position other
        // than 0 or 1 maps to the third player.
        if (position == 0) {
            mMediaPlayer1.start();
            mMediaPlayer2.seekTo(0);
            mMediaPlayer3.seekTo(0);
        } else if (position == 1) {
            mMediaPlayer1.seekTo(0);
            mMediaPlayer2.start();
            mMediaPlayer3.seekTo(0);
        } else {
            mMediaPlayer1.seekTo(0);
            mMediaPlayer2.seekTo(0);
            mMediaPlayer3.start();
        }
    }

    private void pauseAll() {
        // isPlaying guards each pause so that players already paused are left untouched.
        if (mMediaPlayer1.isPlaying()) {
            mMediaPlayer1.pause();
        }
        if (mMediaPlayer2.isPlaying()) {
            mMediaPlayer2.pause();
        }
        if (mMediaPlayer3.isPlaying()) {
            mMediaPlayer3.pause();
        }
    }

    private void initPagerAdapter() {
        mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // Fixed at three pages; the fourth step is drawn by moving mContainer, not by the
                // pager.
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view;
                if (position == 0) {
                    // Pages reuse the video views built in initVideoViews instead of inflating new
                    // ones, so each view and its player belong to exactly one page.
                    container.addView(mVideoView1);
                    view = mVideoView1;
                } else if (position == 1) {
                    container.addView(mVideoView2);
                    view = mVideoView2;
                } else {
                    container.addView(mVideoView3);
                    mVideoView3.setOnTouchListener(mPage3TouchListener);
                    view = mVideoView3;
                }
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself, so identity is the match.
                return view == object;
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
        // Starts on page 0, whose player is the only one created with start-on-prepare.
        mViewPager.setCurrentItem(0);
    }

    /**
     * Builds a fixed-size video view for one page. Its listener stores the player under the page
     * index and unlocks swiping once all three are known.
     */
    private FrameVideoView generateVideoViewToPager(Uri uri, final boolean isLoop, final boolean isStartOnPrepare, final int index) {
        final FrameVideoView videoView = new FrameVideoView(this);
        // Each video is 258 × 523 dp regardless of screen size.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(SystemTool.dip2px(this, 258), SystemTool.dip2px(this, 523));
        videoView.setLayoutParams(lp);
        videoView.setup(uri, -1);
        videoView.setFrameVideoViewListener(new FrameVideoViewListener() {
            @Override
            public void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String errorDescription) {
            }

            @Override
            public void mediaPlayerPrepared(MediaPlayer mediaPlayer) {
                // Players can prepare in any order; index picks the field, so the fields fill
                // independently.
                if (index == 0) {
                    mMediaPlayer1 = mediaPlayer;
                } else if (index == 1) {
                    mMediaPlayer2 = mediaPlayer;
                } else {
                    mMediaPlayer3 = mediaPlayer;
                }

                // Swiping turns on only in the callback that completes the set, whichever player
                // comes last.
                if (mMediaPlayer1 != null && mMediaPlayer2 != null && mMediaPlayer3 != null) {
                    mViewPager.setCanScroll(true);
                }

                // Every player is started on prepare; for the two pages without start-on-prepare,
                // seekTo(0) only resets the position, and later pauseAll and scrollToPage calls
                // control playback.
                mediaPlayer.setLooping(isLoop);
                mediaPlayer.start();
                if (!isStartOnPrepare) {
                    mediaPlayer.seekTo(0);
                }
            }

        });
        return videoView;
    }

    /**
     * Index 3 means the fourth step. Exactly one dot is selected for indexes 0 to 3.
     */
    private void setSelectDot(int index) {
        mCurIndex = index;
        mDot1.setSelected(index == 0);
        mDot2.setSelected(1 == index);
        mDot3.setSelected(2 == index);
        mDot4.setSelected(3 == index);
    }

    private void changeFrom3To4() {
        // Guards against repeat triggers from successive move events and against starting while
        // the reverse animation runs.
        if (isAnimating || mCurIndex == 3) {
            return;
        }

        setSelectDot(3);
        // Asks the pager's parents not to intercept touches while the fourth step shows;
        // changeFrom4To3 clears it.
        mViewPager.requestDisallowInterceptTouchEvent(true);
        mIvAnimation.setVisibility(View.VISIBLE);
        // When the smoke frames finish, the smoke view hides and the background frames take its
        // place.
        mIvAnimation.setOnFrameEndListener(new FrameImageView.OnFrameEndListener() {
            @Override
            public void onFrameEnd() {
                // 播放完成飘渺烟雾
                mIvAnimation.setVisibility(View.GONE);
                mIvBg.setVisibility(View.VISIBLE);
            }
        });
        mIvBtn.setVisibility(View.VISIBLE);
        // setImageAlpha needs API 16; below that the button shows at full opacity with no fade.
        if (Build.VERSION.SDK_INT >= 16) {
            mIvBtn.setImageAlpha(0);
        }
        // Both animators run 500 ms with speed 1: the container slides off to the left while word3
        // fades, and the button fades in and rises.
        get3To4Animators().start();
        getBtnAnimator().start();
        // The flag clears at 600 ms, just after both 500 ms animators end, so a back-drag cannot
        // reverse them midway.
        mIvBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                isAnimating = false;
            }
        }, 600);
        // The text frames appear 300 ms in, partway through the slide.
        mIvBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvWenzi.setVisibility(View.VISIBLE);
            }
        }, 300);

        // Setting the flag after posting is fine because the posted runnables run later on the
        // main thread.
        isAnimating = true;
    }

    private ValueAnimator get3To4Animators() {
        // Built once and reused so changeFrom4To3 can play the same animator backwards;
        // screenWidth is captured at first creation.
        if (m3To4Animator == null) {
            final float screenWidth = SystemTool.getScreenWidth(this);
            m3To4Animator = ValueAnimator.ofInt(0, 100).setDuration(speed * 500);
            m3To4Animator.setInterpolator(new AccelerateDecelerateInterpolator());
            m3To4Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // Maps 0 to 100 onto 0 to -screenWidth; at 50 on a 1080 px screen the
                    // container sits at -540 px and word3 has alpha 0.5.
                    mContainer.setTranslationX(-screenWidth * (value * 1.0f / 100));
                    mIvWord3.setAlpha(1 - value * 1.0f / 100);
                }
            });
        }
        return m3To4Animator;
    }

    private void changeFrom4To3() {
        // No index check is needed: onTouchEvent calls this only while mCurIndex is 3.
        if (isAnimating) {
            return;
        }

        // Gives touch interception back so the pager can be swiped again on page three.
        mViewPager.requestDisallowInterceptTouchEvent(false);
        setSelectDot(2);
        mIvAnimation.setVisibility(View.GONE);
        mIvBg.setVisibility(View.GONE);
        mIvWenzi.setVisibility(View.GONE);
        // reverse plays the animators from 100 back to 0, sliding the container back and fading
        // word3 and the button in and out.
        get3To4Animators().reverse();
        getBtnAnimator().reverse();
        // The button is hidden and the flag cleared after speed × 1000 ms, well after the 500 ms
        // reverse animations end.
        mIvBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvBtn.setVisibility(View.GONE);
                isAnimating = false;
            }
        }, speed * 1000);

        isAnimating = true;
    }

    private ValueAnimator getBtnAnimator() {
        if (mAnimatorBtn == null) {
            mAnimatorBtn = ValueAnimator.ofInt(0, 100).setDuration(500);
            mAnimatorBtn.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimatorBtn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    if (Build.VERSION.SDK_INT >= 16) {
                        // Maps 0 to 100 onto alpha 0 to 255; at 50 the alpha is (int)(0.5 × 255) =
                        // 127.
                        mIvBtn.setImageAlpha((int) (value * 1.0f / 100 * 255));
                    }
                    // Integer math in pixels: at 50 the button moves up 50 × 56 / 100 = 28 px, and
                    // at 100 it moves up 56 px.
                    mIvBtn.setTranslationY(-value * 56 / 100);
                }
            });
        }
        return mAnimatorBtn;
    }

    private void initFrames() {
        // Each list is cleared first, so calling initFrames again rebuilds the lists instead of
        // doubling them.
        mWord1Frames.clear();
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0001));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0002));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0003));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0004));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0005));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0006));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0007));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0008));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0009));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0010));

        // The ten word1 images are listed twice, and only the final entry uses the two-argument
        // FrameHolder constructor.
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0001));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0002));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0003));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0004));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0005));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0006));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0007));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0008));
        mWord1Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordone0009));
        mWord1Frames.add(new FrameImageView.FrameHolder(83, R.mipmap.wordone0010));

        mWord2Frames.clear();
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0001));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0002));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0003));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0004));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0005));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0006));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0007));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0008));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0009));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0010));

        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0001));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0002));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0003));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0004));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0005));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0006));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0007));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0008));
        mWord2Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordtwo0009));
        mWord2Frames.add(new FrameImageView.FrameHolder(83, R.mipmap.wordtwo0010));

        mWord3Frames.clear();
        // Word3 lists its ten images once, all through the one-argument constructor.
        mWord3Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordthree0001));
        mWord3Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordthree0002));
        mWord3Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordthree0003));
        mWord3Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordthree0004));
        mWord3Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordthree0005));
        mWord3Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordthree0006));
        mWord3Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordthree0007));
        mWord3Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordthree0008));
        mWord3Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordthree0009));
        mWord3Frames.add(new FrameImageView.FrameHolder(R.mipmap.wordthree0010));

        mBtnFrames.clear();
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0001));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0002));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0003));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0004));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0005));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0006));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0007));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0008));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0009));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0010));

        // As with the word lists, the button's ten images repeat, and the last uses the
        // two-argument constructor.
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0001));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0002));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0003));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0004));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0005));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0006));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0007));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0008));
        mBtnFrames.add(new FrameImageView.FrameHolder(R.mipmap.button0009));
        mBtnFrames.add(new FrameImageView.FrameHolder(100, R.mipmap.button0010));

        mAnimationFrames.clear();
        // Every smoke frame uses the two-argument constructor with the same first value; this list
        // drives the onFrameEnd callback set in changeFrom3To4.
        mAnimationFrames.add(new FrameImageView.FrameHolder(20, R.mipmap.animation0010));
        mAnimationFrames.add(new FrameImageView.FrameHolder(20, R.mipmap.animation0011));
        mAnimationFrames.add(new FrameImageView.FrameHolder(20, R.mipmap.animation0012));
        mAnimationFrames.add(new FrameImageView.FrameHolder(20, R.mipmap.animation0013));
        mAnimationFrames.add(new FrameImageView.FrameHolder(20, R.mipmap.animation0014));
        mAnimationFrames.add(new FrameImageView.FrameHolder(20, R.mipmap.animation0015));
    }


}
