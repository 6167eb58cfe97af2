/*
 * Shows template covers in a grid, or one full-width empty row when there are none. setData and
 * setMineData replace the backing LinkedList and report the state through OnLoadStateListener.
 * onBindViewHolder loads each cover through Fresco, sized from the screen width and the template's
 * screen_ratio. Selection lives in selectTemplet and is compared by id; setSelectId toggles it and
 * moves a newly chosen template to the front. getItemCount writes the shared type field, and both
 * getItemViewType and the span lookup read it, so they reflect whatever the last count call saw.
 */
package com.lorvelix.qdmobile.postartist.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.CoverTemplet;
import com.lorvelix.qdmobile.postartist.model.TempletDetail;
import com.lorvelix.qdmobile.postartist.ui.fragment.TemplateListFragment;
import com.lorvelix.qdmobile.postartist.ui.tool.ImageEngine;

import java.util.ArrayList;
import java.util.LinkedList;

public class CoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context ctx;
    private float mRatio;
    /**
     * Pixel width of one cover cell: half of the screen width minus 6dp.
     */
    private int mSizeCapture;
    private int offset;
    private OnCoverItemClickListener mOnItemClickListener;
    public static final int TYPE_EMPTY = 1000;
    public static final int TYPE_RESOURCE = 1001;
    /**
     * View type shared by every row, written only in getItemCount: TYPE_EMPTY when data is empty,
     * otherwise TYPE_RESOURCE.
     */
    private int type;
    private LinkedList<TempletDetail> data = new LinkedList<>();
    private boolean isMine;
    /**
     * Currently selected template, or null when none; matching against rows goes by id, not by
     * identity.
     */
    public TempletDetail selectTemplet;
    /**
     * Only consulted in setData, to choose between the onLoad and onEmtpy callbacks.
     */
    private boolean isLoading;
    private OnLoadStateListener mOnLoadStateListener;
    private View.OnTouchListener listener;


    public CoverAdapter(Context context) {
        this.ctx = context;
        // Example: a 1080px-wide screen at density 3 gives (1080 - 18) / 2 = 531px per cell.
        mSizeCapture = (int) ((SystemTool.getScreenWidth(ctx)
                - SystemTool.dip2px(context, 6)) / 2.);
        offset = SystemTool.dip2px(context, 10);
    }

    public void setOnLoadStateListener(OnLoadStateListener onLoadStateListener) {
        this.mOnLoadStateListener = onLoadStateListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_EMPTY) {
            holder = new EmptyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pa_cover_item_empty_view, parent, false));
        } else {
            holder = new CoverHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pa_cover_item_view, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CoverHolder) {
            final CoverHolder coverHolder = (CoverHolder) holder;
            final TempletDetail detail = data.get(position);
            // screen_ratio is parsed as a 1-based index into SIZE_VALUE, so "1" picks the first
            // entry; a non-numeric or out-of-range value throws here.
            float realRatio = TemplateListFragment.SIZE_VALUE[Integer.valueOf(detail.screen_ratio) - 1];
            boolean isSelect = getSelectId() == detail.id;
            // The thumbnail URL is built for a square of the cell width; the real height is
            // applied later from realRatio.
            String thumurl = ImageEngine.getThumUrlByCrop(detail.thumbnail, mSizeCapture, mSizeCapture, 60);
            Uri uri = Uri.parse(thumurl);

            bind(coverHolder.cover, uri, realRatio);

            coverHolder.title.setText(detail.name);
            coverHolder.select.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
            coverHolder.cover.setAspectRatio(realRatio);
            coverHolder.viewNew.setVisibility(detail.tag == 1 ? View.VISIBLE : View.GONE);
            // When a reloaded list holds a different object with the selected id, selectTemplet is
            // re-pointed at the object now in data.
            if (isSelect && selectTemplet != detail) {
                selectTemplet = detail;
            }
            // The detail is stored as a tag so the click handler reads the current object, not the
            // one captured when the holder was first bound.
            coverHolder.itemView.setTag(R.id.pa_tag_cover, detail);
            coverHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TempletDetail detail = (TempletDetail) v.getTag(R.id.pa_tag_cover);
                    // The index is looked up at click time because setSelectId can move rows after
                    // binding; a detail no longer in data gives -1 and the click is dropped.
                    int p = data.indexOf(detail);
                    if (p != -1 && CoverAdapter.this.mOnItemClickListener != null)
                        CoverAdapter.this.mOnItemClickListener.onItemClick(v, p, detail);
                }
            });
            coverHolder.itemView.setOnTouchListener(listener);

        } else if (holder instanceof EmptyHolder) {
            EmptyHolder viewholder = (EmptyHolder) holder;
            viewholder.tv.setText("");
        }
    }

    /**
     * With true, fades the view from 0 to 1 and back every 600ms until called with false, which
     * cancels any running animation.
     */
    public void performAnim(View view, boolean isPerform) {
        if (isPerform) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            alphaAnimation.setDuration(600);
            view.startAnimation(alphaAnimation);
        } else {
            if (view.getAnimation() != null) {
                view.getAnimation().cancel();
            }

        }
    }

    public void setOntouchListener(View.OnTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Decodes at the cell width by width divided by the ratio; e.g. 531px at ratio 0.75 requests
     * 531 x 708. Passing the old controller lets Fresco reuse it when a holder is rebound.
     */
    private void bind(SimpleDraweeView view, Uri uri, float realRatio) {
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri).setRotationOptions(RotationOptions.autoRotate())
                .setLocalThumbnailPreviewsEnabled(true)
                .setResizeOptions(new ResizeOptions(mSizeCapture, (int) (mSizeCapture * 1f / realRatio))) // 图片处理
                .setProgressiveRenderingEnabled(false)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setOldController(view.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>()).setAutoPlayAnimations(true).build();
        view.setController(controller);
    }

    /**
     * A null dta, a null list or an empty list all leave data empty. While loading, onLoad fires
     * instead of the empty check.
     */
    public void setData(CoverTemplet dta, boolean isloading) {
        this.isLoading = isloading;
        this.isMine = false;
        this.data.clear();
        if (dta != null && dta.list != null && dta.list.size() > 0) {
            this.data.addAll(dta.list);
        }
        notifyDataSetChanged();
        if(!isLoading){
            checkIfEmtpy();
        }else{
            if(mOnLoadStateListener!=null){
                mOnLoadStateListener.onLoad();
            }
        }
    }

    /**
     * Reports onEmtpy(true) for zero templates and onEmtpy(false) otherwise; does nothing without
     * a listener.
     */
    private void checkIfEmtpy() {
        if (data.size() == 0) {
            if (mOnLoadStateListener != null) {
                mOnLoadStateListener.onEmtpy(true);
            }
        } else {
            if (mOnLoadStateListener != null) {
                mOnLoadStateListener.onEmtpy(false);
            }
        }
    }

    public void setRatio(float index) {
        this.mRatio = index;
        CommonLogger.d("setratio=====" + index);
    }

    /**
     * A null list leaves data empty; unlike setData, the empty check runs every time.
     */
    public void setMineData(ArrayList<TempletDetail> dta) {
        this.isMine = true;
        this.data.clear();
        if (dta != null) {
            this.data.addAll(dta);
        }
        notifyDataSetChanged();
        checkIfEmtpy();
    }

    public LinkedList<TempletDetail> getData() {
        return data;
    }

    /**
     * Toggles selection; a null argument throws. A repeat selection clears it and refreshes the
     * row of the selected item. A new selection refreshes the previously selected row and then
     * moves the item to the front. If it is already first or not in data, only row 0 is refreshed,
     * though selectTemplet is still set.
     */
    public void setSelectId(TempletDetail _id) {
        if (getSelectId() == _id.id) {
            int old = indexOfSelected();
            selectTemplet = null;
            if (old != -1) {
                notifyItemChanged(old);
            }
        } else {
            // The old row is refreshed before selectTemplet changes, because indexOfSelected
            // searches by the old selection's id.
            if (selectTemplet != null) {
                int old = indexOfSelected();
                if (old != -1) {
                    notifyItemChanged(old);
                }
            }
            selectTemplet = _id;
            int pos = data.indexOf(_id);
            if (pos > 0) {
                // Removal followed by insertion at index 0 lets RecyclerView animate the move to
                // the front.
                data.remove(pos);
                notifyItemRemoved(pos);
                data.addFirst(_id);
                notifyItemInserted(0);
            } else {
                notifyItemChanged(0);
            }
        }
    }

    public boolean isSelect(int id) {
        return (getSelectId() == id);
    }

    /**
     * Linear scan by id, so a different object with the same id still counts as the selected row.
     */
    private int indexOfSelected() {
        if (selectTemplet == null) {
            return -1;
        }
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).id == selectTemplet.id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * -1 stands for no selection.
     */
    public int getSelectId() {
        return selectTemplet == null ? -1 : selectTemplet.id;
    }

    @Override
    public int getItemViewType(int position) {
        return type;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so that the empty holder can be shown.
        if (data.size() == 0) {
            type = TYPE_EMPTY;
            return 1;
        } else {
            type = TYPE_RESOURCE;
            return data.size();
        }

    }

    public void setOnItemClickListener(OnCoverItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    public class CoverHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView cover;
        ImageView select;
        TextView title;
        View viewNew;

        public CoverHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            select = (ImageView) itemView.findViewById(R.id.iv_select);
            title = (TextView) itemView.findViewById(R.id.tv_cover_title);
            viewNew = itemView.findViewById(R.id.iv_new);
            // Only the width is fixed here; the height follows from the aspect ratio set during
            // binding.
            cover.getLayoutParams().width = mSizeCapture;
        }
    }


    class EmptyHolder extends RecyclerView.ViewHolder {

        TextView tv;

        public EmptyHolder(View itemView) {
            super(itemView);
            this.tv = (TextView) itemView.findViewById(R.id.tv_empty);
        }
    }


    /**
     * Generic in the payload; this adapter passes the clicked TempletDetail.
     */
    public interface OnCoverItemClickListener<T> {
        void onItemClick(View v, int position, T dta);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager=recyclerView.getLayoutManager();
        if(manager instanceof GridLayoutManager){
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // The empty row spans the whole grid, and each cover takes half the spans,
                    // giving two covers per line; e.g. span count 4 gives covers 2 spans each.
                    return type==TYPE_EMPTY?gridManager.getSpanCount():gridManager.getSpanCount()/2;
                }
            });
        }

    }

    /**
     * onEmtpy is reported after a non-loading data change, onLoad while loading is still under
     * way.
     */
    public interface OnLoadStateListener {
        void onEmtpy(boolean isEmpty);

        void onLoad();

    }
}
