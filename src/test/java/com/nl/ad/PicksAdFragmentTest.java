/*
 * Hosts PicksAdFragment in a bare FragmentActivity and reads its list R.id.picks_list. With no
 * data, the list holds only its single header. With two offers saved as JSON in the mobi_offer
 * preferences and com.example.mail installed, only the game offer remains after the header. The
 * installed com.example.gamepro has a package and label that begin with the game offer's, yet it
 * does not hide that offer.
 */
package com.nl.ad;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.galtanix.model.AppPickItem;
import com.nl.launcher.LauncherStart;

import com.welrovan.nl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PicksAdFragmentTest {

    private static ListView openPicks() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment and creates its views synchronously, so the list can be
        // found right after.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PicksAdFragment()).commitNow();
        return (ListView) activity.findViewById(R.id.picks_list);
    }

    @Test
    public void opensAndListsNothingWhenNoAdOrOfferIsThere() {
        ListView list = openPicks();
        // The adapter's count includes header views, so a count equal to the header count means
        // zero items.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(list.getHeaderViewsCount(), list.getAdapter().getCount());
    }

    @Test
    public void heldOffersAreListedWithoutTheAppsAlreadyInstalled() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes the offers before the fragment is created and reads them.
        context.getSharedPreferences("mobi_offer", Context.MODE_PRIVATE).edit().putString("offer_json",
                "[{\"id\":1,\"title\":\"Game\",\"package_name\":\"com.example.game\"},"
                        + "{\"id\":2,\"title\":\"Mail\",\"package_name\":\"com.example.mail\"}]").commit();
        // An installed app whose name only contains an offer's name does not hide that offer.
        LauncherStart.install("com.example.mail", "Mail");
        LauncherStart.install("com.example.gamepro", "Game Pro");

        ListView list = openPicks();
        // The header plus one offer; the mail offer is dropped because its package is installed.
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 skips the header.
        assertEquals("com.example.game", ((AppPickItem) list.getAdapter().getItem(1)).packageName);
    }
}
