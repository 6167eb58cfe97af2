/*
 * Holds the media the user has picked so far as a row of small thumbnails, each with a delete
 * button. setData appends one entry and hides it until notifyVisible shows it, and a delete click
 * removes the entry, recomputes the x position, and tells the listener. getCurrentLocationX gives
 * an x coordinate just past the last thumbnail, clamped near the right edge of the screen, and
 * getData and getVideoSize report on the picked paths. Thumbnails load through Fresco at a fixed
 * 60dp size, except entries whose thumbPath is "gif", which are decoded directly into a plain
 * ImageView.
 */
package com.lorvelix.qdmobile.postartist.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.LocalAlbum;

import java.io.File;
import java.util.ArrayList;

public class PickSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<LocalAlbum> data = new ArrayList<>();
    /**
     * Controls only the last item: false after an append, true after notifyVisible.
     */
    private boolean isVisible = false;

    private Context ctx;
    private int normalWidth;
    /**
     * Gap in pixels added to each thumbnail width when computing x positions.
     */
    private int offset;
    /**
     * Last computed x coordinate in pixels, written by updateLocation and getCurrentLocationX.
     */
    private int mCurrentLocation;

    public PickSelectAdapter(Context context) {
        this.ctx = context;
        normalWidth = SystemTool.dip2px(context, 60);
        offset = SystemTool.dip2px(context, 8);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder   holder = new PickHolder(LayoutInflater.from(ctx).inflate(R.layout.pa_pick_select_item_album, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof PickHolder) {
            PickHolder holder = (PickHolder) viewHolder;
            LocalAlbum localAlbum = data.get(position);

            if (localAlbum != null) {
                // Only the newest entry follows isVisible; every other entry is always shown.
                if (position == data.size() - 1) {
                    holder.itemView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                }
                // Cleared first so a recycled holder does not keep the badge of the entry it
                // showed before.
                holder.type.setImageDrawable(null);
                // Type 1001 maps to the gif badge and type 1002 to the play badge; any other type
                // leaves the badge empty.
                if (localAlbum.type ==1001) {
                    holder.type.setImageResource(R.mipmap.new_gif_icon);
                }
                if (localAlbum.type ==1002) {
                    holder.type.setImageResource(R.mipmap.new_play_icon);
                }

                // The delete listener is attached only inside this block, so entries skipped here
                // keep whatever listener the holder already had.
                if (holder.iv.getTag() == null || !localAlbum.path.equals(holder.iv.getTag())) {
                    Uri uri;
                    if (!TextUtils.isEmpty(localAlbum.thumbPath) && new File(localAlbum.thumbPath).exists()) {
                        uri = Uri.parse("file://" + localAlbum.thumbPath);
                    } else {
                        // A thumbPath of "gif" switches to the plain ImageView, decoding the media
                        // file with BitmapFactory, and returns before the Fresco path runs.
                        if("gif".equals(localAlbum.thumbPath)){
                            holder.gifiv.setVisibility(View.VISIBLE);
                            holder.iv.setVisibility(View.GONE);
                            holder.gifiv.setImageBitmap(BitmapFactory.decodeFile(localAlbum.path));
                            setTagAndClick(holder, localAlbum);
                            return;
                        }
                        uri = Uri.parse("file://" + localAlbum.path);
                    }
                    // Visibility is reset both ways because a recycled holder may have been left
                    // in the gif layout.
                    holder.gifiv.setVisibility(View.GONE);
                    holder.iv.setVisibility(View.VISIBLE);
                    bind(holder.iv, uri);
                    setTagAndClick(holder, localAlbum);
                }


            }
        }
    }

    private void setTagAndClick(PickHolder holder, LocalAlbum localAlbum) {
        // The entry itself is stored on the button so the click looks up its current index, which
        // changes as earlier entries are removed.
        holder.delete.setTag(localAlbum);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalAlbum tag = (LocalAlbum) v.getTag();
                // indexOf matches using LocalAlbum.equals; -1 means the entry is no longer in the
                // list and the click does nothing.
                int position = data.indexOf(tag);
                CommonLogger.d("position:" + position + "========id");
                if (position != -1) {
                    data.remove(position);
                    notifyItemRemoved(position);
                    updateLocation();
                    // The reported position is where the entry was before it was removed.
                    if (onItemClick != null) onItemClick.onItemClick(v, position);
                }
            }
        });
    }

    private void bind(SimpleDraweeView iv, Uri url) {
        // Auto-rotates, allows local thumbnail previews, and resizes to the 60dp cell so full
        // images are not decoded.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(url).setRotationOptions(RotationOptions.autoRotate())
                .setLocalThumbnailPreviewsEnabled(true).setResizeOptions(new ResizeOptions(normalWidth, normalWidth)).build();
        DraweeController gifController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(iv.getController())
                .build();
        iv.setController(gifController);
    }

    class PickHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv;
        ImageView gifiv;
        ImageView delete;
        ImageView type;

        public PickHolder(View itemView) {
            super(itemView);
            iv = (SimpleDraweeView) itemView.findViewById(R.id.iv_album);
            gifiv = (ImageView) itemView.findViewById(R.id.iv_gif);
            delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            type = (ImageView) itemView.findViewById(R.id.iv_type);
            iv.getLayoutParams().width = normalWidth;
            iv.getLayoutParams().height = normalWidth;
            gifiv.getLayoutParams().width = normalWidth;
            gifiv.getLayoutParams().height = normalWidth;

        }
    }


    public void setData(LocalAlbum localAlbum) {
        // The new entry starts hidden; a caller shows it later with notifyVisible.
        isVisible = false;
        data.add(localAlbum);
        notifyItemInserted(data.size() - 1);
    }

    public void notifyVisible() {
        isVisible = true;
        notifyItemChanged(data.size() - 1);
    }

    public int getCurrentLocationX() {
        // Clamps when less than two cells plus 10dp remain to the right of the stored position.
        // Density 3, screen 1080: cell 204, threshold 438. Stored 816 leaves 264, so the result is
        // 1080 - 180 - 90 = 810; stored 612 leaves 468, so it recomputes.
        if (SystemTool.getScreenWidth(ctx) - mCurrentLocation < (normalWidth + offset) * 2 + SystemTool.dip2px(ctx, 10)) {
            mCurrentLocation = SystemTool.getScreenWidth(ctx) - normalWidth - SystemTool.dip2px(ctx, 30);
        } else {
            updateLocation();
        }
        return mCurrentLocation;
    }

    public void updateLocation() {
        // Each item takes one thumbnail width plus the gap, e.g. 3 items at density 3 give 3 *
        // (180 + 24) = 612.
        mCurrentLocation = getItemCount() * (normalWidth + offset);
    }

    public ArrayList<String> getData() {
        ArrayList<String> paths = new ArrayList<>();
        for (LocalAlbum record : data) {
            paths.add(record.path);
        }
        return paths;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public int getVideoSize() {
        int num = 0;
        for (LocalAlbum localAlbum : data) {
            // Counts videos only by a lower-case ".mp4" ending on the path.
            if (localAlbum.path.endsWith(".mp4")) num++;
        }
        return num;
    }

    public LocalAlbum getItem(int position) {
        return data.get(position);
    }


    private OnPickSelectItemClickListener onItemClick;


    public void setOnItemClickListener(OnPickSelectItemClickListener itemClickListener) {
        onItemClick = itemClickListener;
    }


    public interface OnPickSelectItemClickListener {
        void onItemClick(View view, int position);
    }

}
