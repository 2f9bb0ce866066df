/*
 * Checks a FrameConfigStore round trip. A frame saved with id 7 is read back with the same title
 * and file list, and deleting it removes the record and also deletes the listed files from the
 * app's private files directory. Only frame_1.png exists on disk, so deletion must also get past a
 * listed file that was never created.
 */
package com.nl.widget.rahmen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrameConfigStoreTest {

    @Test
    public void savedFrameIsReadBackAndDeletedWithItsFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One byte is written so there is a real file whose removal can be observed; frame_2.png
        // is listed in the frame but never written.
        try (FileOutputStream out = context.openFileOutput("frame_1.png", Context.MODE_PRIVATE)) {
            out.write(1);
        }
        FrameConfig frame = new FrameConfig();
        frame.setId(7);
        frame.setTitle("heart");
        frame.setFiles(Arrays.asList("frame_1.png", "frame_2.png"));
        FrameConfigStore store = new FrameConfigStore(context);
        store.saveFrame(frame);

        FrameConfig read = store.getFrame(7);
        assertEquals("heart", read.getTitle());
        assertEquals(Arrays.asList("frame_1.png", "frame_2.png"), read.getFiles());

        store.deleteFrame(context, 7);
        assertNull(store.getFrame(7));
        assertFalse(context.getFileStreamPath("frame_1.png").exists());
    }
}
