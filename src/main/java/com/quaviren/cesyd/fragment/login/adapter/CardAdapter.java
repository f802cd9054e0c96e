/*
 * Adapts a list of audited companies into RecyclerView cards that show a logo, loaded with Glide,
 * and a name. Creating and binding each card also passes through CardAdapterHelper, which gets the
 * parent, the position and the item count. A tap on a card's image reports the bound position to
 * an optional CardClickListener. setSelected sets the current flag on the list entries and redraws
 * every card.
 */
package com.quaviren.cesyd.fragment.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaviren.cesyd.R;
import com.quaviren.cesyd.model.response.UserLoginResponse;
import com.quaviren.cesyd.view.gallery.CardAdapterHelper;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list reference, which must not be
     * null because getItemCount calls size on it.
     */
    private List<UserLoginResponse.AuditedCompaniesDTO> mList = new ArrayList<>();
    private CardAdapterHelper mCardAdapterHelper = new CardAdapterHelper();
    private CardClickListener cardClickListener = null;

    public CardAdapter(List<UserLoginResponse.AuditedCompaniesDTO> pData, Context pContext) {
        this.mList = pData;
        this.mContext = pContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_card_layout, parent, false);
        // The helper sees the parent and the freshly inflated view before the holder wraps that
        // view.
        mCardAdapterHelper.onCreateViewHolder(parent, view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The helper gets the position and the total count for every bind, including binds of null
        // entries.
        mCardAdapterHelper.onBindViewHolder(holder.itemView, position, getItemCount());
        // A null entry clears the image and the title that a recycled holder still shows, and still
        // receives the click listener.
        if (mList.get(position) != null) {
            UserLoginResponse.AuditedCompaniesDTO auditedCompaniesDTO = mList.get(position);
            Glide.with(holder.itemView.getContext()).load(auditedCompaniesDTO.logoUrl).into(holder.mImageView);
            holder.title.setText(auditedCompaniesDTO.name);
        } else {
            Glide.with(holder.itemView.getContext()).clear(holder.mImageView);
            holder.title.setText(null);
        }
        // The lambda captures the position at bind time. If items move without a rebind, the index
        // it reports is the old one.
        holder.mImageView.setOnClickListener(v -> {
            if (cardClickListener != null) {
                cardClickListener.onCardClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Marks only the item at position as current and clears the rest. A position outside 0..size-1
     * clears all of them. Null entries are skipped. Example: size 3 and position 1 give false, true,
     * false.
     */
    public void setSelected(int position) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) == null) {
                continue;
            }
            if (position == i) {
                mList.get(i).current = true;
            } else {
                mList.get(i).current = false;
            }
        }
        // Every card is rebound, since both the previously current card and the newly current card
        // change.
        notifyDataSetChanged();
    }

    /**
     * Passing null turns off click reporting, because the image listener checks for null.
     */
    public void setCardClickListener(CardClickListener cardClickListener) {
        this.cardClickListener = cardClickListener;
    }

    public interface CardClickListener {
        void onCardClick(int index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mImageView;
        public TextView title;

        public ViewHolder(View pView) {
            super(pView);
            mImageView = pView.findViewById(R.id.imageView);
            title = pView.findViewById(R.id.title);
        }
    }

}
