/*
 * A saving overlay that plays a 20-frame loading animation with a sector progress view and a
 * status text. setFinished cross-fades that text into a finish text, plays a 20-frame finish
 * sequence, and fades the whole overlay out before notifying the listener. Both frame lists are
 * static, built once when the class loads and shared by every instance. Each
 * setVisibility(VISIBLE) call runs reset, which puts frames, texts and progress back into the
 * loading state, so one instance can be shown again after finishing.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.utils.AnimationUtil;

import java.util.ArrayList;
import java.util.List;

public class QdSaveLoadingView extends RelativeLayout {

    private FrameImageView mIvLoadingFrame;
    private TextView mTvLoading;
    private TextView mTvFinish;
    private QdSectorProgressView mProgressView;
    /**
     * Last value given to the progress view; reset sets it back to 0.
     */
    private int mProgress;

    private ValueAnimator mAnimator;

    private static String TAG = QdSaveLoadingView.class.getSimpleName();

    /**
     * Shared across instances and filled in sequence by the static block below; the finish list is
     * filled there too.
     */
    private static List<FrameImageView.FrameHolder> mLoadingFrames = new ArrayList<>();
    private static List<FrameImageView.FrameHolder> mFinshFrames = null;

    /**
     * Called from the end of the finish frame sequence started by setFinished.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    static {
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0001));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0002));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0003));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0004));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0005));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0006));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0007));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0008));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0009));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0010));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0011));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0012));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0013));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0014));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0015));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0016));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0017));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0018));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0019));
        mLoadingFrames.add(new FrameImageView.FrameHolder(R.mipmap.outer0020));

        mFinshFrames = new ArrayList<>();
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0001));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0002));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0003));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0004));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0005));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0006));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0007));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0008));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0009));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0010));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0011));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0012));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0013));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0014));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0015));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0016));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0017));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0018));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0019));
        mFinshFrames.add(new FrameImageView.FrameHolder(R.mipmap.savetwo0020));
    }

    public QdSaveLoadingView(Context context) {
        super(context);
        init();
    }

    public QdSaveLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QdSaveLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Replaces the loading text; reset restores the default saving string on the next show.
     */
    public void setStatuString(String statuString){
        mTvLoading.setText(statuString);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.pa_save_loading_view, this);
        mIvLoadingFrame = (FrameImageView) findViewById(R.id.frame_view_loading);
        mProgressView = (QdSectorProgressView) findViewById(R.id.progress_view);
        mTvLoading = (TextView) findViewById(R.id.tv_loading);
        mTvFinish = (TextView) findViewById(R.id.tv_finish);
        reset();
    }

    /**
     * Called from init and every time the view is made visible. It switches back to the loading
     * frames, hides the finish text at alpha 0, makes the loading text fully opaque, and sets
     * progress to 0.
     */
    public void reset() {
        mIvLoadingFrame.setFrames(mLoadingFrames);
        // Drops any end listener installed by setFinished, so the loading frames never trigger the
        // hide-and-dismiss step.
        mIvLoadingFrame.setOnFrameEndListener(null);
        mIvLoadingFrame.startPlayFrames();

        mTvFinish.setTranslationY(0);
        mTvFinish.setAlpha(0);
        mTvFinish.setVisibility(View.GONE);

        mTvLoading.setTranslationY(0);
        mTvLoading.setAlpha(1.0f);
        mTvLoading.setText(R.string.pa_is_saving);
        mTvLoading.setVisibility(View.VISIBLE);

        mProgress = 0;
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.setProgress(mProgress);
    }

    @Override
    public void setVisibility(int visibility) {
        // The finish sequence sets the frame view GONE, so its visibility is restored here before
        // reset restarts the frames.
        mIvLoadingFrame.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            reset();
        }
        super.setVisibility(visibility);
    }

    /**
     * The value is passed through without clamping or animation.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        CommonLogger.d(TAG, "setProgress:" + progress);
        mProgressView.setProgress(mProgress);
    }

    public void setFinished(final OnDismissListener listener) {
        mTvFinish.setVisibility(View.VISIBLE);
        // A new animator is built on every call, counting 0 to 100 over 500 ms.
        mAnimator = ValueAnimator.ofInt(0, 100).setDuration(500);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Cross-fade the loading text into the finish text
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // At value 50 the loading text has alpha 0.5, the finish text has alpha 0.5, and
                // both are shifted 5 px down. At 100 the loading text is invisible and the finish
                // text fully opaque, both shifted 10 px.
                int value = (int) animation.getAnimatedValue();
                mTvLoading.setAlpha((float) (1 - value / 100.0));
                mTvLoading.setTranslationY((float)(value*10/100.0));
                mTvFinish.setAlpha((float) (value / 100.0));
                mTvFinish.setTranslationY((float)(value*10/100.0));
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the cross-fade ends, the loading text and progress are removed and the
                // frame view switches to the finish sequence.
                mTvLoading.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);

                mIvLoadingFrame.setFrames(mFinshFrames);
                mIvLoadingFrame.setOnFrameEndListener(new FrameImageView.OnFrameEndListener() {
                    @Override
                    public void onFrameEnd() {
                        mIvLoadingFrame.setVisibility(View.GONE);
                        AnimationUtil.fadeOut(QdSaveLoadingView.this, 300, 0);

                        if(listener != null){
                            listener.onDismiss();
                        }
                    }
                });
                mIvLoadingFrame.startPlayFrames();
                // The finish text fades out over 300 ms while the finish frames play.
                AnimationUtil.fadeOut(mTvFinish, 300, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimator.start();
    }
}
