/*
 * Robolectric tests of AudioService over station 102496's test playlist, built by PlaylistExpander
 * from the station's track arrays. Every command is an intent passed straight to onStartCommand
 * and followed by idling the main looper, so the service's player callbacks and broadcasts run.
 * Results are read from the service, the playlist and the last broadcast of each action. The tests
 * cover playing streamed and bundled tracks, pause and resume, next, previous and stop, the repeat
 * modes, shuffle, and a track whose source throws.
 */
package com.mivorio.dev491009.app476806;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioService plays station 102496's playlist (a bundled asset and remote tracks),
 * says so by broadcast, and goes on as the playlist's play order and repeat mode say.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private Application app;
	private Playlist playlist;
	private AudioService service;

	@Before
	public void setUp() {
		// the host's decoder: every track is 1 s long and prepares at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		app = RuntimeEnvironment.getApplication();
		playlist = new PlaylistExpander(app).setName("Radio102496/radio_playlist_test")
				.setTracks(app, R.array.Radio102496_track_files, R.array.Radio102496_track_titles,
						R.array.Radio102496_track_descriptions, R.array.Radio102496_track_types)
				.build();
		// The service is created but never started as such; setPlaylist and refresh run before any
		// command is sent.
		service = Robolectric.buildService(AudioService.class).create().get();
		service.setPlaylist(playlist);
		service.refresh();
	}

	@Test
	public void playActionPlaysTheTrackAndSaysSo() {
		play(1);
		assertTrue(service.isPlaying());
		// service.player is read directly to check the media player itself, not only the service's
		// own state.
		assertTrue(service.player.isPlaying());
		assertTrue(service.isStreaming());
		assertEquals("First Light", service.getNowPlayingText());
		// last() picks the newest broadcast of an action, so broadcasts from earlier steps do not
		// affect the check.
		assertEquals(PlaybackState.Playing.name(), last(AudioService.BROADCAST_STATE_CHANGED).getStringExtra(AudioService.EXTRA_STATE));
		assertEquals(1, last(AudioService.BROADCAST_TRACK_CHANGED).getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
		// the bundled asset, opened by its file descriptor
		play(0);
		assertTrue(service.player.isPlaying());
		// Track 0 is the bundled asset, so unlike track 1 it does not count as streaming.
		assertFalse(service.isStreaming());
		assertEquals(PlaybackState.Playing, playlist.getPlayerState());
	}

	@Test
	public void pauseStopNextAndPreviousChangeTheState() {
		play(0);
		// Pause, next, previous and stop use the action strings the service itself supplies.
		command(service.getPauseAction());
		assertEquals(PlaybackState.Paused, service.getState());
		assertFalse(service.player.isPlaying());
		assertEquals(PlaybackState.Paused.name(), last(AudioService.BROADCAST_STATE_CHANGED).getStringExtra(AudioService.EXTRA_STATE));
		// play on the paused track resumes it
		play(0);
		assertTrue(service.player.isPlaying());
		command(service.getNextAction());
		// Next from track 0 moves to index 1 in list order.
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals("First Light", service.getNowPlayingText());
		assertEquals(1, last(AudioService.BROADCAST_TRACK_CHANGED).getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
		command(service.getPreviousAction());
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());
		command(service.getStopAction());
		assertEquals(PlaybackState.Stopped, service.getState());
		// Stop also drops the current track and broadcasts an empty now-playing text.
		assertFalse(service.hasCurrentTrack());
		assertEquals(PlaybackState.Stopped.name(), last(AudioService.BROADCAST_STATE_CHANGED).getStringExtra(AudioService.EXTRA_STATE));
		assertEquals("", last(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED).getStringExtra(AudioService.EXTRA_NOW_PLAYING_TEXT));
	}

	@Test
	public void repeatAndShuffleChooseWhatComesNext() {
		// The repeat mode is set before play, so it applies when the track ends.
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		play(2);
		// With ONE_TRACK, index 2 starts again once it ends.
		finishTrack();
		assertEquals(2, playlist.getCurrentIndex());
		assertTrue(service.player.isPlaying());
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		play(3);
		finishTrack();
		// With ALL_TRACKS, ending index 3 wraps to 0, so index 3 is the playlist's last track.
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());
		service.setRepeatMode(RepeatMode.OFF);
		play(3);
		finishTrack();
		// With OFF, ending the last track stops playback instead of wrapping.
		assertEquals(PlaybackState.Stopped, service.getState());
		// shuffled: next leaves the list's order (a sequential step each of 20 shuffles: 1 in 3^20)
		play(0);
		boolean leftOrder = false;
		for (int i = 0; i < 20 && !leftOrder; i++) {
			// The loop stops at the first step that is not sequential, and each round also checks
			// that the service and the playlist agree on the current item.
			playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
			int before = playlist.getCurrentIndex();
			command(service.getNextAction());
			leftOrder = playlist.getCurrentIndex() != before + 1;
			assertTrue(AudioItem.isSame(playlist.getCurrentItem(), service.getCurrentItem()));
		}
		assertTrue(leftOrder);
	}

	@Test
	public void trackThatCannotBeOpenedBroadcastsError() {
		// Makes the player throw when track 2's URI is set as its data source, so play(2) goes
		// down the error path.
		ShadowMediaPlayer.addException(DataSource.toDataSource(playlist.getUriAt(2)), new IOException("unreachable"));
		play(2);
		assertEquals(PlaybackState.Stopped, service.getState());
		Intent error = last(AudioService.BROADCAST_ERROR);
		assertNotNull(error);
		// The message is built from the track's title, here "Second Wind" for index 2.
		assertEquals("Unable to play Second Wind", error.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
	}

	private void play(int trackIndex) {
		Intent intent = new Intent(service.getPlayAction(), null, app, AudioService.class);
		intent.putExtra(AudioService.EXTRA_TRACK_INDEX, trackIndex);
		intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 3);
		service.onStartCommand(intent, 0, 1);
		// Idling runs the callbacks and broadcasts posted by onStartCommand before the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void command(String action) {
		service.onStartCommand(new Intent(action, null, app, AudioService.class), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void finishTrack() {
		// 1100 ms passes the 1000 ms track length set in setUp, so the completion handling runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	/**
	 * Returns the newest broadcast of the action, or null if none was sent.
	 */
	private Intent last(String action) {
		Intent found = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found = intent;
			}
		}
		return found;
	}
}
