/*
 * Plays a list of drawables as a frame animation inside an image view, using a Handler that posts
 * one message per frame. setFrames shows the first frame and cancels any pending update.
 * startPlayFrames, which also runs when the view is made VISIBLE, shows frame 0 and schedules
 * frame 1 after frame 0's duration. Each handled message shows its frame, advances mCurIndex and
 * schedules the next one. Past the last frame the index wraps to 0, or in one-shot mode becomes -1
 * and nothing more is sent, and hiding or detaching the view removes pending messages.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * image view which can show frame image.
 */
public class FrameImageView extends AppCompatImageView {


    /**
     * Describes one frame. It is Parcelable so it can ride in the Bundle of a Handler message.
     */
    public static class FrameHolder implements Parcelable {
        /**
         * default frame duration, 30 fps
         */
        public static final long DEFAULT_DURATION = 1000 / 30;
        /**
         * duration, milliseconds
         */
        public long mDuration;
        /**
         * frame drawable res id
         */
        public int mResId;

        public FrameHolder(long duration, @DrawableRes int resId) {
            this.mDuration = duration;
            this.mResId = resId;
        }

        public FrameHolder(@DrawableRes int resId) {
            this(DEFAULT_DURATION, resId);
        }

        /**
         * Fields are read in the order writeToParcel writes them, duration first and then the id,
         * so the two methods must change together.
         */
        protected FrameHolder(Parcel in) {
            mDuration = in.readLong();
            mResId = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(mDuration);
            dest.writeInt(mResId);
        }

        public static final Parcelable.Creator<FrameHolder> CREATOR = new Parcelable.Creator<FrameHolder>() {
            @Override
            public FrameHolder createFromParcel(Parcel in) {
                return new FrameHolder(in);
            }

            @Override
            public FrameHolder[] newArray(int size) {
                return new FrameHolder[size];
            }
        };
    }


    /**
     * 当前播放到第几帧
     */
    public int mCurIndex;

    /**
     * The frame carried by the pending message, looked up from mCurIndex.
     */
    private FrameHolder mCurFrame;
    private List<FrameHolder> mFrames;
    /**
     * Created the first time setFrames or startPlayFrames runs. It holds the view only through a
     * weak reference.
     */
    private ShowHanlder mHandler;
    private boolean mIsOneShot = false;
    private OnFrameEndListener mOnFrameEndListener;

    public void setFrames(List<FrameHolder> frames) {
        // frames must be non-null. This shows the first frame and stops any running sequence, but
        // it does not start playback.
        this.mFrames = frames;
        if (mFrames.size() > 0) {
            setImageResource(mFrames.get(0).mResId);
        }
        if (mHandler != null) {
            mHandler.removeMessages(ShowHanlder.MSG_UPDATE);
        } else {
            mHandler = new ShowHanlder(this);
        }
    }

    public void setOnFrameEndListener(OnFrameEndListener listener) {
        this.mOnFrameEndListener = listener;
    }

    public OnFrameEndListener getOnFrameEndListener() {
        return this.mOnFrameEndListener;
    }

    public List<FrameHolder> getmFrames() {
        return this.mFrames;
    }

    public FrameImageView(Context context) {
        super(context);
    }

    public FrameImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        switch (visibility) {
            case VISIBLE:
                // Playback starts before super.setVisibility runs. startPlayFrames reads mFrames,
                // so setFrames must be called before the view is made VISIBLE.
                startPlayFrames();
                break;
            default:
                if (mHandler != null) {
                    mHandler.removeMessages(ShowHanlder.MSG_UPDATE);
                }
                break;
        }
        super.setVisibility(visibility);
    }

    /**
     * 开始播放帧图片
     */
    public void startPlayFrames() {
        // With fewer than two frames nothing is scheduled, and whatever setFrames displayed stays
        // on screen.
        if (mFrames.size() > 1) {
            // Index 1 is the frame carried by the message scheduled below.
            mCurIndex = 1;
            mCurFrame = mFrames.get(0);
            setImageResource(mCurFrame.mResId);
            if (mHandler == null) {
                mHandler = new ShowHanlder(this);
            } else {
                mHandler.removeMessages(ShowHanlder.MSG_UPDATE);
            }
            Message msgNext = mHandler.obtainMessage();
            msgNext.what = ShowHanlder.MSG_UPDATE;
            Bundle data = new Bundle();
            data.putParcelable("frame", mFrames.get(1));
            msgNext.setData(data);
            // The delay is the duration of frame 0, which is now on screen.
            mHandler.sendMessageDelayed(msgNext, mCurFrame.mDuration);
        }

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHandler != null) {
            mHandler.removeMessages(ShowHanlder.MSG_UPDATE);
        }
    }

    public void setOneShot(boolean oneShot) {
        this.mIsOneShot = oneShot;
    }

    public boolean getOneShot() {
        return mIsOneShot;
    }

    public interface OnFrameEndListener {
        void onFrameEnd();
    }

    /**
     * The handler is static and holds a weak reference, so pending messages do not keep the view
     * alive. A message for a collected view is only logged.
     */
    private static class ShowHanlder extends Handler {
        static final int MSG_UPDATE = 1;
        private String TAG = "FrameImageView";
        private WeakReference<FrameImageView> mFrameImageViewRef;


        public ShowHanlder() {
        }

        public ShowHanlder(FrameImageView frameImageView) {
            this.mFrameImageViewRef = new WeakReference<FrameImageView>(frameImageView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_UPDATE:
                    FrameHolder frameHolder = msg.getData().getParcelable("frame");
                    FrameImageView tempImageView = mFrameImageViewRef.get();
                    if (tempImageView != null) {
                        tempImageView.setImageResource(frameHolder.mResId);

                        // Example with 3 frames in looping mode: a message carrying frame 2 moves
                        // the index to 3. Because 3 > 2, the index wraps to 0, the end listener
                        // runs, and frame 0 is scheduled. In one-shot mode the index becomes -1
                        // and the last frame stays up.
                        tempImageView.mCurIndex++;

                        if (tempImageView.mCurIndex > tempImageView.getmFrames().size() - 1) {
                            if (!tempImageView.getOneShot()) {
                                tempImageView.mCurIndex = 0;
                            } else {
                                tempImageView.mCurIndex = -1;
                            }
                            if (tempImageView.getOnFrameEndListener() != null) {
                                tempImageView.getOnFrameEndListener().onFrameEnd();
                                // Clearing the listener means it fires once per registration, even
                                // while the animation keeps looping.
                                tempImageView.setOnFrameEndListener(null);
                            }
                        }
                        if (tempImageView.mCurIndex >= 0) {
                            tempImageView.mCurFrame = tempImageView.getmFrames().get(tempImageView.mCurIndex);
                            Message msgNew = obtainMessage();
                            msgNew.what = MSG_UPDATE;
                            Bundle data = new Bundle();
                            data.putParcelable("frame", tempImageView.mCurFrame);
                            msgNew.setData(data);
                            // The delay is the duration of the frame just shown, so each frame
                            // stays up for its own duration.
                            sendMessageDelayed(msgNew, frameHolder.mDuration);
                        }
                    } else {
                        CommonLogger.e(TAG, "temImageView == null");
                    }
                    break;
            }
        }
    }
}
