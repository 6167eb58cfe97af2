package com.lorvelix.qdmobile.postartist.model;

import java.util.List;

/**
 * The static fonts of one category from the fontStatic endpoint.
 */
public class ListFontStatic {

    public List<FontStatic> mFontStatics;

    @Override
    public String toString() {
        return "ListFontStatic{mFontStatics=" + mFontStatics + '}';
    }
}
