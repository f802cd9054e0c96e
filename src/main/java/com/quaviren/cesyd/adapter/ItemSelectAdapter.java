/*
 * Binds a list of Item entries (title and image resource) to RecyclerView rows inflated from
 * item_select_layout. Row taps go to an optional onItemClick callback, which receives the tapped
 * title and position. Rows are supplied through setData, which replaces the whole list and redraws
 * every row.
 */
package com.quaviren.cesyd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviren.cesyd.R;

import java.util.ArrayList;
import java.util.List;

public class ItemSelectAdapter extends RecyclerView.Adapter<ItemSelectAdapter.MyHolder>{

    /**
     * Starts empty, so getItemCount is 0 until setData runs; null entries are skipped when
     * binding, leaving that row's views unchanged.
     */
    private List<Item> list = new ArrayList<>();
    private Context context;
    /**
     * Stays null with the one-argument constructor, so taps are then ignored.
     */
    private onItemClick itemClick;

    public ItemSelectAdapter(Context context) {
        this.context = context;
    }
    public ItemSelectAdapter(Context context,onItemClick itemClick) {
        this.context = context;
        this.itemClick = itemClick;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_select_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        if (list.get(position) == null) {
            return;
        }
        Item data = list.get(position);
        holder.text.setText(data.title);
        holder.imageView.setImageResource(data.res);
        // The anonymous listener keeps this bind's item and position, and a rebind after setData
        // replaces it with the new values.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null){
                    itemClick.onClick(data.title,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Copies the elements rather than keeping the caller's list, so later changes to that list are
     * not seen until setData runs again; passing null throws from addAll.
     */
    public void setData(List<Item> data) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    class MyHolder extends RecyclerView.ViewHolder{

        private TextView text;
        private ImageView imageView;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            // The view ids are share_text and share_image, unlike the entrance layout, so both
            // layouts must keep these ids.
            text = itemView.findViewById(R.id.share_text);
            imageView = itemView.findViewById(R.id.share_image);
        }

    }
    
    public static class Item{
        public String title;
        public int res;

        public Item(String title, int res) {
            this.title = title;
            this.res = res;
        }
    }

    public interface onItemClick{
        void onClick(String title,int index);
    }

}
