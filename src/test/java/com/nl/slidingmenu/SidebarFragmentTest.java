package com.nl.slidingmenu;

import android.support.v4.app.FragmentActivity;

import com.welrovan.sidebar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SidebarFragmentTest {
    @Test
    public void theFragmentShowsTheSidebarPanel() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SidebarFragment()).commitNow();

        assertNotNull(host.findViewById(R.id.av));
    }
}
