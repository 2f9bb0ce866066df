/*
 * Shows a grid of theme categories filled by ThemeIconAdapter and, on a tap, opens
 * ThemeEachCategoryActivity with the tapped cell's tag as its "wallpaper_data" extra. The layout
 * is inflated in the constructor, but the grid is found and wired only in onLoad, so refresh does
 * nothing before then.
 */
package com.welrovan.theme.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welrovan.theme.R;

import java.io.Serializable;

public class ThemeCategoryView extends TabView implements AdapterView.OnItemClickListener {

    private Context context;

    private GridView gridView;
    private ThemeIconAdapter adapter;

    public ThemeCategoryView(Context context) {
        this(context, null);
    }

    public ThemeCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here, so the layout is inflated exactly once
     * whichever constructor is used.
     */
    public ThemeCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.t, this, true);
    }

    @Override
    protected final void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        gridView = (GridView) findViewById(R.id.m);
        gridView.setOnItemClickListener(this);
        // 为GridView填充数据
        adapter = new ThemeIconAdapter(context);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int viewId,
                            long id) {
        Intent intent = new Intent(getContext(), ThemeEachCategoryActivity.class);
        // The cast requires the cell's tag to be Serializable or null, and the start call requires
        // the view's context to be an Activity.
        intent.putExtra("wallpaper_data", (Serializable) view.getTag());
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }

    @Override
    public final void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
