/*
 * Shows one bottom toolbar panel at a time inside a FrameLayout: mask, filter, audio mute or frame
 * hide. The owner stores listeners, the bitmap, the filter and per-panel state through setters and
 * setBundleArguments, then calls switchViews. switchViews builds the panel chosen by mSwitchType
 * on first use, hands it the current state and swaps it into the container. onActivityCreated puts
 * a mask panel in first. Listeners, bitmap and filter reach a panel only when that panel is built,
 * so they must be set before the first switch to it.
 */
package com.lorvelix.qdmobile.postartist.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.Filter;
import com.lorvelix.qdmobile.postartist.ui.view.EditBottomAudioView;
import com.lorvelix.qdmobile.postartist.ui.view.EditBottomFilterView;
import com.lorvelix.qdmobile.postartist.ui.view.EditBottomHideView;
import com.lorvelix.qdmobile.postartist.ui.view.EditBottomMaskView;

/**
 * 编辑媒体界面的工具栏
 */

public class EditMediaFragment extends Fragment{

    private static final String TAG = "EditMediaFragment";

    /**
     * 保存的一些状态，切换视图时用到
     */
    private int mSwitchType;
    private int mCategoryId;

    private static EditMediaFragment sInstance;

    private FrameLayout mContainerView;
    private EditBottomMaskView mEditBottomMaskView;
    private EditBottomFilterView mEditBottomFilterView;
    /**
     * Bitmap and filter go to the filter panel only when it is first built; setting them again
     * afterwards does not update a panel that already exists.
     */
    private Bitmap bitmap;
    private Filter filter;
    private EditBottomAudioView mEditBottomAudioView;
    private EditBottomHideView mEditBottomHideView;
    private boolean mIsAudioMute;
    private boolean mIsVideoHide;

    public static class CATEGORY_ID{
        public static final String CATEGORYID_KEY = "category_id";
    }

    /**
     * The values switchViews matches against; any other value leaves the container's current panel
     * in place.
     */
    public static class SWITCH_TYPE{
        public static final String SWITCH_KEY = "switch_key";
        public static final int SWITCH_MASK = 0;
        public static final int SWITCH_FILTER = 1;
        public static final int SWITCH_AUDIO = 2;
        public static final int SWITCH_HIDE = 3;
    }


    /**
     * 外部提供数据进来
     */
    public void setBitmap(Bitmap bm){
        this.bitmap = bm;
    }
    /**
     * 外部提供数据进来
     */
    public void setFilter(Filter filter){
        this.filter = filter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        CommonLogger.d(TAG, "onAttach");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        CommonLogger.d(TAG, "onCreateView");
        // Inflated without a parent, so the XML root's layout_ attributes are not applied; the
        // cast requires the layout root to be a FrameLayout.
        mContainerView = (FrameLayout) inflater.inflate(R.layout.pa_edit_media_fragment, null);

        return mContainerView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CommonLogger.d(TAG, "onActivityCreated");
        // Builds a fresh mask panel every time the activity is created and replaces any earlier
        // reference; the mask listener must already be set, and the category id reaches the panel
        // only through switchViews.
        mEditBottomMaskView = new EditBottomMaskView(getActivity());
        mEditBottomMaskView.setOnMaskSelectListener(mOnMaskSelectListener);
        //默认先添加的就是遮罩
        mContainerView.addView(mEditBottomMaskView);
    }


    public void setBundleArguments(Bundle arguments){
        // Only stores the values, and switchViews applies them. Example: a bundle holding only
        // switch_key=2 selects the audio panel with category 1.
        mSwitchType = arguments.getInt(SWITCH_TYPE.SWITCH_KEY, SWITCH_TYPE.SWITCH_MASK);
        mCategoryId = arguments.getInt(CATEGORY_ID.CATEGORYID_KEY, 1);//默认是1
    }

    /**
     * Ignored when isInit is true, so the value from setBundleArguments stays; a stored id reaches
     * the mask panel on the next switchViews.
     */
    public void setCategoryId(boolean isInit,int categoryId){
        if(!isInit) {
            mCategoryId = categoryId;
        }
    }

    /**
     * Like setCategoryId, the flag is stored only when isInit is false and reaches the audio panel
     * on the next switchViews.
     */
    public void setAudioMute(boolean isInit, boolean isAudioMute){
        if(!isInit) {
            mIsAudioMute = isAudioMute;
        }
    }

    public void setVideoHide(boolean isInit,boolean isVideoHide){
        if(!isInit) {
            mIsVideoHide = isVideoHide;
        }
    }


    /**
     * 根据mSwitchType切换底部显示的视图
     */
    public void switchViews(){
        // Needs the container from onCreateView. Each branch reuses its panel if it exists,
        // refreshes the panel's state and replaces the container's child. Example: the first call
        // with type 1 builds the filter panel from the current bitmap and filter, and a later call
        // with type 0 reuses the mask panel built in onActivityCreated and pushes mCategoryId to
        // it.
        if(mSwitchType == SWITCH_TYPE.SWITCH_MASK){
            if(mEditBottomMaskView == null) {
                mEditBottomMaskView = new EditBottomMaskView(getActivity());
                mEditBottomMaskView.setOnMaskSelectListener(mOnMaskSelectListener);
            }
            mEditBottomMaskView.setCategoryId(mCategoryId);
            mContainerView.removeAllViews();
            mContainerView.addView(mEditBottomMaskView);
        }else if(mSwitchType == SWITCH_TYPE.SWITCH_FILTER){
            if(mEditBottomFilterView == null) {
                mEditBottomFilterView = new EditBottomFilterView(getActivity());
                mEditBottomFilterView.setOnFilterSelectListener(mOnFilterSelectListener);
                mEditBottomFilterView.setData(bitmap, filter);
            }

            mContainerView.removeAllViews();
            mContainerView.addView(mEditBottomFilterView);
        }else if(mSwitchType == SWITCH_TYPE.SWITCH_AUDIO){
            if(mEditBottomAudioView == null){
                mEditBottomAudioView = new EditBottomAudioView(getActivity());
                mEditBottomAudioView.setOnAudioMuteSelectListener(mOnAudioMuteSelectListener);
            }

            mEditBottomAudioView.setAudioMute(mIsAudioMute);

            mContainerView.removeAllViews();
            mContainerView.addView(mEditBottomAudioView);
        }else if(mSwitchType == SWITCH_TYPE.SWITCH_HIDE){
            if(mEditBottomHideView == null){
                mEditBottomHideView = new EditBottomHideView(getActivity());
                mEditBottomHideView.setOnHideVideoFrameSelectListener(mOnHideVideoFrameSelectListener);
            }

            mEditBottomHideView.setVideoHide(mIsVideoHide);

            mContainerView.removeAllViews();
            mContainerView.addView(mEditBottomHideView);
        }
    }

    /**********************************各种回调接口和一些接口设置************************************/

    private EditBottomMaskView.OnMaskSelectListener mOnMaskSelectListener;
    /**
     * These listeners are read only when a panel is constructed, so setting one later does not
     * rewire a panel that already exists.
     */
    public void setOnMaskSelectListener(EditBottomMaskView.OnMaskSelectListener onMaskSelectListener) {
        mOnMaskSelectListener = onMaskSelectListener;
    }

    private EditBottomFilterView.OnFilterSelectListener mOnFilterSelectListener;
    public void setOnFrameSelectListener(EditBottomFilterView.OnFilterSelectListener onFilterSelectListener) {
        mOnFilterSelectListener = onFilterSelectListener;
    }

    private EditBottomAudioView.OnAudioMuteSelectListener mOnAudioMuteSelectListener;
    public void setOnAudioMuteSelectListener(EditBottomAudioView.OnAudioMuteSelectListener onAudioMuteSelectListener){
        mOnAudioMuteSelectListener = onAudioMuteSelectListener;
    }

    private EditBottomHideView.OnHideVideoFrameSelectListener mOnHideVideoFrameSelectListener;
    public void setOnHideVideoFrameSelectListener(EditBottomHideView.OnHideVideoFrameSelectListener onHideVideoFrameSelectListener){
        mOnHideVideoFrameSelectListener = onHideVideoFrameSelectListener;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        sInstance = null;
    }
}
