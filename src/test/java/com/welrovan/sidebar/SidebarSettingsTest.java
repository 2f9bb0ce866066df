package com.welrovan.sidebar;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SidebarSettingsTest {
    @Test
    public void cardsSwitchedOffInTheSettingsAreGoneFromTheSidebar() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SidebarContainerView sidebar = SidebarTestDevice.open(host);

        SiderBarConfigActivity settings = Robolectric.buildActivity(SiderBarConfigActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) settings.findViewById(R.id.ax);
        SidebarTestDevice.layOut(rows);
        // rows: memory, battery, storage, news
        rows.getChildAt(0).findViewById(R.id.G).performClick();
        rows.getChildAt(2).findViewById(R.id.G).performClick();
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        SidebarTestDevice.layOut(sidebar.recyclerView);

        assertEquals(View.GONE, sidebar.recyclerView.findViewHolderForAdapterPosition(3).itemView.getVisibility());
        assertEquals(View.VISIBLE, sidebar.recyclerView.findViewHolderForAdapterPosition(4).itemView.getVisibility());
        assertEquals(View.GONE, sidebar.recyclerView.findViewHolderForAdapterPosition(5).itemView.getVisibility());
    }
}
