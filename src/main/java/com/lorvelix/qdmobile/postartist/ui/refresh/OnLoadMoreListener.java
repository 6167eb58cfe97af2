/*
 * Scroll callbacks: load more items, or the list reached its top.
 */
package com.lorvelix.qdmobile.postartist.ui.refresh;

public interface OnLoadMoreListener <T> {

    public void onLoadMore();
    //已经滑到顶部
    public void onScrollTop();
}
