/*
 * Backs a drop-down list with a list of DropDownItem rows, drawing each as the platform's one-line
 * list item with its icon on the left.
 */
package com.nl.launcher.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The rows of a drop-down menu: an icon and a label each, named by an id. */
public class SimpleDropDownAdapter extends BaseAdapter {

    /** One row of the menu. */
    public static class DropDownItem {
        public int id;
        public String title;
        public int iconRes;

        public DropDownItem(int id, String title, int iconRes) {
            this.id = id;
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    private final Context mContext;
    /**
     * The caller's list itself is kept, not a copy, so changes to it show once the adapter is told
     * its data changed.
     */
    private final ArrayList<DropDownItem> mItems;

    public SimpleDropDownAdapter(Context context, ArrayList<DropDownItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public DropDownItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Gives the row's own id rather than its position, so item-click callbacks receive the menu
     * id.
     */
    @Override
    public long getItemId(int position) {
        return mItems.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the cast holds because only simple_list_item_1 rows,
        // whose root is a TextView, are made here.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        }
        DropDownItem item = getItem(position);
        view.setText(item.title);
        // An iconRes of 0 gives no icon.
        view.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
        // 12 dp between icon and text, truncated to whole pixels: at density 2.75 that is 33 px.
        view.setCompoundDrawablePadding((int) (12 * mContext.getResources().getDisplayMetrics().density));
        return view;
    }
}
