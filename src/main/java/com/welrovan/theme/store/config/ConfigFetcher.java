/*
 * Downloads a config text over HTTP and stores it in a file, then broadcasts an action so readers
 * reload it. fetchToFile runs fetch, the JSON check and writeFile on a pool thread, and sends the
 * broadcast from onPostExecute on the main thread. readFile and read are shared by the config
 * services to read the stored text back. Stored text is always text that parsed as a JSON object.
 */
package com.welrovan.theme.store.config;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.nl.launcher.util.ServerAddress;
import com.welrovan.theme.store.util.CrashReporter;
import com.welrovan.theme.store.util.StreamUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads a config text from the server, and keeps it in a file. */
final class ConfigFetcher {
    private ConfigFetcher() {
    }

    /**
     * In the background, fetches the address's text and keeps it in the file when it is JSON; then sends the
     * action to this app when it came, or always.
     */
    static void fetchToFile(Context context, final String url, final File file, final String action,
            final boolean always) {
        // Holding the application context keeps the task from holding on to an activity.
        final Context app = context.getApplicationContext();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    String json = fetch(ServerAddress.resolve(url));
                    // The parse only rejects text that is not a JSON object, so the file keeps the
                    // last good list.
                    new JSONObject(json);
                    writeFile(file, json);
                    return true;
                } catch (Exception e) {
                    CrashReporter.report(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean fetched) {
                // With always set, readers hear the action even after a failure, and they then
                // read the old file or none.
                if (fetched || always) {
                    Intent intent = new Intent(action);
                    // setPackage limits delivery to receivers in this app.
                    intent.setPackage(app.getPackageName());
                    app.sendBroadcast(intent);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second limits on connecting and on each read, so a stalled server ends as an
        // IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Only a 200 response counts; any other code becomes an IOException that carries the
            // code and the URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    static String readFile(File file) throws IOException {
        return read(new FileInputStream(file));
    }

    static void writeFile(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        // Writing to a temporary file first means a half-written text is never at the file's path.
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            StreamUtils.close(out);
        }
        // A failed rename becomes an IOException, so fetchToFile treats the fetch as failed.
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies the stream in 8 KB pieces until read reports no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoding happens once at the end, so a multi-byte character split across two reads
            // still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when reading fails; readFile relies on this to close its
            // FileInputStream.
            StreamUtils.close(in);
        }
    }
}
