/*
 * Supplies ViewPager pages, one per ResourceCategory, each backed by a ResGridController built
 * from that category's sub list. Controllers are cached by position and never evicted, so
 * destroyItem only detaches the view and instantiateItem reattaches the same controller. The page
 * key object is the controller's view, which is what isViewFromObject compares.
 */
package com.lorvelix.qdmobile.postartist.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lorvelix.qdmobile.postartist.model.ResourceCategory;
import com.lorvelix.qdmobile.postartist.ui.controller.ResGridController;

import java.util.ArrayList;
import java.util.List;

public class SelectResPagerAdapter extends PagerAdapter {

    private Context ctx;
    private List<ResourceCategory> mData = new ArrayList<>();
    /**
     * Cache of page controllers by position; entries stay for the adapter's lifetime.
     */
    private SparseArray<ResGridController> mViews = new SparseArray<>();
    private onSelectListener listener;
    private int mode;


    public SelectResPagerAdapter(Context ctx, int mode) {
        this.ctx = ctx;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ResGridController gridController = mViews.get(position);
        if (gridController == null) {
            gridController = new ResGridController(ctx, mode);
            // The listener and data are given only when a controller is first made, so
            // setonSelectListener must come before pages are created, and later setData calls do
            // not reach cached pages.
            gridController.setonSelectListener(listener);
            gridController.setData(mData.get(position).sub);
            mViews.put(position, gridController);
        }
        container.addView(gridController.getConverView());
        return gridController.getConverView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Assumes instantiateItem already cached this position.
        container.removeView(mViews.get(position).getConverView());
    }

    public ResGridController getController(int pos) {
        return mViews.get(pos);
    }


    public int getItemType(String name) {
        // Returns -1 for every name.
        return -1;
    }

    public void setData(List<ResourceCategory> left) {
        mData.clear();
        mData.addAll(left);
        notifyDataSetChanged();
    }

    public interface onSelectListener<T> {
        void onSelect(T info);

        void onSubMenuChange();
    }

    public void setonSelectListener(onSelectListener listener) {
        this.listener = listener;
    }
}
