/*
 * Shows a four-column grid of local media thumbnails from a list of LocalAlbum entries and reports
 * taps back through OnPickItemClickListener. setData replaces the list; each bind picks the
 * thumbnail file if it exists on disk, otherwise the media file, and loads it through Fresco as a
 * square static image. When isMulti is set, one extra blank footer row is added after the data,
 * and onAttachedToRecyclerView makes it span the full grid width.
 */
package com.lorvelix.qdmobile.postartist.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.LocalAlbum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<LocalAlbum> data = new ArrayList<>();

    private Context ctx;

    /**
     * View type for the trailing blank row; the other rows use the default type returned by the
     * superclass.
     */
    private static final int TYPE_FOOTER = 1000;
    /**
     * Adds the footer row when true; changing it does not notify, so it takes effect at the next
     * refresh.
     */
    private boolean isMulti;

    /**
     * Side length in pixels of each square cell, shared by the holders and the Fresco resize.
     */
    private int normalWidth;


    public PickAdapter(Context context) {
        this.ctx = context;
        // A quarter of the screen width after taking off 10dp, e.g. 1080px screen at density 3:
        // (1080 - 30) / 4.0 = 262.5, truncated to 262.
        normalWidth = (int) ((SystemTool.getScreenWidth(ctx) - SystemTool.dip2px(ctx, 10)) / 4.0);
    }

    public void setisMulti(boolean b) {
        this.isMulti = b;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_FOOTER) {
            View view = new View(parent.getContext());
            // A blank 150dp-tall view, so the last data row can scroll clear of whatever overlays
            // the bottom of the grid.
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SystemTool.dip2px(parent.getContext(), 150)));
            holder = new FooterHolder(view);
        } else {
            holder = new PickHolder(LayoutInflater.from(ctx).inflate(R.layout.pa_grid_item_album, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof PickHolder) {
            PickHolder holder = (PickHolder) viewHolder;
            LocalAlbum localAlbum = data.get(position);

            if (localAlbum != null) {
                // The tag holds the path last loaded into this recycled view, so the same image is
                // not requested again when the holder is rebound to the same entry.
                if (holder.iv.getTag() == null || !localAlbum.path.equals(holder.iv.getTag())) {
                    Uri uri;
                    // A thumbnail path is used only if it is non-empty and the file still exists;
                    // otherwise the full media file is decoded.
                    if (!TextUtils.isEmpty(localAlbum.thumbPath) && new File(localAlbum.thumbPath).exists()) {
                        uri = Uri.parse("file://" + localAlbum.thumbPath);
                    } else {
                        uri = Uri.parse("file://" + localAlbum.path);
                    }
                    bind(holder.iv, uri);
                    holder.iv.setTag(localAlbum.path);
                }

                // The listener captures the position from bind time and is checked for null only
                // at click time, so it can be set after binding.
                holder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClick != null) onItemClick.onItemClick(v, position);
                    }
                });
            }
        }
    }

    private void bind(SimpleDraweeView iv, Uri url) {
        // Forces a static decode and resizes to normalWidth square, so animated files show one
        // frame and large photos are not decoded at full size.
        ImageDecodeOptions options = ImageDecodeOptions.newBuilder().setForceStaticImage(true).build();
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(url).setResizeOptions(new ResizeOptions(normalWidth, normalWidth)).setImageDecodeOptions(options).build();
        DraweeController gifController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(iv.getController())
                .build();
        iv.setController(gifController);
    }

    class PickHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv;
        ImageView gifiv;
        TextView num;

        public PickHolder(View itemView) {
            super(itemView);
            iv = (SimpleDraweeView) itemView.findViewById(R.id.iv_album);
            gifiv = (ImageView) itemView.findViewById(R.id.iv_gif);
            num = (TextView) itemView.findViewById(R.id.tv_album_num);
            // Both image views are forced to the same square size as the computed cell width.
            iv.getLayoutParams().width = normalWidth;
            iv.getLayoutParams().height = normalWidth;
            gifiv.getLayoutParams().width = normalWidth;
            gifiv.getLayoutParams().height = normalWidth;

        }
    }

    public void setData(List<LocalAlbum> data) {
        this.data.clear();
        // A null list leaves the adapter empty instead of failing.
        if (data != null) this.data.addAll(0, data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, and only while isMulti is set; otherwise every row
        // uses the default type.
        return position == getItemCount() - 1 && isMulti ? TYPE_FOOTER : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, e.g. 10 entries with isMulti set give 11 rows.
        return isMulti ? data.size() + 1 : data.size();
    }

    public LocalAlbum getItem(int position) {
        return data.get(position);
    }


    private OnPickItemClickListener onItemClick;


    public void setOnItemClickListener(OnPickItemClickListener itemClickListener) {
        onItemClick = itemClickListener;
    }

    public interface OnPickItemClickListener {
        void onItemClick(View view, int position);
    }

    class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Footer rows take the full span count and others a quarter of it, e.g. with 4
                    // spans the footer takes 4 and each picture takes 1.
                    return getItemViewType(position) == TYPE_FOOTER ? gridManager.getSpanCount() : gridManager.getSpanCount() / 4;
                }
            });
        }
    }
}
