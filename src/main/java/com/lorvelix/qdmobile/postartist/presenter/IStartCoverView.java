/*
 * Besides categories, receives a CoverTemplet paired with its category id, or a list of
 * TempletDetail entries.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import com.lorvelix.qdmobile.postartist.model.CoverTemplet;
import com.lorvelix.qdmobile.postartist.model.TempletDetail;

import java.util.ArrayList;

public interface IStartCoverView extends ICatergoryView {

    void getStartCoverList(CoverTemplet coverTemplet, String category_id);

    void getLocalCoverList(ArrayList<TempletDetail> tempList);
}
