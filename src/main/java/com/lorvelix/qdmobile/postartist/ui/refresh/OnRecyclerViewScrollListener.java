package com.lorvelix.qdmobile.postartist.ui.refresh;

import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener that tells when a vertical RecyclerView has been scrolled to its end
 * ({@link #onLoadMore()}) or back to its top ({@link #onScrollTop()}).
 */
public abstract class OnRecyclerViewScrollListener<T> extends RecyclerView.OnScrollListener implements OnLoadMoreListener<T> {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy < 0 && !recyclerView.canScrollVertically(-1)) {
            onScrollTop();
        } else if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onLoadMore();
        }
    }
}
