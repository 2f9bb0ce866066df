/*
 * Lists AppInfo2 entries with an icon, label and checkbox, and keeps each row's checked flag in a
 * map keyed by position so recycled rows show the right state. setItems marks every position as
 * checked, and user toggles are reported through CheckChangeListener and written back to the map.
 * setDeepCleanLayout swaps the row layout, which needs the same view ids because the holder looks
 * them up unchanged.
 */
package com.calvetec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetec.battery.R;
import com.calvetec.model.AppInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CheckableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<AppInfo2> items = new ArrayList<>();
    private int layoutRes = R.layout.checkable_app_item;
    CheckChangeListener listener;
    /**
     * Keyed by adapter position; a missing key is shown as unchecked.
     */
    Map<Integer, Boolean> checkedStates = new HashMap<>();


    public CheckableListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(layoutRes, viewGroup, false);
        return new CheckableViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CheckableViewHolder viewHolder = (CheckableViewHolder) holder;
        viewHolder.icon.setBackgroundDrawable(items.get(position).icon);
        viewHolder.title.setText(items.get(position).label);

        // Detaching the old listener first keeps setChecked on a recycled row from firing a change
        // event for the item it showed before.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        Boolean checked = checkedStates.get(position);
        viewHolder.checkBox.setChecked(checked != null ? checked : false);
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the holder's current position when the box changes, not the position
                // captured at bind time.
                int p = viewHolder.getPosition();
                if (listener != null) {
                    listener.onItemChecked(p, isChecked);
                    // The map is written only inside the listener check, so with no listener set a
                    // toggle is not recorded and a rebind shows the stored state.
                    checkedStates.put(p, isChecked);
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final void setListener(CheckChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Marks every index from 0 to size - 1 as checked; keys left over from a longer earlier list
     * stay in the map.
     */
    public final void setItems(List<AppInfo2> items) {
        this.items = items;
        //初始化checked状态
        for(int i = 0; i< this.items.size(); i++){
            checkedStates.put(i, true);
        }
    }

    /**
     * Must be called before rows are created, because onCreateViewHolder reads layoutRes only when
     * it inflates a row.
     */
    public final void setDeepCleanLayout(){
        layoutRes = com.welrovan.nl.R.layout.deep_clean_background_app_item;
    }

    public interface CheckChangeListener {
        public void onItemChecked(int index, boolean isChecked);
    }

    /**
     * Caches the icon, label and checkbox views, looked up once per inflated row.
     */
    final class CheckableViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        CheckBox checkBox;

        public CheckableViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.checkable_app_icon);
            title = (TextView) itemView.findViewById(R.id.checkable_app_label);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkable_app_check);
        }
    }
}
