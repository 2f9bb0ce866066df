package com.welrovan.theme.store;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.standin.server.StandInServer;
import com.welrovan.theme.store.util.FileUtils;
import com.welrovan.theme.store.util.ThemeFiles;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The stand-in server over stubs/server-data, fresh store folders, and waiting for background work. */
final class StoreTestSupport {
    private StoreTestSupport() {
    }

    static StandInServer startServer() throws Exception {
        clearStoreFolders();
        return StandInServer.start(new File("stubs/server-data"), 0);
    }

    static void clearStoreFolders() {
        ThemeFiles.delete(ThemeFiles.baseDir);
        ThemeFiles.delete(FileUtils.rootPath);
        FileUtils.init();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
