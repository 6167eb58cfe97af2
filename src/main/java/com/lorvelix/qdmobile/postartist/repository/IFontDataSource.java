/*
 * Declares three paged list fetches (fonts, static fonts and bubbles), each filtered by name and
 * limit and delivered to a subscriber.
 */
package com.lorvelix.qdmobile.postartist.repository;

import com.lorvelix.qdmobile.postartist.model.ListFontStatic;
import com.lorvelix.qdmobile.postartist.model.ListResourceBubble;
import com.lorvelix.qdmobile.postartist.model.ListResourceFont;

import rx.Subscriber;

public interface IFontDataSource {

    /**
     * Unlike the two methods below, this one takes no category filter.
     */
    void getFontFamilys(Subscriber<ListResourceFont> subscriber, String page, String name, String limit);

    /**
     * Shares the parameter list of getFontBubbles; only the result type differs.
     */
    void getStaticFontFamilys(Subscriber<ListFontStatic> subscriber, String page, String category_id, String name, String limit);

    void getFontBubbles(Subscriber<ListResourceBubble> subscriber, String page, String category_id, String name, String limit);
}
