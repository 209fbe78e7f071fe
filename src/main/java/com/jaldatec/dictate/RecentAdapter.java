/*
 * Shows RecentItem texts and dates in card rows and reports taps and long presses to callers by
 * adapter position. The two listeners are given to each view holder when the holder is built, so
 * they must be set before the RecyclerView creates its holders. filterList swaps in a new list and
 * redraws every row, and the positions that listeners receive then index into that list.
 */
package com.jaldatec.dictate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RecentViewHolder> {
    private ArrayList<RecentItem> recentItems;
    private OnItemClickListener mListener;
    private OnItemLongClickListener itemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, CardView cardView);
    }

    /**
     * Takes effect only for holders created after this call, because onCreateViewHolder passes the
     * current value into each new holder.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public static class RecentViewHolder extends RecyclerView.ViewHolder {
        public TextView full_text_view;
        public TextView date_and_time_view;
        public CardView cardView;

        public RecentViewHolder(@NonNull View itemView, OnItemClickListener listener, OnItemLongClickListener longClickListener) {
            super(itemView);
            full_text_view = itemView.findViewById(R.id.full_text_view);
            date_and_time_view = itemView.findViewById(R.id.date_and_time_view);
            cardView = itemView.findViewById(R.id.cardView_Recent);

            // Returning true consumes the long press, so the plain click listener does not fire
            // for the same touch.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        // The position is NO_POSITION while a data change is not yet laid out, for
                        // example right after filterList, and then the press is ignored.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            longClickListener.onItemLongClick(position, cardView);
                        }
                    }
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });

        }
    }

    /**
     * The given list is kept as is, not copied, so changes to it by the caller show up on the next
     * bind.
     */
    public RecentAdapter(ArrayList<RecentItem> recentItems) {
        this.recentItems = recentItems;
    }

    @NonNull
    @Override
    public RecentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_card, parent, false);
        // The listeners current at this moment are captured into the new holder.
        return new RecentViewHolder(v, mListener, itemLongClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecentViewHolder holder, int position) {
        RecentItem currentItem = recentItems.get(position);
        holder.full_text_view.setText(currentItem.get_full_text());
        holder.date_and_time_view.setText(currentItem.get_date_and_time());
    }

    @Override
    public int getItemCount() {
        return recentItems.size();
    }

    /**
     * Replaces the whole list reference and rebinds all rows. Partial change animations are not
     * run.
     */
    public void filterList(ArrayList<RecentItem> filteredList) {
        recentItems = filteredList;
        notifyDataSetChanged();
    }
}
