/*
 * Keeps nothing: the constructor ignores its context, items and country, and the class has no
 * other members.
 */
package com.welrovan.sidebar.adapter;

import android.content.Context;

import com.welrovan.sidebar.SidebarItem;

import java.util.List;

/**
 * The news of one country as the sidebar hands it to SidebarAdapter (its callback); SidebarAdapter
 * binds the news rows itself, so nothing here is bound.
 */
public final class NewsAdapter {

    public NewsAdapter(Context context, List<SidebarItem> items, String country) {
    }
}
