/*
 * Runs a four-page, swipe-driven sequence of picture pairs and word images, with four dots marking
 * the current page and a final button that opens NewStartProductActivity. A horizontal drag on the
 * root view is turned by the touch listener into one changeFromXToY call, which updates mCurIndex
 * and the dots and then starts a page transition built from ValueAnimators. Each transition sets
 * isAnimating to true, and an update listener inside it clears the flag near its end, so touches
 * are ignored while a transition plays. The multi-step page transitions and the button fade are
 * built once, cached in fields, and replayed, so their measured widths are captured the first time
 * they are built. The word animators are built anew on every call and are run backwards with
 * reverse() when moving to an earlier page.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.ui.view.FrameImageView;
import com.lorvelix.qdmobile.postartist.ui.view.FrameImageView.FrameHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the page index, the busy and triggered flags, and the cached animators in instance fields.
 * The frame lists are static, so they are built once when the class loads and shared by every
 * instance.
 */
public class GuideActivity extends BasePostArtistActivity {

    private String TAG = "GuideActivity";

    private FrameImageView mIvWord1;
    private FrameImageView mIvWord2;
    private FrameImageView mIvWord3;
    private FrameImageView mIvBtn;
    private FrameImageView mIvWenzi;
    private FrameImageView mIvBg;
    private FrameImageView mIvAnimation;

    private View mTip;
    private View mPic1;
    private View mPic2;
    private View mPic3;
    private View mPic5;
    private View mPic6;
    private View mDot1;
    private View mDot2;
    private View mDot3;
    private View mDot4;
    private View mDots;
    private FrameImageView mPic4Anim;
    private FrameImageView mPic3Anim;

    /**
     * Static frame sequences handed to the FrameImageViews in findAndInitViews. They are filled in
     * the static block below and are never changed after that.
     */
    private static List<FrameHolder> mWord1Frames = new ArrayList<>();
    private static List<FrameHolder> mWord2Frames;
    private static List<FrameHolder> mWord3Frames;
    private static List<FrameHolder> mBtnFrames;
    private static List<FrameHolder> mAnimationFrames;
    private static List<FrameHolder> mPic3Frames;
    private static List<FrameHolder> mPic4Frames;

    /**
     * Scale factor applied to most durations. For example, 1000 * speed gives 600 ms. The word
     * animators and the 300 ms wenzi delay do not use it.
     */
    private float speed = 0.6f;
    /**
     * Current page, from 1 to 4. It is written only by setSelectDot, and the touch listener reads
     * it to pick which transition to run.
     */
    private int mCurIndex = 1;
    /**
     * Set in onCreate and read later by the animator update listeners. It is half of one full
     * slide step: a picture slides halfScreenWidth plus half its own width per step.
     */
    private float halfScreenWidth = 0;
    /**
     * Rotation angles, in degrees, used by the interpolation formulas. The RIGHT and LEFT values
     * of each picture are equal, so it tilts the same way on both sides. The CENTER_OFFSET value
     * of 15 is an intermediate tilt used while a centered picture leaves.
     */
    private static int PIC1_RIGHT_DEGREE = -75;
    private static int PIC1_CENTER_DEGREE = 0;
    private static int PIC1_CENTER_OFFSET_DEGREE = 15;
    private static int PIC1_LEFT_DEGREE = -75;
    private static int PIC2_RIGHT_DEGREE = -120;
    private static int PIC2_CENTER_DEGREE = 0;
    private static int PIC2_LEFT_DEGREE = -120;

    static {
        // Word one and word two each list their ten images twice in a row. Only their last entry
        // is built with an extra leading int. The word three list below plays its ten images once.
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0001));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0002));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0003));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0004));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0005));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0006));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0007));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0008));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0009));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0010));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0001));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0002));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0003));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0004));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0005));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0006));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0007));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0008));
        mWord1Frames.add(new FrameHolder(R.mipmap.wordone0009));
        mWord1Frames.add(new FrameHolder(83, R.mipmap.wordone0010));

        mWord2Frames = new ArrayList<>();
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0001));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0002));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0003));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0004));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0005));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0006));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0007));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0008));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0009));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0010));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0001));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0002));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0003));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0004));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0005));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0006));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0007));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0008));
        mWord2Frames.add(new FrameHolder(R.mipmap.wordtwo0009));
        mWord2Frames.add(new FrameHolder(83, R.mipmap.wordtwo0010));

        mWord3Frames = new ArrayList<>();
        mWord3Frames.add(new FrameHolder(R.mipmap.wordthree0001));
        mWord3Frames.add(new FrameHolder(R.mipmap.wordthree0002));
        mWord3Frames.add(new FrameHolder(R.mipmap.wordthree0003));
        mWord3Frames.add(new FrameHolder(R.mipmap.wordthree0004));
        mWord3Frames.add(new FrameHolder(R.mipmap.wordthree0005));
        mWord3Frames.add(new FrameHolder(R.mipmap.wordthree0006));
        mWord3Frames.add(new FrameHolder(R.mipmap.wordthree0007));
        mWord3Frames.add(new FrameHolder(R.mipmap.wordthree0008));
        mWord3Frames.add(new FrameHolder(R.mipmap.wordthree0009));
        mWord3Frames.add(new FrameHolder(R.mipmap.wordthree0010));

        mBtnFrames = new ArrayList<>();
        mBtnFrames.add(new FrameHolder(R.mipmap.button0001));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0002));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0003));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0004));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0005));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0006));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0007));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0008));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0009));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0010));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0001));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0002));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0003));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0004));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0005));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0006));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0007));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0008));
        mBtnFrames.add(new FrameHolder(R.mipmap.button0009));
        mBtnFrames.add(new FrameHolder(100, R.mipmap.button0010));

        mAnimationFrames = new ArrayList<>();
        // Unlike the word lists, every entry in the three lists below is built with the same
        // leading int within its list.
        mAnimationFrames.add(new FrameHolder(20, R.mipmap.animation0009));
        mAnimationFrames.add(new FrameHolder(20, R.mipmap.animation0010));
        mAnimationFrames.add(new FrameHolder(20, R.mipmap.animation0011));
        mAnimationFrames.add(new FrameHolder(20, R.mipmap.animation0012));
        mAnimationFrames.add(new FrameHolder(20, R.mipmap.animation0013));
        mAnimationFrames.add(new FrameHolder(20, R.mipmap.animation0014));
        mAnimationFrames.add(new FrameHolder(20, R.mipmap.animation0015));

        mPic3Frames = new ArrayList<>();
        mPic3Frames.add(new FrameHolder(20, R.mipmap.picture_3_001));
        mPic3Frames.add(new FrameHolder(20, R.mipmap.picture_3_002));
        mPic3Frames.add(new FrameHolder(20, R.mipmap.picture_3_003));
        mPic3Frames.add(new FrameHolder(20, R.mipmap.picture_3_004));
        mPic3Frames.add(new FrameHolder(20, R.mipmap.picture_3_005));
        mPic3Frames.add(new FrameHolder(20, R.mipmap.picture_3_006));
        mPic3Frames.add(new FrameHolder(20, R.mipmap.picture_3_007));
        mPic3Frames.add(new FrameHolder(20, R.mipmap.picture_3_008));
        mPic3Frames.add(new FrameHolder(20, R.mipmap.picture_3_009));

        mPic4Frames = new ArrayList<>();
        mPic4Frames.add(new FrameHolder(50, R.mipmap.picture_4_001));
        mPic4Frames.add(new FrameHolder(50, R.mipmap.picture_4_002));
        mPic4Frames.add(new FrameHolder(50, R.mipmap.picture_4_003));
        mPic4Frames.add(new FrameHolder(50, R.mipmap.picture_4_004));
        mPic4Frames.add(new FrameHolder(50, R.mipmap.picture_4_005));
        mPic4Frames.add(new FrameHolder(50, R.mipmap.picture_4_006));
        mPic4Frames.add(new FrameHolder(50, R.mipmap.picture_4_007));
        mPic4Frames.add(new FrameHolder(50, R.mipmap.picture_4_008));
        mPic4Frames.add(new FrameHolder(50, R.mipmap.picture_4_009));
    }

    /**
     * Inflates the layout and wires the views. The first page's entry animation is deferred
     * through a posted runnable inside findAndInitViews.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_activity_guide);
        findAndInitViews();
        // Computed after findAndInitViews has run. It is still ready in time, because it is read
        // only by animator listeners, and the first of those starts from the posted runnable.
        halfScreenWidth = SystemTool.getScreenWidth(this) / 2;
    }

    /**
     * Looks up every view and attaches its frame list. It also sets the starting offsets, the dot
     * state and the listeners, then queues the page-1 entry animation. The wenzi and background
     * views take their frames from WelcomActivity's static fields.
     */
    private void findAndInitViews() {
        mIvWord1 = (FrameImageView) findViewById(R.id.iv_word1);
        mIvWord1.setFrames(mWord1Frames);
        mIvWord2 = (FrameImageView) findViewById(R.id.iv_word2);
        mIvWord2.setFrames(mWord2Frames);
        mIvWord3 = (FrameImageView) findViewById(R.id.iv_word3);
        mIvWord3.setFrames(mWord3Frames);
        mIvBtn = (FrameImageView) findViewById(R.id.iv_btn);
        mIvBtn.setFrames(mBtnFrames);
        mIvAnimation = (FrameImageView) findViewById(R.id.iv_animation);
        mIvAnimation.setFrames(mAnimationFrames);
        mIvWenzi = (FrameImageView) findViewById(R.id.iv_wenzi);
        mIvWenzi.setFrames(WelcomActivity.mWenziFrames);
        mIvBg = (FrameImageView) findViewById(R.id.iv_bg);
        mIvBg.setFrames(WelcomActivity.mBgFrames);
        mTip = findViewById(R.id.tv_tip);
        mPic1 = findViewById(R.id.iv_pic1);
        mPic2 = findViewById(R.id.iv_pic2);
        mPic3 = findViewById(R.id.iv_pic3);
        mPic3Anim = (FrameImageView) findViewById(R.id.iv_pic3_anim);
        mPic4Anim = (FrameImageView) findViewById(R.id.iv_pic4);
        mPic3Anim.setFrames(mPic3Frames);
        mPic4Anim.setFrames(mPic4Frames);
        // The page-2 picture frames start playing here, before that page has slid into view.
        mPic3Anim.startPlayFrames();
        mPic4Anim.startPlayFrames();
        mPic5 = findViewById(R.id.iv_pic5);
        mPic6 = findViewById(R.id.iv_pic6);
        mDot1 = findViewById(R.id.iv_dot1);
        mDot2 = findViewById(R.id.iv_dot2);
        mDot3 = findViewById(R.id.iv_dot3);
        mDot4 = findViewById(R.id.iv_dot4);
        mDots = findViewById(R.id.view_dots);

        // Moves the second picture of each page 134 dp down. The slide animators change only
        // translationX, so this vertical offset stays for the whole guide.
        mPic2.setTranslationY(SystemTool.dip2px(this, 134));
        mPic4Anim.setTranslationY(SystemTool.dip2px(this, 134));
        mPic6.setTranslationY(SystemTool.dip2px(this, 134));
        mIvBtn.setOnClickListener(mOnClickListener);
        // Puts the guide on page 1 with the first dot selected.
        setSelectDot(1);
        findViewById(R.id.view_main).setOnTouchListener(mOnTouchListener);

        // Runs later on the UI thread, after onCreate has set halfScreenWidth. The measured widths
        // read by getRighInPageAnimation are taken at that time.
        mPic1.post(new Runnable() {
            @Override
            public void run() {
                mIvWord1.startPlayFrames();
                mIvWord2.startPlayFrames();
                mIvWord3.startPlayFrames();
                AnimatorSet show1PageAnimators = getRighInPageAnimation(mPic1, mPic2);
                show1PageAnimators.start();
                // Blocks swipes until the pic2 listener inside getRighInPageAnimation clears the
                // flag at value 99 or more.
                isAnimating = true;
            }
        });
    }

    /**
     * Each changeFrom method calls setSelectDot first, so mCurIndex already names the target page
     * while the transition is still playing. The isAnimating flag then keeps the touch listener
     * from starting another transition.
     */
    private void changeFrom1To2() {
        setSelectDot(2);
        get1To2Animators().start();
        getWordRightInAnimator(mIvWord2).start();
        getWordLeftOutAnimator(mIvWord1).start();
        isAnimating = true;
    }

    private void changeFrom2To3() {
        setSelectDot(3);
        get2To3Animators().start();
        getWordRightInAnimator(mIvWord3).start();
        getWordLeftOutAnimator(mIvWord2).start();
        isAnimating = true;
    }

    private void changeFrom3To4() {
        setSelectDot(4);
        // The button is made visible with its image alpha at 0 before the button animator starts.
        // This keeps it from drawing fully opaque before the first fade-in update. setImageAlpha
        // exists only from API 16, so older devices skip it.
        mIvBtn.setVisibility(View.VISIBLE);
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            mIvBtn.setImageAlpha(0);
        }
        get3To4Animators().start();
        getWordLeftOutAnimator(mIvWord3).start();
        // When the full-screen frame animation reaches its end, it is swapped for the background
        // view. The listener is set again on every page-4 entry.
        mIvAnimation.setOnFrameEndListener(new FrameImageView.OnFrameEndListener() {
            @Override
            public void onFrameEnd() {
                mIvAnimation.setVisibility(View.GONE);
                mIvBg.setVisibility(View.VISIBLE);
            }
        });
        mIvAnimation.setVisibility(View.VISIBLE);
        // The wenzi view appears 300 ms after the transition starts. This delay is not scaled by
        // speed.
        mIvBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvWenzi.setVisibility(View.VISIBLE);
            }
        }, 300);
        isAnimating = true;
    }

    /**
     * Hides the page-4 overlays at once, brings mPic5 and mPic6 back from the left, and slides
     * word three back in. It also runs the cached button animator backwards, so the button fades
     * out and the dots fade back in.
     */
    private void changeFrom4To3() {
        setSelectDot(3);
        mIvAnimation.setVisibility(View.GONE);
        mIvBg.setVisibility(View.GONE);
        mTip.setVisibility(View.GONE);
        mIvWenzi.setVisibility(View.GONE);
        getLeftInPageAnimators(mPic5, mPic6).start();
        // The reversed left-out animator runs from value 100 to 0, so the view moves from off the
        // left edge back to the center while fading in.
        getWordLeftOutAnimator(mIvWord3).reverse();
        getBtnAnimator().reverse();
        // Hides the button once the reversed button animator's 1000 * speed duration (600 ms) has
        // passed. Until then the button can still take clicks while it fades.
        mIvBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvBtn.setVisibility(View.GONE);
            }
        }, (long) (1000 * speed));
        isAnimating = true;
    }

    /**
     * Word three leaves to the right through a reversed right-in animator, and word two returns
     * from the left through a reversed left-out animator.
     */
    private void changeFrom3To2() {
        setSelectDot(2);
        getWordRightInAnimator(mIvWord3).reverse();
        getWordLeftOutAnimator(mIvWord2).reverse();
        get3To2Animators().start();
        isAnimating = true;
    }

    private void changeFrom2To1() {
        setSelectDot(1);
        get2To1Animators().start();
        getWordLeftOutAnimator(mIvWord1).reverse();
        getWordRightInAnimator(mIvWord2).reverse();
        isAnimating = true;
    }

    /**
     * Slides a pair of pictures left by one step while untilting them. view1 goes from -75 to 0
     * degrees over 600 ms. view2 waits 420 ms, then goes from -120 to 0 degrees over 360 ms, so
     * the whole set lasts about 780 ms. The widths are read when the set is built, not when it
     * plays.
     */
    private AnimatorSet getRighInPageAnimation(final View view1, final View view2) {
        final float v1Width = view1.getMeasuredWidth();
        final float v2Width = view2.getMeasuredWidth();
        ValueAnimator animatorPic1 = ValueAnimator.ofInt(0, 100).setDuration((long) (1000 * speed));
        animatorPic1.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorPic1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Integer math. At value 50, -75 + 75 * 50 / 100 gives -75 + 37, which is -38
                // degrees. With a 1080-wide screen and a 600-wide view, the translation ends at
                // -(540 + 300), which is -840.
                view1.setRotation(PIC1_RIGHT_DEGREE + (PIC1_CENTER_DEGREE - PIC1_RIGHT_DEGREE) * value / 100);
                view1.setTranslationX(-(halfScreenWidth + v1Width / 2) * value / 100.0f);
            }
        });

        //pic2从右边转移到中间
        ValueAnimator animatorTemp = ValueAnimator.ofInt(0, 100).setDuration((long) (700 * speed));
        ValueAnimator animatorPic2 = ValueAnimator.ofInt(0, 100).setDuration((long) (600 * speed));
        animatorPic2.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorPic2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                view2.setRotation(PIC2_RIGHT_DEGREE + (PIC2_CENTER_DEGREE - PIC2_RIGHT_DEGREE) * value / 100);
                view2.setTranslationX(-(halfScreenWidth + v2Width / 2) * value / 100.0f);

                // Checks for 99 or more, so the flag clears on the last update or just before it.
                // This is the end of the longest branch of this set.
                if (value >= 99) {
                    isAnimating = false;
                }
            }
        });

        // animatorTemp has no listener and acts only as a delay, so pic2 starts moving 420 ms
        // after pic1.
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animatorTemp, animatorPic2);

        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(animatorPic1, set);

        return set2;
    }

    /**
     * Reverse of getRighInPageAnimation. view2 goes from the shifted position back to translation
     * 0 over 360 ms while rotating from 0 to -120 degrees. After a 180 ms delay, view1 does the
     * same over 600 ms, toward -75 degrees. It never touches isAnimating, so callers pair it with
     * a set that clears the flag.
     */
    private AnimatorSet getRightOutPageAnimation(final View view1, final View view2) {
        final float v1Width = view1.getMeasuredWidth();
        final float v2Width = view2.getMeasuredWidth();
        //pic2逆时针转移到右边
        ValueAnimator animatorPic2 = ValueAnimator.ofInt(0, 100).setDuration((long) (600 * speed));
        animatorPic2.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorPic2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                view2.setRotation(PIC2_CENTER_DEGREE + (PIC2_RIGHT_DEGREE - PIC2_CENTER_DEGREE) * value / 100);
                view2.setTranslationX(-(halfScreenWidth + v2Width / 2) + (halfScreenWidth + v2Width / 2) * value / 100.0f);
                // Once the picture is back at translation 0, its rotation is reset. It rests
                // untilted there until the next entry animation sets the angle again on its first
                // frame.
                if (value == 100) {
                    view2.setRotation(0);
                }
            }
        });

        //pic1从中间转到右边
        ValueAnimator animatorTemp = ValueAnimator.ofInt(0, 100).setDuration((long) (300 * speed));
        ValueAnimator animatorPic1 = ValueAnimator.ofInt(0, 100).setDuration((long) (1000 * speed));
        animatorPic1.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorPic1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                view1.setRotation(PIC1_CENTER_DEGREE + (PIC1_RIGHT_DEGREE - PIC1_CENTER_DEGREE) * value / 100);
                view1.setTranslationX(-(halfScreenWidth + v1Width / 2) + (halfScreenWidth + v1Width / 2) * value / 100.0f);
                if (value == 100) {
                    view1.setRotation(0);
                }
            }
        });

        // The 180 ms delay runs before view1, while view2 starts at once. The total length is
        // about 780 ms.
        AnimatorSet animatorSetTemp1 = new AnimatorSet();
        animatorSetTemp1.playSequentially(animatorTemp, animatorPic1);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorPic2, animatorSetTemp1);
        return set;
    }

    /**
     * Brings a pair in from one step further left and ends at the same offset that
     * getRighInPageAnimation ends at. view1 takes 300 ms and view2 then takes 180 ms; both untilt
     * from their LEFT angle to 0. The second step clears isAnimating.
     */
    private AnimatorSet getLeftInPageAnimators(final View view1, final View view2) {
        final float v1Width = view1.getMeasuredWidth();
        final float v2Width = view2.getMeasuredWidth();
        //pic1从左边转到中间位置
        ValueAnimator animatorStep1 = ValueAnimator.ofInt(0, 100).setDuration((long) (500 * speed));
        animatorStep1.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorStep1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                view1.setRotation(PIC1_LEFT_DEGREE - (PIC1_LEFT_DEGREE - PIC1_CENTER_DEGREE) * value / 100);
                // With a 1080-wide screen (half 540) and a 600-wide view, the translation goes
                // from -(1080 + 600), which is -1680, to -1680 + 840, which is -840.
                view1.setTranslationX(-(halfScreenWidth * 2 + v1Width) + (halfScreenWidth + v1Width / 2) * value / 100.0f);
            }
        });

        //pic2从左边转到中间位置
        ValueAnimator animatorStep2 = ValueAnimator.ofInt(0, 100).setDuration((long) (300 * speed));
        animatorStep2.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorStep2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                view2.setRotation(PIC2_LEFT_DEGREE - (PIC2_LEFT_DEGREE - PIC2_CENTER_DEGREE) * value / 100);
                view2.setTranslationX(-(halfScreenWidth * 2 + v2Width) + (halfScreenWidth + v2Width / 2) * value / 100.0f);

                if (value >= 99) {
                    isAnimating = false;
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animatorStep1, animatorStep2);
        return set;
    }

    /**
     * Built on the first 1→2 swipe and reused afterward. Replaying it restarts every child from
     * value 0.
     */
    private AnimatorSet mAnimatorsFrom1To2;

    /**
     * Moves page 1 out to the left and page 2 in. For 300 ms, mPic1 tilts to 15 degrees while
     * mPic2 slides one more step left. Then mPic1 leaves over 300 ms while mPic3 and mPic4Anim
     * enter together, for about 1080 ms in all.
     */
    private AnimatorSet get1To2Animators() {
        if (mAnimatorsFrom1To2 == null) {
            mAnimatorsFrom1To2 = new AnimatorSet();
            final float v1Width = mPic1.getMeasuredWidth();
            final float v2Width = mPic2.getMeasuredWidth();

            ValueAnimator animatorStep1 = ValueAnimator.ofInt(0, 100).setDuration((long) (500 * speed));
            animatorStep1.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorStep1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // Both CENTER constants are 0, so the first rotation term is 0 * 15 * value /
                    // 100, and the rotation runs from 0 to 15 degrees.
                    mPic1.setRotation(PIC1_CENTER_DEGREE + (PIC1_CENTER_OFFSET_DEGREE - PIC2_CENTER_DEGREE) * value / 100);
                    mPic2.setRotation(PIC2_CENTER_DEGREE + (PIC2_RIGHT_DEGREE - PIC2_CENTER_DEGREE) * value / 100);
                    //pic2向左转场
                    mPic2.setTranslationX(-(halfScreenWidth + v2Width / 2) - (halfScreenWidth + v2Width / 2) * value / 100.0f);

                    if (value == 100) {
                        mPic2.setRotation(0);
                    }
                }
            });
            ValueAnimator animatorStep2 = ValueAnimator.ofInt(0, 100).setDuration((long) (500 * speed));
            animatorStep2.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorStep2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();

                    // The rotation runs from 15 down to -75 degrees; at value 50 it is 15 - 90 *
                    // 50 / 100, which is -30. It is reset to 0 once the picture rests off to the
                    // left.
                    mPic1.setRotation(PIC1_CENTER_OFFSET_DEGREE + (PIC1_RIGHT_DEGREE - PIC1_CENTER_OFFSET_DEGREE) * value / 100);
                    mPic1.setTranslationX(-(halfScreenWidth + v1Width / 2) - (halfScreenWidth + v1Width / 2) * value / 100.0f);

                    if (value == 100) {
                        mPic1.setRotation(0);
                    }
                }
            });

            // This nested set owns the isAnimating reset for the 1→2 transition. It starts only
            // after step 1 has finished.
            AnimatorSet animatorStep3 = getRighInPageAnimation(mPic3, mPic4Anim);

            AnimatorSet setTemp1 = new AnimatorSet();
            setTemp1.playTogether(animatorStep2, animatorStep3);
            mAnimatorsFrom1To2.playSequentially(animatorStep1, setTemp1);
        }
        return mAnimatorsFrom1To2;
    }

    private AnimatorSet mAnimatorsFrom2To3;

    /**
     * Same choreography as get1To2Animators, applied to mPic3 and mPic4Anim leaving and mPic5 and
     * mPic6 entering. The widths come from the leaving pair and are read on the first build.
     */
    private AnimatorSet get2To3Animators() {
        if (mAnimatorsFrom2To3 == null) {
            mAnimatorsFrom2To3 = new AnimatorSet();
            final float v1Width = mPic3.getMeasuredWidth();
            final float v2Width = mPic4Anim.getMeasuredWidth();

            ValueAnimator animatorStep1 = ValueAnimator.ofInt(0, 100).setDuration((long) (500 * speed));
            animatorStep1.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorStep1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    mPic3.setRotation(PIC1_CENTER_DEGREE + (PIC1_CENTER_OFFSET_DEGREE - PIC2_CENTER_DEGREE) * value / 100);
                    mPic4Anim.setRotation(PIC2_CENTER_DEGREE + (PIC2_RIGHT_DEGREE - PIC2_CENTER_DEGREE) * value / 100);
                    //pic4向左转场
                    mPic4Anim.setTranslationX(-(halfScreenWidth + v2Width / 2) - (halfScreenWidth + v2Width / 2) * value / 100.0f);

                    if (value == 100) {
                        mPic4Anim.setRotation(0);
                    }
                }
            });
            ValueAnimator animatorStep2 = ValueAnimator.ofInt(0, 100).setDuration((long) (500 * speed));
            animatorStep2.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorStep2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();

                    mPic3.setRotation(PIC1_CENTER_OFFSET_DEGREE + (PIC1_RIGHT_DEGREE - PIC1_CENTER_OFFSET_DEGREE) * value / 100);
                    mPic3.setTranslationX(-(halfScreenWidth + v1Width / 2) - (halfScreenWidth + v1Width / 2) * value / 100.0f);

                    if (value == 100) {
                        mPic3.setRotation(0);
                    }
                }
            });

            AnimatorSet animatorStep3 = getRighInPageAnimation(mPic5, mPic6);

            AnimatorSet setTemp1 = new AnimatorSet();
            setTemp1.playTogether(animatorStep2, animatorStep3);
            mAnimatorsFrom2To3.playSequentially(animatorStep1, setTemp1);
        }
        return mAnimatorsFrom2To3;
    }

    private AnimatorSet mAnimatorsFrom3To2;

    /**
     * Page 3's pair leaves to the right over about 780 ms. After a 480 ms delay, page 2's pair
     * returns from the left over 480 ms. isAnimating clears at about 960 ms, when the left-in set
     * ends.
     */
    private AnimatorSet get3To2Animators() {
        if (mAnimatorsFrom3To2 == null) {

            AnimatorSet animatorSetRightOut = getRightOutPageAnimation(mPic5, mPic6);
            AnimatorSet animatorSetLeftIn = getLeftInPageAnimators(mPic3, mPic4Anim);

            // A listener-free 800 * speed (480 ms) delay, so the incoming pair starts before the
            // outgoing one has fully left.
            ValueAnimator animatorTemp = ValueAnimator.ofInt(0, 100).setDuration((long) (800 * speed));

            AnimatorSet setTemp = new AnimatorSet();
            setTemp.playSequentially(animatorTemp, animatorSetLeftIn);

            mAnimatorsFrom3To2 = new AnimatorSet();
            mAnimatorsFrom3To2.playTogether(animatorSetRightOut, setTemp);
        }
        return mAnimatorsFrom3To2;
    }

    private AnimatorSet mAnimatorsFrom2To1;

    /**
     * Mirror of get3To2Animators, returning from page 2 to page 1. The same delay and the same
     * point where the flag clears apply.
     */
    private AnimatorSet get2To1Animators() {
        if (mAnimatorsFrom2To1 == null) {
            AnimatorSet animatorSetRightOut = getRightOutPageAnimation(mPic3, mPic4Anim);
            AnimatorSet animatorSetLeftIn = getLeftInPageAnimators(mPic1, mPic2);

            ValueAnimator animatorTemp = ValueAnimator.ofInt(0, 100).setDuration((long) (800 * speed));

            AnimatorSet setTemp = new AnimatorSet();
            setTemp.playSequentially(animatorTemp, animatorSetLeftIn);

            mAnimatorsFrom2To1 = new AnimatorSet();
            mAnimatorsFrom2To1.playTogether(animatorSetRightOut, setTemp);
        }
        return mAnimatorsFrom2To1;
    }

    private AnimatorSet mAnimatorsFrom3To4;

    /**
     * Sends page 3's pair out to the left in the same two 300 ms steps as the other forward
     * transitions. No picture pair enters; the button animator plays alongside instead.
     */
    private AnimatorSet get3To4Animators() {
        if (mAnimatorsFrom3To4 == null) {
            final float v1Width = mPic5.getMeasuredWidth();
            final float v2Width = mPic6.getMeasuredWidth();

            ValueAnimator animatorStep1 = ValueAnimator.ofInt(0, 100).setDuration((long) (500 * speed));
            animatorStep1.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorStep1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    mPic5.setRotation(PIC1_CENTER_DEGREE + (PIC1_CENTER_OFFSET_DEGREE - PIC2_CENTER_DEGREE) * value / 100);
                    mPic6.setRotation(PIC2_CENTER_DEGREE + (PIC2_RIGHT_DEGREE - PIC2_CENTER_DEGREE) * value / 100);
                    mPic6.setTranslationX(-(halfScreenWidth + v2Width / 2) - (halfScreenWidth + v2Width / 2) * value / 100.0f);
                    if (value == 100) {
                        mPic6.setRotation(0);
                    }
                }
            });
            ValueAnimator animatorStep2 = ValueAnimator.ofInt(0, 100).setDuration((long) (500 * speed));
            animatorStep2.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorStep2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    mPic5.setRotation(PIC1_CENTER_OFFSET_DEGREE + (PIC1_RIGHT_DEGREE - PIC1_CENTER_OFFSET_DEGREE) * value / 100);
                    mPic5.setTranslationX(-(halfScreenWidth + v1Width / 2) - (halfScreenWidth + v1Width / 2) * value / 100.0f);

                    // This step ends at 600 ms, the same time as the button animator, so clearing
                    // the flag here ends the whole 3→4 transition.
                    if (value >= 99) {
                        isAnimating = false;
                    }

                    if (value == 100) {
                        mPic5.setRotation(0);
                    }
                }
            });

            AnimatorSet tempSet = new AnimatorSet();
            tempSet.playSequentially(animatorStep1, animatorStep2);
            mAnimatorsFrom3To4 = new AnimatorSet();
            // getBtnAnimator returns the cached instance. This is the same animator that
            // changeFrom4To3 later reverses.
            mAnimatorsFrom3To4.playTogether(tempSet, getBtnAnimator());
        }
        return mAnimatorsFrom3To4;
    }

    private ValueAnimator mAnimatorBtn;

    /**
     * Built once and reused for both directions. start() fades the button in and the dots out, and
     * reverse() does the opposite.
     */
    private ValueAnimator getBtnAnimator() {
        if (mAnimatorBtn == null) {
            mAnimatorBtn = ValueAnimator.ofInt(0, 100).setDuration((long) (1000 * speed));
            mAnimatorBtn.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimatorBtn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    if (Build.VERSION.SDK_INT >= 16) {
                        // At value 50 the image alpha is 0.5 * 255, which truncates to 127. Below
                        // API 16 the button is left at its default image alpha.
                        mIvBtn.setImageAlpha((int) (value * 1.0f / 100 * 255));
                    }
                    // Integer pixels, not dp. At value 50 the offset is -2800 / 100, which is -28,
                    // and it ends at -56.
                    mIvBtn.setTranslationY(value * -56 / 100);
                    mDots.setAlpha(1.0f - value * 1.0f / 100);
                }
            });
        }
        return mAnimatorBtn;
    }

    /**
     * Moves the view from x = screenWidth toward the center while fading it in. With a 1080-wide
     * screen and a 600-wide view, totalLength is 840 and x goes from 1080 to 240, which is (1080 -
     * 600) / 2. Widths are read on each call.
     */
    private ValueAnimator getWordRightInAnimator(final View view) {
        final int screenWidth = SystemTool.getScreenWidth(this);
        final int viewWidth = view.getMeasuredWidth();
        final int totalLength = (screenWidth + viewWidth) / 2;
        // Fixed at 500 ms, so speed has no effect on the word motion.
        ValueAnimator animator = ValueAnimator.ofInt(0, 100).setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                view.setX(screenWidth - (int) (totalLength * value / 100.0f));
                view.setAlpha(value / 100.0f);
            }
        });
        return animator;
    }

    /**
     * Moves the view from the centered x to fully past the left edge while fading it out. In the
     * 1080/600 example, x goes from 240 to 240 - 840, which is -600. The reverse() callers play
     * this backwards to bring a word back.
     */
    private ValueAnimator getWordLeftOutAnimator(final View view) {
        final int screenWidth = SystemTool.getScreenWidth(this);
        final int viewWidth = view.getMeasuredWidth();
        final int totalLenth = (screenWidth + viewWidth) / 2;
        ValueAnimator animator = ValueAnimator.ofInt(0, 100).setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                view.setX((screenWidth - viewWidth) / 2 - (int) (totalLenth * value / 100.0f));
                view.setAlpha(1 - value / 100.0f);
            }
        });
        return animator;
    }

    /**
     * Opens the next screen and finishes this one, so going back does not return to the guide.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GuideActivity.this, NewStartProductActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Position of the last accepted single-finger down event, used as the origin for the swipe
     * distance and direction.
     */
    private float downX, downY;

    /**
     * Euclidean distance between the two points, in pixels.
     */
    private float getDist(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * isTriggered allows at most one transition per gesture. isAnimating is set by each changeFrom
     * method and cleared by a listener inside the transition it started.
     */
    boolean isTriggered = false;
    boolean isAnimating = false;
    /**
     * Turns the first move beyond 8 dp into one page change, then consumes the rest of the
     * gesture. Up and cancel events just fall through and return true.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Multi-finger or mid-animation down events are not consumed here, and the
                    // swipe origin and trigger flag keep their old values.
                    if (event.getPointerCount() > 1)
                        return false;
                    if (isAnimating) {
                        return false;
                    }
                    downX = event.getX();
                    downY = event.getY();
                    isTriggered = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float curDownX = event.getX();
                    float curDownY = event.getY();

                    // Later moves in the same gesture, or any move while a transition runs, are
                    // consumed without doing anything.
                    if (isTriggered || isAnimating) {
                        return true;
                    }

                    // Moves shorter than 8 dp in any direction are treated as jitter, and the
                    // gesture is still waiting.
                    if (getDist(curDownX, curDownY, downX, downY) < SystemTool.dip2px(GuideActivity.this, 8)) {
                        break;
                    }

                    // Only the x values decide the direction, so a mostly vertical drag still
                    // turns a page. A rightward drag goes to the previous page and a leftward drag
                    // goes to the next. On page 1 rightward and on page 4 leftward no case
                    // matches, but the gesture is still marked as triggered.
                    if (curDownX >= downX) {
                        switch (mCurIndex) {
                            case 2:
                                changeFrom2To1();
                                break;
                            case 3:
                                changeFrom3To2();
                                break;
                            case 4:
                                changeFrom4To3();
                                break;
                        }
                    } else {
                        switch (mCurIndex) {
                            case 1:
                                changeFrom1To2();
                                break;
                            case 2:
                                changeFrom2To3();
                                break;
                            case 3:
                                changeFrom3To4();
                                break;
                        }
                    }
                    // Set even when no transition matched, so nothing more happens until the next
                    // accepted down event.
                    isTriggered = true;
                    break;
            }
            // Consuming every event here keeps the move events of the gesture coming to this
            // listener.
            return true;
        }
    };

    /**
     * Sole writer of mCurIndex. It marks exactly one of the four dots as selected, and an index
     * outside 1 to 4 leaves none selected.
     */
    private void setSelectDot(int index) {
        mCurIndex = index;
        mDot1.setSelected(1 == index);
        mDot2.setSelected(2 == index);
        mDot3.setSelected(3 == index);
        mDot4.setSelected(4 == index);
    }
}
