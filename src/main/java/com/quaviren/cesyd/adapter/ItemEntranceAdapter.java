/*
 * Binds a list of Item entries (title, description and image resource) to RecyclerView rows
 * inflated from item_entrance_layout. Row taps are reported through an optional onItemClick
 * callback, with the tapped title and position. Callers create the adapter, then push rows with
 * setData, which replaces the whole list and redraws every row.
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

public class ItemEntranceAdapter extends RecyclerView.Adapter<ItemEntranceAdapter.MyHolder>{

    /**
     * Starts empty, so getItemCount is 0 until setData runs; null entries are allowed and
     * onBindViewHolder skips them, leaving that row's views as they were.
     */
    private List<Item> list = new ArrayList<>();
    private Context context;
    /**
     * Null when built with the one-argument constructor, in which case taps do nothing.
     */
    private onItemClick itemClick;

    public ItemEntranceAdapter(Context context) {
        this.context = context;
    }
    public ItemEntranceAdapter(Context context,onItemClick itemClick) {
        this.context = context;
        this.itemClick = itemClick;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_entrance_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        if (list.get(position) == null) {
            return;
        }
        Item data = list.get(position);
        holder.text.setText(data.title);
        holder.des.setText(data.des);
        holder.imageView.setImageResource(data.res);
        // The listener captures this bind's item and position, so after setData rebinds the rows,
        // taps report the new values.
        holder.itemView.setOnClickListener(v -> {
            if (itemClick != null){
                itemClick.onClick(data.title,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Copies the elements into the adapter's own list instead of keeping the caller's reference,
     * so later edits to the caller's list show only after another setData; a null argument throws
     * from addAll.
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

        private TextView text,des;
        private ImageView imageView;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.title);
            des = itemView.findViewById(R.id.des);
            imageView = itemView.findViewById(R.id.image);
        }

    }
    
    public static class Item{
        public String title,des,link;
        public int res;

        public Item(String title, String des, String link, int res) {
            this.title = title;
            this.des = des;
            this.link = link;
            this.res = res;
        }
    }

    public interface onItemClick{
        void onClick(String title,int index);
    }

}
