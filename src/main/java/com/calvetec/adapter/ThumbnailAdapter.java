/*
 * Shows each AppInfo2's icon as a single-image row, with the list supplied through setItems.
 */
package com.calvetec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvetec.battery.R;
import com.calvetec.model.AppInfo2;

import java.util.ArrayList;
import java.util.List;

public  final class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so the adapter reports zero rows until setItems replaces this reference with
     * the caller's list.
     */
    private List<AppInfo2> items = new ArrayList<>();

    public ThumbnailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.thumbnail_item, viewGroup, false);
        return new ThumbnailViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
        // The icon is set as the view's background, not its image source, so it is drawn to fill
        // the view's bounds.
        viewHolder.icon.setBackgroundDrawable(items.get(position).icon);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final void setItems(List<AppInfo2> items) {
        this.items = items;
    }

    /**
     * Caches the icon view, looked up once per inflated row.
     */
    final class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.thumbnail_icon);
        }
    }
}
