package com.lorvelix.qdmobile.postartist.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A video slot: res_url is the template's video (or the picked path), mOriginalVideoPath the
 * user's source and mCurrentVideoPath the clip that is played and exported.
 */
public class VideoElement extends MaterialElement {

    private static final AtomicInteger sVideoNameCount = new AtomicInteger();

    public String mOriginalVideoPath;
    public String mCurrentVideoPath;
    public int mEditVideoWidth;
    public int mEditVideoHeight;
    public boolean mIsMute;
    public boolean mHideVideoFrame;
    public boolean mIsEdit;

    /**
     * Work-dir name of this element, made on first use; not stored or sent.
     */
    private transient String mVideoName;

    public VideoElement() {
    }

    protected VideoElement(Parcel in) {
        super(in);
        mOriginalVideoPath = in.readString();
        mCurrentVideoPath = in.readString();
        mEditVideoWidth = in.readInt();
        mEditVideoHeight = in.readInt();
        mIsMute = in.readByte() != 0;
        mHideVideoFrame = in.readByte() != 0;
        mIsEdit = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mOriginalVideoPath);
        dest.writeString(mCurrentVideoPath);
        dest.writeInt(mEditVideoWidth);
        dest.writeInt(mEditVideoHeight);
        dest.writeByte((byte) (mIsMute ? 1 : 0));
        dest.writeByte((byte) (mHideVideoFrame ? 1 : 0));
        dest.writeByte((byte) (mIsEdit ? 1 : 0));
    }

    /**
     * A name for this element's work directory (extracted audio, frames), unique in the process
     * and the same on every call for this element.
     */
    public String getVideoName() {
        if (mVideoName == null) {
            mVideoName = "video_" + System.currentTimeMillis() + "_" + sVideoNameCount.incrementAndGet();
        }
        return mVideoName;
    }

    /**
     * Besides the slot settings, a video target also takes this video's paths and edit state
     * (filter, zoom, pan, edit size, mute, hidden frame).
     */
    @Override
    public MaterialElement copyTo(MaterialElement target) {
        super.copyTo(target);
        if (target instanceof VideoElement && target != this) {
            VideoElement video = (VideoElement) target;
            video.mOriginalVideoPath = mOriginalVideoPath;
            video.mCurrentVideoPath = mCurrentVideoPath;
            video.filter = filter;
            video.scale = scale;
            video.transX = transX;
            video.transY = transY;
            video.mEditVideoWidth = mEditVideoWidth;
            video.mEditVideoHeight = mEditVideoHeight;
            video.mIsMute = mIsMute;
            video.mHideVideoFrame = mHideVideoFrame;
            video.mIsEdit = mIsEdit;
        }
        return target;
    }

    public static final Parcelable.Creator<VideoElement> CREATOR = new Parcelable.Creator<VideoElement>() {
        @Override
        public VideoElement createFromParcel(Parcel source) {
            return new VideoElement(source);
        }

        @Override
        public VideoElement[] newArray(int size) {
            return new VideoElement[size];
        }
    };

    @Override
    public String toString() {
        return super.toString() + "{mOriginalVideoPath='" + mOriginalVideoPath + '\''
                + ", mCurrentVideoPath='" + mCurrentVideoPath + '\''
                + ", mEditVideoWidth=" + mEditVideoWidth + ", mEditVideoHeight=" + mEditVideoHeight
                + ", mIsMute=" + mIsMute + ", mHideVideoFrame=" + mHideVideoFrame
                + ", mIsEdit=" + mIsEdit + '}';
    }
}
