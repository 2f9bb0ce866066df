/*
 * Shows history entries as rows with an icon and a title; tapping the icon, not the whole row,
 * starts the entry's intent. The list is kept as given and must not be null, as getItemCount reads
 * its size.
 */
package com.example.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.search.R;
import com.example.search.model.AppInfo2;

import java.util.ArrayList;

public final class SearchHistoryAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<AppInfo2> items;

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
        viewHolder.iconButton.setImageDrawable(items.get(position).icon);
        viewHolder.titleView.setText(items.get(position).label);
        viewHolder.iconButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Reads the holder's position at click time rather than the bound one, so after
                // entries move a click still maps to the row's current entry.
                int item = viewHolder.getPosition();
                // Entries with a null intent are ignored.
                if (items.get(item).intent != null)
                    context.startActivity(items.get(item).intent);
            }
        });
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.h, parent, false));
    }

    public SearchHistoryAdapter(ArrayList<AppInfo2> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public final int getItemCount() {
        return items.size();
    }

    public final class HistoryViewHolder
            extends RecyclerView.ViewHolder {
        ImageButton iconButton;
        TextView titleView;

        public HistoryViewHolder(View view) {
            super(view);
            iconButton = ((ImageButton) view.findViewById(R.id.j));
            titleView = ((TextView) view.findViewById(R.id.N));
        }
    }
}
