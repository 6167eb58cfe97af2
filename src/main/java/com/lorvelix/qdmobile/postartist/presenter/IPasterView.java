/*
 * Receives paster data along with the parent and sub ids it was requested with.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import com.lorvelix.qdmobile.postartist.model.Paster;

public interface IPasterView extends ICatergoryView {

    void getPasterData(Paster mPaster, String parent_id, String sub_id);

}
