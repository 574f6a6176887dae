/*
 * Starts a StationServer on a free port, runs the fetcher on its /stream URL and waits for it,
 * then drains the main looper so the listener has filled both fields before they are compared with
 * STATION_NAME and nowPlaying().
 */
package com.mivorio.dev491009.app476806;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StationServer;

/** StreamTitleFetcher against the stand-in server: the station name and the title playing now. */
@RunWith(RobolectricTestRunner.class)
public class StreamTitleFetcherTest {
    private String title;
    private String station;

    @Test
    public void fetchesStationNameAndCurrentTitle() throws Exception {
        StationServer server = StationServer.start(0);
        try {
            StreamTitleFetcher fetcher = new StreamTitleFetcher(new MetadataListener4() {
                public void onMetadata(String title, String station) {
                    StreamTitleFetcherTest.this.title = title;
                    StreamTitleFetcherTest.this.station = station;
                }
            }, 5000);
            fetcher.execute(server.url("/stream")).get();
            // get() only waits for the background work; whatever the fetcher posts to the main
            // looper runs under Robolectric only when the looper is idled, so without this both
            // fields would still be null.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(StationServer.STATION_NAME, station);
            assertEquals(server.nowPlaying(), title);
        } finally {
            server.stop();
        }
    }
}
