package com.welrovan.sidebar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.sidebar.view.StorageManageView;

/** Holder of the storage card (layout B). */
public final class AnimatedHolder2 extends RecyclerView.ViewHolder {
    private final StorageManageView storageView;

    public AnimatedHolder2(Context context, View view) {
        super(view);
        storageView = (StorageManageView) view.findViewById(R.id.sidebar_storage_view);
    }

    /** Hidden rows shrink to 0x0 so the list keeps no gap for them. */
    public final void setItemVisible(boolean visible) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (visible) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
            params.height = 0;
            params.width = 0;
        }
        itemView.setLayoutParams(params);
    }

    public final View getItemRoot() {
        return itemView;
    }

    public final StorageManageView getStorageView() {
        return storageView;
    }

    public final BaseContainer getAnimatedView() {
        return storageView;
    }
}
