/*
 * Background picker: it reads an aspect ratio and any previously chosen background from the
 * intent, then asks the presenter for the "background" categories. The presenter answers through
 * getCategory, which builds the menu with the base class's initData(data, selectType) and then
 * calls changeData to request the backgrounds of the current parent category. getBackgroundData
 * hands that list to the controller only while the response still matches the open category. Each
 * request is registered with addSubscription. Picking an item returns it with RESULT_OK and closes
 * the screen.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.postartist.model.Background;
import com.lorvelix.qdmobile.postartist.model.BackgroundDetail;
import com.lorvelix.qdmobile.postartist.model.ResourceCategory;
import com.lorvelix.qdmobile.postartist.presenter.BackgroudPresenter;
import com.lorvelix.qdmobile.postartist.presenter.IBackgroundView;
import com.github.mzule.activityrouter.annotation.Router;

import java.util.List;

import rx.Subscriber;

/**
 * <p/>
 * Description : 背景选择
 */
@Router(value = {"edit_background"})
public class EditBackgroundActivity extends BaseEditSelectResActivity implements IBackgroundView {

    public static final String EXTRA_RATIO = "extra_ratio";
    public static final String EXTRA_SELECT_BG_DETAIL = "extra_select_bg_ratio_detail";
    private int ratio;
    private BackgroudPresenter presenter;
    private int selectId;
    private int selectType=-1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The mode is assigned before super.onCreate, so it is already set while the base class's
        // creation steps run.
        mode = 1002;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // A missing ratio extra falls back to 5, and that value is sent both to convertRatio and
        // as the request's ratio string.
        ratio = getIntent().getIntExtra(EXTRA_RATIO, 5);
        BackgroundDetail detail= getIntent().getParcelableExtra(EXTRA_SELECT_BG_DETAIL);
        // Without a previous selection, selectId stays 0 and selectType stays -1, so the menu
        // opens with no preselected category.
        if(detail!=null){
            selectId=detail.id;
            selectType=detail.category_id;
        }
        initPresenter();
        Subscriber sub = presenter.getCategory("background");
        addSubscription(sub);
    }

    @Override
    public void changeData() {
        if (getController() != null) {
            // The request is made only while the controller has not loaded, so repeated calls do
            // not fetch the same category again.
            if (!getController().isHasLoad()) {
                getController().setRatio(convertRatio(ratio));
                getController().setBackgroundSelect(selectId);
                CommonLogger.d("changedata", getParentId() + "======");
                // The ratio is sent as text along with the fixed "1000" argument and the selected
                // id, so the presenter can mark the previous choice.
                Subscriber sub = presenter.getBackGroundData(getParentId(), String.valueOf(ratio), null, "1000", selectId);
                addSubscription(sub);
            }
        }
    }


    @Override
    public void initPresenter() {
        presenter = new BackgroudPresenter();
        presenter.addViewListener(this);
    }

    @Override
    public void getCategory(List<ResourceCategory> data) {
        // With a null or empty category list the menu is never built and no background request is
        // made.
        if (data == null || data.size() == 0) {
            return;
        }
        initData(data,selectType);
        changeData();
    }

    @Override
    public void onSubMenuChange() {
        if (getController() != null) {
            // Unlike changeData, this refetches whether or not the controller has loaded, because
            // the open parent category has changed.
            getController().setBackgroundSelect(selectId);
            CommonLogger.d("onSubMenuChange", getParentId() + "======");
            Subscriber sub = presenter.getBackGroundData(getParentId(), String.valueOf(ratio), null, "1000", selectId);
            addSubscription(sub);
        }
    }

    @Override
    public void onSelect(Object data) {
        BackgroundDetail detail = (BackgroundDetail) data;
        Intent intent = new Intent();
        intent.putExtra("extra_background_element", detail);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void getBackgroundData(Background background, String category_id) {
        // A response for a category the user has already left is dropped, so it cannot overwrite
        // the list on screen.
        if (getParentId().equals(category_id)) {
            getController().setBackGroundData(background.list);
        }
    }


}
