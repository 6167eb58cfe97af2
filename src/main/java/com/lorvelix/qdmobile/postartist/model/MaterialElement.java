package com.lorvelix.qdmobile.postartist.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every element placed on the editor canvas (image, video, text, sticker, background).
 * Holds the slot settings shared by all of them: position (dp, null means centred), size (dp,
 * 0 or below means wrap content), rotation, mask shape, border and the content pan/zoom.
 * Elements sort by {@link #index} (layer order, lowest first).
 */
public abstract class MaterialElement implements Parcelable, Comparable<MaterialElement> {

    /**
     * Layer order inside the template; lower values are added first and so lie underneath.
     */
    public int index;

    public String res_url;

    public Float left;
    public Float top;
    public float rotate;

    public float use_width;
    public float use_height;
    public float width;
    public float height;

    /**
     * Mask shape: 1 none, 2 square, 3 circle, 4 heart.
     */
    public int mCategoryId;

    public float scale;
    public float transX;
    public float transY;

    public ResourceBorder mResourceBorder;
    public Filter filter;

    public MaterialElement() {
    }

    protected MaterialElement(Parcel in) {
        index = in.readInt();
        res_url = in.readString();
        left = (Float) in.readValue(Float.class.getClassLoader());
        top = (Float) in.readValue(Float.class.getClassLoader());
        rotate = in.readFloat();
        use_width = in.readFloat();
        use_height = in.readFloat();
        width = in.readFloat();
        height = in.readFloat();
        mCategoryId = in.readInt();
        scale = in.readFloat();
        transX = in.readFloat();
        transY = in.readFloat();
        mResourceBorder = (ResourceBorder) in.readSerializable();
        filter = (Filter) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(res_url);
        dest.writeValue(left);
        dest.writeValue(top);
        dest.writeFloat(rotate);
        dest.writeFloat(use_width);
        dest.writeFloat(use_height);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeInt(mCategoryId);
        dest.writeFloat(scale);
        dest.writeFloat(transX);
        dest.writeFloat(transY);
        dest.writeSerializable(mResourceBorder);
        dest.writeSerializable(filter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies this element's slot settings (layer, position, size, rotation, mask, border) into
     * target and returns target. Only settings that are set here are copied (position not null,
     * sizes above 0, other values not 0/null), so a freshly made element (e.g. an editor result)
     * leaves the target's placement alone, and the content of target (its image, video or text)
     * is kept. Subclasses also copy their own settings when target is of the same kind.
     */
    public MaterialElement copyTo(MaterialElement target) {
        if (target == null || target == this) {
            return target;
        }
        if (index != 0) target.index = index;
        if (res_url != null) target.res_url = res_url;
        if (left != null) target.left = left;
        if (top != null) target.top = top;
        if (rotate != 0) target.rotate = rotate;
        if (use_width > 0) target.use_width = use_width;
        if (use_height > 0) target.use_height = use_height;
        if (width > 0) target.width = width;
        if (height > 0) target.height = height;
        if (mCategoryId != 0) target.mCategoryId = mCategoryId;
        if (mResourceBorder != null) target.mResourceBorder = mResourceBorder;
        return target;
    }

    @Override
    public int compareTo(MaterialElement another) {
        return index < another.index ? -1 : (index == another.index ? 0 : 1);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{index=" + index + ", res_url='" + res_url + '\''
                + ", left=" + left + ", top=" + top + ", rotate=" + rotate
                + ", use_width=" + use_width + ", use_height=" + use_height
                + ", width=" + width + ", height=" + height + ", mCategoryId=" + mCategoryId
                + ", scale=" + scale + ", transX=" + transX + ", transY=" + transY
                + ", mResourceBorder=" + mResourceBorder + ", filter=" + filter + '}';
    }
}
