/*
 * Shows a list of strings in an AdapterView with one row per item. Each row is inflated from one
 * layout, its text view gets the string and the row's tag is set to the same string. The list is
 * stored as given, not copied.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrovan.theme.R;

import java.util.List;

public final class StringListAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;

    public StringListAdapter(Context context, List<String> strings) {
        items = strings;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when no recycled row is passed in. Inflating with a null parent
        // means the layout's root is not sized against the list.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.d, null);
        }
        String data = items.get(position);
        TextView textView = (TextView) convertView.findViewById(R.id.L);
        textView.setText(data);
        // Code that holds only the row view can read the row's string back with getTag.
        convertView.setTag(data);
        return convertView;
    }
}
