/*
 * Declares what an element view on the editing surface offers: position and content-size setters,
 * binding and reading its MaterialElement, linking an edit view, change notification and selection
 * callbacks.
 */
package com.lorvelix.qdmobile.postartist.ui.view.viewmodel;

import android.view.View;

import com.lorvelix.qdmobile.postartist.model.MaterialElement;
import com.lorvelix.qdmobile.postartist.ui.view.editviews.IEditElementView;

public interface IMaterialElementView<T extends MaterialElement> {
    void setElementViewLocation(int x, int y);

    void setElementContentViewLayoutParams(int width, int height);

    void setElement(T element);

    T getCurrentElement();

    View getCurrentElementView();

    void setEditElementView(IEditElementView editElementView);

    void notifyElementChange();

    void onSelect();
    void onUnSelect();

    /**
     * Mutable width and height pair whose toString prints both fields.
     */
    public static class Size {
        public int mWidth;
        public int mHeight;

        @Override
        public String toString() {
            return "Size{" +
                    "mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    '}';
        }
    }
}
