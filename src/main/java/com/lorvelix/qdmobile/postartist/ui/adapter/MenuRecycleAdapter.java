/*
 * Shows ResourceCategory names as text items, using the first-level or the sub-item layout chosen
 * by the mode given to the constructor. The selection is kept as a category id in mSelectId, so
 * the highlight follows the id rather than a position, and taps are reported to
 * OnCoverItemClickListener with the row position.
 */
package com.lorvelix.qdmobile.postartist.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.ResourceCategory;

import java.util.LinkedList;
import java.util.List;

public class MenuRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int MODE_MENU_FIRST = 10001;
    public static final int MODE_MENU_SECOND=10002;
    private Context ctx;
    private OnCoverItemClickListener mOnItemClickListener;
    private LinkedList<ResourceCategory> data=new LinkedList<>();
    /**
     * Starts at -1, so no item is highlighted until setSelectId runs, unless a category has the id
     * -1.
     */
    public int mSelectId=-1;
    private int mode;
    public MenuRecycleAdapter(Context context,int mode){
        ctx=context;
        this.mode=mode;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any mode other than MODE_MENU_FIRST, MODE_MENU_SECOND included, gets the sub-item
        // layout.
        RecyclerView.ViewHolder holder = new MenuHolder(LayoutInflater.from(ctx).inflate(mode== MODE_MENU_FIRST? R.layout.pa_menu_item_view:R.layout.pa_menu_sub_item_view, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof MenuHolder){
            MenuHolder menuHolder=(MenuHolder)holder;
            ResourceCategory bean=data.get(position);
            menuHolder.menu.setText(bean.name);
            menuHolder.menu.setSelected(bean.id==mSelectId);
            // The position is carried in the view tag, so a click reports the index from the
            // latest bind.
            menuHolder.menu.setTag(position);
            menuHolder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos=(Integer)v.getTag();
                    // The listener is called without a null check, so setOnItemClickListener has
                    // to run before items can be tapped.
                    mOnItemClickListener.onItemClick(v,pos);
                }
            });
        }


    }
    public void setData(List<ResourceCategory> dta){
        // A null or empty list is ignored, and the previous items stay shown.
        if(dta!=null&&dta.size()>0) {
            data.clear();
            data.addAll(dta);
            notifyDataSetChanged();
        }
    }
    public void setSelectId(int pos){
        // Turns the position into its category id and redraws only when the id changes; e.g.
        // choosing the already selected item does nothing.
        int id=data.get(pos).id;
        if(mSelectId!=id){
            mSelectId=id;
            notifyDataSetChanged();
        }

    }
    public LinkedList<ResourceCategory> getData(){
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MenuHolder extends RecyclerView.ViewHolder{
        TextView menu;
        public MenuHolder(View itemView){
            super(itemView);
            menu= (TextView) itemView.findViewById(R.id.tv_menu);
        }
    }

    /**
     * An interface for listening on item clicks
     */
    public interface OnCoverItemClickListener {
        void onItemClick(View v, int position);
    }
    public void setOnItemClickListener(OnCoverItemClickListener itemClickListener){
        this.mOnItemClickListener=itemClickListener;
    }
}
