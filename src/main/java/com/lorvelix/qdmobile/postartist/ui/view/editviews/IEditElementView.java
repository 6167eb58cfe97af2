/*
 * Contract for the selection editor: selecting and unselecting one material element, reading the
 * current selection and the frame view, and registering listeners for selection changes and edit
 * actions.
 */
package com.lorvelix.qdmobile.postartist.ui.view.editviews;

import android.view.View;

import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.IMaterialElementView;

/**
 * 编辑选中的素材接口类
 */

public interface IEditElementView {

    /**
     * 选中
     */
    void selectView(IMaterialElementView element);

    /**
     * 取消选中
     */
    void unSelectView();

    View getEditView();

    IMaterialElementView getSelectView();

    void setEditElementListener(EditElementListener listener);

    void setOnSelectChangeListener(OnSelectChangeListener listener);

    public interface OnSelectChangeListener {
        void onSelect(IMaterialElementView element);

        void onUnSelect(IMaterialElementView element);
    }

    public interface EditElementListener {
        void onDoubleClick(IMaterialElementView element);

        /**
         * In EditElementView, returning true also unselects the element.
         */
        boolean onDelete(IMaterialElementView element);

        void onClickMenu(IMaterialElementView element);
    }
}
