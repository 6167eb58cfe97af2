/*
 * Sticker element that adds its own id, thumbnail, animation source and background flag to the
 * shared canvas slot. It moves between components as a Parcelable: the parent's fields are written
 * and read first, then the four sticker fields in the same order.
 */
package com.lorvelix.qdmobile.postartist.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sticker: res_url is the still image, res_url_zip (empty for a still sticker) the animation
 * (.gif, .webp or .zip). Backgrounds are shown as stickers with isBackground set.
 */
public class PasterDetail extends MaterialElement {

    public int p_id;
    public String thumb_url;
    public String res_url_zip;
    public boolean isBackground;

    public PasterDetail() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; isBackground comes back from a single
     * byte, where any nonzero value means true.
     */
    protected PasterDetail(Parcel in) {
        super(in);
        p_id = in.readInt();
        thumb_url = in.readString();
        res_url_zip = in.readString();
        isBackground = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(p_id);
        dest.writeString(thumb_url);
        dest.writeString(res_url_zip);
        dest.writeByte((byte) (isBackground ? 1 : 0));
    }

    /**
     * Lets Android rebuild a PasterDetail from a parcel, so a restored element keeps its sticker
     * fields and subclass.
     */
    public static final Parcelable.Creator<PasterDetail> CREATOR = new Parcelable.Creator<PasterDetail>() {
        @Override
        public PasterDetail createFromParcel(Parcel source) {
            return new PasterDetail(source);
        }

        @Override
        public PasterDetail[] newArray(int size) {
            return new PasterDetail[size];
        }
    };

    @Override
    public String toString() {
        return super.toString() + "{p_id=" + p_id + ", thumb_url='" + thumb_url + '\''
                + ", res_url_zip='" + res_url_zip + '\'' + ", isBackground=" + isBackground + '}';
    }
}
