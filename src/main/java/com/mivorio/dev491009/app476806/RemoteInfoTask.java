/*
 * Runs the request on the task's background thread and returns the shared empty metadata, never
 * null, on any I/O or parse failure. onPostExecute then hands whatever came back to the listener.
 */
package com.mivorio.dev491009.app476806;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status line from its server's <code>/7.html</code> page, given the
 * stream's uri, and hands it to a {@link MetadataListener3}.
 */
final class RemoteInfoTask extends TrackInfoTask<String, StreamMetadata> {
    /**
     * Used for both the connect timeout and the per-read timeout, so a slow server can hold the
     * task longer than 15 seconds in all.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    private final MetadataListener3 listener;

    RemoteInfoTask(MetadataListener3 listener) {
        this.listener = listener;
    }

    @Override
    protected final StreamMetadata doInBackground(String... uris) {
        HttpURLConnection connection = null;
        try {
            // The status page sits at the root of the stream's server, e.g.
            // "http://host:8000/;stream.mp3" gives "http://host:8000/7.html".
            connection = (HttpURLConnection) new URL(new URL(uris[0]), "/7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // The server answers with the status page only to a browser; others get the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder page = new StringBuilder();
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    // Lines are joined with no separator, so a status line split over several
                    // lines is rejoined.
                    page.append(line);
                }
            } finally {
                reader.close();
            }
            // "<html><body>12,1,40,100,9,128,Song</body></html>": the tags are dropped.
            return StreamMetadata.parse(page.toString().replaceAll("<[^>]*>", ""));
        } catch (IOException e) {
            // Reached on a failed connect, a timeout, or an HTTP error status, for which
            // getInputStream throws.
            return StreamMetadata.empty();
        } catch (RuntimeException e) {
            // Not a status line (a bad uri, too few fields or a count that is not a number).
            return StreamMetadata.empty();
        } finally {
            // Runs on every path, including the returns from the catch blocks.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected final void onPostExecute(StreamMetadata result) {
        listener.onMetadata(result);
    }
}
