/*
 * Text element on the canvas, adding content, size, colour, font family, static font, line height,
 * frame URL and bubble to the shared slot settings. It is parcelled by writing MaterialElement's
 * fields first and then its own in a fixed order, which the Parcel constructor mirrors.
 * font_family, fontStatic and bubble_img are Serializable objects written with writeSerializable.
 * TxtElement does not override copyTo, so copying a text element into another moves only the slot
 * settings and leaves the target's text untouched.
 */
package com.lorvelix.qdmobile.postartist.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text element: content, size (sp), colour (#RRGGBB), font family, optional static font
 * (resolved from staticFontId against the template's font table) and bubble.
 */
public class TxtElement extends MaterialElement {

    public String mTxtContent;
    public float mTxtFontSize;
    public String mTxtFontColor;
    public ResourceFont font_family;
    public FontStatic fontStatic;
    public String staticFontId;
    /**
     * 1: draw with the static font's default font family.
     */
    public int use_static_font;
    /**
     * Line height factor from the template; turned into px when the element is laid out.
     */
    public float line_height;
    public String mTxtFrameUrl;
    public BubbleImg bubble_img;

    public TxtElement() {
    }

    /**
     * Reads back in writeToParcel's order; reordering either side shifts every later field and
     * corrupts the restored element.
     */
    protected TxtElement(Parcel in) {
        super(in);
        mTxtContent = in.readString();
        mTxtFontSize = in.readFloat();
        mTxtFontColor = in.readString();
        // readSerializable gives back null where null was written, so an element without a font
        // family, static font or bubble comes back with those fields null.
        font_family = (ResourceFont) in.readSerializable();
        fontStatic = (FontStatic) in.readSerializable();
        staticFontId = in.readString();
        use_static_font = in.readInt();
        line_height = in.readFloat();
        mTxtFrameUrl = in.readString();
        bubble_img = (BubbleImg) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mTxtContent);
        dest.writeFloat(mTxtFontSize);
        dest.writeString(mTxtFontColor);
        dest.writeSerializable(font_family);
        dest.writeSerializable(fontStatic);
        dest.writeString(staticFontId);
        dest.writeInt(use_static_font);
        dest.writeFloat(line_height);
        dest.writeString(mTxtFrameUrl);
        dest.writeSerializable(bubble_img);
    }

    public static final Parcelable.Creator<TxtElement> CREATOR = new Parcelable.Creator<TxtElement>() {
        @Override
        public TxtElement createFromParcel(Parcel source) {
            return new TxtElement(source);
        }

        @Override
        public TxtElement[] newArray(int size) {
            return new TxtElement[size];
        }
    };

    @Override
    public String toString() {
        return super.toString() + "{mTxtContent='" + mTxtContent + '\''
                + ", mTxtFontSize=" + mTxtFontSize + ", mTxtFontColor='" + mTxtFontColor + '\''
                + ", font_family=" + font_family + ", fontStatic=" + fontStatic
                + ", staticFontId='" + staticFontId + '\'' + ", use_static_font=" + use_static_font
                + ", line_height=" + line_height + ", mTxtFrameUrl='" + mTxtFrameUrl + '\''
                + ", bubble_img=" + bubble_img + '}';
    }
}
