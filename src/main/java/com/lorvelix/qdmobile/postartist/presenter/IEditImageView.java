/*
 * Receives the result of an image crop as an output path and the crop rectangle.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import android.graphics.Rect;

public interface IEditImageView extends IBasePresenter {
    void onClipImageWithResult(String path, Rect rect);
}
