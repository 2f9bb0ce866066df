/*
 * Follows one path into the feedback chat. The tutorial's help button starts an activity. A saved
 * chat file is written under the feedback folder named by that intent's product_name, and
 * MainActivity is built from the same intent. The test then plays the system's part in binding by
 * creating GetFeedBackService and calling onBind, and pumps the main looper until the list shows
 * three messages. Finally it checks the order of the merged messages and the time the chat stored.
 */
package com.example.feedback_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.example.message.FeedbackMessage;
import com.example.util.FileStorage;
import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherStart;
import com.standin.server.StandInServer;
import com.welrovan.nl.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FeedbackChatTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, started from the stubs/server-data directory; stopServer
        // stops it afterwards.
        server = StandInServer.start(new File("stubs/server-data"), 0);
    }

    @After
    public void stopServer() {
        server.stop();
        // Both the launcher state and the tutorial flag are static, so they are reset here to keep
        // them from carrying into the next test.
        LauncherStart.forgetAppState();
        Launcher.isShowTeachingView = false;
    }

    @Test
    public void helpFromTheTutorialMergesTheAppsRepliesIntoTheChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The home screen's first start shows the tutorial; its help button opens the feedback chat.
        Launcher home = Robolectric.buildActivity(Launcher.class).setup().get();
        // The tutorial view has to be showing right after setup, because the help button is looked
        // up inside it.
        home.mTeachView.findViewById(R.id.teaching_help).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The folder comes from the product_name extra of the started intent, the same intent
        // MainActivity is built from below, so the saved file and the chat resolve to one path.
        String chatDir = FileStorage.getFeedbackPath(opened.getStringExtra("product_name"));
        FileStorage.createFile(chatDir, "CHATDATA.txt");
        // One saved message, marked read with source 0; after the server's replies are merged it
        // has to come last.
        FileStorage.writeFile("[{\"content\":\"Icons vanish after a restart\",\"time\":\"2026-01-01 09:00:00\","
                + "\"source\":0,\"read\":true}]", chatDir, "CHATDATA.txt");

        MainActivity chat = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // Building MainActivity starts GetFeedBackService; the assertion pins that this was the
        // next service started on the application.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(GetFeedBackService.class.getName(), serviceIntent.getComponent().getClassName());

        // What the system does for the activity's bindService: the bound service polls the server.
        ServiceController<GetFeedBackService> service =
                Robolectric.buildService(GetFeedBackService.class, serviceIntent).create();
        // Robolectric does not bind the service for the activity, so onBind is called directly to
        // start the polling.
        service.get().onBind(serviceIntent);
        ListView list = chat.findViewById(R.id.feedback_messages);
        // Polls for up to 20 s of wall time. The sleep gives the background request time to run,
        // and idling the main looper delivers its results to the list. On timeout the loop just
        // ends and the size assertion below reports the shortfall.
        for (long end = System.currentTimeMillis() + 20000;
                list.getAdapter().getCount() < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The binding begun above is ended before the rows are read.
        service.get().onUnbind(serviceIntent);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((FeedbackMessage) list.getAdapter().getItem(i)).content);
        }
        // Two server replies plus the saved message. The update notice may sit in either of the
        // first two slots, so both are accepted.
        assertEquals(3, shown.size());
        assertTrue(shown.get(0).startsWith("The update is out now") || shown.get(1).startsWith("The update is out now"));
        assertEquals("Icons vanish after a restart", shown.get(2));
        // The service has to have stored this exact value under "time" in the "cache" preferences;
        // if it stored nothing, the default of 0 fails the check.
        assertEquals(1767348000000L, app.getSharedPreferences("cache", 0).getLong("time", 0));
    }
}
