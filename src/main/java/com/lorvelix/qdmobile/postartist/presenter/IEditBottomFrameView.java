/*
 * View side of the frame presenter, which receives each loaded border list.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import com.lorvelix.qdmobile.postartist.model.ListResourceBorder;

public interface IEditBottomFrameView extends IBasePresenter {
    void onGetResourceBorders(ListResourceBorder resultObject);
}
