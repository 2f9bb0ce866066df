/*
 * Builds a fixed grid of IconItem objects in the constructor, pairing each drawable with its title
 * string by index, and binds them to rows with an icon, a title and a ripple view. Taps on the
 * ripple view report the holder's current position to an IconClickListener. The click handler is
 * attached during bind only when a listener is present, so setListener has to be called before
 * rows are bound for their taps to be reported.
 */
package com.calvetec.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetec.battery.R;
import com.calvetec.model.IconItem;
import com.nl.ripple.layout.RippleView;

import java.util.ArrayList;
import java.util.List;

public final class IconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<IconItem> items;
    /**
     * Must be as long as titleRes, because the constructor reads both with the same index.
     */
    private int[] iconRes = {R.drawable.grid_icon_first,
            R.drawable.grid_icon_second,
            R.drawable.grid_icon_third,
            R.drawable.grid_icon_fourth};
    private int[] titleRes = {R.string.grid_title_first,
            R.string.grid_title_second,
            R.string.grid_title_third,
            R.string.grid_title_fourth};

    IconClickListener listener;

    public IconAdapter(Context context) {
        this.context = context;
        if (items != null) {
            items.clear();
        }

        // Filled once here and not changed later, so the item count equals the length of iconRes.
        items = new ArrayList<>();
        IconItem item;
        for (int i = 0; i < iconRes.length; i++) {
            item = new IconItem();
            item.setIcon(ContextCompat.getDrawable(context, iconRes[i]));
            item.setTitle(context.getResources().getString(titleRes[i]));
            items.add(item);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.icon_item, viewGroup, false);
        return new IconViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final IconViewHolder viewHolder = (IconViewHolder) holder;
        viewHolder.icon.setBackgroundDrawable(items.get(position).getIcon());
        viewHolder.title.setText(items.get(position).getTitle());

        // A handler is attached only if a listener is present at bind time; the handler reads the
        // listener field again when tapped.
        if (listener != null) {
            viewHolder.ripple.setOnRippleClickListener(new RippleView.OnRippleClickListener() {
                @Override
                public final void onRippleClick() {
                    // Reads the holder's position at tap time, so the index reported matches the
                    // row's position at that moment.
                    int p = viewHolder.getPosition();
                    listener.onItemClick(p);
                }
            });
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    //监听事件
    public final void setListener(IconClickListener listener) {
        this.listener = listener;
    }


    public interface IconClickListener {
        public void onItemClick(int index);  //点击回调
    }


    /**
     * Caches the icon, title and ripple views, looked up once per inflated cell.
     */
    final class IconViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        RippleView ripple;

        public IconViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_item_image);
            title = (TextView) itemView.findViewById(R.id.icon_item_title);
            ripple = (RippleView) itemView.findViewById(R.id.icon_item_ripple);
        }
    }
}
