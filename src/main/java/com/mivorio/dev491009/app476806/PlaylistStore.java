/*
 * Converts a Playlist to one JSON object, holding its modes, current index, owner and every
 * track's fields, and back. load reads the whole file into memory, parses it and rebuilds the
 * Playlist through PlaylistExpander; save writes the object plus a timestamp. Both move state from
 * RUNNING to FINISHED or FAILED, but never over CANCELLED, which the manager may set from the main
 * thread while a load is reading. timestamp and the held playlist change only after a load or save
 * has fully succeeded.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist to a JSON file in the app's files folder, with the time it was saved, and loads
 * it back. A PlaylistManager runs it on its worker thread and may set state to CANCELLED from the
 * main thread.
 */
public class PlaylistStore {
	/** Set to CANCELLED by the manager to stop a load. */
	public volatile TaskState state = TaskState.PENDING;
	/** When the loaded or saved playlist was saved, in milliseconds since the epoch. */
	public long timestamp = 0;

	/**
	 * Replaced only by a complete load; otherwise it stays the one given to the constructor.
	 */
	private Playlist playlist;

	public PlaylistStore () {
	}

	public PlaylistStore (Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Reads the file. A missing file throws FileNotFoundException, an unreadable one IOException;
	 * both leave the store FAILED.
	 */
	public void load (Context context, String filename) throws IOException {
		// Any earlier state, including CANCELLED from a previous run, is replaced at the start.
		state = TaskState.RUNNING;
		try {
			InputStream in = context.openFileInput(filename);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int count;
				// Cancellation is checked between 4096-byte reads, so a cancel stops the copy
				// within one buffer.
				while ((count = in.read(buffer)) != -1 && state != TaskState.CANCELLED) {
					bytes.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			// A cancelled load returns without an exception, leaving playlist and timestamp as
			// they were.
			if (state == TaskState.CANCELLED) {
				return;
			}
			// Decoded as UTF-8, the charset save writes with.
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			Playlist loaded = fromJson(json);
			// A file with no timestamp throws JSONException here, before the loaded playlist is
			// taken over.
			timestamp = json.getLong("timestamp");
			playlist = loaded;
			finish();
		} catch (JSONException | IllegalArgumentException e) {
			// Not JSON, or a field that names no constant
			fail();
			// Parse and constant-name errors are reported as IOException, so callers catch a
			// single type.
			throw new IOException("Bad playlist file " + filename, e);
		} catch (IOException e) {
			fail();
			// Also covers the FileNotFoundException of a missing file.
			throw e;
		}
	}

	/**
	 * Writes the playlist with the current time as its timestamp.
	 */
	public void save (Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			long now = System.currentTimeMillis();
			JSONObject json = toJson(playlist);
			// The time is taken before writing but stored in timestamp only once the write has
			// finished.
			json.put("timestamp", now);
			// MODE_PRIVATE replaces any earlier file of the same name.
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			timestamp = now;
			finish();
		} catch (JSONException e) {
			fail();
			throw new IOException("Cannot write playlist " + filename, e);
		} catch (IOException e) {
			fail();
			throw e;
		}
	}

	/**
	 * The loaded playlist, or the one given to save.
	 */
	public Playlist getPlaylist (Context context) {
		return playlist;
	}

	public boolean isCancelled () { return state == TaskState.CANCELLED; }
	public boolean isPending () { return state == TaskState.PENDING; }
	public boolean isRunning () { return state == TaskState.RUNNING; }
	public boolean isFailed () { return state == TaskState.FAILED; }

	private void finish () {
		// A cancel that arrived during the run wins over the run's outcome.
		if (state != TaskState.CANCELLED) {
			state = TaskState.FINISHED;
		}
	}

	private void fail () {
		if (state != TaskState.CANCELLED) {
			state = TaskState.FAILED;
		}
	}

	private static JSONObject toJson (Playlist playlist) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", playlist.getId());
		json.put("name", playlist.getName());
		// A null source or owner is put as null, which JSONObject.put treats as removing the key;
		// fromJson reads a missing key back as null.
		json.put("source", playlist.getSource() != null ? playlist.getSource().name() : null);
		json.put("owner", playlist.getOwner());
		json.put("currentIndex", playlist.getCurrentIndex());
		// Modes are stored by constant name and read back with valueOf, so a renamed constant
		// makes older files fail to load.
		json.put("playlistMode", playlist.getPlaylistMode().name());
		json.put("repeatMode", playlist.getRepeatMode().name());
		JSONArray tracks = new JSONArray();
		for (AudioItem item : playlist.getTracks()) {
			JSONObject track = new JSONObject();
			track.put("uri", item.getUri());
			track.put("title", item.getTitle());
			track.put("description", item.getDescription());
			track.put("type", item.getType().name());
			track.put("album", item.getAlbum());
			track.put("artist", item.getArtist());
			track.put("year", item.getYear());
			track.put("artUrl", item.getArtUrl());
			tracks.put(track);
		}
		json.put("tracks", tracks);
		return json;
	}

	private static Playlist fromJson (JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("tracks");
		// A fresh expander that nobody cancels, so build below always returns a playlist.
		PlaylistExpander expander = new PlaylistExpander(json.optString("id", null), json.optString("name", null));
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject track = array.getJSONObject(i);
			// uri and type are required; the other track fields fall back to null when missing.
			tracks.add(new AudioItem(track.getString("uri"), track.optString("title", null),
					track.optString("description", null), PlayerType.valueOf(track.getString("type")),
					track.optString("album", null), track.optString("artist", null),
					track.optString("year", null), track.optString("artUrl", null)));
		}
		// A missing playlistMode or repeatMode throws JSONException and an unknown name
		// IllegalArgumentException; load turns both into IOException.
		String source = json.optString("source", null);
		Playlist playlist = expander.setTracks(tracks)
				.setSource(source != null ? PlaylistSource.valueOf(source) : null)
				.setOwner(json.optString("owner", null))
				.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")))
				.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")))
				.build();
		// Set after build, whose setPlaylistMode already ordered the tracks with no current index,
		// so a shuffled order does not start at the restored track; an index outside the track
		// list is ignored, leaving -1.
		playlist.setCurrentIndex(json.optInt("currentIndex", -1));
		return playlist;
	}
}
