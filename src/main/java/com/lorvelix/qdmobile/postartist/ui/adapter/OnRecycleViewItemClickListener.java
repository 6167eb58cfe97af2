package com.lorvelix.qdmobile.postartist.ui.adapter;

/**
 * RecycleView条目点击Listener
 */
public interface OnRecycleViewItemClickListener {
    /**
     * 条目点击接口
     * @param position 条目索引
     * @param object 该条目所对应的数据源
     */
    void onRecycleViewItemClick(int position,Object object);
}
