/*
 * Receives a Background model together with a category id, on top of the inherited category
 * callback.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import com.lorvelix.qdmobile.postartist.model.Background;

/**
 * 背景图View
 */
public interface IBackgroundView extends ICatergoryView {

    void getBackgroundData(Background mBackground, String category_id);

}
