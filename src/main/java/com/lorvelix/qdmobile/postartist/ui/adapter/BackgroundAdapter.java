/*
 * Fills a grid of background thumbnails in four equal-width columns. Each image loads through
 * Fresco at the cell size, and the item whose id matches selectId is marked as selected. setData
 * replaces the whole list and, for category 3, puts a blank white entry first.
 */
package com.lorvelix.qdmobile.postartist.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.lorvelix.qdmobile.postartist.model.BackgroundDetail;
import com.lorvelix.qdmobile.postartist.ui.tool.ImageEngine;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends BaseAdapter {

    private Context ctx;
    private ArrayList<BackgroundDetail> data = new ArrayList<>();
    private int mWidth, mHeight;
    private int selectId = -1;

    public BackgroundAdapter(Context context) {
        ctx = context;
        // Cell width is a quarter of the screen width minus 55dp. A 1080 px screen at density 3
        // gives (1080 - 165) / 4 = 228 px after truncation.
        mWidth = (int) ((SystemTool.getScreenWidth(context) - SystemTool.dip2px(context, 55)) * 1f / 4);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Height is width divided by ratio, so 228 / 0.75 = 304. It is applied only when a row view is
     * first inflated, so setRatio needs to run before the first layout; until then mHeight is 0.
     */
    public void setRatio(float ratio) {
        mHeight = (int) (mWidth / ratio);
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PicHolder picHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.pa_paper_item_view, parent, false);
            picHolder = new PicHolder();
            picHolder.iv = (SimpleDraweeView) convertView.findViewById(R.id.iv_paper);
            picHolder.ivGif = (ImageView) convertView.findViewById(R.id.iv_gif);
            picHolder.current = (ImageView) convertView.findViewById(R.id.iv_current);

            convertView.setTag(picHolder);
            picHolder.iv.getLayoutParams().width = mWidth;
            picHolder.iv.getLayoutParams().height = mHeight;
        } else {
            picHolder = (PicHolder) convertView.getTag();
        }

        BackgroundDetail detail = data.get(position);
        // Id 0 marks the blank entry added by setBlankData, which is shown as plain white instead
        // of a loaded thumbnail.
        if (detail.id == 0) {
            picHolder.iv.setImageResource(R.color.pa_color_ffffff);
        } else {
            String thumUrl = ImageEngine.getThumUrlByCrop(detail.thumbnail,mWidth,mHeight,50);
            bind(picHolder.iv, Uri.parse(thumUrl));
        }
        picHolder.ivGif.setVisibility(detail.res_type != 0 ? View.VISIBLE : View.GONE);


        // Selection is matched on item id, not on position. selectId stays -1 until setSelectId is
        // called.
        picHolder.iv.setSelected(selectId == detail.id);
        CommonLogger.d(selectId + "====" + detail.id);
        picHolder.current.setVisibility(selectId == detail.id ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Resize options decode the image at cell size. Passing the old controller lets a recycled
     * view reuse it instead of starting from a fresh one.
     */
    private void bind(SimpleDraweeView dv, Uri uri) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).
                setResizeOptions(new ResizeOptions(mWidth, mHeight)).
                setLocalThumbnailPreviewsEnabled(true).
                setRotationOptions(RotationOptions.autoRotate()).
                build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                .setOldController(dv.getController()).build();
        dv.setController(controller);
    }

    /**
     * A null list is ignored and leaves the data unchanged. Because setBlankData runs after clear
     * and before addAll, the blank entry ends up at index 0.
     */
    public void setData(List<BackgroundDetail> data1) {
        if (data1 != null) {
            data.clear();
            if(data1.size()>0&&data1.get(0).category_id==3) setBlankData();
            data.addAll(data1);
            notifyDataSetChanged();
        }
    }

    public void setBlankData() {
        BackgroundDetail detail = new BackgroundDetail();
        detail.id = 0;
        detail.thumbnail = "";
        detail.res_url = "";
        data.add(detail);
    }

    class PicHolder {
        SimpleDraweeView iv;
        ImageView ivGif;
        ImageView current;
    }

    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }
}
