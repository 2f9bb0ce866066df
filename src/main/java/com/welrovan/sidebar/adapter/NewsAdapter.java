package com.welrovan.sidebar.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.sidebar.R;
import com.welrovan.sidebar.SidebarItem;
import com.welrovan.sidebar.holder.ToolRowHolder;

import java.util.List;

/** News rows of one country (layout t): title, source, thumbnail; a tap opens the item's URL. */
public final class NewsAdapter extends RecyclerView.Adapter<ToolRowHolder> {
    private final Context context;
    private final List<SidebarItem> items;
    private final String country;

    public NewsAdapter(Context context, List<SidebarItem> items, String country) {
        this.context = context;
        this.items = items;
        this.country = country;
    }

    @Override
    public ToolRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolRowHolder(context, LayoutInflater.from(context).inflate(R.layout.t, parent, false));
    }

    @Override
    public void onBindViewHolder(ToolRowHolder holder, int position) {
        final SidebarItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.subtitle.setText(item.getSummary());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getPackageName())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
