package com.lorvelix.qdmobile.postartist.model;

import java.io.Serializable;

/**
 * A static font (styled text preset): its icon, default text settings, the font family it uses
 * by default and an optional resource zip for the text view.
 */
public class FontStatic implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mFontId;
    public String mFontIcon;
    public String mResUrlZip;
    public ResourceFont mDefaultTextfont;
    public String mDefaultTextColorHex;
    public String mDefaultText;
    /**
     * Numeric text (sp).
     */
    public String mDefaultFontSize;
    /**
     * Style description handed to the text view as it is.
     */
    public String mFontContent;

    public FontStatic() {
    }

    @Override
    public String toString() {
        return "FontStatic{mFontId='" + mFontId + "', mFontIcon='" + mFontIcon
                + "', mResUrlZip='" + mResUrlZip + "', mDefaultTextfont=" + mDefaultTextfont
                + ", mDefaultTextColorHex='" + mDefaultTextColorHex + "', mDefaultText='"
                + mDefaultText + "', mDefaultFontSize='" + mDefaultFontSize
                + "', mFontContent='" + mFontContent + "'}";
    }
}
