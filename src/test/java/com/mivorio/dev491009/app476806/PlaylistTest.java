/*
 * Builds the station's four-track playlist from its resource arrays and steps through it with
 * moveToNext and moveToPrevious, checking the current index after each step; -1 means no current
 * track. The repeat cases run in sequence on one playlist, so each starts from the index and mode
 * the previous step left. The last test writes an item to a Parcel and reads it back.
 */
package com.mivorio.dev491009.app476806;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The playlist's rules for moving between tracks under the repeat and shuffle modes, and an item
 * kept in a bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Playlist station() {
		return new PlaylistExpander(app).setName("Radio102496/radio_playlist_476806_491009_102496")
				.setTracks(app, R.array.Radio102496_track_files, R.array.Radio102496_track_titles,
						R.array.Radio102496_track_descriptions, R.array.Radio102496_track_types)
				.build();
	}

	@Test
	public void repeatModesDecideWhatFollowsTheLastTrack() {
		Playlist playlist = station();
		// Index 3 is the last of four tracks, and the repeat mode starts off.
		playlist.setCurrentIndex(3);
		// A manual skip past the last track stays on it, while a completed track ends play at -1.
		playlist.moveToNext(AdvanceReason.MANUAL);
		assertEquals(3, playlist.getCurrentIndex());
		playlist.moveToNext(AdvanceReason.COMPLETED);
		assertEquals(-1, playlist.getCurrentIndex());

		playlist.setCurrentIndex(3);
		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		playlist.moveToNext(AdvanceReason.COMPLETED);
		// ONE_TRACK replays the finished track, and a manual skip here also stays on 3.
		assertEquals(3, playlist.getCurrentIndex());
		playlist.moveToNext(AdvanceReason.MANUAL);
		assertEquals(3, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		// With ALL_TRACKS the end wraps: completing 3 goes to 0, and going back from 0 goes to 3.
		playlist.moveToNext(AdvanceReason.COMPLETED);
		assertEquals(0, playlist.getCurrentIndex());
		playlist.moveToPrevious();
		assertEquals(3, playlist.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnceBeforeStopping() {
		Playlist playlist = station();
		playlist.setCurrentIndex(2);
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		Set<Integer> played = new HashSet<Integer>();
		// The loop stops at -1 or at the first index seen twice. Four distinct indices followed by
		// -1 therefore means each track, including the starting track 2, played once before
		// shuffle stopped.
		while (playlist.getCurrentIndex() != -1 && played.add(playlist.getCurrentIndex())) {
			playlist.moveToNext(AdvanceReason.COMPLETED);
		}
		assertEquals(4, played.size());
		assertEquals(-1, playlist.getCurrentIndex());
	}

	@Test
	public void itemSurvivesAParcel() {
		AudioItem item = station().getItem(3);
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// Rewinds to the start so the copy is read from what was just written.
		parcel.setDataPosition(0);
		AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
		// isSame, the type and the description together check that the item came back whole.
		assertTrue(AudioItem.isSame(item, copy));
		assertTrue(copy.getType().isLiveStream());
		assertEquals(item.getDescription(), copy.getDescription());
	}
}
