/*
 * Sticker picker: it asks the presenter for the "paster" categories and builds the menu with no
 * preselected type (-1). It then loads the stickers for the current parent and sub category. The
 * presenter answers through getCategory and getPasterData. Sticker lists are passed to the
 * controller only while both ids still match the menu. Requests are registered with
 * addSubscription. A non-null pick is returned as "extra_sticker_element" with RESULT_OK, and the
 * screen closes.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.postartist.model.Paster;
import com.lorvelix.qdmobile.postartist.model.PasterDetail;
import com.lorvelix.qdmobile.postartist.model.ResourceCategory;
import com.lorvelix.qdmobile.postartist.presenter.IPasterView;
import com.lorvelix.qdmobile.postartist.presenter.PasterPresenter;
import com.github.mzule.activityrouter.annotation.Router;

import java.util.List;

import rx.Subscriber;

/**
 * Description : 贴纸界面
 */
@Router("edit_paper")
public class EditPaperActivity extends BaseEditSelectResActivity implements IPasterView {
    private PasterPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base class sees this mode during its own creation
        // steps.
        mode = 1001;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        initPresenter();
        Subscriber sub = presenter.getCategory("paster");
        addSubscription(sub);
    }

    @Override
    public void changeData() {
        if (getController() != null) {
            // Stickers are fetched only while the controller has not loaded, which avoids a
            // duplicate request for the same category.
            if (!getController().isHasLoad()) {
                CommonLogger.d("changedata", getParentId() + "======" + getSubId());
                Subscriber sub = presenter.getResourcePasterData(getParentId(), getSubId(), null, "1000", null);
                addSubscription(sub);
            }
        }
    }

    @Override
    public void initPresenter() {
        presenter = new PasterPresenter();
        presenter.addViewListener(this);
    }

    @Override
    public void getPasterData(Paster paster, String parentId, String subId) {
        // Both the parent id and the sub id must match, so a late response for a category the user
        // has left is ignored.
        if (getParentId().equals(parentId) && getSubId().equals(subId)) {
            getController().setPasterData(paster.list);
        }
    }

    @Override
    public void getCategory(List<ResourceCategory> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        // -1 means no category is preselected, unlike the background picker, which can restore a
        // previous choice.
        initData(data,-1);
        changeData();
    }

    @Override
    public void onSubMenuChange() {
        // A change of sub-menu always refetches, without the isHasLoad check used by changeData.
        if (getController() != null) {
            CommonLogger.d("changedata", getParentId() + "======" + getSubId());
            Subscriber sub = presenter.getResourcePasterData(getParentId(), getSubId(), null, "1000", null);
            addSubscription(sub);
        }
    }

    @Override
    public void onSelect(Object data) {
        // A null selection is ignored and the screen stays open.
        if (data != null) {
            PasterDetail element = (PasterDetail) data;
            Intent intent = new Intent();
            intent.putExtra("extra_sticker_element", element);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
