/*
 * Parcelable bundle that a template picker passes to the editor. The Parcel constructor reads the
 * fields in the same order that writeToParcel writes them, and CREATOR calls that constructor.
 * Adding a field therefore means changing both methods in step.
 */
package com.lorvelix.qdmobile.postartist.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the template pickers hand to the editor: the template (id, temp_id, name), its ratio
 * (1..5, 5 is the split 9:16 canvas), the user's text and the picked media paths.
 */
public class TempletTransit implements Parcelable {

    public int id;
    public int temp_id;
    public String name;
    /**
     * Kept as an int here, unlike the string screen_ratio in TempletDetail.
     */
    public int screen_ratio;
    public String content;
    public String[] res_arr;

    public TempletTransit() {
    }

    protected TempletTransit(Parcel in) {
        id = in.readInt();
        temp_id = in.readInt();
        name = in.readString();
        screen_ratio = in.readInt();
        content = in.readString();
        // createStringArray pairs with writeStringArray, so a null res_arr is restored as null
        // rather than as an empty array.
        res_arr = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(temp_id);
        dest.writeString(name);
        dest.writeInt(screen_ratio);
        dest.writeString(content);
        dest.writeStringArray(res_arr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TempletTransit> CREATOR = new Parcelable.Creator<TempletTransit>() {
        @Override
        public TempletTransit createFromParcel(Parcel source) {
            return new TempletTransit(source);
        }

        @Override
        public TempletTransit[] newArray(int size) {
            return new TempletTransit[size];
        }
    };
}
