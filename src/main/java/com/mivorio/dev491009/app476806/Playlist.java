/*
 * Holds a station's tracks with the current index, the play order and the two modes, and moves
 * through them on next and previous. makeOrder builds order, an array of track indexes that
 * moveToNext and moveToPrevious walk by position, so the current track is first located with
 * positionOf before stepping; every change of play mode rebuilds it. Tracks are copied in at
 * construction and only exposed read-only, so the track list never changes after the playlist is
 * built. Whether a screen's list and the service's list are the same is decided by matches: same
 * id and the same tracks in the same order.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A station's playlist: its id and name ("RadioNNNNNN/radio_playlist_..."), whose first part is
 * the asset folder of its bundled tracks, the tracks, the current index (-1 for none), the play
 * order (sequential or shuffled), the repeat mode and the player's state. Built by
 * PlaylistExpander, saved and loaded by PlaylistStore.
 */
public class Playlist {
	/**
	 * Used by matches; a playlist with a null id matches nothing but itself.
	 */
	private final String id;
	private final String name;
	private final List<AudioItem> tracks;
	private final PlaylistSource source;
	private final String owner;
	/**
	 * -1 means no current track; setCurrentIndex only ever stores -1 or a valid index, while the
	 * move methods assign entries of order directly.
	 */
	private int currentIndex = -1;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState playbackState = PlaybackState.Stopped;

	/** Play order: the track indexes in the order they are played, shuffled in SHUFFLE mode. */
	private int[] order = new int[0];
	/**
	 * Drives the shuffle in makeOrder, so each rebuilt SHUFFLE order is a fresh random draw.
	 */
	private final Random random = new Random();

	Playlist (String id, String name, List<AudioItem> tracks, PlaylistSource source, String owner) {
		this.id = id;
		this.name = name;
		// Copied, so later changes to the caller's list do not reach this playlist.
		this.tracks = new ArrayList<AudioItem>(tracks);
		this.source = source;
		this.owner = owner;
		// Runs while currentIndex is still -1, so no track is moved to the front of a first
		// shuffle.
		makeOrder();
	}

	/**
	 * True when a station's arrays name at least one track that is not a bundled asset: such a
	 * playlist is expanded and saved by its PlaylistManager and refreshed once its file is old.
	 * A playlist of bundled assets only is built at once from the arrays.
	 */
	public static boolean isExpandable (Context context, int trackTypesResId, int filesResId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(trackTypesResId);
		String[] files = resources.getStringArray(filesResId);
		// Empty or mismatched arrays count as not expandable, so the caller builds the playlist
		// straight from them.
		if (types.length == 0 || types.length != files.length) {
			return false;
		}
		for (String type : types) {
			// The first non-asset type decides; a type naming no PlayerType constant makes valueOf
			// throw IllegalArgumentException.
			if (PlayerType.valueOf(type.trim()) != PlayerType.ASSET) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called before a screen compares its playlist with the service's. Playlists hold no shared
	 * state, so there is nothing to bring up to date.
	 */
	public static void checkState () {
	}

	public String getId () { return id; }
	public String getName () { return name; }
	String getOwner () { return owner; }
	public PlaylistSource getSource () { return source; }

	/**
	 * The asset folder of the bundled tracks: the name up to its last '/', or "" without one.
	 */
	public String getFolder () {
		// Example: "Radio102495/radio_playlist_x" gives "Radio102495"; a name starting with '/'
		// gives "" because the slash must lie past position 0.
		int slash = name != null ? name.lastIndexOf('/') : -1;
		return slash > 0 ? name.substring(0, slash) : "";
	}

	public List<AudioItem> getTracks () {
		// A read-only view, so callers can read the tracks but not add or remove any.
		return Collections.unmodifiableList(tracks);
	}

	public int size () {
		return tracks.size();
	}

	public boolean isValidIndex (int index) {
		return index >= 0 && index < tracks.size();
	}

	/**
	 * The track at index, or null when there is none.
	 */
	public AudioItem getItem (int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	public String getUriAt (int index) {
		return isValidIndex(index) ? tracks.get(index).getUri() : null;
	}

	/**
	 * Index of the first track that is the same as item (same URI), or -1.
	 */
	public int indexOf (AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			if (AudioItem.isSame(tracks.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri (String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			// A null uri never matches, so the search then always ends with -1.
			if (uri != null && uri.equals(tracks.get(i).getUri())) {
				return i;
			}
		}
		return -1;
	}

	public int getCurrentIndex () {
		return currentIndex;
	}

	/**
	 * Sets the current track; -1 clears it, an index out of range is ignored.
	 */
	public void setCurrentIndex (int index) {
		// Example: with 3 tracks, 2 is taken, while 3 and -2 are ignored and the old index stays.
		if (index == -1 || isValidIndex(index)) {
			currentIndex = index;
		}
	}

	public boolean isCurrentIndex (int index) {
		// -1 is never treated as current, so with no current track no row is marked.
		return index != -1 && index == currentIndex;
	}

	public AudioItem getCurrentItem () {
		return getItem(currentIndex);
	}

	/**
	 * True when other is this playlist or one with the same id and the same tracks in the same
	 * order.
	 */
	public boolean matches (Playlist other) {
		if (other == this) {
			return true;
		}
		// The cheap checks on id and size come first, before each track pair is compared.
		if (other == null || id == null || !id.equals(other.id) || other.tracks.size() != tracks.size()) {
			return false;
		}
		for (int i = 0; i < tracks.size(); i++) {
			if (!AudioItem.isSame(tracks.get(i), other.tracks.get(i))) {
				return false;
			}
		}
		return true;
	}

	public PlaylistMode getPlaylistMode () {
		return playlistMode;
	}

	/**
	 * A new mode makes a new play order (a new shuffle).
	 */
	public void setPlaylistMode (PlaylistMode mode) {
		if (mode != null) {
			playlistMode = mode;
			makeOrder();
		}
	}

	public RepeatMode getRepeatMode () {
		return repeatMode;
	}

	public void setRepeatMode (RepeatMode mode) {
		if (mode != null) {
			repeatMode = mode;
		}
	}

	public PlaybackState getPlayerState () {
		return playbackState;
	}

	public void setPlaybackState (PlaybackState state) {
		if (state != null) {
			playbackState = state;
		}
	}

	/**
	 * Moves to the next track in play order. A completed track is played again under ONE_TRACK.
	 * After the last track, ALL_TRACKS starts again (with a new shuffle); otherwise a completed
	 * track leaves no current track (-1) and a manual request stays on the last one.
	 */
	public void moveToNext (AdvanceReason reason) {
		if (tracks.isEmpty()) {
			currentIndex = -1;
			return;
		}
		// ONE_TRACK repeats only a completed track; a MANUAL next still advances.
		if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
			return;
		}
		// Example: order [2,0,1] with current 0 gives position 1, so next is track 1; with current
		// -1 the position is -1 and next is order[0].
		int position = positionOf(currentIndex);
		if (position + 1 < order.length) {
			currentIndex = order[position + 1];
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			// Each round gets a fresh order; in SEQUENTIAL this simply restarts at track 0.
			makeOrder();
			// A new shuffle starts with the track just played, so the round goes on after it.
			currentIndex = (playlistMode == PlaylistMode.SHUFFLE && order.length > 1) ? order[1] : order[0];
		} else if (reason == AdvanceReason.COMPLETED) {
			// End of a non-repeating list: a completed track leaves nothing current, while MANUAL
			// falls through and keeps the last track current.
			currentIndex = -1;
		}
	}

	/**
	 * Moves to the previous track in play order; before the first, ALL_TRACKS goes to the last
	 * one, otherwise the first stays current.
	 */
	public void moveToPrevious () {
		if (tracks.isEmpty()) {
			currentIndex = -1;
			return;
		}
		int position = positionOf(currentIndex);
		if (position > 0) {
			currentIndex = order[position - 1];
		} else if (position == -1) {
			currentIndex = order[0];
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			// Example: sequential with 4 tracks and current 0 wraps to track 3.
			currentIndex = order[order.length - 1];
		}
	}

	private int positionOf (int index) {
		for (int i = 0; i < order.length; i++) {
			if (order[i] == index) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sequential order, or a shuffle that starts with the current track, so the tracks after it
	 * are the ones not played yet.
	 */
	private void makeOrder () {
		int count = tracks.size();
		// Rebuilt from scratch, so the previous order is discarded even in SEQUENTIAL mode.
		order = new int[count];
		for (int i = 0; i < count; i++) {
			order[i] = i;
		}
		if (playlistMode == PlaylistMode.SHUFFLE) {
			// Fisher–Yates: each position from the end swaps with a random one at or before it, so
			// every order is equally likely.
			for (int i = count - 1; i > 0; i--) {
				int j = random.nextInt(i + 1);
				int swap = order[i];
				order[i] = order[j];
				order[j] = swap;
			}
			// Example: shuffled [2,0,3,1] with current 3 gives position 2, and the swap makes it
			// [3,0,2,1].
			int position = positionOf(currentIndex);
			if (position > 0) {
				order[position] = order[0];
				order[0] = currentIndex;
			}
		}
	}
}
