package com.lorvelix.qdmobile.postartist.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image slot: res_url is the template's image (or the picked path), the other paths are the
 * source picked by the user and the edited result shown on the canvas.
 */
public class ImageElement extends MaterialElement {

    public String mOriginalImagePath;
    public String mCurrentElementImagePath;
    public int mEditImageWidth;
    public int mEditImageHeight;
    public boolean mIsEdit;

    public ImageElement() {
    }

    protected ImageElement(Parcel in) {
        super(in);
        mOriginalImagePath = in.readString();
        mCurrentElementImagePath = in.readString();
        mEditImageWidth = in.readInt();
        mEditImageHeight = in.readInt();
        mIsEdit = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mOriginalImagePath);
        dest.writeString(mCurrentElementImagePath);
        dest.writeInt(mEditImageWidth);
        dest.writeInt(mEditImageHeight);
        dest.writeByte((byte) (mIsEdit ? 1 : 0));
    }

    /**
     * Besides the slot settings, an image target also takes this image's paths and edit state
     * (filter, zoom, pan, edit size).
     */
    @Override
    public MaterialElement copyTo(MaterialElement target) {
        super.copyTo(target);
        if (target instanceof ImageElement && target != this) {
            ImageElement image = (ImageElement) target;
            image.mOriginalImagePath = mOriginalImagePath;
            image.mCurrentElementImagePath = mCurrentElementImagePath;
            image.filter = filter;
            image.scale = scale;
            image.transX = transX;
            image.transY = transY;
            image.mEditImageWidth = mEditImageWidth;
            image.mEditImageHeight = mEditImageHeight;
            image.mIsEdit = mIsEdit;
        }
        return target;
    }

    public static final Parcelable.Creator<ImageElement> CREATOR = new Parcelable.Creator<ImageElement>() {
        @Override
        public ImageElement createFromParcel(Parcel source) {
            return new ImageElement(source);
        }

        @Override
        public ImageElement[] newArray(int size) {
            return new ImageElement[size];
        }
    };

    @Override
    public String toString() {
        return super.toString() + "{mOriginalImagePath='" + mOriginalImagePath + '\''
                + ", mCurrentElementImagePath='" + mCurrentElementImagePath + '\''
                + ", mEditImageWidth=" + mEditImageWidth + ", mEditImageHeight=" + mEditImageHeight
                + ", mIsEdit=" + mIsEdit + '}';
    }
}
