/*
 * Drives the station's playlist manager one request at a time on the test thread. Each request is
 * judged by the last broadcast it sent, plus the static current playlist and status that the
 * manager keeps between requests. The expand test depends on order: a named empty playlist must be
 * set before EXPAND, and the file EXPAND saves is what the following LOAD reads back. The load
 * test writes its own JSON file to the app's files directory to reach the stale, missing and
 * unnamed cases.
 */
package com.mivorio.dev491009.app476806;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Radio102496's playlist manager, started by Intent, expands the station's arrays and
 * saves them; LOAD gives a fresh file back and turns down a stale, a missing or an unnamed one;
 * CANCEL stops the request that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Action and broadcast names are PREFIX plus "action." or "broadcast." and a name, e.g. PREFIX
	 * + "action.LOAD".
	 */
	private static final String PREFIX = "com.mivorio.dev491009.app476806.Radio102496.PlaylistManager.";
	/**
	 * Prefix for the keys of the request's extras and of the STATUS extra read from broadcasts.
	 */
	private static final String EXTRA = "com.mivorio.dev491009.app476806.PlaylistManager.extra.";
	private static final String FILE = "Radio102496_playlist.json";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs one request through a new manager, as startService would, and returns the last broadcast. */
	private Intent run(String action, String filename) {
		Intent intent = new Intent(PREFIX + "action." + action);
		// A null filename leaves the extra out entirely, while an empty string is sent as given;
		// the unnamed-file case relies on the empty string.
		if (filename != null) {
			intent.putExtra(EXTRA + "FILENAME", filename);
		}
		intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Radio102496_track_files);
		intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio102496_track_titles);
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio102496_track_descriptions);
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio102496_track_types);
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		// onHandleIntent is called directly, so the work finishes before run returns instead of on
		// the service's worker thread.
		Robolectric.buildService(Radio102496_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// If the request sent no broadcast, size is 0 and get(-1) throws, which fails the test.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void expandsSavesAndLoadsFreshFile() {
		// The station's type and file arrays must allow expanding before EXPAND is tried.
		assertTrue(Playlist.isExpandable(app, R.array.Radio102496_track_types, R.array.Radio102496_track_files));
		// As the screen does: an empty playlist with its name, handed over before EXPAND.
		Radio102496_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app)
				.setName("Radio102496/radio_playlist_476806_491009_102496").setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF).setOwner("Radio102496").build());
		assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", run("EXPAND", FILE).getAction());
		Playlist expanded = Radio102496_PlaylistManager.getCurrentPlaylist();
		// The four rows of the station's arrays give four items: row 0 is expected as a bundled
		// asset and row 3 as a live stream.
		assertEquals(4, expanded.size());
		assertEquals("Radio102496", expanded.getFolder());
		assertTrue(expanded.getItem(0).isAsset());
		assertTrue(expanded.getItem(3).getType().isLiveStream());

		// Clearing the shared playlist makes LOAD fill it from the saved file instead of reusing
		// the one EXPAND left.
		Radio102496_PlaylistManager.setCurrentPlaylist(null);
		assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", run("LOAD", FILE).getAction());
		assertTrue(expanded.matches(Radio102496_PlaylistManager.getCurrentPlaylist()));
		// A file written moments ago counts as fresh.
		assertEquals(PlaylistStatus.FRESH, Radio102496_PlaylistManager.getStatus(app));
	}

	@Test
	public void loadTurnsDownStaleMissingAndUnnamedFiles() throws Exception {
		File file = new File(app.getFilesDir(), FILE);
		file.getParentFile().mkdirs();
		// 25 * 60 * 60 * 1000 = 90,000,000 ms before now, which is old enough that LOAD must
		// report STALE.
		long old = System.currentTimeMillis() - 25L * 60 * 60 * 1000;
		Files.write(file.toPath(), ("{\"timestamp\":" + old + ",\"name\":\"Radio102496/x\",\"playlistMode\":\"SEQUENTIAL\","
				+ "\"repeatMode\":\"OFF\",\"tracks\":[{\"uri\":\"bell.wav\",\"type\":\"ASSET\"}]}").getBytes(StandardCharsets.UTF_8));
		Intent stale = run("LOAD", FILE);
		assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
		assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));

		// A name with no file behind it gives NOT_FOUND.
		assertEquals("NOT_FOUND", run("LOAD", "missing.json").getStringExtra(EXTRA + "STATUS"));

		// An empty name is turned down as an error broadcast, not as a not-loaded one.
		Intent unnamed = run("LOAD", "");
		assertEquals(PREFIX + "broadcast.ERROR", unnamed.getAction());
		assertEquals("ERROR_LOADING", unnamed.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void cancelStopsTheNextExpand() {
		Radio102496_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setName("Radio102496/x").build());
		// Built without an intent, because both requests below are passed in by hand.
		Radio102496_PlaylistManager manager = Robolectric.buildService(Radio102496_PlaylistManager.class).create().get();
		// CANCEL arrives through onStartCommand, as a start request would, and is never handled
		// itself; it stops the EXPAND that is handled next.
		manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
		manager.onHandleIntent(new Intent(PREFIX + "action.EXPAND"));
		int errors = 0;
		// Every broadcast so far must carry CANCELLED_EXPANDING, and the count below requires
		// exactly one, so the cancelled EXPAND sends nothing else.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			assertEquals("CANCELLED_EXPANDING", sent.getStringExtra(EXTRA + "STATUS"));
			errors++;
		}
		assertEquals(1, errors);
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio102496_PlaylistManager.getStatus(app));
	}
}
