/*
 * Shows app entries as rows with an icon and a label, and starts an entry's intent when its row is
 * tapped. The list is kept as given; a null list shows no rows.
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

import java.util.List;

public final class RecentSearchAdapter extends RecyclerView.Adapter {
    Context context;
    private List<AppInfo2> items;

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecentViewHolder viewHolder = (RecentViewHolder) holder;
        // Captured at bind time, so a click acts on the entry bound to this row at that moment.
        final AppInfo2 app = items.get(position);
        viewHolder.iconButton.setImageDrawable(app.icon);
        viewHolder.labelView.setText(app.label);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // A tap on an entry with no intent does nothing and logs no event; the event is
                // logged only after startActivity returns.
                if (app.intent != null) {
                    context.startActivity(app.intent);
                    com.nl.analytics.EventLogger.logEvent(context, "search_click_recent");
                }
            }
        });
    }

    /**
     * The int is not used; all rows share one layout.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new RecentViewHolder(LayoutInflater.from(context).inflate(R.layout.f, parent, false));
    }

    public RecentSearchAdapter(Context context, List<AppInfo2> items) {
        this.context = context;
        this.items = items;
    }

    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    final class RecentViewHolder extends RecyclerView.ViewHolder {
        private ImageButton iconButton;
        private TextView labelView;

        public RecentViewHolder(View view) {
            super(view);
            iconButton = ((ImageButton) view.findViewById(R.id.z));
            labelView = ((TextView) view.findViewById(R.id.A));
        }
    }
}
