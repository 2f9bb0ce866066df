/*
 * Shows sites as rows with a name and an icon loaded by Picasso, and reports row taps by position
 * to an optional listener. The name is formatted for display on each bind. The list can be
 * replaced with setSites, after which the caller must notify the RecyclerView.
 */
package com.example.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.example.search.R;
import com.example.search.model.SiteInfo;
import com.nl.launcher.util.ServerAddress;

import java.util.List;

public final class SiteAdapter extends RecyclerView.Adapter {
    OnItemClickListener listener;
    private Context context;
    private List<SiteInfo> sites;

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SiteViewHolder viewHolder = (SiteViewHolder) holder;

        String name = sites.get(position).getName();
        // Only the exact name cnn is shown all in capitals; any other name gets just its first
        // letter upper-cased, so youtube shows as Youtube.
        if (name.equals("cnn"))
            name = name.toUpperCase();
        else name = capitalizeFirst(name);

        viewHolder.nameView.setText(name);

        //loading icon
        Picasso.with(context)
                .load(ServerAddress.resolve(sites.get(position).getIconUrl()))
                .placeholder(R.drawable.j)
                .error(R.drawable.j)
                .into(viewHolder.iconButton);

        // The listener is checked at bind time, so one set later only reaches rows bound after
        // that; rows bound while it was null get no handler from this call.
        if (listener != null) {
            final SiteViewHolder finalViewHolder = viewHolder;
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // Passes the holder's position as read at click time.
                    listener.onItemClick(finalViewHolder.getPosition());
                }
            });
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new SiteViewHolder(LayoutInflater.from(context).inflate(R.layout.j, parent, false));
    }

    public SiteAdapter(Context context, List<SiteInfo> sites) {
        this.context = context;
        this.sites = sites;
    }

    public final int getItemCount() {
        return sites.size();
    }

    public final void setSites(List<SiteInfo> sites) {
        this.sites = sites;
    }

    /**
     * An empty string makes substring(0, 1) throw; the catch then returns the text unchanged, so
     * empty stays empty.
     */
    private static String capitalizeFirst(String text) {
        try {
            text = text.substring(0, 1).toUpperCase() + text.substring(1);
            return text;
        } catch (Exception e) {
        }
        return text;
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    final class SiteViewHolder extends RecyclerView.ViewHolder {
        private ImageButton iconButton;
        private TextView nameView;

        public SiteViewHolder(View view) {
            super(view);
            iconButton = ((ImageButton) view.findViewById(R.id.V));
            nameView = ((TextView) view.findViewById(R.id.W));
        }
    }
}
