/*
 * Collects a playlist's name, tracks and modes through chained setters, after which build creates
 * the Playlist. Tracks come either from a station's resource arrays, turned into AudioItems by
 * addTracks, or from an existing list; build hands them to the Playlist and then applies the play
 * and repeat modes. A volatile state goes from PENDING to RUNNING while tracks are added and to
 * FINISHED on build, and a cancel at any point makes addTracks stop early and build return null.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen names it and gives it its four resource arrays (files, titles,
 * descriptions, track types); a PlaylistManager starts from a playlist's id and name and expands
 * the arrays into tracks on its worker thread, where cancel() from the main thread stops it.
 */
public class PlaylistExpander {
	private String id;
	private String name;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	/**
	 * Defaults used when the matching setter is not called: AUTOMATIC, SEQUENTIAL and OFF.
	 */
	private PlaylistSource source = PlaylistSource.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String owner;
	/**
	 * Volatile because cancel may run on a different thread from addTracks and build.
	 */
	private volatile TaskState state = TaskState.PENDING;

	/**
	 * Sets neither id nor name, so after setName the name also serves as the id in build.
	 */
	public PlaylistExpander (Context context) {
	}

	/**
	 * Used when a stored playlist is rebuilt, so a saved id that differs from the name is kept.
	 */
	public PlaylistExpander (String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * The playlist's name, "RadioNNNNNN/radio_playlist_...". It is also the id unless one is given.
	 */
	public PlaylistExpander setName (String name) {
		this.name = name;
		return this;
	}

	/**
	 * Adds the tracks of a station's four resource arrays.
	 */
	public PlaylistExpander setTracks (Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId));
	}

	/**
	 * Starts from the given tracks, e.g. those of the playlist being expanded.
	 */
	public PlaylistExpander setTracks (List<AudioItem> items) {
		// Replaces rather than appends, so the result holds exactly the given items.
		tracks.clear();
		if (items != null) {
			tracks.addAll(items);
		}
		return this;
	}

	/**
	 * Expands the arrays into tracks, one per file, after the tracks already held. A missing title
	 * is the file's name and a missing description is empty; a type must name a PlayerType
	 * constant. Stops when cancelled.
	 */
	public PlaylistExpander addTracks (String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		if (state == TaskState.PENDING) {
			state = TaskState.RUNNING;
		}
		for (int i = 0; i < files.length && state != TaskState.CANCELLED; i++) {
			// File names are trimmed; titles and descriptions are used exactly as given.
			String file = files[i].trim();
			// Example: 3 files with 2 titles give the third track its file name as title.
			String title = titles != null && i < titles.length ? titles[i] : file;
			String description = descriptions != null && i < descriptions.length ? descriptions[i] : "";
			// trackTypes needs an entry for every file; a type naming no constant throws
			// IllegalArgumentException.
			PlayerType type = PlayerType.valueOf(trackTypes[i].trim());
			tracks.add(new AudioItem(file, title, description, type));
		}
		return this;
	}

	public PlaylistExpander setSource (PlaylistSource source) {
		this.source = source;
		return this;
	}

	public PlaylistExpander setPlaylistMode (PlaylistMode mode) {
		this.playlistMode = mode;
		return this;
	}

	public PlaylistExpander setRepeatMode (RepeatMode mode) {
		this.repeatMode = mode;
		return this;
	}

	/**
	 * Class name of the screen the playlist belongs to.
	 */
	public PlaylistExpander setOwner (String owner) {
		this.owner = owner;
		return this;
	}

	/**
	 * The playlist, or null when cancelled.
	 */
	public Playlist build () {
		if (state == TaskState.CANCELLED) {
			return null;
		}
		// The Playlist copies the track list, so later changes to this expander do not reach it.
		Playlist playlist = new Playlist(id != null ? id : name, name, tracks, source, owner);
		playlist.setPlaylistMode(playlistMode);
		playlist.setRepeatMode(repeatMode);
		// Checked again because cancel may arrive while the playlist is being made; FINISHED never
		// overwrites CANCELLED.
		if (state != TaskState.CANCELLED) {
			state = TaskState.FINISHED;
		}
		return state == TaskState.CANCELLED ? null : playlist;
	}

	public void cancel () {
		// Any state becomes CANCELLED, so even a finished expander reports cancelled afterwards.
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled () {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending () {
		return state == TaskState.PENDING;
	}

	public boolean isRunning () {
		return state == TaskState.RUNNING;
	}
}
