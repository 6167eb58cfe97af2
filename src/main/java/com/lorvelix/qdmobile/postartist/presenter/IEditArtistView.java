/*
 * Callbacks from the artist editing view: adding an element view, replacing the background with an
 * element view and its MaterialElement, and adding an element view from a template.
 * IEditArtistAction carries per-element delete, deselect-others and edit-menu actions.
 * IEditTxtCallback reports a text element that was added or updated, told apart by isAdd, or a
 * cancel.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import com.lorvelix.qdmobile.postartist.model.MaterialElement;
import com.lorvelix.qdmobile.postartist.model.TxtElement;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.IMaterialElementView;

/**
 * EditAritistView对外接口类目录
 * 目前提供的接口如下:
 * 1) 对编辑框的交互(新增编辑框，删除编辑框，单个编辑框编辑)
 * 2) 对背景图的交互(更新背景图)
 */

public interface IEditArtistView extends IBasePresenter {

    void onAddElementView(IMaterialElementView materailElementView);

    void onUpdateBackground(IMaterialElementView materailElementView, MaterialElement materialElement);

    void onAddElementViewByTemplate(IMaterialElementView materailElementView);

    /**
     * 对单个编辑框Action进行监听
     */
    interface IEditArtistAction {
        void onDeleteAction(IMaterialElementView materailElementView);

        void onUnSelectOtherViewsAction();

        void onEditMenuAction(IMaterialElementView materailElementView);
    }

    /**
     * 添加编辑框或者对编辑框进行操作后的回调接口
     */
    interface IEditTxtCallback {
        void onAddOrUpdateCallback(boolean isAdd, TxtElement txtElement);

        void onCancelCallback();
    }
}
