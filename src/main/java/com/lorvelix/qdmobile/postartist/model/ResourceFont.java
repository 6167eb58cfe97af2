package com.lorvelix.qdmobile.postartist.model;

import java.io.Serializable;

/**
 * A downloadable font family; mFontFamilyId is a decimal number (also the name of a bundled
 * assets/typeface/&lt;id&gt;.ttf).
 */
public class ResourceFont implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mFontFamilyId;
    public String mFontFamilyDownloadUrl;
    public String mFontFamilyThumb;

    public ResourceFont() {
    }

    /**
     * Two fonts are the same family when their ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ResourceFont that = (ResourceFont) o;
        return mFontFamilyId != null ? mFontFamilyId.equals(that.mFontFamilyId) : that.mFontFamilyId == null;
    }

    @Override
    public int hashCode() {
        return mFontFamilyId != null ? mFontFamilyId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ResourceFont{mFontFamilyId='" + mFontFamilyId + "', mFontFamilyDownloadUrl='"
                + mFontFamilyDownloadUrl + "', mFontFamilyThumb='" + mFontFamilyThumb + "'}";
    }
}
