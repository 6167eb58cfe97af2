/*
 * Base of the view callback interfaces; each implementer must supply initPresenter.
 */
package com.lorvelix.qdmobile.postartist.presenter;

/**
 * View 的基类
 */
public interface IBasePresenter {
    public void initPresenter();
}
