/*
 * Runs each track info lookup task under Robolectric and checks the single answer its listener
 * gets. Both listeners append to the shared answers list. answer() blocks on the task and then
 * drains the main looper, so a result posted to the main thread is in the list before it is
 * checked. Tag tests preload the shadow retriever per data source. Stream tests start a
 * StationServer on a free port and stop it again, most of them in finally.
 */
package com.mivorio.dev491009.app476806;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.StationServer;

/**
 * Each kind of track info lookup, started as the screens start it, answers its listener on
 * the main thread. Tags come from the host's decoder (ShadowMediaMetadataRetriever); a live
 * stream's status comes from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
    /**
     * Both listeners write here, and JUnit builds a new test instance per method, so each test
     * starts with an empty list.
     */
    private final List<Object> answers = new ArrayList<Object>();
    private final TrackInfoListener3 trackListener = new TrackInfoListener3() {
        public void onTrackInfo(TrackInfo trackInfo) {
            answers.add(trackInfo);
        }
    };
    private final MetadataListener3 metadataListener = new MetadataListener3() {
        public void onMetadata(StreamMetadata metadata) {
            answers.add(metadata);
        }
    };

    /** Waits for a task the test started as a screen does; what its listener got on the main thread. */
    private Object answer(AsyncTask<?, ?, ?> task) throws Exception {
        // get() only waits for the background work; the listener runs from a message posted to the
        // main looper, which idle() then processes. Without idle() the list would still be empty.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Requiring exactly one entry also fails the test if the listener is called twice.
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    /**
     * Metadata is keyed by the exact data source, so the key must match the one the task hands the
     * retriever or no tags are found.
     */
    private static void tags(DataSource source, String artist, String album, String year) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
    }

    @Test
    public void assetTags() throws Exception {
        File file = File.createTempFile("track", ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[64]);
        out.close();
        // The descriptor covers 48 bytes from offset 16 of the 64-byte file; tags are registered
        // for the same descriptor, offset and length.
        AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 16, 48);
        tags(DataSource.toDataSource(afd.getFileDescriptor(), 16, 48), "Asset Artist", "Bundled", "2012");

        TrackInfo info = (TrackInfo) answer(new AssetInfoTask(trackListener).execute(afd));
        assertEquals("Asset Artist", info.getArtist());
        assertEquals("Bundled", info.getAlbum());
        assertEquals("2012", info.getYear());
        file.delete();
    }

    @Test
    public void fileTagsAndMissingTags() throws Exception {
        // The URL serves as the key under which the shadow returns these tags.
        String uri = "http://localhost:8765/audio/first-light.mp3";
        tags(DataSource.toDataSource(uri), "Stand-in Band", "Local Sessions", "2013");

        TrackInfo info = (TrackInfo) answer(new FileInfoTask(trackListener).execute(uri));
        assertEquals("Stand-in Band", info.getArtist());
        assertEquals("Local Sessions", info.getAlbum());
        assertEquals("2013", info.getYear());
        // A tag the file lacks reads "", which the screens show as no line.
        assertEquals("", info.getGenre());
    }

    @Test
    public void unreadableFileGivesNull() throws Exception {
        String path = "/sdcard/Music/broken.mp3";
        // The shadow throws this when the task sets this source; the null assertion shows the task
        // reports that failure as a null answer.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path),
                new IllegalArgumentException("not a media file"));
        assertNull(answer(new FileInfoTask(trackListener).execute(path)));
    }

    @Test
    public void liveStreamStatus() throws Exception {
        // Port 0 lets the server take any free port, which url() then builds into the address.
        StationServer server = StationServer.start(0);
        try {
            // One listener on the stream.
            InputStream stream = new URL(server.url("/stream")).openStream();
            // Reading a byte keeps an open connection during the lookup, which is why every
            // listener count is expected to be 1; the stream is closed only afterwards.
            stream.read();
            StreamMetadata metadata = (StreamMetadata) answer(
                    new RemoteInfoTask(metadataListener).execute(server.url("/stream")));
            stream.close();
            assertEquals(1, metadata.getStatus());
            assertEquals(1, metadata.getCurrentListeners());
            assertEquals(1, metadata.getUniqueListeners());
            assertEquals(1, metadata.getPeakListeners());
            assertEquals(StationServer.MAX_LISTENERS, metadata.getMaxListeners());
            assertEquals(StationServer.BITRATE, metadata.getBitrate());
            assertEquals(server.nowPlaying(), metadata.getSongTitle());
        } finally {
            server.stop();
        }
    }

    /** A station's status text gives the current listeners and, in brackets, the unique ones. */
    @Test
    public void stationShowsCurrentAndUniqueListeners() {
        Radio102497 screen = Robolectric.buildActivity(Radio102497.class).create().get();
        AudioItem item = new AudioItem("http://localhost:8765/stream", "Live", "", PlayerType.LIVE_STREAM);
        // In "3,1,5,100,2,128,Song" the first field, 3, and the fifth, 2, are expected as the
        // current and unique counts in the formatted status line.
        new ShoutcastMetadataCallback(screen, item).onMetadata(StreamMetadata.parse("3,1,5,100,2,128,Song"));
        // The status text is split on the platform line separator, and its second line holds the
        // listener counts.
        assertEquals(screen.getString(R.string.metadata_current_listeners, 3, 2),
                screen.trackInfoShoutcast.split(System.getProperty("line.separator"))[1]);
    }

    /** The callers' failure path: StreamMetadata.empty() gives the item's title alone. */
    @Test
    public void unreachableStreamGivesEmpty() throws Exception {
        StationServer server = StationServer.start(0);
        String url = server.url("/stream");
        // Stopping the server before the lookup makes the connection fail, and assertSame requires
        // the failure to give the same shared empty instance.
        server.stop();
        assertSame(StreamMetadata.empty(), answer(new RemoteInfoTask(metadataListener).execute(url)));
    }

    /** A cancelled lookup (progress dialog dismissed) never reaches its listener. */
    @Test
    public void cancelledTaskIsSilent() throws Exception {
        StationServer server = StationServer.start(0);
        try {
            RemoteInfoTask task = new RemoteInfoTask(metadataListener);
            task.execute(server.url("/stream"));
            // Cancelling right after execute, with interruption allowed, means AsyncTask calls
            // onCancelled instead of delivering the result.
            task.cancel(true);
            // The pause lets the background work end before the looper is drained, so a result
            // posted late would still be counted.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, answers.size());
        } finally {
            server.stop();
        }
    }
}
