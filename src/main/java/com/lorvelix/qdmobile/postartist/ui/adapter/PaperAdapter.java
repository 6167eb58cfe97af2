/*
 * Fills a grid of sticker previews, each a square SimpleDraweeView loaded through Fresco. The cell
 * size is a quarter of the screen width after 55dp is taken off. The same size serves both as the
 * view's layout size and as the decode resize, so images are not decoded larger than shown. The
 * thumbnail URL is preferred, with the full resource URL as the fallback.
 */
package com.lorvelix.qdmobile.postartist.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.PasterDetail;

import java.util.ArrayList;
import java.util.List;

public class PaperAdapter extends BaseAdapter {
    private ArrayList<PasterDetail> data = new ArrayList<PasterDetail>();
    private Context ctx;
    private int mSizeCapture;
    private int selectId;

    public PaperAdapter(Context context) {
        ctx = context;
        // Example: a 1080px-wide screen at density 3 loses 165px, and (1080 - 165) / 4 = 228.75 is
        // cut down to 228.
        mSizeCapture =(int)((SystemTool.getScreenWidth(context) - SystemTool.dip2px(context,55))*1.0f/4);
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
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PicHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.pa_paper_item_view, parent, false);
            holder = new PicHolder();
            holder.iv = (SimpleDraweeView) convertView.findViewById(R.id.iv_paper);
            convertView.setTag(holder);
            // The size is set only when a view is inflated; recycled views keep it.
            holder.iv.getLayoutParams().width=mSizeCapture;
            holder.iv.getLayoutParams().height = mSizeCapture;
        } else {
            holder = (PicHolder) convertView.getTag();
        }

        PasterDetail data = (PasterDetail) getItem(position);
        if (data != null) {
            // Falls back to res_url when thumb_url is null or empty.
            Uri uri = Uri.parse(TextUtils.isEmpty(data.thumb_url) ? data.res_url : data.thumb_url);
            bind(holder.iv, uri);
        }
        return convertView;
    }

    class PicHolder {
        SimpleDraweeView iv;
    }

    private void bind(final SimpleDraweeView draweeView, Uri uri) {
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(mSizeCapture, mSizeCapture))
                .setLocalThumbnailPreviewsEnabled(true)
                .setRotationOptions(RotationOptions.autoRotate())
                .build();

        // Passing the view's old controller lets Fresco reuse it when a recycled cell gets a new
        // image.
        DraweeController controller =
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(draweeView.getController())
                        .build();


        draweeView.setController(controller);
    }

    public void setData(List<PasterDetail> pasterDetails) {
        // A null list is ignored, but an empty list clears the grid.
        if (pasterDetails != null) {
            data.clear();
            data.addAll(pasterDetails);
            notifyDataSetChanged();
        }
    }

    public void setSelectId(int pos) {
        // Stores the p_id at that position and redraws only when it changes.
        int id = data.get(pos).p_id;
        if (selectId != id) {
            selectId = id;
            notifyDataSetChanged();
        }
    }
}
