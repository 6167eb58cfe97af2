/*
 * Shows picked local media as a grid that ends in one extra cell holding null, which serves as the
 * add button. setCapture appends that null and clearData resets the list to it alone; setData
 * inserts new paths at the front, so the null stays last. getData, getPicCount and isCanPick all
 * count on that trailing cell. Non-GIF files load through Fresco at a square size scaled from the
 * screen width, GIFs are decoded into a plain ImageView, and the delete label removes an entry and
 * then fires onDeteleCallback.
 */
package com.lorvelix.qdmobile.postartist.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;

import java.util.ArrayList;

public class PicAdapter extends BaseAdapter {
    public static final int MAX_COLUM = 10;
    /**
     * Set through setDefaultIconAndCount and 0 until then; when the number of real items equals
     * it, the add cell shows no icon.
     */
    private int maxColum;
    /**
     * Reference screen width that getAdaptedSize scales sizes against.
     */
    private static final int TARGET_SCREENWIDTH = 752;
    private ArrayList<String> data = new ArrayList<String>();
    private Context ctx;
    private int picId = -1;
    private int pic2Id = -1;
    private onDeteleCallback deteleCallback;
    private int mWidth;

    public PicAdapter(Context context) {
        ctx = context;
        // Example: on a 1080px-wide screen, 1080 * 140 / 752 = 201 after integer division.
        mWidth = getAdaptedSize(140);
    }

    /**
     * 列表项尺寸自适应
     */
    private int getAdaptedSize(int size) {
        // Multiplies before dividing, so integer division does not shrink the ratio to zero.
        return SystemTool.getScreenWidth(ctx) * size / TARGET_SCREENWIDTH;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PicHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.pa_grid_item_pic, parent, false);
            holder = new PicHolder();
            holder.ivTag = (ImageView) convertView.findViewById(R.id.iv_tag);
            holder.iv = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
            holder.gifiv = (ImageView) convertView.findViewById(R.id.iv_gif);
            holder.delete = (TextView) convertView.findViewById(R.id.tv_pic);
            holder.iv.getLayoutParams().width = mWidth;
            holder.iv.getLayoutParams().height = mWidth;
            holder.gifiv.getLayoutParams().width = mWidth;
            holder.gifiv.getLayoutParams().height = mWidth;
            convertView.setTag(holder);
        } else {
            holder = (PicHolder) convertView.getTag();
        }

        // The last position is the add cell: it shows the Fresco view with no type badge and no
        // delete label.
        if (position == getCount() - 1) {
            holder.ivTag.setVisibility(View.GONE);
            holder.iv.setVisibility(View.VISIBLE);
            holder.gifiv.setVisibility(View.GONE);
            // getCount() - 1 is the number of real items; at MAX_COLUM, which is 10, the add image
            // is cleared.
            if (getCount() - 1 == MAX_COLUM) {
                holder.iv.setImageDrawable(null);
            }
            if (getCount() - 1 == maxColum) {
                holder.iv.setImageResource(0);
                holder.gifiv.setImageResource(0);
            } else {
                // pic2Id wins over picId, but only once picId has been set too; with neither set,
                // the default add selector is shown.
                if (picId != -1) {
                    if (pic2Id != -1) {
                        holder.iv.setImageResource(pic2Id);
                        holder.gifiv.setImageResource(pic2Id);
                    } else {
                        holder.iv.setImageResource(picId);
                        holder.gifiv.setImageResource(picId);
                    }
                } else {
                    holder.iv.setImageResource(R.drawable.pa_addpicture_button_selector);
                }
            }

            holder.delete.setVisibility(View.GONE);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
            // GIF files bypass Fresco: BitmapFactory decodes the whole file into gifiv, and the
            // GIF badge is shown.
            if (data.get(position).endsWith(".gif")) {
                holder.iv.setVisibility(View.GONE);
                holder.gifiv.setVisibility(View.VISIBLE);
                holder.gifiv.setImageBitmap(BitmapFactory.decodeFile(data.get(position)));
                holder.ivTag.setImageResource(R.mipmap.new_gif_icon);
                holder.ivTag.setVisibility(View.VISIBLE);
            } else {
                holder.iv.setVisibility(View.VISIBLE);
                holder.gifiv.setVisibility(View.GONE);
                // MP4 paths get the play badge but still load through Fresco like images.
                if (data.get(position).endsWith(".mp4")) {
                    holder.ivTag.setImageResource(R.mipmap.new_play_icon);
                    holder.ivTag.setVisibility(View.VISIBLE);
                } else
                    holder.ivTag.setVisibility(View.GONE);
                Uri uri = Uri.parse("file://" + data.get(position));
                bind(holder.iv, uri);
            }
            // The tag holds the position from this bind; a removal shifts the later items down,
            // and notifyDataSetChanged rebinds them with new tags.
            holder.delete.setTag(position);
            holder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    data.remove(((Integer) v.getTag()).intValue());
                    notifyDataSetChanged();
                    if (deteleCallback != null) {
                        deteleCallback.ondeletePic();
                    }
                }
            });

        }
        return convertView;
    }

    class PicHolder {
        ImageView ivTag;
        SimpleDraweeView iv;
        ImageView gifiv;
        TextView delete;

    }

    public void setDefaultIconAndCount(int mpicId, int maxCount) {
        picId = mpicId;
        maxColum = maxCount;
    }

    public void setIconSelector(int drawableId) {
        pic2Id = drawableId;
    }

    public void setData(ArrayList<String> pics) {
        // Inserted at index 0 so that the trailing add cell keeps the last position.
        data.addAll(0, pics);
        notifyDataSetChanged();
    }

    public void setCapture() {
        // Appends the null add cell that getView draws at the last position.
        data.add(null);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        setCapture();
    }

    public ArrayList<String> getData() {
        ArrayList<String> uris = new ArrayList<>();
        if (data.size() > 1)
            for (int i = 0; i < data.size() - 1; i++) {
                uris.add("file://" + data.get(i));
            }
        return uris;
    }

    public int getVideoCount() {
        int size = 0;
        for (String str : data) {
            // The null check passes over the add cell.
            if (str != null && str.endsWith(".mp4"))
                size++;
        }
        return size;
    }

    public int getPicCount() {
        // Takes one off for the add cell; e.g. 3 images, 1 video and the add cell give 5 - 1 - 1 =
        // 3.
        return getCount() - getVideoCount() - 1;
    }

    protected void bind(SimpleDraweeView draweeView, Uri uri) {
        // Decodes to an mWidth square so that a thumbnail is not decoded larger than its cell.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(mWidth, mWidth))
                .build();

        DraweeController controller =
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(draweeView.getController())
                        .build();

        draweeView.setController(controller);
    }

    public void setDeleteCallback(onDeteleCallback callback) {
        deteleCallback = callback;
    }

    public interface onDeteleCallback {
        public void ondeletePic();
    }

    public boolean isCanPick() {
        // Counting the add cell, this stays true up to 9 real items; with 10 real items getCount()
        // is 11 and it returns false.
        return getCount() <= MAX_COLUM;
    }

}
