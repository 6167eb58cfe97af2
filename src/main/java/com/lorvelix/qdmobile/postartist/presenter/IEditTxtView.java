package com.lorvelix.qdmobile.postartist.presenter;

/**
 * 编辑框点击交互接口类
 */

public interface IEditTxtView extends IBasePresenter {

    /**
     * 确定点击回调
     */
    void onOkCallback();

    /**
     * 取消点击回调
     */
    void onCancelCallback();

}
