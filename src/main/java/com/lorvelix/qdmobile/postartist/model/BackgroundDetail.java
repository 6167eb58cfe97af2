package com.lorvelix.qdmobile.postartist.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A background from the store or a template: id 0 is the blank entry; res_type 0 is a still
 * image (res_url), any other value an animated one (res_url is the animation, thumbnail its
 * still frame).
 */
public class BackgroundDetail extends MaterialElement {

    public int id;
    public int category_id;
    public String thumbnail;
    public int res_type;

    public BackgroundDetail() {
    }

    protected BackgroundDetail(Parcel in) {
        super(in);
        id = in.readInt();
        category_id = in.readInt();
        thumbnail = in.readString();
        res_type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeInt(category_id);
        dest.writeString(thumbnail);
        dest.writeInt(res_type);
    }

    public static final Parcelable.Creator<BackgroundDetail> CREATOR = new Parcelable.Creator<BackgroundDetail>() {
        @Override
        public BackgroundDetail createFromParcel(Parcel source) {
            return new BackgroundDetail(source);
        }

        @Override
        public BackgroundDetail[] newArray(int size) {
            return new BackgroundDetail[size];
        }
    };

    @Override
    public String toString() {
        return super.toString() + "{id=" + id + ", category_id=" + category_id
                + ", thumbnail='" + thumbnail + '\'' + ", res_type=" + res_type + '}';
    }
}
