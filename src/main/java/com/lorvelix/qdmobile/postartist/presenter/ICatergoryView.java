/*
 * Receives a list of resource categories; the background, paster and cover views extend it.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import com.lorvelix.qdmobile.postartist.model.ResourceCategory;

import java.util.List;

public interface ICatergoryView extends IBasePresenter {

    void getCategory(List<ResourceCategory> modelList);

}
